/*
 * Checks PDFMerger's overloads against PDFs built in memory, where each page reads "<name> p<n>"
 * and carries its own chapter bookmark. That way page order, page ranges and bookmarks can all be
 * verified by extracting page text. The tests merge from streams, with ranges, a single page and
 * padding to a group size. They also merge files after a leading stream and write files with blank
 * separator pages. Finally they check which inputs count as mergeable. Bookmarks are verified by
 * matching each title to the text of the page it points at.
 */
package fr.bridavo.utils.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import fr.bridavo.utils.MISFileUtilsTest;
import org.junit.rules.TemporaryFolder;

import com.itextpdf.text.Chapter;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.SimpleBookmark;
import com.itextpdf.text.pdf.TextField;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

public class PDFMergerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A PDF whose pages read "name p1", "name p2"...; a chapter a page gives each a bookmark, a field a form. */
    private static byte[] pdf(String name, int pages, boolean field) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        for (int i = 1; i <= pages; i++) {
            document.newPage();
            Chapter chapter = new Chapter(new Paragraph(name + " p" + i), i);
            // A number depth of 0 keeps the chapter number out of the title, so each bookmark
            // title equals its page's text exactly.
            chapter.setNumberDepth(0);
            document.add(chapter);
        }
        if (field) {
            // The field sits on the last page with the value "filled", which the merged form must
            // still report.
            TextField text = new TextField(writer, new Rectangle(100, 700, 300, 720), name + "Field");
            text.setText("filled");
            writer.addAnnotation(text.getTextField());
        }
        document.close();
        return out.toByteArray();
    }

    /**
     * The stream is closed before returning so the file on disk is complete when a merger opens
     * it.
     */
    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    private static PdfReader read(InputStream in) throws Exception {
        return new PdfReader(in);
    }

    private static String pageText(PdfReader reader, int page) throws Exception {
        return PdfTextExtractor.getTextFromPage(reader, page).trim();
    }

    /** Each bookmark points at the page that reads its title. */
    private static void assertBookmarksOnTheirPages(PdfReader reader, int count) throws Exception {
        // Each bookmark is a map whose "Page" value starts with the page number and a space, so "3
        // XYZ ..." yields 3.
        List bookmarks = SimpleBookmark.getBookmark(reader);
        assertEquals(count, bookmarks.size());
        for (int i = 0; i < count; i++) {
            HashMap bookmark = (HashMap) bookmarks.get(i);
            int page = Integer.parseInt(((String) bookmark.get("Page")).split(" ")[0]);
            assertEquals(bookmark.get("Title"), pageText(reader, page));
        }
    }

    @Test
    public void mergesStreamsWithRangesBookmarksFormsAndPadding() throws Exception {
        byte[] a = pdf("A", 3, false);
        byte[] b = pdf("B", 2, true);
        PDFMerger merger = PDFMerger.getInstance();

        // The (File) cast picks the overload taking a File. The expected result is A's three
        // pages, then B's two, with five bookmarks and B's "BField" still holding "filled".
        PdfReader all = read(merger.toStream(new InputStream[] {new ByteArrayInputStream(a), new ByteArrayInputStream(b)}, (File) null));
        assertEquals(5, all.getNumberOfPages());
        assertEquals("B p1", pageText(all, 4));
        assertBookmarksOnTheirPages(all, 5);
        assertEquals("filled", all.getAcroFields().getField("BField"));

        // The arrays give a first and a last page for the first stream only, and B is taken whole.
        // The expected pages are A p2, A p3, B p1 and B p2, which makes four, starting with "A
        // p2".
        PdfReader ranged = read(merger.toStream(new InputStream[] {new ByteArrayInputStream(a), new ByteArrayInputStream(b)},
                new int[] {2}, new int[] {3}, null));
        assertEquals(4, ranged.getNumberOfPages());
        assertEquals("A p2", pageText(ranged, 1));
        assertBookmarksOnTheirPages(ranged, 4);

        // Page 2 of each input is expected, so the result is A p2 then B p2.
        PdfReader single = read(merger.toStream(new InputStream[] {new ByteArrayInputStream(a), new ByteArrayInputStream(b)}, 2, null));
        assertEquals(2, single.getNumberOfPages());
        assertEquals("B p2", pageText(single, 2));

        File padded = new File(tmp.getRoot(), "padded.pdf");
        // With a group size of 4, A's three pages get one blank page to reach 4, and B takes pages
        // 5 and 6. The last input is not padded, giving 6 pages rather than 8, and the same result
        // is written to padded.
        PdfReader norm = read(merger.toStream(new InputStream[] {new ByteArrayInputStream(a), new ByteArrayInputStream(b)}, null, null, 4, padded));
        assertEquals(6, norm.getNumberOfPages());
        assertEquals("B p1", pageText(norm, 5));
        assertEquals(6, new PdfReader(padded.getPath()).getNumberOfPages());
    }

    @Test
    public void mergesFilesAfterAnInitialStreamToAFile() throws Exception {
        String a = file("a.pdf", pdf("A", 3, false)).getPath();
        String b = file("b.pdf", pdf("B", 2, false)).getPath();
        PDFMerger merger = PDFMerger.getInstance();

        // The cover stream comes first. A's range 3..3 keeps only its third page, and 0..0 keeps B
        // whole, so the pages are Cover p1, A p3, B p1 and B p2.
        PdfReader merged = read(merger.toStream(new ByteArrayInputStream(pdf("Cover", 1, false)), new String[] {a, b}, new int[] {3, 0}, new int[] {3, 0}, null));
        assertEquals(4, merged.getNumberOfPages());
        assertEquals("Cover p1", pageText(merged, 1));
        assertEquals("A p3", pageText(merged, 2));
        assertBookmarksOnTheirPages(merged, 4);

        File result = new File(tmp.getRoot(), "result.pdf");
        // Both whole files are merged, so 3 + 2 = 5 pages.
        merger.toFile(new String[] {a, b}, result);
        assertEquals(5, new PdfReader(result.getPath()).getNumberOfPages());
        // The String[] overload with a target File is expected to return null instead of a stream.
        assertNull(merger.toStream(new String[] {a}, new File(tmp.getRoot(), "other.pdf")));

        File grouped = new File(tmp.getRoot(), "grouped.pdf");
        // Every group is filled up to 4 pages with the given blank page. A's three pages plus one
        // blank take pages 1–4, and B's two pages plus two blanks take pages 5–8. The descriptor
        // check expects no handle left open on the output.
        merger.toFile(new String[] {a, b}, 4, pdf("Blank", 1, false), new Boolean[] {Boolean.TRUE, Boolean.TRUE}, false, grouped);
        assertEquals(0, MISFileUtilsTest.openDescriptors(grouped));
        PdfReader groups = new PdfReader(grouped.getPath());
        assertEquals(8, groups.getNumberOfPages());
        assertEquals("Blank p1", pageText(groups, 4));
        assertEquals("B p1", pageText(groups, 5));
        assertEquals("Blank p1", pageText(groups, 8));
        // With a separation at the end, only the group left open is padded.
        merger.toFile(new String[] {a, b}, 2, pdf("Blank", 1, false), new Boolean[] {Boolean.TRUE, Boolean.TRUE}, true, grouped);
        assertEquals(6, new PdfReader(grouped.getPath()).getNumberOfPages());
        // With source pages of 3 and 1, the expected total is 6, the same as when both flags are
        // TRUE.
        merger.toFile(new String[] {a, file("c.pdf", pdf("C", 1, false)).getPath()}, 2, pdf("Blank", 1, false), new Boolean[] {Boolean.TRUE, Boolean.FALSE}, true, grouped);
        assertEquals(6, new PdfReader(grouped.getPath()).getNumberOfPages());
    }

    @Test
    public void onlyGoodFilesAreMergeable() throws Exception {
        // The instance is built for landscape pages but is only asked whether files can be merged.
        PDFMerger merger = PDFMerger.getInstance(PDFWriter.PAGE_LANDSCAPE);
        assertTrue(merger.isMergeable(file("good.pdf", pdf("G", 1, false)).getPath()));
        // Content that starts like a PDF header but has no real body, and a path that does not
        // exist, are both expected to give false rather than throw.
        assertFalse(merger.isMergeable(file("bad.pdf", "%PDF-1.4 not really".getBytes()).getPath()));
        assertFalse(merger.isMergeable(new File(tmp.getRoot(), "missing.pdf").getPath()));
        // An empty array of streams yields null, not an empty PDF.
        assertNull(merger.toStream(new InputStream[0], (File) null));
    }
}
