/*
 * Static helpers for the CSP services that take the caller's XmlDoc and forward most work to a new
 * XmlParser built for each call, so no parser state outlives a call. getCharacteristicQueryTypes
 * walks the document's characteristics itself and keeps only the query nodes. genReturnXMLString
 * assembles a response document from XmlDoc's form* fragments, and genReturnXMLDoc parses that
 * string into a new XmlDoc.
 */
package com.symbol.tool.xmlparser;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * Static entry points for the CSP services. Where XmlParser holds the logic, the call goes to an
 * XmlParser built on the same XmlDoc, since CharacteristicObject reads nodes through parser.doc.
 */
public class XmlHelper {

    public static XmlDoc addOrChangeDSDVersion(XmlDoc xmlDoc, String charType, String version){
        return new XmlParser(xmlDoc).addOrChangeDSDVersion(charType, version);
    }

    public static String getDSDVersion(XmlDoc xmlDoc, String charType){
        return new XmlParser(xmlDoc).getDSDVersion(charType);
    }

    public static XmlDoc createCharErrorDoc(XmlDoc xmlDoc, String charType, String desc){
        // The same document is given both as the parser's source and as the argument the error is
        // built from.
        return new XmlParser(xmlDoc).createCharErrorDoc(xmlDoc, charType, desc);
    }

    public static String createCharErrorString(XmlDoc xmlDoc, String charType, String desc){
        return new XmlParser(xmlDoc).createCharErrorString(xmlDoc, charType, desc);
    }

    public static XmlDoc convertParmQueriesDoc(XmlDoc xmlDoc, String[] parmNames, String[] parmValues){
        return new XmlParser(xmlDoc).convertParmQueriesDoc(parmNames, parmValues);
    }

    public static String createParmErrorString(XmlDoc xmlDoc, String charType, String parmName, String parmValue, String desc){
        return new XmlParser(xmlDoc).createParmErrorString(xmlDoc, charType, parmName, parmValue, desc);
    }

    /**
     * The parm-query names of the characteristic of the type; an empty array, never null, where
     * the document has no such characteristic.
     */
    public static String[] getParmQueryTypes(XmlDoc xmlDoc, String charType){
        String[] parmQueries = new XmlParser(xmlDoc).getParmQueries(xmlDoc, charType);
        // getParmQueries may return null; mapping it to an empty array means callers can loop over
        // the result without a null check.
        if(parmQueries == null){
            parmQueries = new String[0];
        }
        return parmQueries;
    }

    /**
     * The types of the top-level characteristic-query elements in document order, or null where
     * there is none.
     */
    public static String[] getCharacteristicQueryTypes(XmlDoc xmlDoc){
        ArrayList<String> arrList = new ArrayList<String>();

        // Passing null starts the walk at the first characteristic; getNextCharacteristic steps on
        // until it returns null.
        Node node = xmlDoc.getFirstCharacteristic(null);
        while(node != null){
            // Nodes that are not queries are skipped but still advance the walk.
            if(xmlDoc.isQuery(node)){
                arrList.add(xmlDoc.getCharacteristicType(node));
            }
            node = xmlDoc.getNextCharacteristic(node);
        }

        // Unlike getParmQueryTypes, the empty case here is null, so callers must check before
        // looping.
        if(arrList.size() == 0){
            return null;
        }
        return arrList.toArray(new String[arrList.size()]);
    }

    public static XmlDoc genReturnXMLDoc(String parentType, String charType, String charErrorDesc,
            String[] parmNames, String[] parmValues, String[] parmErrors){
        return new XmlDoc(genReturnXMLString(parentType, charType, charErrorDesc, parmNames, parmValues, parmErrors));
    }

    /**
     * A document holding one characteristic of charType, a characteristic-error where
     * charErrorDesc is not null, with a parm per name and value, a parm-error where its error is
     * not null. A parentType that is not null wraps it in a characteristic of that type.
     */
    public static String genReturnXMLString(String parentType, String charType, String charErrorDesc,
            String[] parmNames, String[] parmValues, String[] parmErrors){
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(XmlDoc.formDocOpen());
        if(parentType != null){
            strBuilder.append(XmlDoc.formCharOpen(parentType));
        }

        // The outer element is chosen here, and the close at the end must match it: a
        // characteristic-error carrying the description, or a plain characteristic.
        if(charErrorDesc != null){
            strBuilder.append(XmlDoc.formCharErrorOpen(charType, null, charErrorDesc));
        }
        else{
            strBuilder.append(XmlDoc.formCharOpen(charType));
        }

        // parmNames drives the loop, so parmValues and parmErrors must be at least as long or an
        // ArrayIndexOutOfBoundsException follows. For example, parentType P, charType C, no error,
        // names {n}, values {1}, errors {null} gives doc open, P open, C open, parm n=1, close,
        // close, doc close.
        for(int index=0; index < parmNames.length; index++){
            if(parmErrors[index] != null){
                strBuilder.append(XmlDoc.formParmError(parmNames[index], parmValues[index], parmErrors[index]));
            }
            else{
                strBuilder.append(XmlDoc.formParm(parmNames[index], parmValues[index]));
            }
        }

        // This close mirrors the choice made at the opening, so the tags stay balanced.
        if(charErrorDesc != null){
            strBuilder.append(XmlDoc.formCharErrorClose());
        }
        else{
            strBuilder.append(XmlDoc.formCharClose());
        }

        // The parent closes last because its open came before the child's.
        if(parentType != null){
            strBuilder.append(XmlDoc.formCharClose());
        }
        strBuilder.append(XmlDoc.formDocClose());
        return strBuilder.toString();
    }
}
