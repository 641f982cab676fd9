/*
 * Reads and rewrites XML documents built from characteristic elements that hold parm elements and
 * nested characteristics, each of which may be flagged as error, query or query error. XmlParser
 * keeps one XmlDoc in its doc field. Most methods walk the top-level characteristics with
 * getFirstCharacteristic and getNextCharacteristic and wrap each one in a CharacteristicObject.
 * They then either read a flag or value from it, or rebuild the document as a string between
 * XmlDoc.formDocOpen and formDocClose, often parsing that string into a new XmlDoc.
 * CharacteristicObject builds a tree of ParameterObject and nested CharacteristicObject children
 * and records each child's position, so its ToXML variants can write the children back in document
 * order while changing error, query or version markup. Other methods edit the serialized text
 * directly by replacing strings formed by XmlDoc, and failures are caught so that null, false or
 * an empty value comes back instead.
 */
package com.symbol.tool.xmlparser;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds the working document in doc. Methods without an XmlDoc argument read doc directly. Methods
 * that take another XmlDoc still build CharacteristicObject through this parser, and those objects
 * read every node detail from the doc field, so doc must be set even then.
 */
public class XmlParser {

    //directory and file name
    private String directory;
    private String fileName;

    //XmlDoc
    XmlDoc doc;

    //log
    static boolean debug = false;

    /**
     * dir must end with a path separator because it is concatenated straight onto fn: dir
     * "/sdcard/" with fn "a.xml" gives "/sdcard/a.xml", while dir "/sdcard" would give
     * "/sdcarda.xml". Any exception from reading or parsing is swallowed and leaves doc null.
     */
    public XmlParser(String fn, String dir){
        try{
            fileName = fn;
            directory = dir;
            File file = new File(directory + fileName);
            doc = new XmlDoc(file);
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Stores the given reference, so the parser and the caller share one XmlDoc object. A null
     * argument leaves doc null.
     */
    public XmlParser(XmlDoc xmlDoc){
        try{
            doc = xmlDoc;
        }
        catch(Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Rebuilds the document and gives the new version to every top-level characteristic whose type
     * matches targetCharacteristic, ignoring case. Nested characteristics keep their own version
     * because SetVersion is called only on the top-level object. Returns null when doc is null or
     * any step throws.
     */
    public XmlDoc addOrChangeDSDVersion(String targetCharacteristic, String version){
        XmlDoc newDoc = null;

        try {
            if (doc != null) {
                String xmlString = "";
                xmlString += XmlDoc.formDocOpen();

                //get first characteristic type
                Node characteristic = doc.getFirstCharacteristic(null);

                while (characteristic != null) {
                    // The object is built before the type check because every characteristic,
                    // matching or not, is written back through ToXML(null, null). A null charType
                    // never equals a type, so no characteristic is forced into error form and each
                    // one keeps its own flags.
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristic);
                    String type = doc.getCharacteristicType(characteristic);

                    if (type.equalsIgnoreCase(targetCharacteristic)) {
                        // Changes only this object's version field. ToXML writes that field
                        // through formCharOpen or formCharErrorOpen; the query and query-error
                        // forms carry no version.
                        obj.SetVersion(version);
                    }

                    //create an xml string of the characteristic
                    xmlString += obj.ToXML(null, null);

                    //move to the next characteristic
                    characteristic = doc.getNextCharacteristic(characteristic);
                }

                //close xml string
                xmlString += XmlDoc.formDocClose();

                //save new doc
                newDoc = new XmlDoc(xmlString);
            }
        } catch (Exception ex) {
        }

        return newDoc;
    }

    /**
     * Returns a string, not an XmlDoc. Every top-level characteristic is copied, and for each one
     * whose type matches charType (ignoring case) the parm error from XmlDoc.formParmError is
     * spliced in just before its closing tag. There is no null check on doc here, so a null doc
     * ends in the catch and returns null.
     */
    public String addParmError(String charType, String parmName, String parmError){
        String xmlDoc = null;

        try{
            String xmlString = XmlDoc.formDocOpen();

            Node characteristicNode = doc.getFirstCharacteristic(null);
            // The whole loop rebuilds the characteristics in order, so the splice always acts on
            // the characteristic appended in this pass.
            while(characteristicNode != null) {

                String type = doc.getCharacteristicType(characteristicNode);

                //save characteristic as object
                CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);

                //add characteristic to new xml doc
                xmlString += obj.ToXML(null, null);

                //insert error before characteristic close tag if characteristic is a match
                if(type.equalsIgnoreCase(charType)){
                    // lastIndexOf("<") finds the start of the last tag in the accumulated string.
                    // The splice therefore relies on ToXML having ended this characteristic with a
                    // separate closing tag, which is dropped here and written again by
                    // formCharClose after the error.
                    String preErrorString = xmlString.substring(0, xmlString.lastIndexOf("<"));
                    String errorString = XmlDoc.formParmError(parmName, parmError);
                    String postErrorString = XmlDoc.formCharClose();
                    xmlString = preErrorString + errorString + postErrorString;
                }

                //go to next characteristic node
                characteristicNode = doc.getNextCharacteristic(characteristicNode);
            }

            //close xml string
            xmlString += XmlDoc.formDocClose();

            xmlDoc = xmlString;


        }
        catch(Exception ex){}

        return xmlDoc;

    }

    /**
     * Rebuilds the document. Inside each top-level characteristic whose type matches charType
     * (ignoring case), toXMLChangeParm sets every parm named parmName, including those in nested
     * characteristics it writes, to parmValue. Other characteristics pass through ToXML(null,
     * null) unchanged. Returns null when doc is null or any step throws.
     */
    public XmlDoc changeParmValue(String charType, String parmName, String parmValue){
        XmlDoc xmlDoc = null;

        try{
            if(doc != null){
                String xmlString = "";
                xmlString += XmlDoc.formDocOpen();

                //get first characteristic type
                Node characteristic = doc.getFirstCharacteristic(null);

                while (characteristic != null) {
                    // The parm values change only in these short-lived objects built from the
                    // nodes. The doc field is not edited, and the result is a fresh XmlDoc parsed
                    // from the rebuilt string.
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristic);
                    String type = doc.getCharacteristicType(characteristic);

                    // The comparison ignores case here, while toXMLChangeParm matches parm names
                    // ignoring case too, so "Mode" and "mode" are treated alike at both levels.
                    if(type.equalsIgnoreCase(charType)){

                        //create an xml string of the characteristic with the new parm value
                        xmlString += obj.toXMLChangeParm(parmName, parmValue);
                    }
                    else{
                        //create an xml string of the characteristic
                        xmlString += obj.ToXML(null, null);
                    }

                    //move to the next characteristic
                    characteristic = doc.getNextCharacteristic(characteristic);
                }

                //close xml string
                xmlString += XmlDoc.formDocClose();

                //create new doc
                xmlDoc = new XmlDoc(xmlString);
            }
        }
        catch(Exception ex){
        }

        return xmlDoc;

    }

    /**
     * Concatenates the top-level characteristics of all input documents, in array order, into one
     * new document. As a side effect the doc field is set to each input in turn, so after the call
     * doc refers to the last input. Returns null when no input holds a characteristic, and also
     * when the array or any element is null, because the resulting exception is caught.
     */
    public XmlDoc combineXmlDocs(XmlDoc[] xmlDocs){
        XmlDoc newDoc = null;

        try{
            String xmlString = XmlDoc.formDocOpen();
            boolean charFound = false;

            for(int index=0; index < xmlDocs.length; index++){
                // Must be assigned before building a CharacteristicObject for this input's nodes,
                // because that object reads type, flags and children through parser.doc.
                doc = xmlDocs[index];
                Node characteristicNode = doc.getFirstCharacteristic(null);

                while(characteristicNode != null) {

                    //save characteristic as object
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);

                    //add characteristic to new xml doc
                    xmlString += obj.ToXML(null, null);

                    if (XmlParser.debug) {
                        Log.i("XmlParser", "combineXmlDocs: xmlString=" + xmlString);
                    }

                    // Records that at least one characteristic was copied, so inputs that are all
                    // empty give null instead of a bare open/close document.
                    charFound = true;

                    //go to next characteristic node
                    characteristicNode = doc.getNextCharacteristic(characteristicNode);
                }

            }

            if (charFound == false){
                return null;
            }

            //close xml string
            xmlString += XmlDoc.formDocClose();

            newDoc = new XmlDoc(xmlString);
        }
        catch(Exception ex){
        }

        return newDoc;
    }

    /**
     * Like combineXmlDocs, but each top-level characteristic is copied exactly as
     * XmlDoc.nodeToString serializes it, without being rebuilt through CharacteristicObject. The
     * result is returned as a string and not parsed. doc is again reassigned to each input and
     * ends on the last one. Any exception gives null.
     */
    public String combineXmlEscapeDocs(XmlDoc[] xmlDocs){
        String xmlString = null;

        try{
            xmlString = XmlDoc.formDocOpen();
            boolean charFound = false;

            for(int index=0; index < xmlDocs.length; index++){
                doc = xmlDocs[index];
                Node characteristicNode = doc.getFirstCharacteristic(null);

                while(characteristicNode != null) {

                    //save characteristic
                    String charString = XmlDoc.nodeToString(characteristicNode);

                    //add characteristic to xml string
                    xmlString += charString;

                    if (XmlParser.debug) {
                        Log.i("XmlParser", "combineXmlEscapeDocs: xmlString=" + xmlString);
                    }

                    // Same purpose as in combineXmlDocs: if no input had a characteristic, the
                    // result is null rather than an empty document.
                    charFound = true;

                    //go to next characteristic node
                    characteristicNode = doc.getNextCharacteristic(characteristicNode);
                }

            }

            if (charFound == false){
                return null;
            }

            //close xml string
            xmlString += XmlDoc.formDocClose();

            if (XmlParser.debug) {
                Log.i("XmlParser", "combineXmlEscapeDocs: final xmlString=" + xmlString);
            }
        }
        catch(Exception ex){
            xmlString = null;
        }

        return xmlString;
    }

    /**
     * Replaces the query for parentCharQuery in the serialized doc with an open characteristic
     * that holds one parm per entry of innerCharTypes, paired by index with queries, and then
     * closes it. If no query matches, split returns a single piece, index 1 throws and the result
     * is null. queries must be at least as long as innerCharTypes for the same reason.
     */
    public String convertCharQueryToInnerChar(String parentCharQuery, String[] innerCharTypes, String[] queries){

        String queryString = null;

        try{
            if(doc != null){
                String xmlString = doc.toString();

                //replace parent character query with parent character open tag followed by a marker
                String parentCharOpen = XmlDoc.formCharOpen(parentCharQuery);
                // The marker text must not occur anywhere else in the document, or split would
                // also cut there.
                String tag = "XMLPARSER-INSERTNEWCHARHERE";
                // replaceAll treats the formed query as a regular expression and the replacement
                // as a pattern. Regex metacharacters in the query, or a dollar sign or backslash
                // in the replacement, change what is matched or inserted.
                xmlString = xmlString.replaceAll(XmlDoc.formCharQuery(parentCharQuery), parentCharOpen + tag);

                //split xml string by inserted tag
                String [] splitStrings = xmlString.split(tag);

                //add opening xml string to new xml string
                StringBuilder strBuilder = new StringBuilder();
                // This piece ends with the characteristic open tag that now stands where the query
                // was; the new parms are appended right after it.
                strBuilder.append(splitStrings[0]);

                //add inner parms to new xml string
                for(int index=0; index < innerCharTypes.length; index++){
                    // Each pair becomes a parm via formParm, with the innerCharTypes entry as its
                    // name and the queries entry as its value.
                    strBuilder.append(XmlDoc.formParm(innerCharTypes[index], queries[index]));
                }

                //close characteristic
                strBuilder.append(XmlDoc.formCharClose());

                //add closing xml string to new xml string
                strBuilder.append(splitStrings[1]);
                queryString = strBuilder.toString();
            }
        }
        catch(Exception ex){
        }

        return queryString;
    }

    /**
     * Parses the string from convertParmQueriesString into a new XmlDoc. Returns null when doc is
     * null or when building the XmlDoc throws.
     */
    public XmlDoc convertParmQueriesDoc(String[] parmNames, String[] parmValues){

        XmlDoc xmlDoc = null;

        try{
            if(doc != null){
                String xmlString= convertParmQueriesString(parmNames, parmValues);
                xmlDoc = new XmlDoc(xmlString);
            }
        }
        catch(Exception ex){
        }
        return xmlDoc;
    }

    /**
     * For each index i, replaces every parm query for parmNames[i] in the serialized doc with a
     * parm set to parmValues[i]. For example, names {a, b} with values {1, 2} fill both queries in
     * one call. Arrays of different lengths return null before any replacement.
     */
    public String convertParmQueriesString(String[] parmNames, String[] parmValues){
        String xmlString = null;
        try{
            if((doc == null) || (parmNames.length != parmValues.length)){
                return xmlString;
            }

            xmlString = doc.toString();

            // Replacements run in array order on the already updated string, so a later pattern
            // can match text that an earlier replacement produced. replaceAll reads the formed
            // query as a regex and the formed parm as a replacement pattern, so a dollar sign or
            // backslash in a value is interpreted, not copied.
            for(int index=0; index < parmNames.length; index++){

                //replace query with parameter and value
                xmlString = xmlString.replaceAll(XmlDoc.formParmQuery(parmNames[index]), XmlDoc.formParm(parmNames[index], parmValues[index]));
            }
        }
        catch(Exception ex){
            xmlString = null;
        }
        return xmlString;
    }

    /**
     * Replaces the query for parm parmQuery with that parm set to parmValue. Right after it,
     * inside the same parent, it inserts a new characteristic of type innerCharType containing
     * parms built pairwise from innerParmNames and innerParmValues. It uses the same
     * marker-and-split scheme as convertCharQueryToInnerChar, so no match, or fewer values than
     * names, gives null.
     */
    public String convertParmQueryWithInnerChar(String parmQuery, String parmValue, String innerCharType, String innerParmNames[], String innerParmValues[]){


        String queryString = null;

        try{
            if(doc != null){
                String xmlString = doc.toString();

                //replace parameter query with parameter and value followed by a marker
                String parmString = XmlDoc.formParm(parmQuery, parmValue);
                String tag = "XMLPARSER-INSERTNEWCHARHERE";
                // The regex rules from convertCharQueryToInnerChar apply here too, to the formed
                // parm query and to the replacement parm string.
                xmlString = xmlString.replaceAll(XmlDoc.formParmQuery(parmQuery), parmString + tag);

                //split xml string by inserted tag
                String [] splitStrings = xmlString.split(tag);

                //add opening xml string to new xml string
                StringBuilder strBuilder = new StringBuilder();
                // This piece runs up to and including the filled-in parm, so the inner
                // characteristic follows it directly.
                strBuilder.append(splitStrings[0]);

                //add inner characteristic and its parms to new xml string
                strBuilder.append(XmlDoc.formCharOpen(innerCharType));

                for(int index=0; index < innerParmNames.length; index++){
                    strBuilder.append(XmlDoc.formParm(innerParmNames[index], innerParmValues[index]));
                }

                //close inner characteristic
                strBuilder.append(XmlDoc.formCharClose());

                //add closing xml string to new xml string
                strBuilder.append(splitStrings[1]);
                queryString = strBuilder.toString();
            }
        }
        catch(Exception ex){
        }

        return queryString;
    }

    /**
     * Parses the output of createCharErrorString into an XmlDoc. Any failure, including a null
     * string from the builder, ends in the catch and gives null.
     */
    public XmlDoc createCharErrorDoc(XmlDoc errorXmlDoc, String errorCharType, String errorDesc){
        XmlDoc xmlDoc = null;

        try{
            //get new doc as string
            String xmlString = createCharErrorString(errorXmlDoc, errorCharType, errorDesc);

            //convert string to xml doc
            xmlDoc = new XmlDoc(xmlString);
        }
        catch(Exception ex){
        }

        return xmlDoc;
    }

    /**
     * Rewrites errorXmlDoc so that every characteristic, at any depth, whose type equals
     * errorCharType (case-sensitive, as compared inside ToXML) is marked with errorDesc. A
     * non-query match becomes an error element and a query match becomes a query error. The nodes
     * come from errorXmlDoc, but CharacteristicObject reads their details through this parser's
     * doc field.
     */
    public String createCharErrorString(XmlDoc errorXmlDoc, String errorCharType, String errorDesc){
        String xmlString = null;

        try{

            xmlString = XmlDoc.formDocOpen();

            //get first characteristic type
            Node characteristic =  errorXmlDoc.getFirstCharacteristic(null);

            while(characteristic != null){
                CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristic);

                //create an xml string of the characteristic
                xmlString += obj.ToXML(errorCharType, errorDesc);

                //move to the next characteristic
                characteristic = errorXmlDoc.getNextCharacteristic(characteristic);
            }

            //close xml string
            xmlString += XmlDoc.formDocClose();
        }
        catch(Exception ex){
            xmlString = null;
        }

        return xmlString;
    }


    public XmlDoc createParmErrorDoc(XmlDoc errorXmlDoc, String errorCharType, String parmName, String parmValue, String errorDesc){
        XmlDoc xmlDoc = null;

        try{
            //get new doc as string
            String xmlString = createParmErrorString(errorXmlDoc, errorCharType, parmName, parmValue, errorDesc);

            //convert string to xml doc
            xmlDoc = new XmlDoc(xmlString);
        }
        catch(Exception ex){
        }

        return xmlDoc;
    }

    /**
     * Copies errorXmlDoc. Inside each top-level characteristic whose type matches errorCharType
     * (ignoring case), every plain parm named parmName (ignoring case, nested ones included) is
     * written as a parm error carrying parmValue and errorDesc. All other characteristics go
     * through ToXML(null, null) unchanged.
     */
    public String createParmErrorString(XmlDoc errorXmlDoc, String errorCharType, String parmName, String parmValue, String errorDesc){
        String xmlString = null;

        try{

            xmlString = XmlDoc.formDocOpen();

            //get first characteristic type
            Node characteristic =  errorXmlDoc.getFirstCharacteristic(null);

            while(characteristic != null){

                //get characteristic type
                String type = errorXmlDoc.getCharacteristicType(characteristic);

                //if characteristic type matches parm error char, add parm error string
                if( type.equalsIgnoreCase(errorCharType) ){

                    //create parm error string from document and characteristic node
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristic);
                    // Parms that already carry an error or query-error flag keep their own markup;
                    // only plain parms are compared with parmName.
                    xmlString += obj.ToXMLWithParmErrors(parmName, parmValue, errorDesc);
                }
                //else add characteristic string without errors
                else{
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristic);

                    //create an xml string of the characteristic
                    xmlString += obj.ToXML(null, null);
                }

                //move to the next characteristic
                characteristic = errorXmlDoc.getNextCharacteristic(characteristic);
            }

            //close xml string
            xmlString += XmlDoc.formDocClose();
        }
        catch(Exception ex){
            xmlString = null;
        }

        return xmlString;
    }


    /**
     * Turns the parm query for targetParmQuery in xmlDoc's text into the query-error form built by
     * formParmQueryError. The text is not reparsed, and this parser's doc field is not used.
     */
    public String createParmQueryErrorString(XmlDoc xmlDoc, String targetParmQuery, String parmQueryError){
        String queryErrorString = null;
        try{
            String xmlString = xmlDoc.toString();

            //replace targeted parmQuery with parmQueryError
            String searchString = XmlDoc.formParmQuery(targetParmQuery);
            String replaceString = XmlDoc.formParmQueryError(targetParmQuery, parmQueryError);
            // replace matches literally, not as a regex, and changes every occurrence of the
            // formed query. If xmlDoc is null the exception is swallowed and null is returned.
            queryErrorString = xmlString.replace(searchString, replaceString);

        }
        catch(Exception ex){


        }
        return queryErrorString;
    }

    /**
     * Replaces every occurrence of parmName set to the encoded text with the same parm set to the
     * decoded text, then reparses the result. encodedParmValue must match the stored value
     * character for character, including any line breaks left by encoding.
     */
    public XmlDoc decodeParm(String parmName, String encodedParmValue){
        XmlDoc xmlDoc = null;

        try{
            if(doc != null){
                String xmlString = doc.toString();

                //create decoded parm value
                byte[] parmValueByte = Base64.decode(encodedParmValue.getBytes(), Base64.DEFAULT);
                // encodedParmValue is decoded with Base64.DEFAULT, and the resulting bytes are
                // read as UTF-8. Malformed Base64 throws IllegalArgumentException, which gives a
                // null result.
                String decodedParmValue = new String(parmValueByte, "UTF-8");

                //replace encoded parm with decoded parm
                String encodedSearchString = XmlDoc.formParm(parmName, encodedParmValue);
                String decodedReplaceString = XmlDoc.formParm(parmName, decodedParmValue);
                // String.replace is literal, not a regex, and replaces every occurrence. An
                // encoded value that appears under several parms of the same name is decoded in
                // all of them.
                xmlString = xmlString.replace(encodedSearchString, decodedReplaceString);

                //create xml doc
                xmlDoc = new XmlDoc(xmlString);
            }
        }
        catch(Exception ex){
        }

        return xmlDoc;
    }

    /**
     * Replaces every literal occurrence of the plain parm with a parm whose value is the Base64 of
     * parmValue. Base64.DEFAULT wraps its output and ends it with a newline, and that exact text
     * goes into the document, so decodeParm needs the same string to find it again. getBytes uses
     * the platform default charset. With no try block here, exceptions from building the XmlDoc
     * reach the caller.
     */
    public XmlDoc encodeParm(String parmName, String parmValue){
        XmlDoc xmlDoc = null;

        // A null doc returns null. A null parmValue throws at getBytes.
        if(doc != null){
            String xmlString = doc.toString();

            //create encoded parm value
            byte[] parmValueByte = parmValue.getBytes();
            String encodedParmValue = Base64.encodeToString(parmValueByte, Base64.DEFAULT);

            //replace unencoded parm with encoded parm
            String encodedParmString = XmlDoc.formParm(parmName, encodedParmValue);
            String unencodedParmString = XmlDoc.formParm(parmName, parmValue);
            xmlString = xmlString.replace(unencodedParmString, encodedParmString);

            //create xml doc
            xmlDoc = new XmlDoc(xmlString);
        }

        return xmlDoc;
    }


    /**
     * Returns the description of the first top-level characteristic in errorDoc whose type
     * matches, ignoring case. Returns null when nothing matches or a step throws. The description
     * is "" for a characteristic flagged neither error nor query error, because
     * CharacteristicObject starts with that value.
     */
    public String getCharErrorDesc(XmlDoc errorDoc, String characteristic){
        String desc = null;

        try{
            //create an iterator to move through the list of characteristics
            Node characteristicNode = errorDoc.getFirstCharacteristic(null);

            while(characteristicNode != null){

                //get characteristic type
                String charString = doc.getCharacteristicType(characteristicNode);

                if(charString.equalsIgnoreCase(characteristic)){
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);
                    return obj.GetErrorDescription();
                }

                //move to next characteristic node
                characteristicNode = errorDoc.getNextCharacteristic(characteristicNode);
            }

        }
        catch(Exception ex){

        }
        return desc;
    }

    /**
     * Finds the first top-level characteristic in statusDoc that matches targetCharType (ignoring
     * case) and returns that object's getCharStatusError answer. Returns false when nothing
     * matches or on any exception.
     */
    public boolean getCharStatusError(XmlDoc statusDoc, String targetCharType){
        boolean status = false;

        try{
            Node characteristicNode = statusDoc.getFirstCharacteristic(null);

            while(characteristicNode != null){

                //get characteristic type
                String characteristic = statusDoc.getCharacteristicType(characteristicNode);

                //check if characteristic type matches
                if(characteristic.equalsIgnoreCase(targetCharType)){

                    //get error status of the matching characteristic
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);
                    status = obj.getCharStatusError(targetCharType);
                    break;
                }

                //move to next characteristic
                characteristicNode = statusDoc.getNextCharacteristic(characteristicNode);
            }
        }
        catch (Exception ex){

        }
        return status;
    }

    /**
     * The doc parameter hides the field of the same name in this method, so the search runs over
     * the argument. Returns the query flag of the first matching top-level characteristic, or
     * false if none matches.
     */
    public boolean getCharStatusQuery(XmlDoc doc, String targetCharType){
        boolean status = false;

        try{
            Node characteristicNode = doc.getFirstCharacteristic(null);

            while(characteristicNode != null){

                //get characteristic type
                String characteristic = doc.getCharacteristicType(characteristicNode);

                //check if characteristic type matches
                if(characteristic.equalsIgnoreCase(targetCharType)) {

                    //check if match characteristic is a query
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);
                    status = obj.GetQuery();
                    break;
                }

                //move to next characteristic
                characteristicNode = doc.getNextCharacteristic(characteristicNode);
            }
        }
        catch(Exception ex){

        }
        return status;
    }

    /**
     * Same search as getCharStatusError, but returns the query-error answer from the first
     * matching top-level characteristic.
     */
    public boolean getCharStatusQueryError(XmlDoc statusDoc, String targetCharType){
        boolean status = false;

        try{
            Node characteristicNode = statusDoc.getFirstCharacteristic(null);

            while(characteristicNode != null){

                //get characteristic type
                String characteristic = statusDoc.getCharacteristicType(characteristicNode);

                //check if characteristic type matches
                if(characteristic.equalsIgnoreCase(targetCharType)) {

                    //check if match characteristic is a query error
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);
                    status = obj.getCharStatusQueryError(targetCharType);
                    break;
                }

                //move to next characteristic
                characteristicNode = statusDoc.getNextCharacteristic(characteristicNode);
            }

        }
        catch(Exception ex){

        }


        return status;
}

    /**
     * Concatenates CharacteristicObject.toString for every top-level characteristic of the given
     * type. The output is the readable "Char:"/"Parm:" listing, not XML. Returns null when doc is
     * null or empty, when nothing matches, or when a step throws.
     */
    public String getCharactericticContents(String characteristicType){
        String charString = null;

        try{
            if(doc != null){
                Node node = doc.getFirstCharacteristic(null);
                if(node != null){
                    charString = "";
                    // Separates the no-match case, which gives null, from the match case;
                    // charString starts as "" only so it can be appended to.
                    boolean charInDoc = false;

                    //search for all instances of the characteristic type
                    while(node != null){

                        String type = doc.getCharacteristicType(node);

                        //if characteristic type is a match, then add to charString
                        if(type.equalsIgnoreCase(characteristicType)){
                            charInDoc = true;
                            CharacteristicObject obj = new CharacteristicObject(XmlParser.this, node);
                            charString += obj.toString();
                        }

                        //move to next characteristic
                        node = doc.getNextCharacteristic(node);

                    }

                    //if no instances of the characteristic were found, set return value to null
                    if (charInDoc == false){
                        charString = null;
                    }
                }
            }
        }
        catch(Exception ex){
            charString = null;
        }

        return charString;
    }

    /**
     * Lists the types of all top-level characteristics in document order, with duplicates kept. An
     * empty document or a null doc gives null rather than an empty array.
     */
    public String[] getCharacteristicTypes(){
        String[] characteristicTypes = null;

        try{
            ArrayList<String> arrList = new ArrayList<String>();

            if(doc != null){

                Node node = doc.getFirstCharacteristic(null);
                if(node != null){

                    //gather characteristic types
                    while(node != null){

                        //get characteristic type and add added to list
                        String type = doc.getCharacteristicType(node);
                        // Each node's type is added even if it repeats, so the array length equals
                        // the number of top-level characteristics.
                        arrList.add(type);

                        //move to next characteristic of doc
                        node = doc.getNextCharacteristic(node);


                    }

                    //convert list to array
                    characteristicTypes = arrList.toArray(new String[arrList.size()]);
                }
            }
        }
        catch(Exception ex){

        }

        return characteristicTypes;
    }

    /**
     * Returns the version of the first top-level characteristic of the given type, as read by
     * getCharVersionValue when the object was built. A null doc throws inside the try, so the
     * result is null, the same as when nothing matches.
     */
    public String getDSDVersion(String targetCharacteristic) {
        String version = null;

        try {

            //create an iterator to move through the list of characteristics
            Node characteristicNode = doc.getFirstCharacteristic(null);

            while (characteristicNode != null) {

                //get characteristic type
                String charString = doc.getCharacteristicType(characteristicNode);

                if (charString.equalsIgnoreCase(targetCharacteristic)) {
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);
                    return obj.GetVersion();
                }

                //move to next characteristic node
                characteristicNode = doc.getNextCharacteristic(characteristicNode);
            }

        } catch (Exception ex) {

        }

        return version;
    }


    /**
     * Type of the first top-level characteristic only; null when doc is null or has none.
     */
    public String getFirstCharacteristicType(){
        String type = null;

        try{
            if(doc != null){

                Node node = doc.getFirstCharacteristic(null);
                if(node != null){

                    type = doc.getCharacteristicType(node);
                }
            }

        }
        catch(Exception ex){

        }


        return type;
    }

    /**
     * Types of the direct child characteristics flagged as queries inside the first top-level
     * match. Returns an empty array when that characteristic has none, and null when nothing
     * matches or doc is null.
     */
    public String[] getInnerCharQueries(String targetCharType){
        String innerCharQueries[] = null;

        try{
            if(doc != null){


                Node node = doc.getFirstCharacteristic(null);
                while (node != null){

                    String charString = doc.getCharacteristicType(node);

                    if(charString.equalsIgnoreCase(targetCharType)){
                        CharacteristicObject obj = new CharacteristicObject(XmlParser.this, node);
                        innerCharQueries = obj.GetInnerCharQueries();
                        break;
                    }

                    node = doc.getNextCharacteristic(node);
                }
            }
        }
        catch(Exception ex){
        }

        return innerCharQueries;
    }

    /**
     * Same as getInnerCharQueries, but collects the direct children flagged as query errors.
     */
    public String[] getInnerCharQueryErrors(String targetCharType){
        String innerCharQueryErrors[] = null;

        try{
            if(doc != null){


                Node node = doc.getFirstCharacteristic(null);
                while (node != null){

                    String charString = doc.getCharacteristicType(node);

                    if(charString.equalsIgnoreCase(targetCharType)){
                        CharacteristicObject obj = new CharacteristicObject(XmlParser.this, node);
                        innerCharQueryErrors = obj.GetInnerCharQueryErrors();
                        break;
                    }

                    node = doc.getNextCharacteristic(node);
                }
            }
        }
        catch(Exception ex){
        }

        return innerCharQueryErrors;
    }

    /**
     * Types of all direct child characteristics of the first match, in document order, whether
     * query or not. Deeper levels are not included.
     */
    public String[] getInnerCharTypesOneLvl(String targetCharType){
        String innerCharTypeList[] = null;

        try{
            if(doc != null){


                Node node = doc.getFirstCharacteristic(null);
                while (node != null){

                    String charString = doc.getCharacteristicType(node);

                    if(charString.equalsIgnoreCase(targetCharType)){
                        CharacteristicObject obj = new CharacteristicObject(XmlParser.this, node);
                        innerCharTypeList = obj.GetInnerCharListOneLevel();
                        break;
                    }

                    node = doc.getNextCharacteristic(node);
                }
            }
        }
        catch(Exception ex){
        }

        return innerCharTypeList;
    }

    /**
     * Joins GetInnerCharList for every matching top-level characteristic; each nested type is on
     * its own line, with parents before their children. Returns "" when doc has no match and null
     * when doc is null or a step throws.
     */
    public String getInnerCharacteristicTypes(String characteristicType){
        String charString = null;

        try{
            if(doc != null){


                Node node = doc.getFirstCharacteristic(null);
                charString = "";

                //search for all instances of the characteristic type
                while(node != null){

                    String type = doc.getCharacteristicType(node);

                    //if characteristic type is a match, then add to charString
                    if(type.equalsIgnoreCase(characteristicType)){
                        CharacteristicObject obj = new CharacteristicObject(XmlParser.this, node);
                        charString += obj.GetInnerCharList();
                    }

                    //move to next characteristic
                    node = doc.getNextCharacteristic(node);

                }
            }
        }
        catch(Exception ex){
            charString = null;
        }

        return charString;
    }

    /**
     * Values of all parms under the first match: its own parms come first, then each child
     * characteristic's values, found recursively.
     */
    public String[] getInnerParmValueList(String targetCharType){
        String innerParmValueList[] = null;

        try{
            if(doc != null){


                Node node = doc.getFirstCharacteristic(null);
                while (node != null){

                    String charString = doc.getCharacteristicType(node);

                    if(charString.equalsIgnoreCase(targetCharType)){
                        CharacteristicObject obj = new CharacteristicObject(XmlParser.this, node);
                        innerParmValueList = obj.getInnerParmValueList();
                        break;
                    }

                    node = doc.getNextCharacteristic(node);
                }
            }
        }
        catch(Exception ex){
        }

        return innerParmValueList;
    }


    /**
     * For the first top-level match in errorDoc, looks at its direct parms only. Returns "OK" if
     * the named parm (exact case) has neither error flag, its description if it does, and "Parm
     * not found" if it is absent. Returns "" when no characteristic matches and null on exception.
     */
    public String getParmErrorDesc(XmlDoc errorDoc, String characteristic, String parmName){
        String desc = "";

        try{
            //create an iterator to move through the list of characteristics
            Node characteristicNode = errorDoc.getFirstCharacteristic(null);

            while(characteristicNode != null){

                //get characteristic type
                String charString = errorDoc.getCharacteristicType(characteristicNode);

                if(charString.equalsIgnoreCase(characteristic)){
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);
                    return obj.getParmErrorDescription(parmName);
                }

                //move to next characteristic node
                characteristicNode = errorDoc.getNextCharacteristic(characteristicNode);
            }

        }
        catch(Exception ex){
            desc = null;
        }

        return desc;
    }



    /**
     * Names of the direct parms flagged as errors under the first top-level match in errorDoc.
     */
    public String[] getParmErrors(XmlDoc errorDoc, String characteristic){
        String[] errorList = null;

        try{
            //create an iterator to move through the list of characteristics
            Node characteristicNode = errorDoc.getFirstCharacteristic(null);

            while(characteristicNode != null){

                //get characteristic type
                String charString = errorDoc.getCharacteristicType(characteristicNode);

                if(charString.equalsIgnoreCase(characteristic)){
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);
                    errorList = obj.getParmErrors();
                    // An empty list is turned into null, so callers get null both when the
                    // characteristic has no error parms and when it is missing.
                    if(errorList.length <= 0){
                        errorList = null;
                    }
                    break;
                }

                //move to next characteristic node
                characteristicNode = errorDoc.getNextCharacteristic(characteristicNode);
            }
        }
        catch(Exception ex){
            errorList = null;
        }

        return errorList;
    }

    /**
     * Names of the direct parms flagged as queries under the first match in the given doc; the
     * parameter hides the field. Exceptions are logged at error level whatever the debug setting,
     * and give null.
     */
    public String[] getParmQueries(XmlDoc doc, String characteristic){
        String innerCharQueries[] = null;

        try{
            Node node = doc.getFirstCharacteristic(null);
            while (node != null){

                String charString = doc.getCharacteristicType(node);

                if(charString.equalsIgnoreCase(characteristic)){
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, node);
                    innerCharQueries = obj.getParmQueries();
                    break;
                }

                node = doc.getNextCharacteristic(node);
            }
        }
        catch(Exception ex){
            Log.e("XmlParser", "getParmQueries: Exception: " + ex);
        }

        return innerCharQueries;
    }

    /**
     * Same as getParmQueries for parms flagged as query errors, without any logging.
     */
    public String[] getParmQueryErrors(XmlDoc doc, String characteristic){
        String innerCharQueryErrors[] = null;

        try{
            Node node = doc.getFirstCharacteristic(null);
            while (node != null){

                String charString = doc.getCharacteristicType(node);

                if(charString.equalsIgnoreCase(characteristic)){
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, node);
                    innerCharQueryErrors = obj.getParmQueryErrors();
                    break;
                }

                node = doc.getNextCharacteristic(node);
            }
        }
        catch(Exception ex){
        }

        return innerCharQueryErrors;
    }


    /**
     * Visits every top-level characteristic that matches targetCharType; the loop has no break.
     * Each match is asked for targetParm's error flag and overwrites status, so the last match
     * decides the result. Returns false if nothing matches or on exception.
     */
    public boolean getParmStatusError(XmlDoc statusDoc, String targetCharType, String targetParm){
        boolean status = false;

        try{
            Node characteristicNode = statusDoc.getFirstCharacteristic(null);

            while(characteristicNode != null){

                //get characteristic type
                String characteristic = statusDoc.getCharacteristicType(characteristicNode);

                //check if characteristic type matches
                if(characteristic.equalsIgnoreCase(targetCharType)){

                    //get error status of the target parm
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);
                    status = obj.getParmStatusError(targetCharType, targetParm);
                }

                //move to next characteristic
                characteristicNode = statusDoc.getNextCharacteristic(characteristicNode);
            }

        }
        catch (Exception ex){
            status = false;
        }

        return status;
    }

    /**
     * Same walk as getParmStatusError, but asks each match for targetParm's query flag; the last
     * matching characteristic decides the result.
     */
    public boolean getParmStatusQuery(XmlDoc doc, String targetCharType, String targetParm){
        boolean status = false;

        try{
            Node characteristicNode = doc.getFirstCharacteristic(null);

            while(characteristicNode != null){

                //get characteristic type
                String characteristic = doc.getCharacteristicType(characteristicNode);

                //check if characteristic type matches
                if(characteristic.equalsIgnoreCase(targetCharType)) {

                    //check if target parm is a query
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);
                    status = obj.getParmStatusQuery(targetCharType, targetParm);
                }

                //move to next characteristic
                characteristicNode = doc.getNextCharacteristic(characteristicNode);
            }
        }
        catch(Exception ex){
            status = false;
        }
        return status;
    }


    /**
     * Same walk again for targetParm's query-error flag, last match deciding.
     */
    public boolean getParmStatusQueryError(XmlDoc doc, String targetCharType, String targetParm){
        boolean status = false;

        try{
            Node characteristicNode = doc.getFirstCharacteristic(null);

            while(characteristicNode != null){

                //get characteristic type
                String characteristic = doc.getCharacteristicType(characteristicNode);

                //check if characteristic type matches
                if(characteristic.equalsIgnoreCase(targetCharType)) {

                    //check if target parm is a query error
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);
                    status = obj.getParmStatusQueryError(targetCharType, targetParm);
                }

                //move to next characteristic
                characteristicNode = doc.getNextCharacteristic(characteristicNode);
            }
        }
        catch(Exception ex){
            status = false;
        }
        return status;
    }

    /**
     * Reads straight from the DOM of the given doc, without CharacteristicObject. In the first
     * top-level match it scans the direct parms and keeps the value of the last one whose name
     * matches, ignoring case. Returns "" when the characteristic exists but the parm does not, and
     * null when no characteristic matches, doc is null or a step throws.
     */
    public String getParmValue(XmlDoc doc, String targetCharType, String targetParm){
        String parmValue = null;

        try{
            if(doc != null){

                Node characteristicNode = doc.getFirstCharacteristic(null);

                while(characteristicNode != null){

                    //get characteristic type
                    String characteristic = doc.getCharacteristicType(characteristicNode);

                    //check if characteristic type matches
                    if(characteristic.equalsIgnoreCase(targetCharType)) {

                        //search the parms of the characteristic for the target parm value
                        Node parmNode = doc.getFirstSubNode(characteristicNode);
                        // An empty string, not null, signals "characteristic found, parm absent".
                        parmValue = "";
                        while (parmNode != null) {

                            if (doc.isParm(parmNode)) {
                                if (doc.getParmName(parmNode).equalsIgnoreCase(targetParm)) {
                                    // There is no break, so a repeated parm name leaves the value
                                    // of its last occurrence.
                                    parmValue = doc.getParmValue(parmNode);
                                }
                            }

                            parmNode = doc.getNextSubNode(parmNode);
                        }

                        return parmValue;

                    }

                    //move to next characteristic
                    characteristicNode = doc.getNextCharacteristic(characteristicNode);
                }

            }
        }
        catch (Exception ex){
            parmValue = null;
        }

        return parmValue;
    }

    /**
     * Same search and return rules as the overload above, but over the doc field.
     */
    public String getParmValue(String targetCharType, String targetParm){
        String parmValue = null;

        try{
            if(doc != null){

                Node characteristicNode = doc.getFirstCharacteristic(null);

                if(characteristicNode != null){
                    while(characteristicNode != null){

                        //get characteristic type
                        String characteristic = doc.getCharacteristicType(characteristicNode);

                        //check if characteristic type matches
                        if(characteristic.equalsIgnoreCase(targetCharType)) {

                            //search the parms of the characteristic for the target parm value
                            Node parmNode = doc.getFirstSubNode(characteristicNode);
                            parmValue = "";
                            while (parmNode != null) {

                                if (doc.isParm(parmNode)) {
                                    if (doc.getParmName(parmNode).equalsIgnoreCase(targetParm)) {
                                        parmValue = doc.getParmValue(parmNode);
                                    }
                                }

                                parmNode = doc.getNextSubNode(parmNode);
                            }

                            return parmValue;

                        }

                        //move to next characteristic
                        characteristicNode = doc.getNextCharacteristic(characteristicNode);
                    }

                }
            }
        }
        catch (Exception ex){
            parmValue = null;
        }

        return parmValue;
    }

    /**
     * Values of all direct parms of the first matching top-level characteristic, in document
     * order. Returns an empty array when it has no parms and null when nothing matches.
     */
    public String[] getParmValueByCharacteristic(String charType){
        String[] parmValueList = null;

        try{
            ArrayList<String> arrList = new ArrayList<String>();

            if(doc != null){

                Node characteristicNode = doc.getFirstCharacteristic(null);
                if(characteristicNode != null){

                    while(characteristicNode != null){

                        //get characteristic type
                        String characteristic = doc.getCharacteristicType(characteristicNode);

                        //check if characteristic type matches
                        if(characteristic.equalsIgnoreCase(charType)) {

                            Node parmNode = doc.getFirstSubNode(characteristicNode);

                            while (parmNode != null) {

                                if (doc.isParm(parmNode)) {
                                    String parm = doc.getParmValue(parmNode);
                                    arrList.add(parm);
                                }

                                parmNode = doc.getNextSubNode(parmNode);
                            }

                            parmValueList = arrList.toArray(new String[arrList.size()]);
                            return parmValueList;
                        }

                        //move to next characteristic
                        characteristicNode = doc.getNextCharacteristic(characteristicNode);
                    }

                }
            }
        }
        catch (Exception ex){
            parmValueList = null;
        }

        return parmValueList;
    }

    /**
     * For each requested type in turn, rescans the whole document and appends the direct parm
     * values of every matching top-level characteristic. For example, types {A, B} over A(1, 2),
     * B(3), A(4) give {1, 2, 4, 3}. Returns an empty array when nothing matches in a non-empty
     * doc, and null when doc is empty or null.
     */
    public String[] getParmValueByCharacteristic(String[] charType){
        String[] parmValueList = null;

        try{
            ArrayList<String> arrList = new ArrayList<String>();

            if(doc != null){

                Node characteristicNode = doc.getFirstCharacteristic(null);
                if(characteristicNode != null){

                    for(int charIndex=0; charIndex < charType.length; charIndex++){

                        // The cursor is reset so each requested type gets a full pass starting
                        // from the first characteristic.
                        characteristicNode = doc.getFirstCharacteristic(null);
                        while(characteristicNode != null){

                            //get characteristic type
                            String characteristic = doc.getCharacteristicType(characteristicNode);

                            //check if characteristic type matches
                            if(characteristic.equalsIgnoreCase(charType[charIndex])) {

                                Node parmNode = doc.getFirstSubNode(characteristicNode);

                                while (parmNode != null) {

                                    if (doc.isParm(parmNode)) {
                                        String parm = doc.getParmValue(parmNode);
                                        arrList.add(parm);
                                    }

                                    parmNode = doc.getNextSubNode(parmNode);
                                }
                            }

                            //move to next characteristic
                            characteristicNode = doc.getNextCharacteristic(characteristicNode);
                        }

                    }
                    parmValueList = arrList.toArray(new String[arrList.size()]);
                }
            }
        }
        catch (Exception ex){
            parmValueList = null;
        }

        return parmValueList;
    }


    /**
     * Returns the recursive value of the first top-level characteristic that matches the type and
     * is itself a query; matches that are not queries are skipped. Returns null when none
     * qualifies or doc is null.
     */
    public String getQueryRecursiveValue(String characteristic){
        String recursiveValue = null;

        try{
            Node node = doc.getFirstCharacteristic(null);
            while (node != null){

                String charString = doc.getCharacteristicType(node);

                if(charString.equalsIgnoreCase(characteristic)){
                    if(doc.isQuery(node)){
                        CharacteristicObject obj = new CharacteristicObject(XmlParser.this, node);
                        recursiveValue = obj.GetRecursive();
                        break;
                    }
                }

                node = doc.getNextCharacteristic(node);
            }
        }
        catch(Exception ex){
            recursiveValue = null;
        }

        return recursiveValue;
    }

    /**
     * Parses both strings from getXmlStringAndRemoveChar: index 0 is the document without the
     * given characteristic type, index 1 is the removed characteristic alone. Any failure returns
     * null for the whole array.
     */
    public XmlDoc[] getXmlDocAndRemoveChar(String charType){
        XmlDoc[] xmlDocList = null;
        try{
            ArrayList<XmlDoc> arrList = new ArrayList<XmlDoc>();

            //get an array of xml strings without parm char and the parm char
            String[] xmlStringList = getXmlStringAndRemoveChar(charType);

            //create an array of xml objects from array of xml strings
            for(int docIndex=0; docIndex < xmlStringList.length; docIndex++){
                arrList.add(new XmlDoc(xmlStringList[docIndex]));
            }

            //store array of xml objects in list
            xmlDocList = arrList.toArray(new XmlDoc[arrList.size()]);

        }
        catch(Exception ex){

        }
        return xmlDocList;
    }

    /**
     * Parses the combined string of all matching characteristics into a new XmlDoc. Exceptions
     * give null.
     */
    public XmlDoc getXmlDocForCharacteristics(String characteristicType){

        XmlDoc xmlDoc = null;

        try{

            String xmlString = getXmlStringForCharacteristics(characteristicType);
            xmlDoc = new XmlDoc(xmlString);
        }
        catch(Exception ex){
        }

        return xmlDoc;
    }

    /**
     * Builds one XmlDoc per requested type, in request order. If the string form returns null,
     * reading its length throws and the result is null.
     */
    public XmlDoc[] getXmlDocForCharacteristics(String characteristicType[]){
        XmlDoc ret[] = null;

        try{

            ret = new XmlDoc[characteristicType.length];

            String xmlString[] = getXmlStringForCharacteristics(characteristicType);

            for(int index=0; index < xmlString.length; index++){

                ret[index] = new XmlDoc(xmlString[index]);

            }

        }
        catch(Exception ex){
            ret = null;

        }
        return ret;

    }

    /**
     * Parses each string from getXmlStringForInnerCharacteristics. With no match, the null array
     * makes the loop throw and the result is null.
     */
    public XmlDoc[] getXmlDocForInnerCharacteristics(String parentCharType){

        XmlDoc[] xmlDocList = null;

        try{
            ArrayList<XmlDoc> docList = new ArrayList<XmlDoc>();

            //get an array of xml strings for each of the parent characteristics inner characteristics
            String[] xmlStringList = getXmlStringForInnerCharacteristics(parentCharType);

            //create an array of xml objects from array of xml strings
            for(int docIndex=0; docIndex < xmlStringList.length; docIndex++){
                docList.add(new XmlDoc(xmlStringList[docIndex]));
            }

            //store array of xml objects in list
            xmlDocList = docList.toArray(new XmlDoc[docList.size()]);

        }
        catch(Exception ex){
        }

        return xmlDocList;
    }


    /**
     * Splits doc into two documents. Index 0 keeps every top-level characteristic whose type does
     * not match charType; index 1 holds a matching one wrapped in its own document open and close.
     */
    public String[] getXmlStringAndRemoveChar(String charType){
        String[] xmlString = null;
        try{
            xmlString = new String[2];

            Node characteristicNode = doc.getFirstCharacteristic(null);
            String restXmlString = XmlDoc.formDocOpen();

            while(characteristicNode != null){
                String currentCharType = doc.getCharacteristicType(characteristicNode);
                // With several matches, index 1 is overwritten each time, so the last match wins.
                // With none, index 1 stays null.
                if (currentCharType.equalsIgnoreCase(charType)){
                    String charXmlString = XmlDoc.formDocOpen();
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);

                    charXmlString += obj.ToXML(null, null);
                    charXmlString += XmlDoc.formDocClose();
                    xmlString[1] = charXmlString;
                }
                else{
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);
                    restXmlString += obj.ToXML(null, null);
                }

                //move to the next characteristic
                characteristicNode = doc.getNextCharacteristic(characteristicNode);
            }
            restXmlString += XmlDoc.formDocClose();

            xmlString[0] = restXmlString;
        }
        catch(Exception ex){
            xmlString = null;

        }
        return xmlString;
    }

    /**
     * Collects every top-level characteristic of the given type exactly as nodeToString serializes
     * it, without rebuilding it through CharacteristicObject. Returns null when nothing matches or
     * doc is null.
     */
    public String getXmlStringEscapeForCharacteristics(String characteristicType){
        String xmlString = null;
        try{
            xmlString = XmlDoc.formDocOpen();

            Node characteristicNode = doc.getFirstCharacteristic(null);
            boolean charFound = false;

            while(characteristicNode != null) {
                if(doc.getCharacteristicType(characteristicNode).equalsIgnoreCase(characteristicType)) {

                    String nodeString = XmlDoc.nodeToString(characteristicNode);

                    xmlString += nodeString;

                    if (XmlParser.debug) {
                        Log.d("XmlParser", "getXmlStringEscapeForCharacteristics(String): node: xmlString=" + xmlString);
                    }


                    charFound = true;
                }

                //go to next characteristic node
                characteristicNode = doc.getNextCharacteristic(characteristicNode);
            }

            if (charFound == false){
                return null;
            }

            //close xml string
            xmlString += XmlDoc.formDocClose();

            if (XmlParser.debug) {
                Log.d("XmlParser", "getXmlStringEscapeForCharacteristics(String): Doc Close: xmlString=" + xmlString);
            }
        }
        catch(Exception ex){
            xmlString = null;
        }

        return xmlString;
    }


    /**
     * Produces one document per requested type, each holding only the first match for that type. A
     * single cursor runs through the document across all types, so the types must be given in the
     * order their characteristics appear. Over A, B, C the request {A, C} works, but {C, A}
     * returns null because the search for A starts after C. Any type not found makes the whole
     * result null.
     */
    public String[] getXmlStringEscapeForCharacteristics(String characteristicType[]){
        String ret[] = null;

        try{

            ret = new String[characteristicType.length];

            // Declared outside the loop, so each type's search resumes just after the previous
            // type's match.
            Node characteristicNode = doc.getFirstCharacteristic(null);

            for(int parentIndex = 0; parentIndex < characteristicType.length; parentIndex++){
                String xmlString = XmlDoc.formDocOpen();
                boolean charFound = false;

                if(XmlParser.debug == true){
                    Log.d("XmlParser", "getXmlStringEscapeForCharacteristics(String[]): Doc Open: xmlString=" + xmlString);
                }

                // charFound stops the scan at the first match. The advance below still runs, so
                // the cursor ends just past the matched node.
                while(characteristicNode != null && charFound == false) {
                    if(doc.getCharacteristicType(characteristicNode).equalsIgnoreCase(characteristicType[parentIndex])) {

                        String nodeString = XmlDoc.nodeToString(characteristicNode);

                        xmlString += nodeString;

                        if (XmlParser.debug) {
                            Log.d("XmlParser", "getXmlStringEscapeForCharacteristics(String[]): node: xmlString=" + xmlString);
                        }

                        charFound = true;
                    }

                    //go to next characteristic node
                    characteristicNode = doc.getNextCharacteristic(characteristicNode);
                }

                if (charFound == false){
                    return null;
                }

                //close xml string
                xmlString += XmlDoc.formDocClose();

                if (XmlParser.debug) {
                    Log.d("XmlParser", "getXmlStringEscapeForCharacteristics(String[]): Doc Close: xmlString=" + xmlString);
                }

                ret[parentIndex] = xmlString;
            }

        }
        catch(Exception ex){
            ret = null;
        }



        return ret;
    }

    /**
     * Rebuilds every top-level characteristic of the given type through ToXML(null, null) into one
     * document. Returns null when nothing matches or doc is null.
     */
    public String getXmlStringForCharacteristics(String characteristicType){
        String xmlString = null;
        try{
            xmlString = XmlDoc.formDocOpen();

            Node characteristicNode = doc.getFirstCharacteristic(null);
            boolean charFound = false;

            while(characteristicNode != null) {
                if( (doc.getCharacteristicType(characteristicNode)).equalsIgnoreCase(characteristicType)) {

                    //save characteristic as object
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);

                    //add characteristic to new xml doc
                    xmlString += obj.ToXML(null, null);
                    charFound = true;
                }

                //go to next characteristic node
                characteristicNode = doc.getNextCharacteristic(characteristicNode);
            }

            if (charFound == false){
                return null;
            }

            //close xml string
            xmlString += XmlDoc.formDocClose();
        }
        catch(Exception ex){
            xmlString = null;
        }

        return xmlString;
    }


    /**
     * Uses the same cursor scheme as the String[] form of getXmlStringEscapeForCharacteristics,
     * but rebuilds each match with ToXML. Types must be given in document order, only the first
     * match per type is taken, and a missing type makes the result null.
     */
    public String[] getXmlStringForCharacteristics(String characteristicType[]){
        String ret[] = null;

        try{

            ret = new String[characteristicType.length];

            Node characteristicNode = doc.getFirstCharacteristic(null);

            for(int parentIndex = 0; parentIndex < characteristicType.length; parentIndex++){
                String xmlString = XmlDoc.formDocOpen();
                boolean charFound = false;

                if(XmlParser.debug == true){
                    Log.d("XmlParser", "getXmlStringForCharacteristics(String[]): Doc Open: xmlString=" + xmlString);
                }

                while(characteristicNode != null && charFound == false) {
                    if( (doc.getCharacteristicType(characteristicNode)).equalsIgnoreCase(characteristicType[parentIndex])) {

                        //save characteristic as object
                        CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);

                        //add characteristic to new xml doc
                        xmlString += obj.ToXML(null, null);

                        if (XmlParser.debug) {
                            Log.i("XmlParser", "getXmlStringForCharacteristics(String[]): xmlString=" + xmlString);
                        }

                        charFound = true;
                    }

                    //go to next characteristic node
                    characteristicNode = doc.getNextCharacteristic(characteristicNode);
                }

                if (charFound == false){
                    return null;
                }

                //close xml string
                xmlString += XmlDoc.formDocClose();

                if (XmlParser.debug) {
                    Log.d("XmlParser", "getXmlStringForCharacteristics(String[]): Doc Close: xmlString=" + xmlString);
                }

                ret[parentIndex] = xmlString;
            }

        }
        catch(Exception ex){
            ret = null;
        }



        return ret;
    }

    /**
     * For the first top-level characteristic of parentCharType, returns each direct child
     * characteristic as a separate document string produced by ToXMLInnerChar. The parent's own
     * parms are left out. Returns null when nothing matches.
     */
    public String[] getXmlStringForInnerCharacteristics(String parentCharType){

        String[] xmlStrings = null;

        try{
            Node characteristicNode = doc.getFirstCharacteristic(null);

            //search through document for the parent characteristic
            while(characteristicNode != null){

                String charString = doc.getCharacteristicType(characteristicNode);

                if(charString.equalsIgnoreCase(parentCharType)){
                    CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);
                    xmlStrings = obj.ToXMLInnerChar(null, null);
                    break;
                }

                //move to next characteristic node
                characteristicNode = doc.getNextCharacteristic(characteristicNode);
            }
        }
        catch(Exception ex){
        }

        return xmlStrings;
    }


    /**
     * Rebuilds doc and replaces each characteristic whose type equals targetCharType exactly, at
     * any depth ToXMLMergeChar reaches, with the body of newXmlDoc with its document open and
     * close text removed. Returns null when doc is null or a step throws.
     */
    public XmlDoc mergeCharIntoDoc(String targetCharType, XmlDoc newXmlDoc){
        XmlDoc xmlDoc = null;

        try{
            if(doc != null){
                if(newXmlDoc != null){
                    //create new xml doc
                    StringBuilder xmlStringBuilder = new StringBuilder();
                    xmlStringBuilder.append(XmlDoc.formDocOpen());

                    Node characteristicNode = doc.getFirstCharacteristic(null);
                    while(characteristicNode != null){

                        CharacteristicObject obj = new CharacteristicObject(XmlParser.this, characteristicNode);

                        xmlStringBuilder.append(obj.ToXMLMergeChar(targetCharType, newXmlDoc));

                        characteristicNode = doc.getNextCharacteristic(characteristicNode);
                    }
                    xmlStringBuilder.append(XmlDoc.formDocClose());
                    //create xml doc
                    xmlDoc = new XmlDoc(xmlStringBuilder.toString());
                }
                else{
                    // A null newXmlDoc returns the current doc object itself, not a copy, so
                    // changes to the result also affect this parser.
                    xmlDoc = doc;
                }
            }
        }
        catch(Exception ex){

        }

        return xmlDoc;
    }

    /**
     * Deletes every literal occurrence of the parm string formed from parmName and parmValue, so
     * both must match the stored text exactly, then reparses the rest. With no try block here,
     * parse errors reach the caller.
     */
    public XmlDoc removeParm(String parmName, String parmValue){
        XmlDoc xmlDoc = null;

        if(doc != null){
            String xmlString = doc.toString();

            //remove targeted parm and value from doc
            String parm = XmlDoc.formParm(parmName, parmValue);
            xmlString = xmlString.replace(parm, "");

            //create xml doc
            xmlDoc = new XmlDoc(xmlString);
        }

        return xmlDoc;
    }

    /**
     * Builds a path in the external storage directory and appends ".xml": fileName "settings"
     * gives "<external dir>/settings.xml". The path is only built; the file is not checked or
     * opened.
     */
    static public String getXmlFile(Context appContext, String fileName){

        String filePath = null;

        try{
            File path = Environment.getExternalStorageDirectory();
            filePath = path.getPath() + File.separator + fileName+".xml";
        }
        catch(Exception ex){

        }

        return filePath;
    }


    /*************
     XMLPARSER CHARACTERISTIC OBJECT
    **************/

    public static class CharacteristicObject {
        /**
         * Type read from the node. Methods of this class compare it case-sensitively, while
         * XmlParser's searches ignore case.
         */
        private String type;
        /**
         * Position among the parent's children, with parms and characteristics counted together.
         * The ToXML variants use it to restore document order.
         */
        private int objectIndex;
        private int listIndex;
        /**
         * error, query and queryError come from XmlDoc.isError, isQuery and isQueryError. Every
         * output method picks its opening and closing markup from these combinations.
         */
        private boolean error;
        private boolean query;
        private boolean queryError;
        /**
         * Read from the desc attribute only when error or queryError is set. It stays ""
         * otherwise.
         */
        private String description = "";
        private String recursiveValue = "";
        /**
         * True when the node's opening tag closes itself, as detected in the constructor. It
         * decides between self-closed and open/close output.
         */
        private boolean endTag = false;
        private String version = "";

        /**
         * Untyped lists holding ParameterObject and CharacteristicObject children, cast on every
         * read. They are created only when the node is recognised as a characteristic.
         */
        private ArrayList parameters;
        private ArrayList characteristics;
        /**
         * Gives access to parser.doc, through which every node detail of this object and its
         * children is read.
         */
        final XmlParser parser;

        /**
         * Creates an object with no node data: type and both child lists stay null.
         */
        public CharacteristicObject(XmlParser p){
            parser = p;
            description = "";
            recursiveValue = "";
            endTag = false;
            version = "";
        }

        /**
         * Reads the node's type, flags, description, recursive value and version, then walks its
         * direct sub-nodes, wrapping parms in ParameterObject and characteristics in
         * CharacteristicObject. Each nested object does the same, so the whole subtree is built
         * here. An exception stops the build where it occurs and keeps the fields read up to that
         * point.
         */
        public CharacteristicObject(XmlParser p, Node characteristicNode){
            parser = p;
            description = "";
            recursiveValue = "";
            endTag = false;
            version = "";
            objectIndex = 0;
            listIndex = 0;

            try{

                if(parser.doc.isCharacteristic(characteristicNode)){

                    //setup basic characteristic object
                    type = parser.doc.getCharacteristicType(characteristicNode);
                    error = parser.doc.isError(characteristicNode);
                    queryError = parser.doc.isQueryError(characteristicNode);

                    // A flagged node without a desc attribute makes getNamedItem return null and
                    // getNodeValue throw. The catch then leaves the query flag, version and child
                    // lists unset.
                    if( (error == true) || (queryError == true) ){
                        NamedNodeMap attributes = characteristicNode.getAttributes();
                        Node descriptionNode = attributes.getNamedItem("desc");
                        description = descriptionNode.getNodeValue();
                    }
                    query = parser.doc.isQuery(characteristicNode);
                    recursiveValue = parser.doc.getQueryRecursiveValue(characteristicNode);

                    version = parser.doc.getCharVersionValue(characteristicNode);

                    String characteristicNodeString = XmlDoc.nodeToString(characteristicNode);
                    if(XmlParser.debug == true){
                        Log.d("XmlParser", "CharacteristicObject: nodeString: " + characteristicNodeString);
                    }

                    //determine if characteristic has internal characteristics or display data
                    int characteristicCloseTagIndex = characteristicNodeString.indexOf(">");
                    // Checks the character before the first '>' of the serialized node. For text
                    // starting <c type="A"/> that character is '/', so the element has no children
                    // and endTag is true; for <c type="A"> it is not.
                    if(characteristicNodeString.charAt(characteristicCloseTagIndex-1) == '/'){
                        endTag = true;
                    }
                    else{
                        endTag = false;
                    }

                    if(XmlParser.debug == true){
                        Log.d("XmlParser", "CharacteristicObject: endTag: " + endTag);
                    }



                    characteristics = new ArrayList();
                    parameters = new ArrayList();

                    //find sub nodes of characteristic node
                    Node subNode = parser.doc.getFirstSubNode(characteristicNode);

                    // Sub-nodes are added in document order. Each Add call stamps the current
                    // child count as the new child's objectIndex, so parms and characteristics
                    // share one numbering.
                    while(subNode != null){

                        //if node is a parm, add to parameter list; if characteristic, add to characteristic list
                        if(parser.doc.isParm(subNode)){
                            ParameterObject parm = new ParameterObject(parser, subNode);
                            AddToParamList(parm);
                        }
                        else{
                            // Sub-nodes that are neither parm nor characteristic, such as text
                            // between elements, are skipped and take no index.
                            if(parser.doc.isCharacteristic(subNode)){
                                CharacteristicObject obj = new CharacteristicObject(parser, subNode);
                                AddToCharactersticList(obj);

                            }
                        }

                        //move to the next sub node
                        subNode = parser.doc.getNextSubNode(subNode);
                    }

                }
            }
            catch(Exception ex){
                if(XmlParser.debug == true){
                    Log.d("XmlParser", "CharacteristicObject: Exception: " + ex);
                }

                ex.getMessage();
            }
        }

        /**
         * Sum of both child lists. It serves as the next objectIndex while building and as the
         * loop bound when writing.
         */
        private int countChildren(){
            int children = parameters.size() + characteristics.size();
            return children;
        }


        public void SetListIndex(int inIndex){
            try{
                listIndex = inIndex;
            }
            catch(Exception ex){

            }
        }

        public void SetObjectIndex(int inIndex){
            try{
                objectIndex = inIndex;
            }
            catch(Exception ex){

            }
        }

        /**
         * Changes only this object's version. The output methods pass it to formCharOpen and
         * formCharErrorOpen, and they use the one-argument formCharOpen when it is null.
         */
        public void SetVersion(String versionNumber){
            try{
                version = versionNumber;
            }
            catch(Exception ex){

            }
        }

        public String GetType(){
            String inType = null;
            try{
                inType = type;
            }
            catch(Exception ex){

            }
            return inType;
        }

        public int GetObjectIndex(){
            int inIndex = -1;
            try{
                inIndex = objectIndex;
            }
            catch(Exception ex){

            }
            return inIndex;
        }

        public int GetListIndex(){
            int inIndex = -1;
            try{
                inIndex = listIndex;
            }
            catch(Exception ex){

            }
            return inIndex;
        }

        public boolean GetError(){
            boolean bError = false;
            try{
                bError = error;
            }
            catch(Exception ex){

            }
            return bError;
        }

        public String GetErrorDescription(){
            String errorDescription = null;
            try{
                errorDescription = description;
            }
            catch(Exception ex){

            }
            return errorDescription;
        }

        public boolean GetQuery(){
            boolean bQuery = false;
            try{
                bQuery = query;
            }
            catch(Exception ex){

            }
            return bQuery;
        }

        public boolean GetQueryError(){
            boolean queryErrorValue = false;
            try{
                queryErrorValue = queryError;
            }
            catch(Exception ex){

            }
            return queryErrorValue;
        }

        public String GetRecursive(){
            String recur = null;
            try{
                recur = recursiveValue;
            }
            catch(Exception ex){

            }
            return recur;
        }

        public String GetVersion(){
            String ver = null;

            try{
                ver = version;
            }
            catch (Exception ex){

            }

            return ver;
        }

        /**
         * Writes the self-closed query form: the plain one when recursiveValue is null, otherwise
         * the form carrying the recursive value.
         */
        public String queryToXML(){
            String charString = null;

            try{

                if(recursiveValue == null){
                    charString = XmlDoc.formCharQuery(type);
                }
                else{
                    charString = XmlDoc.formCharQueryRecursive(type, recursiveValue);
                }
            }
            catch(Exception ex){

            }

            return charString;
        }

        /**
         * A characteristic holding parm P, then characteristic C, then parm Q gets P=0, C=1, Q=2,
         * because each add reads countChildren before inserting.
         */
        public void AddToParamList(ParameterObject newParm){
            try{
                newParm.SetObjectIndex(countChildren());
                parameters.add(newParm);
            }
            catch(Exception ex){
                ex.getMessage();
            }

        }
        public void AddToCharactersticList(CharacteristicObject newChar){
            try{
                newChar.SetObjectIndex(countChildren());
                characteristics.add(newChar);

            }
            catch(Exception ex){
                ex.getMessage();
            }
        }

        /**
         * Direct children only; queries nested deeper are not included. Returns an empty array
         * when no child is a query.
         */
        public String[] GetInnerCharQueries(){
            String[] queries = null;
            try{
                ArrayList<String> list = new ArrayList<String>();
                CharacteristicObject obj;
                for(int charIndex = 0; charIndex < characteristics.size(); charIndex++){
                    obj = (CharacteristicObject)characteristics.get(charIndex);
                    if(obj.GetQuery() == true){
                        list.add(obj.GetType());
                    }
                }
                queries = list.toArray(new String[list.size()]);
            }
            catch(Exception ex){

            }
            return queries;
        }

        public String[] GetInnerCharQueryErrors(){
            String[] queries = null;
            try{
                ArrayList<String> list = new ArrayList<String>();
                CharacteristicObject obj;
                for(int charIndex = 0; charIndex < characteristics.size(); charIndex++){
                    obj = (CharacteristicObject)characteristics.get(charIndex);
                    if(obj.GetQueryError() == true){
                        list.add(obj.GetType());
                    }
                }
                queries = list.toArray(new String[list.size()]);
            }
            catch(Exception ex){

            }
            return queries;
        }

        /**
         * Depth-first: each child's type and a newline, then that child's own list. Children A
         * (holding B) and C give "A\nB\nC\n", and a node without child characteristics gives "".
         */
        public String GetInnerCharList(){
            String list = null;
            try{
                StringBuilder strBuilder = new StringBuilder();
                for(int innerCharIndex = 0; innerCharIndex < characteristics.size(); innerCharIndex++){
                    strBuilder.append(((CharacteristicObject) characteristics.get(innerCharIndex)).GetType());
                    strBuilder.append("\n");
                    strBuilder.append(((CharacteristicObject) characteristics.get(innerCharIndex)).GetInnerCharList());
                }
                list = strBuilder.toString();
            }
            catch(Exception ex){

            }
            return list;
        }

        /**
         * Types of the direct children only, in document order, with no recursion.
         */
        public String[] GetInnerCharListOneLevel(){
            String[] list = null;
            try{
                ArrayList<String> arrList = new ArrayList<String>();

                for(int charIndex=0; charIndex < characteristics.size(); charIndex++){
                    CharacteristicObject charObj = (CharacteristicObject)characteristics.get(charIndex);
                    arrList.add(charObj.GetType());
                }

                list = arrList.toArray(new String[arrList.size()]);

            }
            catch(Exception ex){

            }

            return list;
        }

        /**
         * Rewrites this subtree, replacing any characteristic whose type equals charType exactly
         * with the body of targetDoc and copying everything else with its error, query or
         * query-error markup. A characteristic flagged only as error opens as an error. One
         * flagged only as query writes a self-closed query and returns when endTag is set, and
         * opens a query element otherwise. One flagged only as query error uses the query-error
         * forms, and any other non-matching one opens normally.
         */
        public String ToXMLMergeChar(String charType, XmlDoc targetDoc){
            String xmlString = null;
            try{
                StringBuilder strBuilder = new StringBuilder();
                if(GetError() == true && GetQuery() == false && GetQueryError() == false && (type.equals(charType) == false)){
                    strBuilder.append(XmlDoc.formCharErrorOpen(type, version, description));
                }
                else{
                    if(GetQuery() == true && GetError() == false && GetQueryError() == false && (type.equals(charType) == false) ){
                        if(endTag == true){
                            if(recursiveValue == null){
                                strBuilder.append(XmlDoc.formCharQuery(type));
                            }
                            else{
                                strBuilder.append(XmlDoc.formCharQueryRecursive(type, recursiveValue));
                            }
                            return strBuilder.toString();
                        }
                        else{
                            if(recursiveValue == null){
                                strBuilder.append(XmlDoc.formCharQueryOpen(type));
                            }
                            else{
                                strBuilder.append(XmlDoc.formCharQueryRecursiveOpen(type, recursiveValue));
                            }
                        }
                    }
                    else if(GetQuery() == false && GetError() == false && GetQueryError() == true && type.equals(charType) == false){
                        if(endTag == true){
                            strBuilder.append(XmlDoc.formCharQueryError(type, description));
                        }
                        else{
                            strBuilder.append(XmlDoc.formCharQueryErrorOpen(type, description));
                        }
                    }
                    else if((type.equals(charType) == false) && GetQueryError() == false){
                        // A null version selects the one-argument formCharOpen, so no version
                        // attribute is written.
                        if(version == null){
                            strBuilder.append(XmlDoc.formCharOpen(type));
                        }
                        else{
                            strBuilder.append(XmlDoc.formCharOpen(type, version));
                        }
                    }
                    else{
                        // A match returns the spliced text at once, so its own children and
                        // closing tag are never written.
                        if(type.equals(charType) == true){
                            // replace is literal and strips every occurrence of the document open
                            // and close text from targetDoc's string, leaving only its
                            // characteristics.
                            strBuilder.append(targetDoc.toString().replace(XmlDoc.formDocOpen(), "").replace(XmlDoc.formDocClose(), ""));
                            return strBuilder.toString();
                        }
                    }
                }

                //loop through each child of characteristic
                int totalChildren = countChildren();

                // Walks positions 0 to n-1. For each position it searches the parms first, then
                // the characteristics, so the output follows the original interleaving: with P=0,
                // C=1, Q=2 it writes P, recurses into C, then writes Q.
                for(int childIndex = 0; childIndex < totalChildren; childIndex++){

                    //search for index in list of parameters
                    boolean found = false;
                    for(int paramIndex = 0; (found == false) && (paramIndex < parameters.size()); paramIndex++){
                        if(((ParameterObject)parameters.get(paramIndex)).objectIndex == childIndex){

                            //add parm to xml string
                            if(((ParameterObject)parameters.get(paramIndex)).GetError() == false && (((ParameterObject)parameters.get(paramIndex)).GetQueryError() == false)){
                                strBuilder.append(((ParameterObject)parameters.get(paramIndex)).ToXML());
                            }
                            else{
                                // A parm carrying the query-error flag is written as a query error
                                // even if its error flag is also set.
                                if(((ParameterObject)parameters.get(paramIndex)).GetQueryError() == true){
                                    strBuilder.append(((ParameterObject)parameters.get(paramIndex)).ToXMLWithParmQueryErrors());
                                }
                                else{
                                    strBuilder.append(((ParameterObject)parameters.get(paramIndex)).ToXMLWithParmErrors());
                                }
                            }

                            found = true;
                            break;
                        }
                    }


                    if(found == false){

                        for(int charIndex=0; charIndex < characteristics.size(); charIndex++){
                            if(((CharacteristicObject)characteristics.get(charIndex)).objectIndex == childIndex){

                                //add characteristic to xml string
                                strBuilder.append(((CharacteristicObject)characteristics.get(charIndex)).ToXMLMergeChar(charType, targetDoc));

                                break;
                            }
                        }
                    }
                }

                //if char value is a error and char does not have or is a query or query error, then save error
                if( ((type.equals(charType) == false) && (GetError() == true)) && (GetQuery() == false) && (GetQueryError() == false) && endTag == false){
                    strBuilder.append(XmlDoc.formCharErrorClose());
                }
                //else if char value is a query and char does not have an nor is a query error, then save query
                else if( ((type.equals(charType) == false) && (GetQuery() == true)) && GetError() == false && endTag == false && GetQueryError() == false){
                    strBuilder.append(XmlDoc.formCharQueryClose());
                }
                //else if char value is a query error, then save query error
                else if( ((type.equals(charType) == false) && (GetQueryError() == true)) && (endTag == false) ){
                    strBuilder.append(XmlDoc.formCharQueryErrorClose());
                }
                //else save characteristic as normal
                else if(((type.equals(charType) == false)) && (GetQueryError() == false) && (endTag == false)){
                    strBuilder.append(XmlDoc.formCharClose());
                }

                xmlString = strBuilder.toString();
            }
            catch(Exception ex){

            }
            return xmlString;
        }

        /**
         * Copies this subtree and sets the value of every parm named targetParm (ignoring case) to
         * targetValue, recursing into child characteristics. Error characteristics keep their
         * error opening. A query characteristic without error is written self-closed and returned,
         * so its children are dropped. The change is made on the ParameterObject itself, so this
         * object keeps the new value afterwards.
         */
        public String toXMLChangeParm(String targetParm, String targetValue){

            StringBuilder xmlStringBuilder = new StringBuilder();

            //if char is an error and does not have a query, keep char the same
            if((error == true) && (query == false)){
                xmlStringBuilder.append(XmlDoc.formCharErrorOpen(type, version, description));
            }
            //else if char is a query and does not have an error, keep the query as it is
            else{
                if((query == true) && (error == false)){
                    if(recursiveValue == null){
                        xmlStringBuilder.append(XmlDoc.formCharQuery(type));
                    }
                    else{
                        xmlStringBuilder.append(XmlDoc.formCharQueryRecursive(type, recursiveValue));
                    }
                    return xmlStringBuilder.toString();
                }
                else{
                    if(version == null){
                        xmlStringBuilder.append(XmlDoc.formCharOpen(type));
                    }
                    else{
                        xmlStringBuilder.append(XmlDoc.formCharOpen(type, version));
                    }

                }
            }

            //loop through each child of characteristic
            int totalChildren = countChildren();
            // Same shared-index walk as in ToXML: each position is looked up among the parms
            // first, then among the characteristics.
            for(int i = 0; i < totalChildren; i++){

                //search for index in list of parameters
                boolean found = false;
                for(int paramIndex = 0; (found == false) && (paramIndex < parameters.size()); paramIndex++){
                    // The value is changed before the parm is written, so the ToXML call below
                    // already emits the new value; a query parm still drops its value.
                    if(((ParameterObject)parameters.get(paramIndex)).objectIndex == i){

                        //change parm target value
                        if( ((ParameterObject) parameters.get(paramIndex)).name.equalsIgnoreCase(targetParm) ){
                            ((ParameterObject) parameters.get(paramIndex)).setValue(targetValue);
                        }

                        //add parm to xml string
                        if(((ParameterObject)parameters.get(paramIndex)).GetError() == false && (((ParameterObject)parameters.get(paramIndex)).GetQueryError() == false)){
                            xmlStringBuilder.append(((ParameterObject)parameters.get(paramIndex)).ToXML());
                        }
                        else{
                            if(((ParameterObject)parameters.get(paramIndex)).GetQueryError() == true){
                                xmlStringBuilder.append(((ParameterObject)parameters.get(paramIndex)).ToXMLWithParmQueryErrors());
                            }
                            else{
                                xmlStringBuilder.append(((ParameterObject)parameters.get(paramIndex)).ToXMLWithParmErrors());
                            }
                        }

                        found = true;
                        break;
                    }
                }

                if(found == false){

                    for(int charIndex=0; charIndex < characteristics.size(); charIndex++){
                        if(((CharacteristicObject)characteristics.get(charIndex)).objectIndex == i){

                            //add characteristic to xml string
                            xmlStringBuilder.append(((CharacteristicObject)characteristics.get(charIndex)).toXMLChangeParm(targetParm, targetValue));

                            break;
                        }
                    }
                }
            }

            //close open characteristic
            if(error == true){
                xmlStringBuilder.append(XmlDoc.formCharErrorClose());
            }
            else{
                xmlStringBuilder.append(XmlDoc.formCharClose());
            }

            return xmlStringBuilder.toString();
        }

        /**
         * Writes this subtree as XML, optionally forcing characteristics whose type equals
         * charType exactly into error form with errorDesc. Opening rules, in order: a forced
         * non-query match opens as an error; an existing error that is neither query nor query
         * error keeps its description; a forced query match becomes a query error, self-closed if
         * endTag; an existing query error keeps its form; a plain query is self-closed and
         * returned when endTag, else opened; anything else opens normally.
         */
        public String ToXML(String charType, String errorDesc){
            String xmlString = null;
            try{
                StringBuilder strBuilder = new StringBuilder();

                // Set only by the normal-open branch, so the close logic knows that a self-closed
                // plain node was written as an open tag and still needs a close.
                boolean bFormCharOpen = false;


                // type.equals(null) is false, so ToXML(null, null) never takes the forced branches
                // and each node follows its own flags.
                if( (type.equals(charType) == true) && (query == false)){
                    strBuilder.append(XmlDoc.formCharErrorOpen(type, version, errorDesc));

                    bFormCharOpen = false;

                }
                else if( (error == true && query == false && queryError == false)){
                    strBuilder.append(XmlDoc.formCharErrorOpen(type, version, description));

                    bFormCharOpen = false;

                }
                else if( (type.equals(charType) == true) && (query == true)){
                    if(endTag == true){

                        strBuilder.append(XmlDoc.formCharQueryError(type, errorDesc));

                        bFormCharOpen = false;
                    }
                    else{

                        strBuilder.append(XmlDoc.formCharQueryErrorOpen(type, errorDesc));

                        bFormCharOpen = false;
                    }
                }
                else if( (error == false && query == false && queryError==true)){

                    if(endTag== true){
                        strBuilder.append(XmlDoc.formCharQueryError(type, description));

                        bFormCharOpen = false;
                    }
                    else{
                        strBuilder.append(XmlDoc.formCharQueryErrorOpen(type, description));

                        bFormCharOpen = false;
                    }
                }
                else if( (query == true && error == false && queryError == false)){
                    if(endTag == true){
                        if(recursiveValue == null){
                            strBuilder.append(XmlDoc.formCharQuery(type));
                        }
                        else{
                            strBuilder.append(XmlDoc.formCharQueryRecursive(type, recursiveValue));
                        }
                        // Early return: a self-closed query has no children to write and needs no
                        // close.
                        return strBuilder.toString();
                    }
                    else{
                        if(recursiveValue == null){
                            strBuilder.append(XmlDoc.formCharQueryOpen(type));
                        }
                        else{
                            strBuilder.append(XmlDoc.formCharQueryRecursiveOpen(type, recursiveValue));
                        }
                        bFormCharOpen = false;

                    }

                }
                else{

                    if(version == null){
                        strBuilder.append(XmlDoc.formCharOpen(type));
                    }
                    else{
                        strBuilder.append(XmlDoc.formCharOpen(type, version));
                    }

                    bFormCharOpen = true;

                    if(XmlParser.debug == true){
                        Log.d("XmlParser", "ToXML: bFormCharOpen="+bFormCharOpen);
                    }

                }

                //loop through each child of characteristic
                int totalChildren = countChildren();

                // Children receive the same charType and errorDesc, so forcing applies at every
                // depth of the subtree.
                for(int childIndex = 0; childIndex < totalChildren; childIndex++){

                    //search for index in list of parameters
                    boolean found = false;
                    for(int paramIndex = 0; (found == false) && (paramIndex < parameters.size()); paramIndex++){
                        if(((ParameterObject)parameters.get(paramIndex)).objectIndex == childIndex){

                            //add parm to xml string
                            if(((ParameterObject)parameters.get(paramIndex)).GetError() == false && (((ParameterObject)parameters.get(paramIndex)).GetQueryError() == false)){
                                strBuilder.append(((ParameterObject)parameters.get(paramIndex)).ToXML());
                            }
                            else{
                                if(((ParameterObject)parameters.get(paramIndex)).GetQueryError() == true){
                                    strBuilder.append(((ParameterObject)parameters.get(paramIndex)).ToXMLWithParmQueryErrors());
                                }
                                else{
                                    strBuilder.append(((ParameterObject)parameters.get(paramIndex)).ToXMLWithParmErrors());
                                }
                            }

                            found = true;
                            break;
                        }
                    }

                    if(found == false){

                        for(int charIndex=0; charIndex < characteristics.size(); charIndex++){
                            if(((CharacteristicObject)characteristics.get(charIndex)).objectIndex == childIndex){

                                //add characteristic to xml string
                                strBuilder.append(((CharacteristicObject)characteristics.get(charIndex)).ToXML(charType, errorDesc));

                                break;
                            }
                        }
                    }
                }

                if(XmlParser.debug == true){
                    Log.d("XmlParser", "ToXML: append formCharClose: strBuilder.toString()="+strBuilder.toString());
                }

                //if char value is a error and char is neither a query nor a query error, then save error
                if( ((type.equals(charType) == true) || (GetError() == true)) && GetQuery() == false && GetQueryError() == false){

                    strBuilder.append(XmlDoc.formCharErrorClose());
                }
                //else if char value is a query error and char does not have an error, then save query error
                else if( ((type.equals(charType) == true) || (GetQueryError() == true)) && GetError() == false && endTag == false){

                    strBuilder.append(XmlDoc.formCharQueryErrorClose());
                }
                else if((GetQuery() == true) && GetError() == false && GetQueryError() == false && endTag == false){

                    strBuilder.append(XmlDoc.formCharQueryClose());
                }
                //else save characteristic as normal
                else{

                    // A self-closed plain node gets formCharClose only if this call opened it with
                    // formCharOpen. Other self-closed nodes, such as a self-closed query error,
                    // were already written complete.
                    if(endTag == false){
                        strBuilder.append(XmlDoc.formCharClose());
                    }
                    else if(bFormCharOpen == true && endTag == true){

                        strBuilder.append(XmlDoc.formCharClose());

                        if(XmlParser.debug == true){
                            Log.d("XmlParser", "ToXML: append formCharClose: bFormCharOpen="+bFormCharOpen);
                        }
                    }
                }

                xmlString = strBuilder.toString();
            }
            catch(Exception ex){

            }
            return xmlString;
        }

        /**
         * Copies this subtree and rewrites each plain parm named targetParmName (ignoring case) as
         * a parm error holding targetParmValue and targetParmError. Parms already carrying an
         * error or query error keep their own markup. The characteristic markup follows its own
         * flags: error, query error (self-closed when endTag), query (self-closed and returned
         * when endTag) or normal. Children are written by shared index and receive the same
         * targets.
         */
        public String ToXMLWithParmErrors(String targetParmName, String targetParmValue, String targetParmError){
            String xmlString = null;
            try{
                StringBuilder strBuilder = new StringBuilder();


                if(GetError() == true && GetQuery() == false && GetQueryError() == false){
                    strBuilder.append(XmlDoc.formCharErrorOpen(type, version, description));
                }
                else{
                    if(GetQuery() == false && GetError() == false && GetQueryError() == true ){
                        if(endTag == true){
                            strBuilder.append(XmlDoc.formCharQueryError(type, description));
                        }
                        else{
                            strBuilder.append(XmlDoc.formCharQueryErrorOpen(type, description));
                        }
                    }
                    else if(GetQuery() == true && GetError() == false && GetQueryError() == false ){
                        if(endTag == true){
                            if(recursiveValue == null){
                                strBuilder.append(XmlDoc.formCharQuery(type));
                            }
                            else{
                                strBuilder.append(XmlDoc.formCharQueryRecursive(type, recursiveValue));
                            }

                            return strBuilder.toString();

                        }
                        else{
                            if(recursiveValue == null){
                                strBuilder.append(XmlDoc.formCharQueryOpen(type));
                            }
                            else{
                                strBuilder.append(XmlDoc.formCharQueryRecursiveOpen(type, recursiveValue));
                            }
                        }
                    }
                    else{
                        if(GetQueryError() == false){
                            if(version == null){
                                strBuilder.append(XmlDoc.formCharOpen(type));
                            }
                            else{
                                strBuilder.append(XmlDoc.formCharOpen(type, version));
                            }
                        }
                    }
                }



                //loop through each child of characteristic
                int totalChildren = countChildren();

                for(int childIndex = 0; childIndex < totalChildren; childIndex++){

                    //search for index in list of parameters
                    boolean found = false;
                    for(int paramIndex = 0; (found == false) && (paramIndex < parameters.size()); paramIndex++){
                        if(((ParameterObject)parameters.get(paramIndex)).objectIndex == childIndex){

                            //add parm to xml string
                            if(((ParameterObject)parameters.get(paramIndex)).GetError() == false && (((ParameterObject)parameters.get(paramIndex)).GetQueryError() == false) ){
                                // ParameterObject.ToXML with targets decides per parm: only a name
                                // match becomes an error; the rest are written as they were.
                                strBuilder.append(((ParameterObject)parameters.get(paramIndex)).ToXML(targetParmName, targetParmValue, targetParmError));
                            }
                            else{
                                if(((ParameterObject)parameters.get(paramIndex)).GetQueryError() == true){
                                    strBuilder.append(((ParameterObject)parameters.get(paramIndex)).ToXMLWithParmQueryErrors());
                                }
                                else{
                                    strBuilder.append(((ParameterObject)parameters.get(paramIndex)).ToXMLWithParmErrors());
                                }

                            }

                            found = true;
                            break;
                        }
                    }

                    if(found == false){

                        for(int charIndex=0; charIndex < characteristics.size(); charIndex++){
                            if(((CharacteristicObject)characteristics.get(charIndex)).objectIndex == childIndex){

                                //add characteristic to xml string
                                strBuilder.append(((CharacteristicObject)characteristics.get(charIndex)).ToXMLWithParmErrors(targetParmName, targetParmValue, targetParmError));

                                break;
                            }
                        }
                    }
                }

                // Close tags are written only when endTag is false, each one matching a
                // single-flag opening chosen above.
                if(GetError() == false && GetQuery() == false && GetQueryError() == false && endTag == false){
                    strBuilder.append(XmlDoc.formCharClose());
                }
                else{
                    if(GetError() == true && GetQuery() == false && GetQueryError() == false && endTag == false){
                        strBuilder.append(XmlDoc.formCharErrorClose());
                    }
                    else{
                        if(GetError() == false && GetQuery() == true && GetQueryError() == false && endTag == false){
                            strBuilder.append(XmlDoc.formCharQueryClose());
                        }
                        else{
                            if(GetError() == false && GetQuery() == false && GetQueryError() == true && endTag == false){
                                strBuilder.append(XmlDoc.formCharQueryErrorClose());
                            }
                        }
                    }

                }

                xmlString = strBuilder.toString();
            }
            catch(Exception ex){

            }
            return xmlString;
        }

        /**
         * Wraps each direct child characteristic in its own document open and close, written by
         * ToXML with the given error arguments. The builder is cleared after each child so the
         * documents don't pile up in one string.
         */
        public String[] ToXMLInnerChar(String errorCharType, String errorDesc){
            String[] list = null;
            try{
                StringBuilder strBuilder = new StringBuilder();
                ArrayList<String> arrList = new ArrayList<String>();

                for(int index = 0; index < characteristics.size(); index++){

                    //create xml doc string
                    strBuilder.append(XmlDoc.formDocOpen());
                    strBuilder.append(((CharacteristicObject) characteristics.get(index)).ToXML(errorCharType, errorDesc));
                    strBuilder.append(XmlDoc.formDocClose());

                    //add doc to list
                    arrList.add(strBuilder.toString());

                    //reset strBuilder
                    strBuilder.setLength(0);
                }

                //save list
                list = arrList.toArray(new String[arrList.size()]);
            }
            catch(Exception ex){

            }

            return list;
        }

        /**
         * Returns this node's error flag when its type equals charType exactly (case-sensitive);
         * otherwise the answer comes from recursing into the child characteristics. A node with
         * neither a match nor children gives false.
         */
        public boolean getCharStatusError(String charType){
            boolean status = false;
            try{
                if(type.equals(charType)){
                    status = error;

                }
                else{
                    for(int charIndex = 0; charIndex < characteristics.size(); charIndex++){
                        status = ((CharacteristicObject)characteristics.get(charIndex)).getCharStatusError(charType);
                    }
                }
            }
            catch(Exception ex){
                status = false;
            }
            return status;
        }

        /**
         * Same recursion as getCharStatusError, returning the query-error flag of a node whose
         * type equals charType exactly.
         */
        public boolean getCharStatusQueryError(String charType){
            boolean status = false;
            try{
                if(type.equals(charType)){
                    status = queryError;

                }
                else{
                    for(int charIndex = 0; charIndex < characteristics.size(); charIndex++){
                        status = ((CharacteristicObject)characteristics.get(charIndex)).getCharStatusQueryError(charType);
                    }
                }
            }
            catch(Exception ex){
                status = false;
            }
            return status;
        }

        /**
         * For a node whose type matches, returns its description if it is flagged as an error and
         * "OK" if not. A non-matching node recurses into its children, and one without children
         * returns "".
         */
        public String getErrorDescriptionNested(String charType){
            String errorDesc = null;
            try{
                if(type.equals(charType)){
                    if(error == true){
                        errorDesc = description;
                    }
                    else{
                        errorDesc = "OK";
                    }
                }
                else{
                    errorDesc = "";
                    for(int charIndex = 0; charIndex < characteristics.size(); charIndex++){
                        errorDesc = ((CharacteristicObject)characteristics.get(charIndex)).getErrorDescriptionNested(charType);
                    }
                }
            }
            catch(Exception ex){
                errorDesc = null;
            }
            return errorDesc;
        }

        /**
         * Collects this node's parm names, then each child's list recursively. All names at one
         * level therefore come before those of nested characteristics, even when a parm follows a
         * child in the document.
         */
        public String[] getInnerParmNameList(){
            String[] list = null;
            try{
                ArrayList nameList = new ArrayList();

                ParameterObject p;

                for(int paramIndex = 0; paramIndex < parameters.size(); paramIndex++){
                    p = (ParameterObject)parameters.get(paramIndex);
                    nameList.add(p.name);
                }

                CharacteristicObject obj;

                for(int charIndex = 0; charIndex < characteristics.size(); charIndex++){
                    obj = (CharacteristicObject)characteristics.get(charIndex);
                    String[] innerNames = obj.getInnerParmNameList();
                    nameList.addAll(Arrays.asList(innerNames));
                }

                list = (String[]) nameList.toArray(new String[nameList.size()]);

            }
            catch(Exception ex){
                list = null;
            }

            return list;
        }

        /**
         * Same ordering as getInnerParmNameList, but collects values;
         * XmlParser.getInnerParmValueList returns this for the first match.
         */
        public String[] getInnerParmValueList(){
            String[] list = null;
            try{
                ArrayList valueList = new ArrayList();

                ParameterObject p;

                for(int paramIndex = 0; paramIndex < parameters.size(); paramIndex++){
                    p = (ParameterObject)parameters.get(paramIndex);
                    valueList.add(p.value);
                }

                CharacteristicObject obj;

                for(int charIndex = 0; charIndex < characteristics.size(); charIndex++){
                    obj = (CharacteristicObject)characteristics.get(charIndex);
                    String[] innerValues = obj.getInnerParmValueList();
                    valueList.addAll(Arrays.asList(innerValues));
                }

                list = (String[]) valueList.toArray(new String[valueList.size()]);

            }
            catch(Exception ex){
                list = null;
            }

            return list;
        }

        /**
         * Searches the direct parms by exact-case name. The first match returns "OK" if neither
         * flag is set, otherwise its description. Returns "Parm not found" when no parm has the
         * name.
         */
        public String getParmErrorDescription(String parmName){
            String errorDesc = null;
            try{
                boolean bDescFound = false;
                for(int index = 0; index < parameters.size(); index++){
                    if(((ParameterObject)parameters.get(index)).GetName().equals(parmName)){
                        bDescFound = true;
                        if( ((ParameterObject)parameters.get(index)).GetError() == false && ((ParameterObject)parameters.get(index)).GetQueryError() == false){
                            errorDesc = "OK";
                        }
                        else{
                            errorDesc = ((ParameterObject)parameters.get(index)).GetErrorDescription();
                        }
                        break;
                    }
                }
                if(bDescFound == false){
                    errorDesc = "Parm not found";
                }
            }
            catch(Exception ex){
                errorDesc = null;
            }
            return errorDesc;
        }

        /**
         * Both type and parm name are compared case-sensitively. Only the error flag is checked,
         * so a matching parm flagged only as a query error yields "OK".
         */
        public String getParmErrorDescriptionNested(String charType, String parmName){
            String errorDesc = null;
            try{
                errorDesc = "";
                if(type.equals(charType)){

                    for(int index = 0; index < parameters.size(); index++){
                        if(((ParameterObject)parameters.get(index)).GetName().equals(parmName)){
                            if(((ParameterObject)parameters.get(index)).GetError() == true){

                                errorDesc = ((ParameterObject)parameters.get(index)).GetErrorDescription();

                            }
                            else{
                                errorDesc = "OK";
                            }
                        }
                    }

                }
                else{
                    for(int charIndex = 0; charIndex < characteristics.size(); charIndex++){
                        errorDesc = ((CharacteristicObject)characteristics.get(charIndex)).getParmErrorDescriptionNested(charType, parmName);
                    }
                }
            }
            catch(Exception ex){
                errorDesc = null;
            }
            return errorDesc;
        }

        /**
         * On a node whose type equals charType exactly, returns the error flag of the last direct
         * parm named parmName, or false if there is none; any other node recurses into its child
         * characteristics.
         */
        public boolean getParmStatusError(String charType, String parmName){
            boolean status = false;
            try{

                if(type.equals(charType)){

                    for(int index = 0; index < parameters.size(); index++){
                        if(((ParameterObject)parameters.get(index)).GetName().equals(parmName)){

                            status = ((ParameterObject)parameters.get(index)).GetError();
                        }
                    }

                }
                else{
                    for(int charIndex = 0; charIndex < characteristics.size(); charIndex++){
                        status = ((CharacteristicObject)characteristics.get(charIndex)).getParmStatusError(charType, parmName);
                    }
                }
            }
            catch(Exception ex){
                status = false;
            }
            return status;
        }

        /**
         * Same lookup as getParmStatusError, returning the parm's query flag.
         */
        public boolean getParmStatusQuery(String charType, String parmName){
            boolean status = false;
            try{

                if(type.equals(charType)){

                    for(int index = 0; index < parameters.size(); index++){
                        if(((ParameterObject)parameters.get(index)).GetName().equals(parmName)){

                            status = ((ParameterObject)parameters.get(index)).GetQuery();
                        }
                    }

                }
                else{
                    for(int charIndex = 0; charIndex < characteristics.size(); charIndex++){
                        status = ((CharacteristicObject)characteristics.get(charIndex)).getParmStatusQuery(charType, parmName);
                    }
                }
            }
            catch(Exception ex){
                status = false;
            }
            return status;
        }

        /**
         * Same lookup as getParmStatusError, returning the parm's query-error flag.
         */
        public boolean getParmStatusQueryError(String charType, String parmName){
            boolean status = false;
            try{

                if(type.equals(charType)){

                    for(int index = 0; index < parameters.size(); index++){
                        if(((ParameterObject)parameters.get(index)).GetName().equals(parmName)){

                            status = ((ParameterObject)parameters.get(index)).GetQueryError();
                        }
                    }

                }
                else{
                    for(int charIndex = 0; charIndex < characteristics.size(); charIndex++){
                        status = ((CharacteristicObject)characteristics.get(charIndex)).getParmStatusQueryError(charType, parmName);
                    }
                }
            }
            catch(Exception ex){
                status = false;
            }
            return status;
        }

        /**
         * Names of the direct parms with the error flag, in document order; returns an empty array
         * when there are none.
         */
        public String[] getParmErrors(){
            String[] list = null;

            try{
                ArrayList<String> arrList = new ArrayList<String>();


                for(int index=0; index < parameters.size(); index++){


                    ParameterObject p = (ParameterObject)parameters.get(index);

                    if(p.GetError() == true){
                        arrList.add(p.name);
                    }
                }

                list = arrList.toArray(new String[arrList.size()]);

            }
            catch(Exception ex){
                list = null;
            }

            return list;
        }

        /**
         * Names of the direct parms with the query flag, in document order; returns an empty array
         * when there are none.
         */
        public String[] getParmQueries(){
            String[] list = null;

            try{
                ArrayList<String> arrList = new ArrayList<String>();


                for(int index=0; index < parameters.size(); index++){


                    ParameterObject p = (ParameterObject)parameters.get(index);

                    if(p.GetQuery() == true){
                        arrList.add(p.name);
                    }
                }

                list = arrList.toArray(new String[arrList.size()]);

            }
            catch(Exception ex){
                list = null;
            }

            return list;
        }

        /**
         * Names of the direct parms with the query-error flag, in document order; returns an empty
         * array when there are none.
         */
        public String[] getParmQueryErrors(){
            String[] list = null;

            try{
                ArrayList<String> arrList = new ArrayList<String>();


                for(int index=0; index < parameters.size(); index++){


                    ParameterObject p = (ParameterObject)parameters.get(index);

                    if(p.GetQueryError() == true){
                        arrList.add(p.name);
                    }
                }

                list = arrList.toArray(new String[arrList.size()]);

            }
            catch(Exception ex){
                list = null;
            }

            return list;
        }

        /**
         * Readable dump, not XML. It writes a header "Char: Type=<type>" and a blank line, then
         * one prefixed line per parm, then each child's dump with this header in front of its
         * first line. Only the first line of a nested dump carries the parent prefix.
         */
        @Override
        public String toString(){
            String output = null;
            try{
                StringBuilder strBuilder = new StringBuilder();

                String charTag = "Char: Type=" + type;
                strBuilder.append(charTag+"\n\n");

                for(int paramIndex = 0; paramIndex < parameters.size(); paramIndex++){
                    ParameterObject p = (ParameterObject)parameters.get(paramIndex);

                    strBuilder.append(charTag+"; "+p.toString());
                    strBuilder.append("\n");
                    strBuilder.append("\n");
                }

                for(int charIndex = 0; charIndex < characteristics.size(); charIndex++){

                    CharacteristicObject obj = (CharacteristicObject)characteristics.get(charIndex);

                    strBuilder.append(charTag+"; "+obj.toString());
                }

                output = strBuilder.toString();
            }
            catch(Exception ex){

            }
            return output;
        }

    }

    /*************
     XMLPARSER PARAMETER OBJECT
    **************/

    public static class ParameterObject {
        /**
         * Name and value read from the node; the value is replaced through setValue during
         * toXMLChangeParm.
         */
        private String name;
        private String value;
        /**
         * Position among the parent's children, set by AddToParamList from the parent's running
         * child count.
         */
        private int objectIndex;
        private boolean error;
        private boolean query;
        private boolean queryError;
        /**
         * Filled from the desc attribute when error or queryError is set; stays "" otherwise.
         */
        private String description = "";

        /**
         * Node details are read through parser.doc, as CharacteristicObject reads them.
         */
        public ParameterObject(XmlParser parser, Node parameterNode){
            // Fields are read in order. A flagged parm without a desc attribute throws at
            // getNodeValue, and the catch leaves description as "".
            try{
                name = parser.doc.getParmName(parameterNode);
                value = parser.doc.getParmValue(parameterNode);
                error = parser.doc.isError(parameterNode);
                query = parser.doc.isQuery(parameterNode);
                queryError = parser.doc.isQueryError(parameterNode);

                if( (error == true) || (queryError == true) ){
                    NamedNodeMap attributes = parameterNode.getAttributes();
                    Node descriptionNode = attributes.getNamedItem("desc");
                    description = descriptionNode.getNodeValue();
                }
            }
            catch(Exception ex){
                if(XmlParser.debug == true){
                    Log.d("XmlParser", "ParameterObject: Exception: " + ex);
                }

                ex.getMessage();
            }
        }

        public void SetObjectIndex(int inIndex){
            objectIndex = inIndex;
        }

        public void setValue(String parmValue){
            value = parmValue;
        }

        public String GetName(){
            return name;
        }

        public boolean GetError(){
            return error;
        }

        public String GetErrorDescription(){
            return description;
        }

        public boolean GetQuery(){
            return query;
        }

        public boolean GetQueryError(){
            return queryError;
        }

        /**
         * A query parm is written as a query by name only and drops its value.
         */
        public String ToXML(){
            if(query == true){
                return XmlDoc.formParmQuery(name);
            }
            return XmlDoc.formParm(name, value);
        }

        /**
         * Rewrites only a parm whose name matches targetParmName ignoring case, using the passed
         * value and error text instead of its own. A null name falls back to the plain ToXML.
         */
        public String ToXML(String targetParmName, String targetParmValue, String targetParmError){
            if(name != null && name.equalsIgnoreCase(targetParmName)){
                return XmlDoc.formParmError(name, targetParmValue, targetParmError);
            }
            return ToXML();
        }

        /**
         * Keeps the parm's own value and description.
         */
        public String ToXMLWithParmErrors(){
            return XmlDoc.formParmError(name, value, description);
        }

        /**
         * The value is dropped; only the name and the description go into the query error.
         */
        public String ToXMLWithParmQueryErrors(){
            return XmlDoc.formParmQueryError(name, description);
        }

        @Override
        public String toString(){
            return "Parm: Name=" + name + "; Value=" + value;
        }
    }
}
