/*
 * Checks XmlEncryption, which encrypts the values of chosen parms in a response with an RSA public
 * key and restores them with the private key. A 2048-bit key pair is generated once for the class,
 * and doc builds a document of characteristic A with parms p and q. The tests cover a query round
 * trip, null results when a value cannot be encrypted or decrypted, a set response that takes back
 * the request's own ciphertext, and reading encrypt flags from a DSD.
 */
package com.symbol.tool.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlEncryptionTest {
    /**
     * Names of the parms whose values are to be encrypted.
     */
    private static final List<String> PARMS = Arrays.asList("p", "q");
    private static KeyPair keys;

    private final XmlEncryption encryption = new XmlEncryption();

    @BeforeClass
    public static void generateKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    private static String doc(String p, String q) {
        return "<wap-provisioningdoc><characteristic type=\"A\">" + XmlDoc.formParm("p", p)
                + XmlDoc.formParm("q", q) + "</characteristic></wap-provisioningdoc>";
    }

    @Test
    public void queryResponseEncryptsAndDecryptsBack() {
        String request = "<wap-provisioningdoc><characteristic-query type=\"A\"/></wap-provisioningdoc>";
        // 300 characters is more than one 2048-bit RSA block of 256 bytes can hold, yet the value
        // must still round-trip.
        char[] longValue = new char[300];
        Arrays.fill(longValue, 'x');
        String response = doc("short", new String(longValue));

        // The request is a characteristic-query, and it is passed both as the request and as the
        // last argument.
        String encrypted = encryption.encryptParms(request, response, PARMS, keys.getPublic(), request);
        // Neither plain value may survive in the encrypted output.
        assertFalse(encrypted.contains("short"));
        assertFalse(encrypted.contains("xxx"));
        // Decrypting with the private key must restore the response exactly.
        assertEquals(response, encryption.decryptParms(request, encrypted, PARMS, keys.getPrivate()));
    }

    @Test
    public void valueThatFailsToEncryptOrDecryptGivesNoXml() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair smallKeys = generator.generateKeyPair();
        String request = "<wap-provisioningdoc><characteristic-query type=\"A\"/></wap-provisioningdoc>";
        char[] value = new char[200]; // RSA alone, too long for a 1024-bit key
        Arrays.fill(value, 'x');

        // A value the small key cannot encrypt makes the whole result null.
        assertNull(encryption.encryptParms(request, doc(new String(value), "plain"), PARMS, smallKeys.getPublic(), request));
        String encrypted = encryption.encryptParms(request, doc("secret", "plain"), PARMS, keys.getPublic(), request);
        // Ciphertext made with the 2048-bit public key cannot be decrypted with the 1024-bit
        // private key, so the result is null.
        assertNull(encryption.decryptParms(request, encrypted, PARMS, smallKeys.getPrivate()));
    }

    @Test
    public void setResponseGetsBackRequestsEncryptedValue() {
        // The request carries this ciphertext as the value of p.
        String encryptedValue = encryption.getEncryptValue("0", "secret", keys.getPublic());
        String request = doc(encryptedValue, "plain");

        // For a request that is not a query, the response's plain secret comes back as the
        // request's own ciphertext, so the output equals the request.
        assertEquals(request, encryption.encryptParms(request, doc("secret", "plain"), PARMS, keys.getPublic(), request));
    }

    @Test
    public void listsParmsMarkedEncrypt() {
        // Only parms with encrypt="1" are listed, joined by commas in document order.
        assertEquals("p,r", encryption.getEncryptParmsFromDsd("<characteristic type=\"A\">"
                + "<parm name=\"p\" encrypt=\"1\"/><parm name=\"q\" encrypt=\"0\"/>"
                + "<parm name=\"r\" encrypt=\"1\"/></characteristic>"));
    }
}
