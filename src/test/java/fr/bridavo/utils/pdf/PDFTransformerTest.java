/*
 * Converts XHTML, HTML and XSL-FO to PDF through PDFTransformer, using the xhtml2fo.xsl stylesheet
 * from the test classpath, and confirms the content by reading page 1's text back. When the last
 * argument is true, files such as t.fo, page.html and page.xhtml are expected beside the output,
 * named after it. purgeIntermediateFiles is expected to remove them and leave the PDF. FO that
 * names no existing page master, and input that cannot be opened, must both end in an exception.
 */
package fr.bridavo.utils.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

public class PDFTransformerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two paragraphs let the first ("Hello XHTML") and a later one ("Second line") both be checked
     * in the output.
     */
    private static final String XHTML = "<html xmlns='http://www.w3.org/1999/xhtml'><body><p>Hello XHTML</p><p>Second line</p></body></html>";

    private static ByteArrayInputStream in(String text) throws Exception {
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    private static String text(byte[] pdf) throws Exception {
        // Only page 1's text is extracted, which is enough for these short inputs.
        return PdfTextExtractor.getTextFromPage(new PdfReader(pdf), 1);
    }

    @Test
    public void xhtmlAndHtmlBecomePdfWithIntermediateFilesBesideIt() throws Exception {
        File out = new File(tmp.newFolder("out"), "t.pdf");
        byte[] pdf = PDFTransformer.xhtml2Pdf(in(XHTML), null, getClass().getResourceAsStream("/xhtml2fo.xsl"), out, true);
        assertTrue(text(pdf).contains("Hello XHTML"));
        // The returned bytes are expected to be exactly what was written to out, checked by
        // length.
        assertEquals(pdf.length, out.length());
        assertTrue(new File(out.getParentFile(), "t.fo").exists());

        File html = new File(out.getParentFile(), "page.pdf");
        // The HTML leaves its p tags unclosed, so the text after the second p must survive the
        // step to page.xhtml and reach the PDF.
        PDFTransformer.html2Pdf(in("<html><body><p>Hello HTML<p>Tidy closes me</body></html>"), null,
                getClass().getResourceAsStream("/xhtml2fo.xsl"), html, true);
        String text = text(java.nio.file.Files.readAllBytes(html.toPath()));
        assertTrue(text, text.contains("Tidy closes me"));
        assertTrue(new File(out.getParentFile(), "page.html").exists());
        assertTrue(new File(out.getParentFile(), "page.xhtml").exists());
        // Purging is keyed on the PDF's name: page.html and page.fo disappear while page.pdf
        // stays.
        PDFTransformer.purgeIntermediateFiles(html);
        assertFalse(new File(out.getParentFile(), "page.html").exists());
        assertFalse(new File(out.getParentFile(), "page.fo").exists());
        assertTrue(html.exists());

        // The three-argument overload returns bytes without writing any file.
        assertTrue(text(PDFTransformer.xhtml2Pdf(in(XHTML), null, getClass().getResourceAsStream("/xhtml2fo.xsl"))).contains("Second line"));
    }

    @Test
    public void foBecomesPdfAndBrokenFoFails() throws Exception {
        String fo = "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'><fo:layout-master-set>"
                + "<fo:simple-page-master master-name='p' page-height='10cm' page-width='10cm'><fo:region-body/></fo:simple-page-master>"
                + "</fo:layout-master-set><fo:page-sequence master-reference='p'><fo:flow flow-name='xsl-region-body'>"
                + "<fo:block>From FO</fo:block></fo:flow></fo:page-sequence></fo:root>";
        File pdf = PDFTransformer.fo2PDF(new File(tmp.getRoot(), "fo.pdf"), null, new StreamSource(new StringReader(fo)));
        assertTrue(text(java.nio.file.Files.readAllBytes(pdf.toPath())).contains("From FO"));
        try {
            // fail() throws an AssertionError, which is not an Exception, so the catch below
            // cannot hide a missing failure.
            PDFTransformer.fo2PDF(null, new StreamSource(new StringReader(fo.replace("master-reference='p'", "master-reference='none'"))));
            fail();
        } catch (Exception e) {
            // expected: the page sequence names no page master
        }
        try {
            // Opening the missing file already throws FileNotFoundException while the argument is
            // built, before xhtml2Pdf runs.
            PDFTransformer.xhtml2Pdf(new java.io.FileInputStream(new File(tmp.getRoot(), "missing.xhtml")), null, null);
            fail();
        } catch (java.io.FileNotFoundException e) {
            // expected
        }
    }
}
