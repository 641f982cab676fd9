/*
 * Hides selected parm values in MX XML text behind RSA, or RSA plus AES for long values, and
 * restores them. Values are found by regular expressions over the raw text rather than by parsing.
 * They are swapped by exact string replacement of XmlDoc.formParm's output or of a parm-error
 * opening, so all other text stays unchanged. getEncryptValue writes the shape "marker, mode
 * digit, wrapped AES key for mode 1, marker, Base64 ciphertext", and decryptParms with
 * getDecryptValue reads it back. getEncryptParmsFromDsd lists names marked encrypt="1". Every
 * public method returns null on failure instead of throwing.
 */
package com.symbol.tool.xmlparser;

import android.util.Base64;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is to support XML encryption and decryption
 */
public class XmlEncryption {
    /**
     * Prefix and separator of an encrypted value; it holds characters outside the Base64 alphabet,
     * so its last occurrence in a value marks the start of the ciphertext.
     */
    String marker;
    /**
     * Cached length, used both to read the prefix and to find the mode digit just after it.
     */
    int markerLength;

    public XmlEncryption() {
        marker = "&amp;#127";
        markerLength = marker.length();
    }

    /**
     * @param request: the request XML
     * @param response: the response XML
     * @param parms: parameter name list to be decrypted from response
     * @param privateKey: private key value to decrypt
     * @return whole XML with decrypted values for specified parameters, null where one fails to decrypt
     */
    public String decryptParms(String request, String response, List parms, PrivateKey privateKey) {
        try {
            // Rows come out grouped by the order of names in parms, then by order of appearance in
            // the response.
            String[][] parmValuePairs = extractParmValues(response, parms);

            String decryptedXML = response;

            for (int i = 0; i < parmValuePairs.length; i++) {
                // All whitespace is removed, which drops the spaces getEncryptValue puts around
                // the mode digit and any line breaks in the Base64.
                String parmValue = parmValuePairs[i][1].replaceAll("\\s+", "");

                String realParmValue = "";

                // A value shorter than the marker cannot carry it, so its prefix stays empty and
                // the value is left untouched.
                if (parmValue.length() >= markerLength) {
                    realParmValue = parmValue.substring(0, markerLength);
                }

                if (realParmValue.equals(marker)) {
                    // With whitespace gone, the mode digit sits right after the first marker; a
                    // value that is only the marker has no digit, and this substring throws, which
                    // the catch turns into null.
                    String decryptType = parmValue.substring(markerLength, markerLength + 1);
                    int secondMarkerIndex = parmValue.lastIndexOf(marker);

                    // A mode "1" value reads "marker1KEYmarkerDATA", giving key "KEY" and data
                    // "DATA"; a mode "0" value reads "marker0markerDATA", so its key is empty.
                    String encryptedKey = parmValue.substring(markerLength + 1, secondMarkerIndex);
                    String encryptedValue = parmValue.substring(secondMarkerIndex + markerLength, parmValue.length());

                    String decryptedValue = getDecryptValue(decryptType, encryptedKey, encryptedValue, privateKey);
                    // One value that fails to decrypt discards the whole result.
                    if (null == decryptedValue) {
                        return null;
                    }

                    // The text searched for is built from the value as found, whitespace included,
                    // so it matches the response exactly.
                    String parmStringToBeReplaced = XmlDoc.formParm(parmValuePairs[i][0], parmValuePairs[i][1]);

                    // Only the opening up to the value's closing quote is matched, so attributes
                    // after value, such as desc, stay in place.
                    String parmErrorStringToBeReplaced = "<parm-error name=" + '"' + parmValuePairs[i][0] + '"' + " value=" + '"' + parmValuePairs[i][1] + '"';

                    if (decryptedXML.contains(parmStringToBeReplaced)) {
                        String decryptedParm = XmlDoc.formParm(parmValuePairs[i][0], decryptedValue);
                        // String.replace swaps every identical occurrence, so repeated tags with
                        // the same name and value all change at once; when neither form is found,
                        // the text stays as it is.
                        decryptedXML = decryptedXML.replace(parmStringToBeReplaced, decryptedParm);
                    } else if (decryptedXML.contains(parmErrorStringToBeReplaced)) {
                        String decryptedParm = "<parm-error name=" + '"' + parmValuePairs[i][0] + '"' + " value=" + '"' + decryptedValue + '"';
                        decryptedXML = decryptedXML.replace(parmErrorStringToBeReplaced, decryptedParm);
                    }
                }
            }
            return decryptedXML;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Finds each parm or parm-error tag for the given names and pulls out its value attribute,
     * returning rows of name and value.
     */
    private static String[][] extractParmValues(String xml, List parms) {

        List<String> parmTagsList = new ArrayList<String>();
        List<String> parmNamesList = new ArrayList<String>();

        for (int i = 0; i < parms.size(); i++) {
            // Pattern.quote makes names with regex characters match literally, and the lazy ".*?"
            // stops at the first '>', so one tag is captured; the quote required right after the
            // name keeps "A" from matching a tag named "AB".
            String sParmRegEx = "(\\<parm name=\"" + Pattern.quote((String) parms.get(i)) + "\".*?\\>)" + "|" + "(\\<parm-error name=\"" + Pattern.quote((String) parms.get(i)) + "\".*?\\>)";
            Matcher m = Pattern.compile(sParmRegEx).matcher(xml);
            // Every occurrence is kept, so a name that appears several times gives several rows.
            while (m.find()) {
                parmTagsList.add(m.group());
                parmNamesList.add((String) parms.get(i));
            }
        }

        String[][] parmNameValuePairs = new String[parmTagsList.size()][2];

        int j = 0;
        for (int i = 0; i < parmTagsList.size(); i++) {
            String parmTag = parmTagsList.get(i);

            // Cutting at desc=" makes the last quote the one that closes value, even when the desc
            // text holds quotes.
            if (parmTag.contains("desc=\"")) {
                parmTag = parmTag.substring(0, parmTag.indexOf("desc=\""));
            }

            // For <parm name="A" value="xyz"/>, the value starts seven characters after the start
            // of value=" and ends before the last quote, giving xyz.
            String parmValue = parmTag.substring(parmTag.indexOf("value=\"") + 7, parmTag.lastIndexOf("\""));

            // j always equals i, so each row's name is the one whose pattern found the tag.
            parmNameValuePairs[j][0] = parmNamesList.get(j);
            parmNameValuePairs[j][1] = parmValue;

            j++;
        }

        return parmNameValuePairs;
    }

    /**
     * Reverses getEncryptValue for one value: mode "0" decrypts the data itself with RSA, and mode
     * "1" uses RSA only to unwrap an AES key that then decrypts the data. An unknown mode returns
     * an empty string, and any failure, such as a wrong key or bad Base64, returns null.
     */
    public String getDecryptValue(String flag, String encryptedKey, String encryptedValue, PrivateKey privateKey) {
        String decryptedValue = "";
        try {

            // The transformation must match the RSA cipher used in getEncryptValue.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            if (flag.equals("0")) {
                byte[] encryptedStringBytes = Base64.decode(encryptedValue, Base64.DEFAULT);
                byte[] decryptedStringBytes = cipher.doFinal(encryptedStringBytes);
                decryptedValue = new String(decryptedStringBytes, "UTF-8");
            } else if (flag.equals("1")) {
                byte[] encodedAesKey = Base64.decode(encryptedKey, Base64.DEFAULT);
                byte[] decodedAesKey = cipher.doFinal(encodedAesKey);

                // The unwrapped bytes are used directly as the AES key, so their length decides
                // the AES key size.
                SecretKeySpec key = new SecretKeySpec(decodedAesKey, "AES");

                // Plain "AES" uses the provider's default mode and padding, the same
                // transformation string getEncryptValue encrypts with.
                Cipher aesCipher = Cipher.getInstance("AES");
                aesCipher.init(Cipher.DECRYPT_MODE, key);

                byte[] decodedStringBytes = Base64.decode(encryptedValue, Base64.DEFAULT);
                byte[] decryptedStringBytes = aesCipher.doFinal(decodedStringBytes);

                decryptedValue = new String(decryptedStringBytes, "UTF-8");
            }
        } catch (Exception e) {
            return null;
        }
        return decryptedValue;
    }


    /**
     * Returns the dsd text with values for the named parms replaced. When response holds a
     * characteristic-query, every named value found in dsd is freshly encrypted. Otherwise values
     * are copied over from response wherever that side already carries encrypted text.
     */
    public String encryptParms(String request, String dsd, List parms, PublicKey publicKey, String response) {
        final XmlDoc xdRequest = new XmlDoc(response);
        try {
            // Values are read from dsd, the text that gets rewritten; response is only parsed to
            // pick the path and, on the second path, to supply values.
            final String[][] parmValuePairs = extractParmValues(dsd, parms);
            String encryptedResponseXml = dsd;
            if (null != XmlHelper.getCharacteristicQueryTypes(xdRequest)) {

                for (int i = 0; i < parmValuePairs.length; i++) {
                    if (null != parmValuePairs[i][1]) {
                        String encryptMode = "0";

                        // Byte length picks the mode: a 10-byte value goes through RSA directly as
                        // "0", and a 300-byte one gets an AES key as "1".
                        if (parmValuePairs[i][1].getBytes().length < 245)
                            encryptMode = "0";
                        else
                            encryptMode = "1";

                        String encryptedValue = getEncryptValue(encryptMode, parmValuePairs[i][1], publicKey);
                        // A single failed encryption discards the whole result.
                        if (null == encryptedValue) {
                            return null;
                        }

                        // Same exact-text replacement as in decryptParms, using the plain value as
                        // found in dsd.
                        String parmStringToBeReplaced = XmlDoc.formParm(parmValuePairs[i][0], parmValuePairs[i][1]);

                        String parmErrorStringToBeReplaced = "<parm-error name=" + '"' + parmValuePairs[i][0] + '"' + " value=" + '"' + parmValuePairs[i][1] + '"';

                        if (encryptedResponseXml.contains(parmStringToBeReplaced)) {
                            String encryptedParm = XmlDoc.formParm(parmValuePairs[i][0], encryptedValue);
                            encryptedResponseXml = encryptedResponseXml.replace(parmStringToBeReplaced, encryptedParm);
                        } else if (encryptedResponseXml.contains(parmErrorStringToBeReplaced)) {
                            String encryptedParm = "<parm-error name=" + '"' + parmValuePairs[i][0] + '"' + " value=" + '"' + encryptedValue + '"';
                            encryptedResponseXml = encryptedResponseXml.replace(parmErrorStringToBeReplaced, encryptedParm);
                        }
                    }
                }
            } else {
                // Rows from both texts come in the same name-grouped order, so one forward cursor
                // k pairs each dsd row with the next response row of the same name.
                final String[][] requestParmValuePairs = extractParmValues(response, parms);
                int k = 0;
                for (int i = 0; i < parmValuePairs.length; i++) {
                    String parmName = parmValuePairs[i][0];
                    // Remembering where the search began lets a name missing from response leave
                    // the cursor in place; for dsd rows A, B and a response row B only, A scans to
                    // the end and resets k to 0, then B matches at 0.
                    int firstK = k;
                    while (k < requestParmValuePairs.length && !parmName.equals(requestParmValuePairs[k][0])) {
                        k++;
                    }
                    if (k == requestParmValuePairs.length) {
                        // no request entry left for this parm: its value stays as it is
                        k = firstK;
                        continue;
                    }
                    if (null != parmValuePairs[i][1]) {
                        // Only a response value longer than the marker and starting with it counts
                        // as already encrypted; its text then replaces the plain dsd value as it
                        // stands.
                        if (requestParmValuePairs[k][1].length() > markerLength) {
                            String realParmValue = requestParmValuePairs[k][1].substring(0, markerLength);
                            if (realParmValue.equals(marker)) {
                                String parmStringToBeReplaced = XmlDoc.formParm(parmValuePairs[i][0], parmValuePairs[i][1]);
                                String parmErrorStringToBeReplaced = "<parm-error name=" + '"' + parmValuePairs[i][0] + '"' + " value=" + '"' + parmValuePairs[i][1] + '"';

                                if (encryptedResponseXml.contains(parmStringToBeReplaced)) {
                                    String encryptedParm = XmlDoc.formParm(parmValuePairs[i][0], requestParmValuePairs[k][1]);
                                    encryptedResponseXml = encryptedResponseXml.replace(parmStringToBeReplaced, encryptedParm);
                                } else if (encryptedResponseXml.contains(parmErrorStringToBeReplaced)) {
                                    String encryptedParm = "<parm-error name=" + '"' + parmValuePairs[i][0] + '"' + " value=" + '"' + requestParmValuePairs[k][1] + '"';
                                    encryptedResponseXml = encryptedResponseXml.replace(parmErrorStringToBeReplaced, encryptedParm);
                                }
                            }
                        }
                    }
                    // Moving past the used response row makes a repeated name pair with its next
                    // occurrence.
                    k++;
                }

            }
            return encryptedResponseXml;

        } catch (Exception e) {

            // Any exception while matching, encrypting or replacing yields null.
            return null;
        }
    }

    /**
     * Returns a comma-separated list, in document order, of names whose parm tags carry
     * encrypt="1"; no such tag gives an empty string, and a failure gives null.
     */
    public String getEncryptParmsFromDsd(String response)
    {
        String parmNamesString = null;
        try
        {
            String parmTag = "";
            int nameIndex;
            // Removing all whitespace first makes attribute spacing irrelevant, so encrypt = "1"
            // also matches, but it also strips spaces inside names.
            String sResponseXml = response.replaceAll("\\s+", "");
            List parmTagsList = new ArrayList();
            // "<parm" also matches longer tag names such as parm-error, so those are scanned too.
            String parmRegEx = "(\\<parm.*?\\>)";
            Matcher m = Pattern.compile(parmRegEx).matcher(sResponseXml);

            while (m.find()) {
                parmTagsList.add(m.group());
            }

            ArrayList encryptArray = new ArrayList();

            for (int i = 0; i < parmTagsList.size(); i++) {
                if (((String)parmTagsList.get(i)).indexOf("encrypt=\"1\"") != -1) {
                    parmTag = (String)parmTagsList.get(i);
                    nameIndex = parmTag.indexOf("name=\"");
                    // The name is the text between name=" and the next quote; for
                    // <parmname="A"encrypt="1"/> that is A.
                    String parmName = parmTag.substring(nameIndex + 6);
                    parmName = parmName.substring(0, parmName.indexOf("\""));
                    encryptArray.add(parmName);
                }
            }

            String[] parmNames = (String[])encryptArray.toArray(new String[encryptArray.size()]);

            StringBuilder builder = new StringBuilder();

            // Commas go only between names, so A and B give "A,B".
            for (int i = 0; i < parmNames.length; i++) {
                builder.append(parmNames[i]);
                if (i < parmNames.length - 1)
                    builder.append(",");
            }
            parmNamesString = builder.toString();
        }
        catch (Exception e) {
            return null;
        }

        return parmNamesString;
    }

    /**
     * Encrypts one value with the given public key: mode "0" uses RSA alone, and mode "1" encrypts
     * with a fresh AES key and wraps that key with RSA. The result is the marker-framed text that
     * decryptParms reads; an unknown mode returns an empty string, and any failure returns null.
     */
    public String getEncryptValue(String flag, String plainText, PublicKey publicKey) {
        String encryptedString = "";
        try {
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The plain text is taken as UTF-8, matching the UTF-8 decoding in getDecryptValue.
            byte[] plainTextBytes = plainText.getBytes("UTF-8");
            if (flag.equals("0")) {
                byte[] encryptedStringBytes = cipher.doFinal(plainTextBytes);
                encryptedString = Base64.encodeToString(encryptedStringBytes, Base64.DEFAULT);
                // Mode "0" text is the marker, " 0 ", the marker, then the Base64 ciphertext; the
                // spaces are dropped again when decryptParms removes whitespace.
                encryptedString = marker + " 0 " + marker + encryptedString;
            }

            else if (flag.equals("1")) {
                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                // Each call makes a new 256-bit key, so the wrapped key differs every time.
                kgen.init(256);
                SecretKey key = kgen.generateKey();
                Cipher aesCipher = Cipher.getInstance("AES");
                aesCipher.init(Cipher.ENCRYPT_MODE, key);

                byte[] encryptedStringBytes = aesCipher.doFinal(plainTextBytes);
                encryptedString = Base64.encodeToString(encryptedStringBytes, Base64.DEFAULT);

                // RSA wraps the raw key bytes, which getDecryptValue feeds straight back into a
                // SecretKeySpec.
                byte[] encodedkey = cipher.doFinal(key.getEncoded());
                String encodedKeyStr = Base64.encodeToString(encodedkey, Base64.DEFAULT);
                encryptedString = marker + " 1 " + encodedKeyStr + marker + encryptedString;

            }
            // Base64.DEFAULT breaks its output into lines; removing them keeps the value on one
            // line inside the XML attribute.
            encryptedString = encryptedString.replaceAll("[\r\n]+", "");
            encryptedString = encryptedString.replaceAll("[\n]+", "");
            return encryptedString;
        } catch (Exception e) {
            return null;
        }
    }
}
