package com.symbol.tool.xmlparser;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps the DOM of a wap-provisioningdoc built from characteristic and parm elements. Output text
 * is regenerated from those elements rather than serialized from the DOM, so anything unrecognised
 * is dropped or turned into an error element.
 */
public class XmlDoc {

	public static final String ERR_CHARACTERISTIC = "characteristic";
	public static final String ERR_EXCEPTION = "exception";
	public static final String ERR_INVALID = "invalid";
	public static final String ERR_MISSING = "missing";
	public static final String ERR_UNKNOWN = "unknown";
	public static final String ERR_UNSUPPORTED = "unsupported";
	public static final String ERR_XML = "XML";
	
	public static final String TAG_CHAR = "characteristic";
	public static final String TAG_CHAR_ERROR = "characteristic-error";
	public static final String TAG_CHAR_QUERY = "characteristic-query";
	public static final String TAG_CHAR_QUERY_ERROR = "characteristic-query-error";
	public static final String TAG_DESC = "desc";
	public static final String TAG_DOC = "wap-provisioningdoc";
	public static final String TAG_ERROR = "error";
	public static final String TAG_NAME = "name";
	public static final String TAG_PARM = "parm";
	public static final String TAG_PARM_ERROR = "parm-error";
	public static final String TAG_PARM_QUERY = "parm-query";
	public static final String TAG_PARM_QUERY_ERROR = "parm-query-error";
	public static final String TAG_RECURSIVE = "recursive";
	public static final String TAG_TYPE = "type";
	public static final String TAG_VALUE = "value";
	public static final String TAG_VERSION = "version";
	
	//Logging stuff
	private static boolean debug=false;

    //Class variables
    private Document doc = null;
    /**
     * Becomes true only at the end of a load that threw nothing.
     */
    private boolean valid = false;

    //XmlDoc constructors
	public XmlDoc (File file) {
        // A missing or unreadable file leaves the object invalid rather than throwing.
        try (FileInputStream stream = new FileInputStream(file)) {
        	loadDocument(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public XmlDoc (String xml) {
	    // Every '&' is escaped, including one that already starts an entity reference. "a&amp;b"
	    // becomes "a&amp;amp;b" and parses back as the text "a&amp;b", while a bare "a&b" now
	    // parses as "a&b".
	    String escapedXml=xml.replaceAll("&", "&amp;");
		loadDocument(new ByteArrayInputStream(escapedXml.getBytes()));
	}
	
	//XmlDoc static helper functions
	static String formCharacteristicWithParm(String baseValue, String charValue, String parmName
			, String parmValue) {
        // baseValue wraps the inner characteristic: ("B","C","n","1") gives <characteristic
        // type="B"><characteristic type="C"><parm name="n"
        // value="1"/></characteristic></characteristic>.
        String xml = XmlDoc.formCharOpen (baseValue);		
		xml += XmlDoc.genApplyXml(charValue, parmName, parmValue);
		xml += XmlDoc.formCharClose();
		return xml;
	}
	
	 //Constructor helper functions	
    private Node firstElementChild(Node parent) {
		// First element child, skipping text; null for a null parent or when there is none.
		Node firstChild = null;
		if (parent == null)
			return( firstChild );
		NodeList nodeList = parent.getChildNodes();
		if (nodeList == null)
			return( firstChild );
		for (int i=0; i < nodeList.getLength(); i++) {
			firstChild = nodeList.item(i);
			if ((firstChild.getNodeType() != Node.ELEMENT_NODE))
				continue;
		
			// Ok, got a node
			return firstChild;
		}
		return null;
    }  

    private void loadDocument (InputStream stream) {
 
    	DocumentBuilderFactory factory;
		DocumentBuilder       builder;

		try {
	    	factory = DocumentBuilderFactory.newInstance ();

	    	// Configure the document factory
	    	factory.setNamespaceAware (true);	 // Allow namespaces
	    	// With CDATA turned into text and comments dropped, the sibling walkers meet only text
	    	// and element nodes. getNextSubNodeOrThrow would throw on a comment or CDATA node.
	    	factory.setCoalescing (true);		 // Convert CDATA to Text
	    	factory.setIgnoringElementContentWhitespace (true);  // Strip whitespace
	    	factory.setIgnoringComments (true);	 // Strip comments
	    	
			builder  = factory.newDocumentBuilder ();
			doc = builder.parse (stream);
            if (debug) {
                if (doc != null) {
                	Node docNode = doc.getFirstChild();
                	NodeList nodeList = docNode.getChildNodes();
        			Node childNode = docNode.getFirstChild();

        			if (debug)
        				Log.d("XmlDoc","getDoc: m_doc.getChildNodes().getLength():"+doc.getChildNodes().getLength());

        			if (debug)
        				Log.d("XmlDoc","getDoc: nodelist.getLength():"+nodeList.getLength());

        			do 
        			{
        				if (debug)
        					Log.d("XmlDoc","getDoc:"+childNode.getNodeName());
        				childNode = childNode.getNextSibling();

        			}while (childNode != null);            
                }
            }
            
            //prepare some error document for later comparison
			String noChar = formDocOpen();
			noChar += formCharError ("document", null, "has no characteristic");
			noChar += formDocClose();
			String emptyDoc = formDocOpen();
			emptyDoc += formCharError ("document", null, "is empty");
			emptyDoc += formDocClose();
			String malformedDoc = formDocOpen();
			malformedDoc += formCharError ("document", null, "is malformed");
			malformedDoc += formDocClose();
			String badNodeDoc = formDocOpen();
			badNodeDoc += formCharError ("document", null, "has a bad node");
			badNodeDoc += formDocClose();
			// toString renders without newlines, so an exact match means the parsed content
			// rendered as one of the error documents. That happens when the input was unusable, or
			// when the input spelled out that same error itself. The doc is then replaced by one
			// whose type carries an "XmlParser ... Error" marker, which getNewXmlDoc rejects.
			String docStr = toString();
			if (docStr.equals(noChar)) 
			{
			    String newNoChar = XmlDoc.formDocOpen();
				newNoChar += XmlDoc.formCharError("XmlParser Semantic Error", null, "has no characteristic");
				newNoChar += XmlDoc.formDocClose();
				doc = builder.parse(new ByteArrayInputStream(newNoChar.getBytes()));
			}
			else if (docStr.equals(emptyDoc))
			{
			    String newNoChar = XmlDoc.formDocOpen();
				newNoChar += XmlDoc.formCharError("XmlParser Semantic Error", null, "is empty");
				newNoChar += XmlDoc.formDocClose();
				doc = builder.parse(new ByteArrayInputStream(newNoChar.getBytes()));
			}
			else if (docStr.equals(malformedDoc))
			{
			    String newNoChar = XmlDoc.formDocOpen();
				newNoChar += XmlDoc.formCharError("XmlParser Syntax Error", null, "is malformed");
				newNoChar += XmlDoc.formDocClose();
				doc = builder.parse(new ByteArrayInputStream(newNoChar.getBytes()));
			}
			else if (docStr.equals(badNodeDoc))
			{
			    String newNoChar = XmlDoc.formDocOpen();
				newNoChar += XmlDoc.formCharError("XmlParser Syntax Error", null, "has a bad node");
				newNoChar += XmlDoc.formDocClose();
				doc = builder.parse(new ByteArrayInputStream(newNoChar.getBytes()));
			}
						
			// Reached only when parsing and the checks above threw nothing. Any exception leaves
			// valid false, and isValid is the only sign of a failed load.
			valid = true;
         
		} catch (Exception e) {
			if(debug)
				Log.e("XmlDoc","getDoc: Exception e="+e.getMessage()+" m_isValid="+valid);
			e.getMessage();
		}
		
    }

    /**
     * Strict form of getFirstSubNode. The first element child that is neither a characteristic nor
     * a parm throws BadNodeException instead of being skipped. Non-element children are skipped,
     * and a null or non-characteristic argument gives null.
     */
    private Node firstSubNodeStrict(Node charNode) throws BadNodeException {
 		Node firstChild = null;
		if (charNode == null)
			return( firstChild );

		// Check for valid characteristic node
		if (isCharacteristic(charNode) == false)
			return( firstChild );

		NodeList nodeList = charNode.getChildNodes();
		if (nodeList == null)
			return( firstChild );

		for (int i=0; i < nodeList.getLength(); i++) {
			firstChild = nodeList.item(i);
			if ((firstChild.getNodeType() != Node.ELEMENT_NODE))
				continue;
			
			// Ok, got a nested characteristic or parm node
			if (isCharacteristic(firstChild) || isParm(firstChild))
				return firstChild;
			if (firstChild != null)
				throw new BadNodeException();
		}
		return null;
    }
	
	/**
	 * Strict form of getNextSubNode. Text siblings are skipped, and the first other sibling that
	 * is not a characteristic or parm throws BadNodeException. Returns null when the siblings run
	 * out.
	 */
	private Node getNextSubNodeOrThrow(Node priorNode) throws BadNodeException {
		Node nextNode = null;
		if (priorNode == null)
			return( nextNode );
		
		while (priorNode != null) {
			priorNode = priorNode.getNextSibling();
			if (priorNode == null)
				break;

			// Only valid characteristic and parm nodes are interested
			if (priorNode.getNodeType() == Node.TEXT_NODE)
				continue;

			// Ok, got a nested characteristic or parm node
			if (isCharacteristic(priorNode) || isParm(priorNode)) {
				nextNode = priorNode;
				break;
			}
			if (priorNode != null)
				throw new BadNodeException();
		}
		return nextNode;
    }
	
	/**
	 * Both strings go through getNewXmlDoc, so unparsable or error-marked input gives false. The
	 * rendered forms are compared ignoring case, so values differing only in case count as equal.
	 */
	public static boolean matchXml (String xml1, String xml2) {
		boolean isEqual = false; 
		XmlDoc orgDoc = getNewXmlDoc (xml1);
		if (orgDoc != null) {
			XmlDoc curDoc = getNewXmlDoc (xml2);
			if (curDoc != null) {
				isEqual = orgDoc.toXml(null).equalsIgnoreCase(curDoc.toXml(null));
			}
		}
		return (isEqual);
	}
	
	public static String nodeToString (Node node) {
		StringWriter sw = new StringWriter ();
		try {
			// Indented output without the XML declaration; null when the transformation fails.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform (new DOMSource(node), new StreamResult(sw));
		} catch (TransformerException te) {
			return( null );
		}
		return( sw.toString() );
	}
	
	/**
	 * Only top-level characteristics whose type matches charType ignoring case are searched, and
	 * only their direct parm children. A matching parm whose value is not an integer is skipped:
	 * with values "abc" then "5" under the same name the result is 5. Throws when nothing parses.
	 */
	public static int parseXml (String xmlSource, String charType, String parmName) throws XmlManagerException {
		
		XmlDoc xmlDoc = getNewXmlDoc (xmlSource);
		if (xmlDoc == null)
			throw new XmlManagerException ("cannot parse");
		
		Node charNode = xmlDoc.getFirstCharacteristic (null);
		while (charNode != null) {
			// Locate the caller's characteristic
			String charNodeName = xmlDoc.getCharacteristicType (charNode);
			if (charNodeName != null && charNodeName.equalsIgnoreCase(charType)) {
				
				// Locate the caller's parameter name
				Node parmNode = xmlDoc.getFirstSubNode (charNode);
				while (parmNode != null) {
					if (xmlDoc.isParm(parmNode)) {
						String parmNodeName = xmlDoc.getParmName (parmNode);
						if (parmNodeName != null && parmNodeName.equalsIgnoreCase(parmName)) {
							String parmValue = xmlDoc.getParmValue (parmNode);
							try {
								return ( Integer.parseInt(parmValue) );
							} catch (Exception e) {
								//continue looking for parameters
							}
						}
					}
					parmNode = xmlDoc.getNextSubNode (parmNode);
				}
			}
			charNode = xmlDoc.getNextCharacteristic (charNode);
		}
		throw new XmlManagerException ("cannot parse");
	}
	
	public static void replaceNode (Node node, String replacement) {
		// Stores text under the "text" key that toXml and logXml read back. A non-empty value is
		// emitted verbatim in place of the node; for a characteristic it replaces the whole
		// subtree. An empty string counts as no replacement.
		node.setUserData ("text", replacement, null);
	}
	
	/**
	 * Get the version value of a characteristic node.
	 * @param node - A characteristic XML node.
	 * @return The version value of the characteristic.
	 */
	public String getCharVersionValue (Node node) {
		String characteristicVersion = null;
		if (isCharacteristic(node)) {
		  NamedNodeMap attribs = node.getAttributes();
		  // version and recursive are looked up with getNamedItem and match the attribute name
		  // exactly. type, name and value match ignoring case.
		  Node version = attribs.getNamedItem(TAG_VERSION);
		  if (version != null) {
			  characteristicVersion = version.getNodeValue();
		  }
		}
		return characteristicVersion;
	}
	
	/**
	 * Get the characteristic type of a XML node.
	 * @param node - A node in the XML document.
	 * @return The type attribute value of node.
	 */
	public String getCharacteristicType (Node node) {
		String characteristicType = null;
		if (node != null) {
			NamedNodeMap attribs = node.getAttributes();
			if (attribs != null) {
				for (int i=0; i < attribs.getLength(); i++) {
					Node aNode = attribs.item(i);
					if (aNode != null) {
						// The qualified name is compared, so a prefixed attribute such as "x:type"
						// does not match. Works on any node, not only characteristics; null when
						// absent.
						if (aNode.getNodeName().equalsIgnoreCase(TAG_TYPE)) {
							characteristicType = aNode.getNodeValue();
							break;
						}
					}
				}
			}
		}
		return characteristicType;
	}

	
	/**
	 * Get the first characteristic node at or below a given XML node.
	 * 
	 * @param afterNode - The given XML node, or null for the document.
	 * @return The first characteristic node found.
	 */
	public Node getFirstCharacteristic(Node afterNode) {
		// A characteristic argument is returned as is, and null means the whole document.
		// Otherwise the first element child is taken, stepping once more through a
		// wap-provisioningdoc wrapper. That element, or one of its direct children, is returned;
		// the search goes no deeper.
		Node firstChar = null;
		if (isCharacteristic(afterNode))
			return( afterNode );

		if (afterNode == null)
			afterNode = doc;
		
		if (isCharacteristic(afterNode))
			return( afterNode );

		if (afterNode != null) {
			firstChar = firstElementChild(afterNode);
			if (firstChar == null)
				return( null );
			
			if (isDoc(firstChar)){
				firstChar = firstElementChild(firstChar);
				if (firstChar == null)
					return( null );
			}
			
			if (isCharacteristic(firstChar))
				return( firstChar );
			
			NodeList nodeList = firstChar.getChildNodes();
			if (nodeList == null)
				return( null );
			
			for (int i=0; i < nodeList.getLength(); i++) {
				firstChar = nodeList.item(i);
				if (isCharacteristic(firstChar))
					return( firstChar );
			}
		}
		return( null );
	}
	
	/**
	 * Get the first nested characteristic or parm node.
	 * 
	 * @param charNode - The XML node to return the first nested characteristic or parm for.
	 * @return The first nested node.
	 */
	public Node getFirstSubNode (Node charNode) {
		Node firstChild = null;
		if (charNode == null)
			return( firstChild );

		// Check for valid characteristic node
		if (isCharacteristic(charNode) == false)
			return( firstChild );

		NodeList nodeList = charNode.getChildNodes();
		if (nodeList == null)
			return( firstChild );

		for (int i=0; i < nodeList.getLength(); i++) {
			firstChild = nodeList.item(i);
			if ((firstChild.getNodeType() != Node.ELEMENT_NODE))
				continue;
			// Ok, got a nested characteristic or parm node
			if (isCharacteristic(firstChild) || isParm(firstChild))
				return firstChild;
		}
		return null;
	}
	
	/**
	 * Get the next characteristic node from a given XML node.
	 * 
	 * @param priorNode The given XML node
	 * @return The first characteristic node found after priorNode.
	 */
	public Node getNextCharacteristic(Node priorNode) {
 		// Only following siblings are searched, and a non-characteristic start gives null.
 		// Non-characteristic siblings in between are skipped, not reported.
 		Node nextNode = null;
		if (priorNode == null)
			return( nextNode );
		
		// Check for valid characteristic node
		if (isCharacteristic(priorNode) == false)
			return( nextNode );
		
		// Get next node
		nextNode = priorNode.getNextSibling();
		if (nextNode != null) {
			while (nextNode != null) {
				if (isCharacteristic(nextNode) == true){
					return( nextNode );
				}else{
					if(debug)
						Log.d("XmlDoc","getNextCharacteristic: Find a node but it is not Charateristic, so find next node ..." );
					nextNode = nextNode.getNextSibling();
				}
			}
		}

		// Could not find characteristic node
		return( null );
    }

	/**
	 * Get the next nested characteristic or parm node after a given XML node.
	 * 
	 * @param priorNode - The XML node to return the nested characteristic or parm node after.
	 * @return The next nested node.
	 */
	public Node getNextSubNode(Node priorNode) {
		// Skips text and every sibling that is not a characteristic or parm, returning null at the
		// end. Unlike getNextCharacteristic it also returns parm nodes.
		Node nextNode = null;
		if (priorNode == null)
			return( nextNode );
		
		while (priorNode != null) {
			priorNode = priorNode.getNextSibling();
			if (priorNode == null)
				break;

			// Only valid characteristic and parm nodes are interested
			if (priorNode.getNodeType() == Node.TEXT_NODE)
				continue;
			
			// Ok, got a nested characteristic or parm node
			if (isCharacteristic(priorNode) || isParm(priorNode)) {
				nextNode = priorNode;
				break;
			}
		}
		return nextNode;
  }
	
	/**
	 * Get the name attribute value of a parm XML node.
	 * 
	 * @param node - A parm XML node.
	 * @return The name attribute value of the parm XML node.
	 */
	public String getParmName (Node node) {
		String parmName = null;
		if (node != null) {
			NamedNodeMap attribs = node.getAttributes();
			if (attribs != null) {
				for (int i=0; i < attribs.getLength(); i++) {
					Node aNode = attribs.item(i);
					if (aNode != null) {
						if (aNode.getNodeName().equalsIgnoreCase(TAG_NAME)) {
							parmName = aNode.getNodeValue();
							break;
						}
					}
				}
			}
		}
		return parmName;
  }
	
	/**
	 * Get the value attribute value of a parm XML node.
	 * 
	 * @param node - A parm XML node.
	 * @return The value attribute value of a parm XML node.
	 */
	public String getParmValue(Node node) {
		// Note query does not contain value attribute
		String parmValue = null;
		// Query parms carry no value attribute, so they also give null.
		if (!isParm(node))
			return( parmValue );

		NamedNodeMap attribs = node.getAttributes();
		if (attribs != null) {
			for (int i=0; i < attribs.getLength(); i++) {
				Node aNode = attribs.item(i);
				if (aNode == null)
					continue;
				if (aNode.getNodeName().equalsIgnoreCase(TAG_VALUE)) {
					parmValue = aNode.getNodeValue();
					break;
				}
			}
		}

		return parmValue;
  }
	
	/**
	 * Get the recursive attribute of a query element.
	 * @param node
	 * @return The recursive attribute
	 */
    public String getQueryRecursiveValue(Node node){
		String queryRecursiveValue = null;
		if (isQuery(node)){
			Node queryRecursive = node.getAttributes().getNamedItem(TAG_RECURSIVE);
			if (queryRecursive != null){
				queryRecursiveValue = queryRecursive.getNodeValue();
			}
		}
		return queryRecursiveValue;
	}
	
	/**
	 * Get the String representation of a Document.  This is the XML output from a
	 * Document object in the XML DOM.
	 * @param doc Document to convert to String.
	 * @return String representation of doc.
	 */
    public String getStringFromDocument(Document doc)
	{
		// Serializes the DOM as it is, unlike toXml, which regenerates the text; null on failure.
		String result = null;

		try{
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult streamResult = new StreamResult(writer);
			javax.xml.transform.TransformerFactory transformerFactory = javax.xml.transform.TransformerFactory.newInstance();
			javax.xml.transform.Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(domSource, streamResult);
			result = writer.toString();
		} catch (javax.xml.transform.TransformerException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Determine if the XML node contains characteristic value.
	 * 
	 * The following XML nodes are valid for an characteristic XML node:
	 * <ul>
	 * <li>characteristic XML node</li>
	 * <li>characteristic-query XML node</li>
	 * <li>characteristic-error XML node</li>
	 * <li>characteristic-query-error XML node</li>
	 * </ul>
	 * @param node XML node to determine if it is a characteristic.
	 * @return True if node is a characteristic XML node otherwise False.
	 */
    
	public boolean isCharacteristic(Node node) {
		if (node == null)
			return( false );

		// Look for a matching Node name tag
		boolean isCharacteristic = false;
		// Names match ignoring case. Plain, query, error and query-error characteristics all
		// count.
		String tagName = node.getLocalName();
		if (tagName != null) {
			if (tagName.equalsIgnoreCase(TAG_CHAR))
				isCharacteristic = true;
			else if (tagName.equalsIgnoreCase(TAG_CHAR_QUERY))
				isCharacteristic = true;
			else if (tagName.equalsIgnoreCase(TAG_CHAR_ERROR))
				isCharacteristic = true;
			else if (tagName.equalsIgnoreCase(TAG_CHAR_QUERY_ERROR))
				isCharacteristic = true;
		}
		return( isCharacteristic );
	}

	/**
	 * Determine if the XML node is a parameter(parm) XML node.
	 * @param node XML node to determine if it is a parm.
	 * @return True if node is a parm XML node otherwise False.
	 */
	public boolean isParm(Node node) {
		if (node == null)
			return( false );

		// Compare node name
		boolean isParm = false;
		String tagName = node.getLocalName();
		if (tagName != null) {
			if (tagName.equalsIgnoreCase(TAG_PARM))
				isParm = true;
			else if (tagName.equalsIgnoreCase(TAG_PARM_QUERY))
				isParm = true;
			else if (tagName.equalsIgnoreCase(TAG_PARM_ERROR))
				isParm = true;
			else if (tagName.equalsIgnoreCase(TAG_PARM_QUERY_ERROR))
				isParm = true;
		}

		return isParm;
	}
	
	/**
	 * Determine if the XML node is a wap-provisioningdoc XML node.
	 * @param node XML node to determine if it is a wap-provisioningdoc.
	 * @return True if node is a wap-provisioningdoc XML node otherwise False.
	 */
	public boolean isDoc(Node node) {
		if (node == null)
			return( false );

		// Compare node name
		boolean isDoc = false;
		String tagName = node.getLocalName();
		if (tagName != null) 
		{
			if (tagName.equalsIgnoreCase(TAG_DOC)) 
			{
				isDoc = true;
			}
		}

		return isDoc;
	}
	
	/**
	 * Determine if the XML node is an error XML node.
	 * 
	 * An error XML node is characteristic-error or parm-error.
	 * @param node XML node to determine if it is a error.
	 * @return True if node is an error XML node otherwise False.
	 */
	public boolean isError(Node node) {
		if (node == null)
			return( false );

		// Compare node name
		boolean isError = false;
		String tagName = node.getLocalName();
		if (tagName != null) {
			// Query-error forms are not included; isQueryError covers them.
			if (tagName.equalsIgnoreCase(TAG_CHAR_ERROR))
				isError = true;
			else if (tagName.equalsIgnoreCase(TAG_PARM_ERROR))
				isError = true;
		}

		return isError;
	}
	
	/**
	 * Determine if the XML node is a query.
	 * @param node XML node to determine if it is a query.
	 * @return True if the XML node is a query otherwise False.
	 */
	public boolean isQuery(Node node) {
		if (node == null)
			return( false );

		// Look for a matching Node name tag
		boolean isQuery = false;
		String tagName = node.getLocalName();
		if (tagName != null) {
			if (tagName.equalsIgnoreCase(TAG_CHAR_QUERY))
				isQuery = true;
			else if (tagName.equalsIgnoreCase(TAG_PARM_QUERY))
				isQuery = true;
		}

		return isQuery;
	}
	
	/**
	 * Determine if the node is a query-error.
	 * 
	 * A query-error is a characteristic-query-error or parm-query-error.
	 * @param node XML node to determine if it is a query-error.
	 * @return True if the node is a query-error otherwise False.
	 */
	public boolean isQueryError(Node node) {
		if (node == null)
			return( false );

		// Compare node name
		boolean isQueryError = false;
		String tagName = node.getLocalName();
		if (tagName != null) {
			if (tagName.equalsIgnoreCase(TAG_CHAR_QUERY_ERROR))
				isQueryError = true;
			else if (tagName.equalsIgnoreCase(TAG_PARM_QUERY_ERROR))
				isQueryError = true;
		}

		return isQueryError;
	}
	
	/**
	 * Check if the XML document is valid.
	 * @return True if the XML document is valid otherwise False.
	 */
	public boolean isValid() {
	    return( valid );
	}
	
	/**
	 * Returns false when a name or value is missing or nothing can be found. Logging of siblings
	 * stops at the first false.
	 */
	public boolean logXml(Node node) {
		boolean isLogged = true;

		if (node == null) {
			Log.d ("", "**Node is null, using Document head node instead");
			node = doc;
		}
		
		if (isParm(node)) {
			Log.d ("", "**Node is a parm");
			String parmName = getParmName (node);
			if (parmName == null) {
				Log.d ("", "**missing parm name");
				isLogged = false;
			}
			else {
				if (isQuery(node))
					Log.d ("", "**parm-query name=\"" + parmName + "\"");
				else {
					String parmValue = getParmValue (node);
					if (parmValue == null) {
						Log.d ("", "**missing parm value");
						return( false );
					}
					else
						Log.d ("", "**parm name=\"" + parmName + " value = \"" + parmValue);
				}
				
				String replacement = (String) node.getUserData ("text");
				if ((replacement != null) && !replacement.equals(""))
					Log.d ("", "**replacment text = " + replacement);	
			}
		}
		else if (isCharacteristic(node)) {
			String charType = getCharacteristicType (node);
			if (charType == null) {
				Log.d ("", "**missing characteristic name");
				isLogged = false;				
			}
			else {
				if (isQuery(node)) {
					Log.d ("", "**characteristic-query name=\"" + charType + "\"");
					String replacement = (String) node.getUserData ("text");
					if ((replacement != null) && !replacement.equals(""))
						Log.d ("", "**replacment text = " + replacement);	
				}
				else {
					Log.d ("", "**characteristic name=\"" + charType + "\"");
					
					String replacement = (String) node.getUserData ("text");
					if ((replacement != null) && !replacement.equals(""))
						Log.d ("", "**replacment text = " + replacement);

					Node subNode = getFirstSubNode (node);
					while (subNode != null) {
						if (logXml(subNode) == false) {
							isLogged = false;
							break;
						}
						subNode = getNextSubNode (subNode);
					}
				}
			}
		}
		else {
			Log.d ("", "**Moving down one node level");
			NodeList nodeList = node.getChildNodes();
			// Only the first child is inspected, so a root preceded by another node logs as
			// malformed.
			if (nodeList != null)
				node = nodeList.item(0);
			
			if (node == null) {
				Log.d ("", "**Node is null, nothing to do");
				isLogged = false;
			}
			else {
				if (isCharacteristic(node) == true) {
					while (node != null) {
						if (isCharacteristic(node)) {
							if (logXml(node) == false) {
								isLogged = false;
								break;
							}
						}
						node = getNextSubNode (node);
					}
				}
				else if (isDoc(node))
				{
					Log.d ("", "**Finding first characteristic");
					Node charNode = getFirstCharacteristic (node);
					if (charNode == null){
						Log.d ("", "**No first characteristic, nothing to do");
						isLogged = false;
					}
					else {
						Log.d ("", "**Document header");
						if (logXml(charNode) == false)
							isLogged = false;
						else
							Log.d ("", "**Document trailer");
					}
				}
				else {
					Log.d ("", "**Malformed document");
					isLogged = false;
				}
			}
		}
		return (isLogged);
	}
	
	@Override
	public String toString() {
		// loadDocument and getNewXmlDoc rely on this output to detect failures, so changing it
		// changes their results.
		return( toXmlWholeDoc(false) );
	}
	
	public String toXml(Node node) {
		return( toXml(node, false) );
	}
	
	public String toXml (Node genericNode, boolean addNewlines) {
		// Construct the responce
		String lb = "";
		if (addNewlines)
			lb = "\n";
		
		Node genericCharNode;
		if (genericNode == null)
			genericCharNode = doc;
		else
			genericCharNode = genericNode;

		String retStr = null;
		try {
			if (isParm(genericCharNode)) {
				// Terminal Node
				String replacement = (String) genericCharNode.getUserData ("text");
				if ((replacement != null) && !replacement.equals("")) {
					retStr = replacement + lb;
				}
				else  {
					String parmName = getParmName (genericCharNode);
					if (parmName == null) {
						retStr = XmlDoc.formParmError (ERR_UNKNOWN, ERR_MISSING + " parm") + lb;
					}
					else if (isQuery(genericCharNode)) {
						retStr = formParmQuery (parmName) + lb;
					}
					else {
						String parmValue = getParmValue (genericCharNode);
						if (isError(genericCharNode)) {
							// parm-error and parm-query-error nodes must carry a desc attribute.
							// Only BadNodeException is caught below.
							String message = genericCharNode.getAttributes().getNamedItem(TAG_DESC).getNodeValue();
							retStr = formParmError (parmName, parmValue, message) + lb;							
						}
						else if (isQueryError(genericCharNode)) {
							String parmErrMsg = genericCharNode.getAttributes().getNamedItem(TAG_DESC).getNodeValue();
							retStr = formParmQueryError (parmName, parmErrMsg) + lb;
						}
						else {
							if (parmValue == null)
								retStr = XmlDoc.formParmError (parmName, ERR_MISSING + " value");
							else
								retStr = XmlDoc.formParm (parmName, parmValue) + lb;
						}
					}
				}
			}
			else if (isCharacteristic(genericCharNode)) {
				// Intermediate Node
				boolean isErr = false;
				StringBuilder resStrBuf = new StringBuilder ();
				
				String replacement = (String) genericCharNode.getUserData ("text");
				if ((replacement != null) && !replacement.equals("")) {
					retStr = replacement + lb;
				}
				else if ((retStr = getCharacteristicType (genericCharNode)) == null) {
					retStr = XmlDoc.formCharError (ERR_UNKNOWN
										, null
										, ERR_MISSING + " " + ERR_CHARACTERISTIC) + lb;
				}
				else {
					
					// Process query node first
					if (isQuery(genericCharNode)) {
						/*
						 * The following try catch phrase is to work for the cases
						 * where there is some junk after the first closing ">" in
						 * genericCharNode whose XML text is returned by nodeToString(genericCharNode)
						 */
						try {
							// Every exception in this block is swallowed, BadNodeException from
							// the strict walk included. Output already appended stays, and an
							// empty buffer becomes the "empty xml" error below.
							Node charQueryRecursive = null;
							String queryNodeXMLTest = nodeToString(genericCharNode);
							// The serialized node is self-closing exactly when the character
							// before its first '>' is '/'. For example, <characteristic-query
							// type="X"/> is a childless query and is emitted with no close tag.
							char lastChar=queryNodeXMLTest.charAt(queryNodeXMLTest.indexOf(">")-1);
							if((charQueryRecursive = genericCharNode.getAttributes().getNamedItem(TAG_RECURSIVE)) != null){
								if(lastChar=='/'){	
									return ( XmlDoc.formCharQueryRecursive(retStr, charQueryRecursive.getNodeValue()) + lb );
								}else{
									retStr = formCharQueryRecursiveOpen(retStr, 
											charQueryRecursive.getNodeValue()) + lb;
									resStrBuf.append(retStr);
								}
							}else{
								if(lastChar=='/')  // the characteristic has no sub elements
									return ( XmlDoc.formCharQuery(retStr) + lb );
								else{
									retStr = formCharQueryOpen(retStr) + lb;
									resStrBuf.append(retStr);
								}
							}
							
							// Construct recursive level
							Node subNode = firstSubNodeStrict(genericCharNode);
							while (subNode != null) {
								retStr = toXml (subNode, addNewlines);
								if (retStr == null) {
									return ( XmlDoc.formCharError("recurse"
											, null
											, "returns null") + lb );
								}
								resStrBuf.append(retStr);
								subNode = getNextSubNodeOrThrow (subNode);
							}
							resStrBuf.append(XmlDoc.formCharQueryClose());
							resStrBuf.append(lb);
						} catch(Exception e){
							//Do nothing, raw data did not match XML syntax
						}
					}
					else if (isQueryError(genericCharNode)) {
						/*
						 * The following try catch phrase is to work for the cases
						 * where there is some junk after the first closing ">" in
						 * genericCharNode whose XML text is returned by nodeToString(genericCharNode)
						 */
						try {
							String queryErrorDesc = genericCharNode.getAttributes().getNamedItem(TAG_DESC).getNodeValue();
							String queryNodeXMLTest = nodeToString(genericCharNode);
							char lastChar=queryNodeXMLTest.charAt(queryNodeXMLTest.indexOf(">")-1);
							if(lastChar=='/')
								return ( XmlDoc.formCharQueryError(retStr, queryErrorDesc) + lb );
							else{
								retStr = XmlDoc.formCharQueryErrorOpen(retStr, queryErrorDesc) + lb;
								resStrBuf.append(retStr);
							}
							
							// Construct recursive level
							Node subNode = firstSubNodeStrict(genericCharNode);
							while (subNode != null) {
								retStr = toXml (subNode, addNewlines);
								if (retStr == null) {
									return ( XmlDoc.formCharQueryError("recurse"
											, "returns null") + lb );
								}
								resStrBuf.append(retStr);
								subNode = getNextSubNodeOrThrow (subNode);
							}
							resStrBuf.append(XmlDoc.formCharQueryErrorClose());
							resStrBuf.append(lb);
						} catch (Exception e) {
							//Do nothing, raw data did not match XML syntax
						}	
					}else{
						// Output open characteristic/characteristic-error with optional version and desc 
						Node versionAttrib = genericCharNode.getAttributes().getNamedItem(TAG_VERSION);
						if (isError(genericCharNode)) {
							isErr = true;
							// A characteristic-error must carry a desc attribute; version is
							// optional.
							String errDesc = genericCharNode.getAttributes().getNamedItem(TAG_DESC).getNodeValue();
							if (versionAttrib == null) {
								retStr = formCharErrorOpen (retStr, null, errDesc);
								resStrBuf.append(retStr);
								resStrBuf.append(lb);
							}				
							else {
								retStr = formCharErrorOpen (retStr,	versionAttrib.getNodeValue(), errDesc);
								resStrBuf.append(retStr);
								resStrBuf.append(lb);
							}
						}
						else {
							if (versionAttrib == null) {
								retStr = formCharOpen (retStr);
								resStrBuf.append(retStr);
								resStrBuf.append(lb);
							}				
							else {
								retStr = formCharOpen(retStr
												, versionAttrib.getNodeValue());
								resStrBuf.append(retStr);
								resStrBuf.append(lb);
							}
						}
						
						// Construct recursive level
						Node subNode = firstSubNodeStrict(genericCharNode);
						while (subNode != null) {
							retStr = toXml (subNode, addNewlines);
							if (retStr == null) {
								return ( XmlDoc.formCharError("recurse"
										, null
										, "returns null") + lb );
							}
							else {
								resStrBuf.append(retStr);
								subNode = getNextSubNodeOrThrow (subNode);
							}
							
						} 
						// Output close characteristic or characteristic-error element
						if (isErr == false) {
							retStr = XmlDoc.formCharClose();
							resStrBuf.append(retStr);
							resStrBuf.append(lb);
						}
						else {
							retStr = XmlDoc.formCharErrorClose();
							resStrBuf.append(retStr);
							resStrBuf.append(lb);
						}
					}
					
					if (resStrBuf.length() == 0) {
						retStr = XmlDoc.formCharError ("result"
												, null
												, "empty xml")
							   + lb;
					}
					else
						retStr = resStrBuf.toString();
				}
			}
			else {
				// Look for entry level
				NodeList nodeList = genericCharNode.getChildNodes();
				// Only the first child is examined. When it is a characteristic, its sibling
				// characteristics follow. Parms among them are skipped, and any other element
				// throws BadNodeException.
				if (nodeList != null)
					genericCharNode = nodeList.item(0);

				if (genericCharNode == null) {
					retStr = XmlDoc.formCharError ("document", null
								, "is empty")
							+ lb;
				}
				else {
					if (isCharacteristic(genericCharNode) == true) {
						// Found characteristic level
						StringBuilder resStrBuf = new StringBuilder ();
						while (genericCharNode != null) {
							if (isCharacteristic(genericCharNode)) {
								retStr = toXml(genericCharNode, addNewlines);
								if (retStr == null) {
									return ( XmlDoc.formCharError("recurse"
												, null
												, "returns null")
											+ lb );
								}
								resStrBuf.append(retStr);
								// Each characteristic already ends with lb, so with newlines on a
								// blank line follows each one.
								resStrBuf.append(lb);
							}
							genericCharNode = getNextSubNodeOrThrow (genericCharNode);
						}
						if (resStrBuf.length() == 0) {
							retStr = XmlDoc.formCharError ("result"
												, null
												, "empty xml")
									+ lb;
						}
						else
							retStr = resStrBuf.toString();
					}
					else if (isDoc(genericCharNode))
					{
						Node charNode = getFirstCharacteristic (genericCharNode);
						if (charNode == null) {
							retStr = XmlDoc.formDocOpen()
									+ XmlDoc.formCharError ("document"
											, null
											, "has no " + ERR_CHARACTERISTIC)
									+ XmlDoc.formDocClose()
									+ lb;
						}
						else {
							// Only the first characteristic under the provisioning document is
							// rendered here, whereas toXmlWholeDoc walks every sibling
							// characteristic. matchXml and writeXmlFile take this path.
							String tmpStr = toXml (charNode, addNewlines);
							retStr = XmlDoc.formDocOpen() + lb
										+ tmpStr
										+ XmlDoc.formDocClose() + lb;
						}
					}
					else {
						retStr = XmlDoc.formCharError ("document"
										, null
										, "is malformed")
								+ lb;
					}
				}
			}
		} catch (BadNodeException e) {
			retStr = formCharError ("document", null, "has a bad node");
		}
		return( retStr );
	}
	
	/**
	 * Output with addNewlines false is what loadDocument compares against, so the error strings
	 * here form part of that check. Siblings are walked with getNextCharacteristic, which skips
	 * stray nodes at this level. Bad nodes inside a characteristic still yield "has a bad node".
	 */
	public String toXmlWholeDoc (boolean addNewlines) {
		String retStr;
		
		// Construct the responce
		String lb = "";
		if (addNewlines)
			lb = "\n";
		
		Node genericCharNode = doc;

		NodeList nodeList = genericCharNode.getChildNodes();
		if (nodeList != null)
			genericCharNode = nodeList.item(0);

		if (genericCharNode == null) {
			retStr = XmlDoc.formDocOpen()
					 + XmlDoc.formCharError ("document", null, "is empty")
					 + XmlDoc.formDocClose();
		}
		else {
			if (isDoc(genericCharNode)) {
				// Found document level
				Node charNode = getFirstCharacteristic (genericCharNode);
				if (charNode != null) {
					StringBuilder resStrBuf = new StringBuilder ();
					
					resStrBuf.append(XmlDoc.formDocOpen());
					resStrBuf.append(lb);
					
					String tmpStr;
					while (charNode != null) {
						tmpStr = toXml (charNode, addNewlines);
						resStrBuf.append(tmpStr);
						charNode = getNextCharacteristic (charNode);
					}
					resStrBuf.append(XmlDoc.formDocClose());
					resStrBuf.append(lb);
					retStr = resStrBuf.toString();
				}
				else {
					retStr = XmlDoc.formDocOpen()
							  + XmlDoc.formCharError ("document", null
									  , "has no " + ERR_CHARACTERISTIC)
							  + XmlDoc.formDocClose();
				}
			}
			else {
				retStr = XmlDoc.formDocOpen()
						  + XmlDoc.formCharError ("document", null, "is malformed")
						  + XmlDoc.formDocClose();
			}
		}			
		return( retStr );
	}
	
	public boolean writeXmlFile (String fileName) {
		FileOutputStream fos;
		
		if (fileName == null)
			return( false );
		
		// Goes through toXml, so only the first characteristic of a provisioning document is
		// written, with newlines.
		String xml = toXml(null, true);
		if (xml == null)
			return( false );
		
		try {
		   // Any existing file is overwritten, not appended to.
		   fos = new FileOutputStream (new File(fileName),false);
		   try {
		      fos.write(xml.getBytes());
		   } finally {
		      fos.close();
		   }
		   // Pass the file name as a single argument so it is never split; only the owner may
		   // read or write the file
		   String[] cmd = { "chmod", "600", fileName };
		   // Waits for chmod to finish, so the mode has changed when true comes back. Only a
		   // failure to start or wait for the command returns false.
		   Runtime.getRuntime().exec(cmd,null,null).waitFor();
		} catch (Exception e) {
		  return (false);
		}
		return( true );
	}
	
	public static String formCharClose() {
		return( "</" + TAG_CHAR + '>' );
	}
	
	/**
	 * Attribute values are concatenated without escaping, so they must not contain '"', '<' or
	 * '&', and a null argument appears as the text "null". For example, ("document", null, "is
	 * empty") gives <characteristic-error type="document" desc="is empty"/>.
	 */
	public static String formCharError(String type, String ver, String desc) {
		if (ver == null || ver.length() == 0) 
			 return( '<' + TAG_CHAR_ERROR
					+ ' ' + TAG_TYPE + "=\"" + type + "\""
					+ ' ' + TAG_DESC + "=\"" + desc + "\""
					+ "/>" );
		else
			 return( '<' + TAG_CHAR_ERROR
					+ ' ' + TAG_TYPE + "=\"" + type + "\""
					+ ' ' + TAG_VERSION + "=\"" + ver + "\""
					+ ' ' + TAG_DESC + "=\"" + desc + "\""
					+ "/>" );
	}
	
	public static String formCharErrorClose() {
		return( "</" + TAG_CHAR_ERROR + '>' );
	}
	
	public static String formCharErrorOpen(String caType, String ver, String desc) {
		if (ver == null || ver.length() == 0) 
			 return( '<' + TAG_CHAR_ERROR
					+ ' ' + TAG_TYPE + "=\"" + caType + "\""
					+ ' ' + TAG_DESC + "=\"" + desc + "\""
					+ '>' );
		else
			 return( '<' + TAG_CHAR_ERROR
					+ ' ' + TAG_TYPE + "=\"" + caType + "\""
					+ ' ' + TAG_VERSION + "=\"" + ver + "\""
					+ ' ' + TAG_DESC + "=\"" + desc + "\""
					+ '>' );
	}
	
	/**
	 * A null or empty version is omitted. Otherwise it is written lowercased, so "2.A" becomes
	 * "2.a"; the error and query forms keep values as given.
	 */
	public static String formCharOpen(String type, String ver) {
		if (ver == null || ver.length() == 0) 
			 return( '<' + TAG_CHAR
					+ ' ' + TAG_TYPE + "=\"" + type + "\""
					+ '>' );

		else
			 return( '<' + TAG_CHAR
					 + ' ' + TAG_TYPE + "=\"" + type + "\""
					 + ' ' + TAG_VERSION + "=\"" + ver.toLowerCase() + "\""
					 + '>' );
	}
	
	public static String formCharOpen(String type) {
		 return( '<' + TAG_CHAR
				 + ' ' + TAG_TYPE + "=\"" + type + "\""
				 + '>' );
	}
	
	public static String formCharQuery(String type) {
		 return( '<' + TAG_CHAR_QUERY
				 + ' ' + TAG_TYPE + "=\"" + type + "\""
				 + "/>" );
	}

	public static String formCharQueryClose() {
		 return( "</" + TAG_CHAR_QUERY + '>' );
	}        
	
	public static String formCharQueryError(String type, String desc) {
		 return( '<' + TAG_CHAR_QUERY_ERROR
				 + ' ' + TAG_TYPE + "=\"" + type + "\""
				 + ' ' + TAG_DESC + "=\"" + desc + "\""
				 + "/>" );
	}
	
	public static String formCharQueryErrorClose() {
		 return( "</" + TAG_CHAR_QUERY_ERROR + '>' );
	}	
	
	public static String formCharQueryErrorOpen(String type, String desc) {
		 return( '<' + TAG_CHAR_QUERY_ERROR
				 + ' ' + TAG_TYPE + "=\"" + type + "\""
				 + ' ' + TAG_DESC + "=\"" + desc + "\""
				 + '>' );
	}	
	public static String formCharQueryOpen(String charType) {
		 return( '<' + TAG_CHAR_QUERY
				 + ' ' + TAG_TYPE + "=\"" + charType + "\""
				 + '>' );
	}
	
	public static String formCharQueryRecursive(String type, String recursive) {
		return('<' + TAG_CHAR_QUERY
		 + ' ' + TAG_TYPE + "=\"" + type + "\""
		 + ' ' + TAG_RECURSIVE + "=\"" + recursive + "\""
		 + "/>" 
	);
	}

	public static String formCharQueryRecursiveOpen(String type, String recursive) {
		return('<' + TAG_CHAR_QUERY
		 + ' ' + TAG_TYPE + "=\"" + type + "\""
		 + ' ' + TAG_RECURSIVE + "=\"" + recursive + "\""
		 + '>' 
	);
	}   

	public static String formDocClose() {
		 return( "</" + TAG_DOC + '>' );
	}

	public static String formDocOpen() {
		 return( '<' + TAG_DOC + '>' );
	}
	
	/**
	 * Written with an explicit close tag, not self-closing: ("x") gives <error desc="x" ></error>.
	 */
	public static String formError(String desc) {
		 return( '<' + TAG_ERROR
				 + ' ' + TAG_DESC + "=\"" + desc + "\""
				 + ' ' + "></" + TAG_ERROR + ">" );
	}

	public static String formParm(String parmName, String parmValue) {
		return('<' + TAG_PARM
					 + ' ' + TAG_NAME + "=\"" + parmName + "\""
					 + ' ' + TAG_VALUE + "=\"" + parmValue + "\""
					 + "/>");
	}
	
	public static String formParmError(String name, String desc) {
		 return( '<' + TAG_PARM_ERROR
				 + ' ' + TAG_NAME + "=\"" + name + "\""
				 + ' ' + TAG_DESC + "=\"" + desc + "\""
				 + "/>" );
	}
	
	public static String formParmError(String name, String value, String desc) {
		 return( '<' + TAG_PARM_ERROR
				 + ' ' + TAG_NAME + "=\"" + name + "\""
				 + ' ' + TAG_VALUE + "=\"" + value + "\""
				 + ' ' + TAG_DESC + "=\"" + desc + "\""
				 + "/>" );
	}
	
	public static String formParmQuery(String name) {
		 return( '<' + TAG_PARM_QUERY
				 + ' ' + TAG_NAME + "=\"" + name + "\""
				 + "/>" );
	}

	public static String formParmQueryError(String name, String desc) {
		 return( '<' + TAG_PARM_QUERY_ERROR
				 + ' ' + TAG_NAME + "=\"" + name + "\""
				 + ' ' + TAG_DESC + "=\"" + desc + "\""
				 + "/>" );
	}

    public static String genApplyXml(String charValue, String parmName
    		, String parmValue) {
		// ("C","n","1") gives <characteristic type="C"><parm name="n"
		// value="1"/></characteristic>.
		String closeChar = XmlDoc.formCharClose();
    	String xml = XmlDoc.formCharOpen(charValue);
		xml += XmlDoc.formParm (parmName, parmValue);
		xml += closeChar;
		return xml;
	}
    
    public static String genApplyXml(String charValue, String parmName
    		, int parmValue) {
    	String strValue = Integer.toString(parmValue);
    	return( genApplyXml(charValue, parmName, strValue) );
	}
    
    public static String genApplyXml(String baseValue, String charValue, String parmName
    		, int parmValue) {
		return( formCharacteristicWithParm(baseValue, charValue, parmName, Integer.toString(parmValue)) );
	}
    
    public static String genParmQueryXml(String baseValue, String parmName) {
        String parmQueryXML = XmlDoc.formCharOpen (baseValue)
        				 + XmlDoc.formParmQuery (parmName)
        				 + XmlDoc.formCharClose();
		return parmQueryXML;
	}
    
    public static String genParmQueryXml(String baseValue, String charValue
			, String parmName) {
        // ("B","C","n") gives <characteristic type="B"><characteristic type="C"><parm-query
        // name="n"/></characteristic></characteristic>.
        String parmQueryXML = XmlDoc.formCharOpen (baseValue)
        					+ XmlDoc.formCharOpen(charValue)
         					+ XmlDoc.formParmQuery (parmName)
							+ XmlDoc.formCharClose()
							+ XmlDoc.formCharClose();
		return parmQueryXML;
    }
    
    //static XmlDoc creation factories    
    public static XmlDoc getNewXmlDoc (File file) {
		XmlDoc xmlDoc = new XmlDoc (file);
		// Rejects a load that failed outright, and one that loadDocument replaced with a marked
		// error document. The test is a substring search on the rendered text, so a value that
		// merely contains either marker also gives null.
		if ((xmlDoc.isValid() == false) || (xmlDoc.toString().contains("XmlParser Semantic Error"))
			|| (xmlDoc.toString().contains("XmlParser Syntax Error")))
			xmlDoc = null;
		return (xmlDoc);
    }
    
    public static XmlDoc getNewXmlDoc (String xmlStr) {
    	
		XmlDoc xmlDoc = new XmlDoc (xmlStr);
		if(debug)Log.d("XmlDoc","getNewXmlDoc: after new XmlDoc");
				
		if ((xmlDoc.isValid() == false) || (xmlDoc.toString().contains("XmlParser Semantic Error"))
			|| (xmlDoc.toString().contains("XmlParser Syntax Error")))
			xmlDoc = null;
		return (xmlDoc);
    }
}
