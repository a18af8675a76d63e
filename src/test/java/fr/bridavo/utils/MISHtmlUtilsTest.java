/*
 * Checks MISHtmlUtils HTML building and parsing. It covers a bullet list that drops blank items
 * and a SELECT list that marks the chosen option. It also covers DOM parsing of loose HTML with
 * unclosed p tags, and validation of a well-formed and a broken fragment.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.w3c.dom.Document;

public class MISHtmlUtilsTest {

    @Test
    public void buildsListsParsesAndValidates() throws Exception {
        // The " " item is dropped, leaving two li elements. An empty list gives a non-breaking
        // space instead of an empty ul.
        assertEquals("<ul><li>one</li><li>two</li></ul>", MISHtmlUtils.bulletList(new ArrayList(Arrays.asList(new String[] {"one", " ", "two"}))));
        assertEquals("&nbsp;", MISHtmlUtils.bulletList(new ArrayList()));
        // The option equal to the chosen value gets SELECTED, and each option ends with a newline.
        // With all arguments null the list gets a default name, one empty option and no onChange.
        assertEquals("<SELECT name=\"city\" onChange=\"go()\"><OPTION>Paris</OPTION>\n<OPTION SELECTED>Lyon</OPTION>\n</SELECT>",
                MISHtmlUtils.dropDownList("city", "go()", new String[] {"Paris", "Lyon"}, "Lyon"));
        assertEquals("<SELECT name=\"selectObjectName\"><OPTION></OPTION></SELECT>", MISHtmlUtils.dropDownList(null, null, null, null));

        // The unclosed first p is closed before the second one starts, giving two p elements. The
        // text may carry surrounding whitespace, hence the trim.
        Document dom = MISHtmlUtils.getDom(new ByteArrayInputStream("<html><body><p>Bonjour<p>Salut</body></html>".getBytes("UTF-8")), true, false, null);
        assertEquals(2, dom.getElementsByTagName("p").getLength());
        assertEquals("Salut", dom.getElementsByTagName("p").item(1).getFirstChild().getNodeValue().trim());

        assertTrue(MISHtmlUtils.isValidHTML("<p>Good</p>", 4, true, false));
        // The misnested b tag and the unknown zz tag make the fragment invalid.
        assertFalse(MISHtmlUtils.isValidHTML("<p>Broken <b>bold</p><zz>", 4, true, false));
    }
}
