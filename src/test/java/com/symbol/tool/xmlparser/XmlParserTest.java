/*
 * Exercises XmlParser on small documents built from A, which holds a version, a parm n and a
 * nested characteristic a, and B, which holds its own parm n. The tests cover lookups of types,
 * values and versions, and status flags for errors, queries and query errors. They also cover a
 * text listing of characteristic contents, edits that change, mark or remove parms, merging and
 * splitting documents, and the parm encode and decode round trip. Each expected string is the
 * exact rendering built with the same form* fragments.
 */
package com.symbol.tool.xmlparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {
    /**
     * A's parm n and B's parm n share a name, so edits must pick the right characteristic.
     */
    private static final String A = "<characteristic type=\"A\" version=\"1.0\"><parm name=\"n\" value=\"1\"/>"
            + "<characteristic type=\"a\"><parm name=\"m\" value=\"3\"/></characteristic></characteristic>";
    private static final String B = "<characteristic type=\"B\"><parm name=\"n\" value=\"2\"/></characteristic>";

    private static String doc(String body) {
        // Wrapping with XmlDoc's own open and close fragments lets the tests compare against exact
        // rendered output.
        return XmlDoc.formDocOpen() + body + XmlDoc.formDocClose();
    }

    private static XmlParser parser(String body) {
        return new XmlParser(new XmlDoc(doc(body)));
    }

    @Test
    public void queriesTypesValuesAndVersion() {
        XmlParser parser = parser(A + B);
        // Only the two top-level types are listed; the nested a is left out.
        assertArrayEquals(new String[]{"A", "B"}, parser.getCharacteristicTypes());
        // Lowercase b finds B, so the type lookup ignores case.
        assertArrayEquals(new String[]{"2"}, parser.getParmValueByCharacteristic("b"));
        assertArrayEquals(new String[]{"1", "2"}, parser.getParmValueByCharacteristic(new String[]{"A", "B"}));
        // Each inner type is followed by a newline, including the last.
        assertEquals("a\n", parser.getInnerCharacteristicTypes("A"));
        // Asking for a returns 1.0, the only version in the document, which is held on A.
        assertEquals("1.0", parser.getDSDVersion("a"));
    }

    @Test
    public void statusFlags() {
        XmlDoc status = new XmlDoc(doc("<characteristic-error type=\"E\" desc=\"x\"><parm-error name=\"p\" value=\"v\" desc=\"y\"/>"
                + "</characteristic-error><characteristic-query type=\"Q\"/>"
                + "<characteristic type=\"C\"><parm-query name=\"q\"/></characteristic>"));
        XmlParser parser = new XmlParser(status);
        assertTrue(parser.getCharStatusError(status, "E"));
        // C is a plain characteristic, not an error.
        assertFalse(parser.getCharStatusError(status, "C"));
        assertTrue(parser.getCharStatusQuery(status, "Q"));
        assertTrue(parser.getParmStatusError(status, "E", "p"));
        assertTrue(parser.getParmStatusQuery(status, "C", "q"));
        // A parm-error does not count as a parm-query.
        assertFalse(parser.getParmStatusQuery(status, "E", "p"));
    }

    @Test
    public void queryErrorStatusOfNestedCharacteristic() {
        XmlDoc charQueryError = new XmlDoc(doc("<characteristic type=\"A\">"
                + "<characteristic-query-error type=\"a\" desc=\"x\"/></characteristic>"));
        // The query error sits inside A and is still found by its own type a.
        assertTrue(new XmlParser(charQueryError).getCharStatusQueryError(charQueryError, "a"));

        XmlDoc parmQueryError = new XmlDoc(doc("<characteristic type=\"A\"><characteristic type=\"a\">"
                + "<parm-query-error name=\"n\" desc=\"x\"/></characteristic></characteristic>"));
        // The parm-query-error is two levels down, under a inside A.
        assertTrue(new XmlParser(parmQueryError).getParmStatusQueryError(parmQueryError, "a", "n"));
    }

    @Test
    public void characteristicContentsListParms() {
        // Each entry ends with a blank line. Entries for a parm or a nested characteristic are
        // prefixed with their parent's type, and the listing descends into a.
        assertEquals("Char: Type=A\n\nChar: Type=A; Parm: Name=n; Value=1\n\n"
                        + "Char: Type=A; Char: Type=a\n\nChar: Type=a; Parm: Name=m; Value=3\n\n",
                parser(A + B).getCharactericticContents("A"));
    }

    @Test
    public void changesParmValueAndVersion() {
        XmlParser parser = parser(A + B);
        // Only A's n changes to 9; B's n keeps the value 2.
        assertEquals(doc(A.replace("\"1\"", "\"9\"") + B), parser.changeParmValue("A", "n", "9").toString());
        // The version attribute is added after the type when it is absent, and lowercase b again
        // matches B.
        assertEquals(doc(A + B.replace("\"B\"", "\"B\" version=\"2.0\"")),
                parser.addOrChangeDSDVersion("b", "2.0").toString());
    }

    @Test
    public void marksAndRemovesParms() {
        XmlParser parser = parser(A + B);
        XmlDoc xmlDoc = new XmlDoc(doc(A + B));
        assertEquals(doc(A + "<characteristic type=\"B\"><parm-error name=\"n\" value=\"2\" desc=\"bad\"/></characteristic>"),
                parser.createParmErrorString(xmlDoc, "B", "n", "2", "bad"));
        // Only the parm whose name and value both match is removed. A's n=1 stays, and B is kept
        // with an empty body and a separate close tag.
        assertEquals(doc(A + "<characteristic type=\"B\"></characteristic>"), parser.removeParm("n", "2").toString());
    }

    @Test
    public void mergesCombinesAndSplitsDocuments() {
        String newB = B.replace("\"2\"", "\"5\"");
        // B is replaced in place by the merged one, so the order A then B is kept.
        assertEquals(doc(A + newB), parser(A + B).mergeCharIntoDoc("B", new XmlDoc(doc(newB))).toString());
        // The result holds the array's documents in array order, B then A.
        assertEquals(doc(B + A), parser(A).combineXmlDocs(new XmlDoc[]{new XmlDoc(doc(B)), new XmlDoc(doc(A))}).toString());
        // Each result is a whole document: B's first, then A's.
        assertArrayEquals(new String[]{doc(B), doc(A)}, parser(A + B).getXmlStringAndRemoveChar("a"));
    }

    @Test
    public void encodedParmDecodesBack() {
        // The encoded value must differ from the plain 2, and decoding it must give back the
        // original document.
        XmlDoc encoded = parser(B).encodeParm("n", "2");
        String encodedValue = new XmlParser(encoded).getParmValue("B", "n");
        assertNotEquals("2", encodedValue);
        XmlDoc decoded = new XmlParser(encoded).decodeParm("n", encodedValue);
        assertEquals(doc(B), decoded.toString());
    }
}
