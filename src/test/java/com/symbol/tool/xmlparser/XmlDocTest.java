/*
 * Exercises XmlDoc by parsing and re-rendering a document and checking that malformed input yields
 * null. It writes a file and reads it back through XmlParser, compares documents with matchXml,
 * and looks up an integer parm with parseXml.
 */
package com.symbol.tool.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlDocTest {
    /**
     * A nests a characteristic-query and carries a version, while B holds a parm-query, so the
     * round trip covers every element kind the other tests use.
     */
    private static final String XML = "<wap-provisioningdoc><characteristic type=\"A\" version=\"1.0\">"
            + "<parm name=\"n\" value=\"1\"/><characteristic-query type=\"a\"/></characteristic>"
            + "<characteristic type=\"B\"><parm-query name=\"q\"/></characteristic></wap-provisioningdoc>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parsesAndRendersDocument() {
        assertEquals(XML, XmlDoc.getNewXmlDoc(XML).toString());
        // An unclosed element makes getNewXmlDoc return null instead of throwing.
        assertNull(XmlDoc.getNewXmlDoc("<wap-provisioningdoc><characteristic type=\"A\">"));
    }

    @Test
    public void writtenFileReadsBack() throws Exception {
        String dir = folder.getRoot().getPath() + File.separator;
        assertTrue(new XmlDoc(XML).writeXmlFile(dir + "a.xml"));
        // The written file must not be writable by other users.
        assertFalse(Files.getPosixFilePermissions(new File(dir + "a.xml").toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        // XmlParser takes the file name and the directory separately, and the directory ends with
        // a separator.
        assertEquals("1", new XmlParser("a.xml", dir).getParmValue("A", "n"));
    }

    @Test
    public void matchXmlComparesRenderedDocuments() {
        // Types differing only in case still match, a changed parm value does not, and an
        // unparsable second document gives false.
        assertTrue(XmlDoc.matchXml(XML, XML.replace("type=\"B\"", "type=\"b\"")));
        assertFalse(XmlDoc.matchXml(XML, XML.replace("value=\"1\"", "value=\"2\"")));
        assertFalse(XmlDoc.matchXml(XML, "<wap-provisioningdoc>"));
    }

    @Test
    public void parseXmlFindsIntegerParm() throws Exception {
        String xml = "<wap-provisioningdoc><characteristic type=\"A\"><parm name=\"n\" value=\"abc\"/>"
                + "<parm name=\"n\" value=\"5\"/></characteristic></wap-provisioningdoc>";
        // Type and name are matched regardless of case. The first n holds abc, yet the result is
        // 5.
        assertEquals(5, XmlDoc.parseXml(xml, "a", "N"));
        try {
            // A parm that is absent raises XmlManagerException rather than returning a default.
            XmlDoc.parseXml(xml, "A", "missing");
            fail();
        } catch (XmlManagerException expected) {
        }
    }
}
