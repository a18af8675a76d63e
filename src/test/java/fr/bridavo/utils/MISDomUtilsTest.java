/*
 * Tests MISDomUtils on a small parsed books document. The first test runs an XSLT transform into a
 * list, writes that list to a file and reads it back through MISFileUtils. It then looks up nodes
 * by exact or partial attribute value and by text content. The second test expects a truncated
 * stylesheet to fail with a TransformerConfigurationException.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MISDomUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Uses a default DocumentBuilderFactory, which is not namespace-aware, on the string's UTF-8
     * bytes.
     */
    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void transformWriteAndFind() throws Exception {
        Document books = parse("<books><book id='b1' lang='fr-FR'><title>Germinal</title></book>"
                + "<book id='b2' lang='en-GB'><title>Emma</title></book></books>");
        String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='/'><list><xsl:for-each select='books/book'>"
                + "<item id='{@id}'><xsl:value-of select='title'/></item></xsl:for-each></list></xsl:template>"
                + "</xsl:stylesheet>";
        // With the third argument true, getElementById finds the b2 item in the result. A plain
        // DOM parse without a DTD would not register id attributes as IDs.
        Document list = MISDomUtils.Transform(books, new ByteArrayInputStream(xsl.getBytes("UTF-8")), true);
        assertEquals("Emma", list.getElementById("b2").getTextContent());

        File out = new File(tmp.getRoot(), "list.xml");
        MISDomUtils.writeDOM(list, out);
        // The one-argument readFile joins lines without newlines, and the written file still
        // parses to the first item, Germinal.
        assertEquals("Germinal", parse(MISFileUtils.readFile(out.getPath()).toString()).getElementsByTagName("item").item(0).getTextContent());

        // A partial value match: "fr" matches lang fr-FR but not en-GB. The raw Collection holds
        // nodes, hence the cast.
        Collection french = MISDomUtils.getNodesByAttributePartialValue(books, "book", "lang", "fr");
        assertEquals(1, french.size());
        assertEquals("b1", MISDomUtils.getAttributeValue((Node) french.iterator().next(), "id"));
        assertEquals(1, MISDomUtils.getNodesByAttributeValue(books, "id", "b2").size());
        // A missing attribute gives null, whereas Element.getAttribute would return an empty
        // string.
        assertNull(MISDomUtils.getAttributeValue(books.getDocumentElement(), "id"));

        // The search starts from the document's children and returns the text node itself. Its
        // parent is title and its grandparent is the b2 book. A text with no match gives null.
        Node emma = MISDomUtils.finbyTextValue(books.getChildNodes(), "Emma");
        assertEquals("title", emma.getParentNode().getNodeName());
        assertEquals("b2", ((Element) emma.getParentNode().getParentNode()).getAttribute("id"));
        assertNull(MISDomUtils.finbyTextValue(books.getChildNodes(), "Nana"));
    }

    @Test(expected = javax.xml.transform.TransformerConfigurationException.class)
    public void aBrokenStylesheetFails() throws Exception {
        // The stylesheet text is cut off after its opening tag, so compiling it through the
        // two-argument overload must throw.
        MISDomUtils.Transform(parse("<a/>"), new ByteArrayInputStream("<xsl:stylesheet".getBytes()));
    }
}
