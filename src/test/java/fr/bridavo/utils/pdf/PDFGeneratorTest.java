/*
 * Checks PDFGenerator from the outside by writing documents with it and reading the bytes back
 * with iText's PdfReader and PdfTextExtractor. The first test writes a two-page file with a
 * header, a numbered footer, a table, an image, a list and two links. It then checks each page's
 * text, the header font and where the internal link's GoTo action leads. The second writes a
 * landscape page to an in-memory stream with no footer text and checks the orientation, the page
 * count and the size of the template holding the total. The third expects an external link with an
 * empty URL to throw.
 */
package fr.bridavo.utils.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.SimpleNamedDestination;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

public class PDFGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Scans every entry of the page's /Font resource dictionary and returns true as soon as one
     * has the wanted /BaseFont. PDF names print with a leading slash, so "Courier" is compared as
     * "/Courier". The page must have both a Resources and a Font dictionary.
     */
    private static boolean usesFont(PdfReader reader, int page, String baseFont) {
        PdfDictionary fonts = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.FONT);
        for (Object key : fonts.getKeys()) {
            if (fonts.getAsDict((PdfName) key).getAsName(PdfName.BASEFONT).toString().equals("/" + baseFont)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void buildsAnA4DocumentWithHeaderAndNumberedFooter() throws Exception {
        // A real 20x10 RGB PNG in the temporary folder gives addImage a readable file to embed.
        File png = tmp.newFile("logo.png");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        File pdf = new File(tmp.getRoot(), "report.pdf");

        PDFGenerator generator = new PDFGenerator();
        // The "Courier" given here is the font that usesFont later expects among page 1's
        // resources.
        generator.setHeader("Monthly report", 300, 820, "Courier", 10);
        // The footer text "mis-host" is expected to come out as "mis-host - Page n/2 -", so each
        // page's footer carries the final page total.
        generator.setFooter("mis-host", true);
        generator.openDocument(pdf.getPath());
        generator.initDocument();
        // The "top" anchor must become a named destination, because the internal link on page 2
        // targets it and the checks below look it up by that name.
        generator.addAnchor("top");
        generator.addText("First paragraph");
        generator.addEmptyLines(2);
        PdfPTable table = generator.table(2);
        table.addCell(generator.cell("Name", PDFWriter.FONT_BOLD));
        table.addCell(generator.cell("Value"));
        generator.addTable(table, PDFGenerator.FIT_PAGE);
        generator.addImage(png.getPath(), 1, -1);
        // The inner call's result is handed to the outer one; both items "alpha" and "beta" are
        // expected in page 1's text.
        generator.addList(generator.addList(new String[] {"alpha", "beta"}));
        generator.addExternalLink("Example site", "http://www.example.org/");
        generator.newPage();
        generator.addText("Second page");
        // "#top" refers to the anchor added at the start of page 1.
        generator.addInternalLink("Back to top", "back", "#top");
        // The file is opened with PdfReader only after closeDocument, since the reader needs a
        // complete PDF.
        generator.closeDocument();

        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(2, reader.getNumberOfPages());
        String first = PdfTextExtractor.getTextFromPage(reader, 1);
        String second = PdfTextExtractor.getTextFromPage(reader, 2);
        // Every listed string must be on page 1; the failure message joins both pages' text so a
        // misplaced string can be seen.
        for (String text : new String[] {"Monthly report", "First paragraph", "Name", "Value", "alpha", "beta", "Example site",
                "mis-host - Page 1/2 -"}) {
            assertTrue(text + " in " + first + "|" + second, first.contains(text));
        }
        assertTrue(second, second.contains("Second page"));
        assertTrue(second, second.contains("Back to top"));
        assertTrue(second, second.contains("mis-host - Page 2/2 -"));
        assertTrue(usesFont(reader, 1, "Courier"));
        // The link leads to the anchor's destination, on the first page.
        assertTrue(String.valueOf(SimpleNamedDestination.getNamedDestination(reader, false).get("top")).startsWith("1 "));
        // Of page 2's annotations, each one whose action has subtype /S GoTo has its /D
        // destination resolved; the last such link is the one kept.
        PdfArray links = reader.getPageN(2).getAsArray(PdfName.ANNOTS);
        String goTo = null;
        for (int i = 0; i < links.size(); i++) {
            PdfDictionary action = links.getAsDict(i).getAsDict(PdfName.A);
            if (PdfName.GOTO.equals(action.getAsName(PdfName.S))) {
                goTo = PdfReader.getPdfObject(action.get(PdfName.D)).toString();
            }
        }
        // Comparing the resolved destinations, rather than only the page number, shows the link
        // lands exactly on the anchor.
        assertEquals(PdfReader.getPdfObject((PdfObject) reader.getNamedDestinationFromStrings().get("top")).toString(), goTo);
        reader.close();
    }

    @Test
    public void landscapeToAStreamWithoutFooterText() throws Exception {
        // Writing to memory exercises the stream overload of openDocument; the bytes are read back
        // directly.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PDFGenerator generator = new PDFGenerator();
        // With null text, the footer is still expected to show "Page 1/1 -" and never print the
        // word "null"; 12 is the footer size that the template check below measures against.
        generator.setFooter(null, true, 12);
        generator.openDocument(out, PDFWriter.PAGE_LANDSCAPE);
        generator.initDocument();
        generator.addText("Wide");
        generator.closeDocument();

        PdfReader reader = new PdfReader(out.toByteArray());
        // Landscape is judged after rotation is applied: the page must be wider than it is tall.
        assertTrue(reader.getPageSizeWithRotation(1).getWidth() > reader.getPageSizeWithRotation(1).getHeight());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(text, text.contains("Page 1/1 -"));
        assertFalse(text, text.contains("null"));
        // The total is drawn in a template large enough for it at the footer's size.
        PdfDictionary templates = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        // Takes the first XObject of page 1 as the total's template and reads its /BBox [llx lly
        // urx ury]; index 2 is the right edge and index 3 the top.
        PdfArray box = templates.getAsStream(templates.getKeys().iterator().next()).getAsArray(PdfName.BBOX);
        BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
        // For example, the box must be at least as wide as "1 -" measured in Helvetica at 12
        // points, and at least as tall as that text's ascent.
        assertTrue(box.toString(), box.getAsNumber(2).floatValue() >= font.getWidthPoint("1 -", 12));
        assertTrue(box.toString(), box.getAsNumber(3).floatValue() >= font.getAscentPoint("1 -", 12));
    }

    @Test(expected = Exception.class)
    public void aLinkNeedsAnUrl() throws Exception {
        // Any Exception subclass satisfies the expectation; the call is made without opening a
        // document.
        new PDFGenerator().externalLink("nowhere", "");
    }
}
