/*
 * Builds an A4 PDF with iText on top of PDFWriter. openDocument creates the Document and
 * PdfWriter, widens the top margin to make room for header text or a header table, and registers
 * this object as the writer's page event listener; initDocument then takes the direct content and
 * a small template. Content goes in through the add* methods, while table, cell, image, list and
 * link methods only build iText elements for the caller to place. At each page end onEndPage draws
 * header, header table and footer, and onCloseDocument writes the page total into the template
 * once it is known.
 */
package fr.bridavo.utils.pdf;

import com.itextpdf.text.Anchor;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.List;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import fr.bridavo.utils.MISStringUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * <b>PDFGenerator</b> shall be used to create a new PDF document.<br>
 * <br>
 *
 * <pre>
 * Basic example:
 *
 *     PDFGenerator pdfGenerator = new PDFGenerator();
 *     pdfGenerator.openDocument("test.pdf");
 *     pdfGenerator.setFooter("Footer Text");    // Optional
 *     pdfGenerator.addText("Hello World");
 *     pdfGenerator.newPage();
 *     pdfGenerator.closeDocument();
 * </pre>
 */
public class PDFGenerator extends PDFWriter {

    /**
     * Create the logger object
     */
    private final static Logger LOG = Logger.getLogger(PDFGenerator.class);

    /**
     * Values to pass as the second argument of addTable: FIT_PAGE asks iText to keep the table
     * together on one page, and ALLOW_SPLIT lets it break across pages.
     */
    public final static boolean FIT_PAGE = true;
    public final static boolean ALLOW_SPLIT = false;

    /**
     * Default margins in points, used wherever a caller passes a margin of zero or less; the
     * bottom default of 15 puts the footer baseline at 5 points.
     */
    private final static int MARGIN_TOP_DEFAULT = 10;
    private final static int MARGIN_BOTTOM_DEFAULT = 15;
    private final static int MARGIN_LEFT_DEFAULT  = 10;
    private final static int MARGIN_RIGHT_DEFAULT = 10;
    /**
     * Ordered left, right, top, bottom, the same order the Document constructor and
     * setDocumentMargins read. openDocument adds the header height to index 2 of the array it
     * receives, so callers pass a clone to keep these defaults unchanged across calls.
     */
    private final int MARGINS_DEFAULT[] = { MARGIN_LEFT_DEFAULT, MARGIN_RIGHT_DEFAULT, MARGIN_TOP_DEFAULT, MARGIN_BOTTOM_DEFAULT };

    public final static String DEFAULT_LIST_SYMBOL = "\u2022";
    /**
     * Indent in points between a list symbol and its item text, used when a negative indent is
     * given.
     */
    public final static float DEFAULT_LIST_SYMBOL_INDENT = 10f;

    /**
     * Codes for addList's numberedOrLettered argument: 0 sets only the numbered flag, 1 only the
     * lettered flag, a negative value sets both, and any other value sets neither.
     */
    public final static int LIST_NUMBERED = 0;
    public final static int LIST_LETTERED = 1;

    /**
     * Direct content of the writer, set by initDocument; onEndPage draws nothing while it is null.
     */
    private PdfContentByte pdfContentByte;
    /**
     * Placeholder drawn after the footer on every page and filled with the page total in
     * onCloseDocument, so the total can appear on pages written before it is known.
     */
    private PdfTemplate template;
    private String footer;
    /**
     * When true the footer ends in " - Page N/" followed by the template holding the total.
     */
    private boolean isSetPageNumber;

    private Document document;

    private String footerFontName = "Helvetica";
    private int    footerFontSize = 6;

    private String header;
    /**
     * Header text anchor in page points from the bottom-left corner; the text is centred
     * horizontally on headerX.
     */
    private int headerX;
    private int headerY;

    private PdfPTable headerTable;
    /**
     * Top-left corner of the header table in page points from the bottom-left corner, as
     * writeSelectedRows expects.
     */
    private int headerTableX;
    private int headerTableY;

    private String headerFontName = "Helvetica";
    private int    headerFontSize = 6;

    /**
     * Returns the footer string
     *
     * @return the footer string (e.g. the filename, the hostname etc.)
     */
    public String getFooter() { return(footer); }

    /**
     * Returns the header string
     *
     * @return the header string
     */
    public String getHeader() { return(header); }

    /**
     * Must be called before openDocument so the top margin reserves headerFontSize points for the
     * text. A null font or size keeps the current value, Helvetica at 6 points unless changed
     * before.
     */
    public void setHeader(String header, int x, int y, String font, Integer size) {
        this.header = header;
        
        this.headerX = x;
        this.headerY = y;
        
        if (font != null) {
            this.headerFontName = font;
        }
        
        if (size != null) {
            this.headerFontSize = size;
        }
    }

    public PdfPTable getHeaderTable() { return(headerTable); }

    /**
     * Call before openDocument: that is where a table without a total width gets one and where its
     * height is added to the top margin.
     */
    public void setHeaderTable(PdfPTable headerTable, int x, int y) {
        this.headerTable = headerTable;
        
        this.headerTableX = x;
        this.headerTableY = y;
    }

    /**
     * Changes only the footer text; the page number flag, font and size keep their current values.
     */
    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * Sets the footer string which will be inserted in each PDF page
     *
     * @param footer the String to insert (e.g. the filename, the hostname etc.)
     * @param isSetPageNumber show the page number after the footer (page 7 of 1000 will be " - Page 7/1000 -")
     * @param footerFontName the font name to use for the footer
     * @param footerFontSize the font size in points to use for the footer
     */
    public void setFooter(String footer, boolean isSetPageNumber, String footerFontName, int footerFontSize) {
        this.footer = footer;
        this.isSetPageNumber = isSetPageNumber;
        // A null or empty font name falls back to Helvetica and a size of zero or less falls back
        // to 6, the same defaults the fields start with.
        this.footerFontName = ((footerFontName == null) || (footerFontName.length() == 0)) ? "Helvetica" : footerFontName;
        this.footerFontSize = footerFontSize <= 0 ? 6 : footerFontSize;
    }

    /**
     * Each shorter overload forwards with Helvetica, size 6 or no page number for the arguments it
     * leaves out.
     */
    public void setFooter(String footer, boolean isSetPageNumber, String footerFontName) {
        setFooter(footer, isSetPageNumber, footerFontName, 6);
    }

    public void setFooter(String footer, boolean isSetPageNumber, int footerFontSize) {
        setFooter(footer, isSetPageNumber, "Helvetica", footerFontSize);
    }

    public void setFooter(String footer, boolean isSetPageNumber) {
        setFooter(footer, isSetPageNumber, "Helvetica", 6);
    }

    public void setFooter(String footer, int footerFontSize) {
        setFooter(footer, false, "Helvetica", footerFontSize);
    }

    public boolean getIsSetPageNumber() { return(isSetPageNumber); }

    public void setSetPageNumber(boolean isSetPageNumber) { this.isSetPageNumber = isSetPageNumber; }

    public Document getDocument() { return(document); }

    public void setDocument(Document document) { this.document = document; }

    /**
     * Called by iText as each page ends, once the writer has this object as its page event
     * listener. Draws, in order, the header text, the header table and the footer. Any exception
     * is caught and logged, so a failing decoration does not stop the rest of the document from
     * being written.
     */
    public void onEndPage(PdfWriter writer, Document document) {

        try {
            // pdfContentByte stays null until initDocument runs, so nothing is drawn on pages
            // finished before that call.
            if (pdfContentByte == null) { return; }

            // An empty header is skipped here, while openDocument reserves margin space for any
            // non-null header.
            if (!MISStringUtils.isEmpty(header)) {
                // Define the Font + Font Size:
                final Font headerFont = FontFactory.getFont(headerFontName, headerFontSize, Font.NORMAL, BaseColor.BLACK);
                final Phrase phrase = new Phrase(header, headerFont);

                // Write the Text in the given coordinates and angle:
                ColumnText.showTextAligned(pdfContentByte, Element.ALIGN_CENTER, phrase, this.headerX, this.headerY, 0);
            }

            if (this.headerTable != null) {
                // Rows 0 to -1 write every row of the table; this needs a total width, which
                // openDocument sets when none was given.
                this.headerTable.writeSelectedRows(0, -1, this.headerTableX, this.headerTableY, pdfContentByte);
            }
            
            // Example: footer "report.pdf" on page 7 with page numbers on gives "report.pdf - Page
            // 7/"; the template drawn right after it later adds the total, such as "12 -". A null
            // footer is passed through nvl before the suffix is added.
            String footerStr = MISStringUtils.nvl(footer) + (isSetPageNumber ? (" - Page " + writer.getPageNumber() + "/") : "");

            //-------------------------------------------------------------
            // Set the font of the text and its size:

            final BaseFont baseFont = FontFactory.getFont(footerFontName, footerFontSize, Font.NORMAL, BaseColor.BLACK).getBaseFont();

            //-------------------------------------------------------------
            // Get the width of the text so we can position the template
            // next to it:

            final float len = baseFont.getWidthPoint(footerStr, footerFontSize);

            //-------------------------------------------------------------
            // X position from bottom left:

            final int x = MARGIN_LEFT_DEFAULT + 5;

            //-------------------------------------------------------------
            // Y position from bottom left:

            final Float bottomMargin = document.bottomMargin();

            // The footer sits 10 points below the top of the bottom margin: a bottom margin of 40
            // puts the baseline at y = 30, measured from the page bottom.
            int y = bottomMargin.intValue() - 10;

            // With the default bottom margin of 15 the result is 5, and a margin of 10 or less
            // would give 0 or below, so the baseline is clamped to 5 to stay on the page.
            if (y <= 0) { y = 5; }

            //-------------------------------------------------------------
            // Write footer on every page

            pdfContentByte.beginText();
            pdfContentByte.setFontAndSize(baseFont, footerFontSize);
            pdfContentByte.setTextMatrix(x, y);
            pdfContentByte.showText(footerStr);
            pdfContentByte.endText();
            // The template is placed right after the footer text, at x plus the measured text
            // width, so the page total follows the "/" directly.
            pdfContentByte.addTemplate(template, x + len, y);

            //-------------------------------------------------------------
            // Dummy blank page breaking
            pdfContentByte.beginText();
            pdfContentByte.setFontAndSize(baseFont, footerFontSize);
            pdfContentByte.setTextMatrix(x, 820);
            pdfContentByte.endText();
        }

        catch (Exception e) { LOG.warn("onEndPage: " + e.getMessage(), e); }
    }

    /**
     * Runs when the document closes, after all pages exist, which is the only point where the
     * total is known. Does nothing unless page numbers are on and initDocument created the
     * template.
     */
    public void onCloseDocument(PdfWriter writer, Document document) {

        try {
            if (!isSetPageNumber) { return; }
            if (template == null) { return; }

            template.beginText();
            template.setFontAndSize(FontFactory.getFont(footerFontName, footerFontSize, Font.NORMAL, BaseColor.BLACK).getBaseFont(), footerFontSize);
            // By the time the document closes, the writer's page number has already moved one past
            // the last page, hence the minus one: after 12 pages it writes "12 -".
            template.showText(String.valueOf(writer.getPageNumber() - 1) + " -");
            template.endText();
        }

        catch (Exception e) { LOG.warn("onCloseDocument: " + e.getMessage(), e); }
    }

    /**
     * The template's box is sized from footerFontSize at this call, so set the footer font size
     * before calling it.
     */
    public void initDocument() throws Exception {

        pdfContentByte = writer.getDirectContent();
        // Needs the writer created by openDocument, so call it after openDocument. Without it
        // pdfContentByte and template stay null, no header or footer is drawn, and no page total
        // is written.
        // The template holds the page total and " -", up to five digits at the footer's font size.
        template = pdfContentByte.createTemplate(footerFontSize * 5, footerFontSize);
    }

    /**
     * Requires margins to hold at least four entries in left, right, top, bottom order; the top
     * entry is raised in place by the header height, so the caller's array changes. A negative or
     * zero entry falls back to its default.
     */
    public void openDocument(OutputStream os, int pageOrientation, int[] margins) throws Exception {

        float headerHeight = 0f;

        if (this.headerTable != null) {
            // A header table with no total width gets one from its width percentage of the A4 page
            // width, portrait width when pageOrientation is 0 and the rotated width otherwise: 80
            // percent of the portrait width of 595 points gives 476.
            if (0 >= this.headerTable.getTotalWidth()) {
                if (0 < this.headerTable.getWidthPercentage()) {
                    if (pageOrientation == 0) {
                        this.headerTable.setTotalWidth((PageSize.A4.getWidth() * this.headerTable.getWidthPercentage()) / 100);
                    }

                    else {
                        this.headerTable.setTotalWidth((PageSize.A4.rotate().getWidth() * this.headerTable.getWidthPercentage()) / 100);
                    }
                }

                else {
                    // No width percentage either, so the table spans the whole page width.
                    if (pageOrientation == 0) {
                        this.headerTable.setTotalWidth(PageSize.A4.getWidth());
                    }

                    else {
                        this.headerTable.setTotalWidth(PageSize.A4.rotate().getWidth());
                    }
                }
            }

            // The table height is known only once the width is set, which is why the width step
            // comes first.
            headerHeight = this.headerTable.getTotalHeight();
        }

        if (this.header != null) {
            // Example: a table 40 points tall plus a header at size 6 adds 46 points, so a top
            // margin of 10 becomes 56.
            headerHeight += this.headerFontSize;
        }

        margins[2] += (int) headerHeight;

        // 0 = portrait, 1 = landscape; anything else falls back to portrait
        if ((pageOrientation != 0) && (pageOrientation != 1)) {
            this.pageOrientation = 0;
        }
        
        else {
            this.pageOrientation = pageOrientation;
        }

        // Margins are read only after the header height has been added to the top entry, so the
        // body starts below the header.
        if (this.pageOrientation == 0) { document = new Document(PageSize.A4, (margins[0] <= 0 ? MARGIN_LEFT_DEFAULT : margins[0]), (margins[1] <= 0 ? MARGIN_RIGHT_DEFAULT : margins[1]), (margins[2] <= 0 ? MARGIN_TOP_DEFAULT : margins[2]), (margins[3] <= 0 ? MARGIN_BOTTOM_DEFAULT : margins[3])); }
        else                           { document = new Document(PageSize.A4.rotate(), (margins[0] <= 0 ? MARGIN_LEFT_DEFAULT : margins[0]), (margins[1] <= 0 ? MARGIN_RIGHT_DEFAULT : margins[1]), (margins[2] <= 0 ? MARGIN_TOP_DEFAULT : margins[2]), (margins[3] <= 0 ? MARGIN_BOTTOM_DEFAULT : margins[3])); }

        writer = PdfWriter.getInstance(document, os);
        // The version goes in the header that open writes.
        writer.setPdfVersion(PdfWriter.VERSION_1_3);

        document.open();
        // Registers this object as the page event listener so iText calls onEndPage and
        // onCloseDocument.
        writer.setPageEvent(this);
        // With mirroring on, iText swaps the left and right margins on even pages.
        document.setMarginMirroring(true);

        LOG.info("PDF document initialized ...");
    }

    public void openDocument(OutputStream os, int pageOrientation) throws Exception {
        // The default array is cloned because openDocument adds the header height to its top
        // entry.
        openDocument(os, pageOrientation, MARGINS_DEFAULT.clone());
    }

    public void openDocument(OutputStream os, int[] margins) throws Exception {
        openDocument(os, 0, margins);
    }

    public void openDocument(OutputStream os) throws Exception {
        openDocument(os, 0, MARGINS_DEFAULT.clone());
    }

    public void openDocument(String fileName, int pageOrientation, int[] margins) throws Exception {

        // The stream is opened here and handed to the writer; closeDocument does not close it
        // directly but relies on the document and writer to do so.
        OutputStream os = new FileOutputStream(fileName);

        openDocument(os, pageOrientation, margins);
    }

    public void openDocument(String fileName, int pageOrientation) throws Exception {
        // A fresh array is built on each call for the same reason the stream overloads clone
        // MARGINS_DEFAULT: openDocument changes the top entry.
        openDocument(fileName, pageOrientation, new int[] { MARGIN_LEFT_DEFAULT, MARGIN_RIGHT_DEFAULT, MARGIN_TOP_DEFAULT, MARGIN_BOTTOM_DEFAULT });
    }

    public void openDocument(String fileName) throws Exception {
        openDocument(fileName, 0, new int[] { MARGIN_LEFT_DEFAULT, MARGIN_RIGHT_DEFAULT, MARGIN_TOP_DEFAULT, MARGIN_BOTTOM_DEFAULT });
    }

    /**
     * Closing the document triggers onCloseDocument, which writes the page total. Both fields are
     * nulled afterwards, so a second call only logs, and openDocument must run again before any
     * more content is added.
     */
    public void closeDocument() throws Exception {

        if (document != null) {
            if (document.isOpen()) { document.close(); }
            document = null;
        }

        if (writer  != null) {
            // The writer is closed explicitly only when it is not set to close the stream itself.
            if (!writer.isCloseStream()) { writer.close(); }
            writer = null;
        }

        if (LOG.isDebugEnabled()) { LOG.debug("PDF document finalized ..."); }
    }

    @Override
    public void setPageOrientation(int pageOrientation) {
        // The superclass sets pageOrientation first; this override then applies it to an open
        // document, 0 giving portrait A4 and any other value landscape. iText applies a page size
        // change from the next page on.
        super.setPageOrientation(pageOrientation);

        if (document != null) {
            if (this.pageOrientation == 0) { document.setPageSize(PageSize.A4); }
            else                           { document.setPageSize(PageSize.A4.rotate()); }
        }
    }

    /**
     * Needs an open document, since document is used without a null check. A null array or one not
     * of length four sets all four defaults; otherwise each entry of zero or less falls back on
     * its own side. iText applies new margins from the next page.
     */
    public void setDocumentMargins(int[] margins) {
        if ((margins == null) || (margins.length != 4)) {
            document.setMargins(MARGIN_LEFT_DEFAULT, MARGIN_RIGHT_DEFAULT, MARGIN_TOP_DEFAULT, MARGIN_BOTTOM_DEFAULT);
        }

        else {
            document.setMargins((margins[0] <= 0 ? MARGIN_LEFT_DEFAULT : margins[0]), (margins[1] <= 0 ? MARGIN_RIGHT_DEFAULT : margins[1]), (margins[2] <= 0 ? MARGIN_TOP_DEFAULT : margins[2]), (margins[3] <= 0 ? MARGIN_BOTTOM_DEFAULT : margins[3]));
        }
    }

    public void addTable(PdfPTable table, boolean tableShouldFitPage) throws Exception {
        // True asks iText to move the whole table to the next page rather than split it, if it
        // fits there.
        table.setKeepTogether(tableShouldFitPage);
        document.add(table);
    }

    public void addText(final String text) throws Exception {
        // FONT_NORMAL is taken from the superclass; a Phrase adds inline text without starting a
        // new paragraph.
        document.add(new Phrase(text, FONT_NORMAL));
    }

    public void addText(final String text, Font font) throws Exception {
        document.add(new Phrase(text, font));
    }

    public void addText(final Paragraph paragraph) throws Exception {
        addText(paragraph, Paragraph.ALIGN_LEFT);
    }

    public void addText(final Paragraph paragraph, int textAlignment) throws Exception {
        // The alignment is set on the caller's Paragraph, so the object passed in keeps the
        // change.
        paragraph.setAlignment(textAlignment);
        document.add(paragraph);
    }

    public void addText(final Chunk chunk) throws Exception {
        document.add(chunk);
    }

    public void crlf(final int howMany) throws Exception {

        // A count of zero or less still adds one newline: crlf(0) adds one, crlf(3) adds three.
        for (int i = 0; i < (howMany <= 0 ? 1 : howMany ); i++) {
            document.add(Chunk.NEWLINE);
        }
    }

    public void crlf() throws Exception {
        document.add(Chunk.NEWLINE);
    }

    public void addEmptyLines(int howMany) throws Exception {
        for (int i = 0; i < (howMany <= 0 ? 1 : howMany ); i++) {
            // Each blank line is a paragraph holding one space, so its height follows
            // FONT_EMPTY_LINE rather than the body font; the count clamp works as in crlf.
            document.add(new Paragraph(" ", FONT_EMPTY_LINE));
        }
    }

    public void addEmptyLine() throws Exception {
        addEmptyLines(1);
    }

    public void newLine() throws Exception { addText("\n"); }

    public PdfPTable table(int cols, int widthPercent, int[] cellWidthPercents, int align) throws Exception {

        // Columns of zero or less give a single column, a width of zero or less gives 100 percent,
        // and an alignment outside centre, left and right falls back to centre.
        PdfPTable pdfTable = new PdfPTable(cols <= 0 ? 1 : cols);                                                      // Get number of columns

        pdfTable.setWidthPercentage(widthPercent <= 0 ? 100 : widthPercent);

        if ((align != PdfPTable.ALIGN_CENTER) && (align != PdfPTable.ALIGN_LEFT) && (align != PdfPTable.ALIGN_RIGHT)) { align = PdfPTable.ALIGN_CENTER; }        // Set Alignment of table

        pdfTable.setHorizontalAlignment(align);                                                                        // Set Alignment of table

        if ((cellWidthPercents != null) && (cellWidthPercents.length != 0)) {
            // The check uses the cols argument as passed, so the array length must equal it
            // exactly.
            if (cols != cellWidthPercents.length) {
                throw new Exception("The number of columns (" + cols + ") and the length of the width percentages array (" + cellWidthPercents.length + ") must be the same!");
            }

            int sum = 0;

            for (int i = 0; i < cellWidthPercents.length; i++) { sum += cellWidthPercents[i]; }

            // The widths must add up to 100: {20, 30, 50} passes, {20, 30} with two columns fails
            // with an exception.
            if (sum != 100) {
                throw new Exception("The sum of the cell width percentages must equals 100!");
            }

            // setWidths treats the values as relative widths, so 20, 30 and 50 share the table
            // width in those proportions.
            pdfTable.setWidths(cellWidthPercents);                                                                     // Set width of each cell by percent
        }

        return(pdfTable);
    }

    public PdfPTable table(int cols, int widthPercent, int[] cellWidthPercents) throws Exception {
        return(table(cols, widthPercent, cellWidthPercents, PdfPTable.ALIGN_CENTER));
    }

    public PdfPTable table(int cols, int widthPercent) throws Exception {
        return(table(cols, widthPercent, null, PdfPTable.ALIGN_CENTER));
    }

    public PdfPTable table(int cols, int[] cellWidthPercents) throws Exception {
        return(table(cols, 100, cellWidthPercents, PdfPTable.ALIGN_CENTER));
    }

    public PdfPTable table(int cols) throws Exception {
        return(table(cols, 100, null, PdfPTable.ALIGN_CENTER));
    }

    /**
     * Adds the image at its native size, since -1 skips scaling.
     */
    public void addImage(String imagePathOrURL, int borderWidth, int alignment) throws Exception {
        document.add(image(imagePathOrURL, borderWidth, alignment, -1f));
    }

    public Image image(String imagePathOrURL, int borderWidth, int alignment, float scalePercent) throws Exception {

        // Loads the image from a file path or URL; a failing load throws out of this method.
        Image img = Image.getInstance(imagePathOrURL);

        // A border width of zero or less removes the border and sets its colour to white.
        if (borderWidth <= 0) {
            img.setBorderWidth(0);
            img.setBorderColor(BaseColor.WHITE);
        }

        else {
            img.setBorderWidth(borderWidth);
        }

        // A negative alignment means Image.LEFT; any other value is passed to iText unchanged.
        if (alignment < 0) { img.setAlignment(Image.LEFT);        }
        else               { img.setAlignment(alignment); }                                          // Image.STYLED    || Image.DEFAULT     || Image.ALIGN_BASELINE   ||
                                                                                                    // Image.ALIGN_TOP || Image.ALIGN_MIDDLE || Image.ALIGN_BOTTOM     ||
                                                                                                    // Image.ALIGN_RIGHT || Image.TEXTWRAP   || Image.LEFT             || RIGHT
        if (scalePercent > 0) {
            // Only a positive percentage scales the image: 50 halves both sides, while -1 from the
            // shorter overloads keeps it as loaded.
            img.scalePercent(scalePercent);
        }

        return(img);
    }

    public Image image(String imagePathOrURL, int borderWidth, int alignment) throws Exception {
        return(image(imagePathOrURL, borderWidth, alignment, -1f));
    }

    /**
     * Negative alignments fall back to left and middle, and a colSpan of zero or less keeps
     * iText's default single column.
     */
    public PdfPCell cell(Image img, Font font, int hAlign, int vAlign, int colSpan, boolean border) throws Exception {

        Font theFont = (font == null ? FONT_NORMAL : font);

        PdfPCell newCell = new PdfPCell(img);    // Add the image into the cell
        if (hAlign < 0) { hAlign = PdfPCell.ALIGN_LEFT;   }
        newCell.setHorizontalAlignment(hAlign);        // Align the content, may be PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_CENTER or PdfPCell.ALIGN_RIGHT

        if (vAlign < 0) { vAlign = PdfPCell.ALIGN_MIDDLE; }
        newCell.setVerticalAlignment(vAlign);

        if (colSpan > 0) { newCell.setColspan(colSpan); }   // Width of the cell compared to others along the row

        if (!border) {
            newCell.setBorder(PdfPCell.NO_BORDER);
        }

        return(newCell);
    }

    public PdfPCell cell(String text, Font font, int hAlign, int vAlign, int colSpan, float greyFill, boolean border) throws Exception {
        // True becomes a border on all four sides and false becomes no border, both passed on as
        // the bitmask the int overload expects.
        final int borderInt = (border ? PdfPCell.TOP | PdfPCell.LEFT | PdfPCell.BOTTOM | PdfPCell.RIGHT : PdfPCell.NO_BORDER);
        return(cell(text, font, hAlign, vAlign, colSpan, greyFill, borderInt));
    }

    /**
     * Same alignment and colSpan defaults as the image cell; the border argument is a PdfPCell
     * side bitmask, used as given.
     */
    public PdfPCell cell(String text, Font font, int hAlign, int vAlign, int colSpan, float greyFill, int border) throws Exception {

        /* To set a one cell, which contains a background color, contains the cell text strings, and change the font...
         *
         * Use the following code...
         *
         * PdfPCell cell = cell("Hello World!", someFont); // Initialize the Cell
         *
         */

        Font theFont = (font == null ? FONT_NORMAL : font);

        PdfPCell newCell = new PdfPCell(new Phrase(text, theFont));    // Add text into the cell, add necessary formatting

        if (hAlign < 0) { hAlign = PdfPCell.ALIGN_LEFT; }
        newCell.setHorizontalAlignment(hAlign);        // Align the text, may be PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_CENTER or PdfPCell.ALIGN_RIGHT

        if (vAlign < 0) { vAlign = PdfPCell.ALIGN_MIDDLE; }
        newCell.setVerticalAlignment(vAlign);

        if (colSpan > 0) { newCell.setColspan(colSpan); }   // Width of the cell compared to others along the row

        boolean invalidFloat = false;

        try                    { invalidFloat = Float.isNaN(greyFill); }
        catch (Exception e) { invalidFloat = true;                 }

        // NaN and values of zero or less leave the cell without a fill, so the -1 passed by
        // shorter overloads means none. Fill is a gray level from 0 black to 1 white, so 0.9 gives
        // a light gray.
        if ((!invalidFloat) && (greyFill  > 0)) {
            newCell.setGrayFill(greyFill);           // Grey background
        }

        newCell.setBorder(border);

        return(newCell);
    }

    public PdfPCell cell(String text, Font font, int hAlign, int vAlign, int colSpan, float greyFill, boolean border, float padding) throws Exception {
        PdfPCell newCell = cell(text, font, hAlign, vAlign, colSpan, greyFill, border);
        
        // The padding is applied to all four sides and replaces iText's default cell padding.
        newCell.setPadding(padding);
        
        return(newCell);
    }

    public PdfPCell cell(String text, Font font, int hAlign, int vAlign, int colSpan, float greyFill) throws Exception {
        // The shorter text overloads default to a bordered cell with left and middle alignment, no
        // span and no fill.
        return(cell(text, font, hAlign, vAlign, colSpan, greyFill, true));
    }

    public PdfPCell cell(String text, Font font, int hAlign, int vAlign, int colSpan) throws Exception {
        return(cell(text, font, hAlign, vAlign, colSpan, -1f, true));
    }

    public PdfPCell cell(String text, Font font, int hAlign, int vAlign) throws Exception {
        return(cell(text, font, hAlign, vAlign, -1, -1f, true));
    }

    public PdfPCell cell(String text, Font font) throws Exception {
        return(cell(text, font, -1, -1, -1, -1f, true));
    }

    public PdfPCell cell(String text, Font font, boolean border) throws Exception {
        return(cell(text, font, -1, -1, -1, -1f, border));
    }

    public PdfPCell cell(String text) throws Exception {
        return(cell(text, FONT_NORMAL, -1, -1, -1, -1f, true));
    }

    public PdfPCell cell(String text, boolean border) throws Exception {
        return(cell(text, FONT_NORMAL, -1, -1, -1, -1f, border));
    }

    public PdfPCell emptyCell() throws Exception {
        // Keeps iText's default cell border, unlike cell(text, false).
        return(new PdfPCell(new Phrase("", FONT_NORMAL)));
    }

    /**
     * Builds the cell around the caller's own Phrase, so its fonts and chunks are kept as they
     * are. Unlike the String overloads, true keeps iText's default border and only false removes
     * it.
     */
    public PdfPCell cell(Phrase phrase, int hAlign, int vAlign, int colSpan, float greyFill, boolean border) throws Exception {

        PdfPCell newCell = new PdfPCell(phrase);    // Add text into the cell, add necessary formatting

        if (hAlign < 0) { hAlign = PdfPCell.ALIGN_LEFT; }
        newCell.setHorizontalAlignment(hAlign);        // Align the text, may be PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_CENTER or PdfPCell.ALIGN_RIGHT

        if (vAlign < 0) { vAlign = PdfPCell.ALIGN_MIDDLE; }
        newCell.setVerticalAlignment(vAlign);

        if (colSpan > 0) { newCell.setColspan(colSpan); }   // Width of the cell compared to others along the row

        boolean invalidFloat = false;

        try                    { invalidFloat = Float.isNaN(greyFill); }
        catch (Exception e) { invalidFloat = true;                 }

        if ((!invalidFloat) && (greyFill  > 0)) {
            newCell.setGrayFill(greyFill);           // Grey background
        }

        if (!border) {
            newCell.setBorder(PdfPCell.NO_BORDER);
        }

        return(newCell);
    }

    public PdfPCell cell(Phrase phrase, int hAlign, int vAlign, int colSpan, float greyFill) throws Exception {
        return(cell(phrase, hAlign, vAlign, colSpan, greyFill, true));
    }

    public PdfPCell cell(Phrase phrase, int hAlign, int vAlign, int colSpan) throws Exception {
        return(cell(phrase, hAlign, vAlign, colSpan, -1f, true));
    }

    public PdfPCell cell(Phrase phrase, int hAlign, int vAlign) throws Exception {
        return(cell(phrase, hAlign, vAlign, -1, -1f, true));
    }

    public PdfPCell cell(Phrase phrase) throws Exception {
        return(cell(phrase, -1, -1, -1, -1f, true));
    }

    public PdfPCell cell(Phrase phrase, boolean border) throws Exception {
        return(cell(phrase, -1, -1, -1, -1f, border));
    }

    /**
     * Builds a List but does not add it; pass the result to addList(List) to place it. items must
     * not be null. Example: LIST_NUMBERED sets numbered true and lettered false, LIST_LETTERED the
     * reverse.
     */
    public List addList(int numberedOrLettered, float symbolIndent, String[] items, Font font) throws Exception {

        boolean numbered = ((numberedOrLettered < 0 ? LIST_NUMBERED : numberedOrLettered) == LIST_NUMBERED);
        boolean lettered = ((numberedOrLettered < 0 ? LIST_LETTERED : numberedOrLettered) == LIST_LETTERED);

        // A negative indent falls back to DEFAULT_LIST_SYMBOL_INDENT.
        List newList = new List(numbered, lettered, (symbolIndent < 0 ? DEFAULT_LIST_SYMBOL_INDENT : symbolIndent));

        for (int i = 0; i < items.length; i++) {
            // A null font gives FONT_NORMAL for each item.
            newList.add(new ListItem(items[i], (font == null ? FONT_NORMAL : font)));
        }

        return(newList);
    }

    public List addList(int numberedOrLettered, float symbolIndent, String[] items) throws Exception {
        return(addList(numberedOrLettered, symbolIndent, items, FONT_NORMAL));
    }

    public List addList(int numberedOrLettered, String[] items, Font font) throws Exception {
        return(addList(numberedOrLettered, DEFAULT_LIST_SYMBOL_INDENT, items, font));
    }

    public List addList(int numberedOrLettered, String[] items) throws Exception {
        return(addList(numberedOrLettered, DEFAULT_LIST_SYMBOL_INDENT, items, FONT_NORMAL));
    }

    public List addList(String[] items, Font font) throws Exception {
        return(addList(LIST_NUMBERED, DEFAULT_LIST_SYMBOL_INDENT, items, font));
    }

    public List addList(String[] items) throws Exception {
        return(addList(LIST_NUMBERED, DEFAULT_LIST_SYMBOL_INDENT, items, FONT_NORMAL));
    }

    /**
     * Builds an unnumbered list whose items all start with the given symbol in FONT_BOLD; a null
     * or empty symbol uses DEFAULT_LIST_SYMBOL and a negative indent gives 10 points. The list is
     * returned, not added.
     */
    public List addList(String symbol, float symbolIndent, String[] items, Font font) throws Exception {

        List newList = new List(false, (symbolIndent < 0 ? 10f : symbolIndent));

        newList.setListSymbol(new Chunk((symbol == null || symbol.length() == 0) ? DEFAULT_LIST_SYMBOL : symbol, FONT_BOLD));

        for (int i = 0; i < items.length; i++)  {
            newList.add(new ListItem(items[i], (font == null ? FONT_NORMAL : font)));
        }

        return(newList);
    }

    public List addList(String symbol, String[] items, Font font) throws Exception {
        return(addList(symbol, DEFAULT_LIST_SYMBOL_INDENT, items, font));
    }

    public List addList(String symbol, float symbolIndent, String[] items) throws Exception {
        return(addList(symbol, symbolIndent, items, FONT_NORMAL));
    }

    public List addList(String symbol, String[] items) throws Exception {
        return(addList(symbol, DEFAULT_LIST_SYMBOL_INDENT, items, FONT_NORMAL));
    }

    /**
     * The only list method that places a list in the document.
     */
    public void addList(List newList) throws Exception { document.add(newList); }

    /**
     * Returns the link as a Phrase for the caller to add; addExternalLink adds it directly. An
     * empty URL throws and a null text shows "?".
     */
    public Phrase externalLink(String linkText, String linkUrl) throws Exception {
        if ((linkUrl == null) || (linkUrl.length() == 0)) {
            throw new Exception("Provide an valid URL!");
        }

        Anchor link = new Anchor((linkText == null ? "?" : linkText), FONT_LINK);    // This is how to make a link
        link.setReference(linkUrl);

        Phrase phrase = new Phrase();
        phrase.add(link);

        return(phrase);
    }

    public void addExternalLink(String linkText, String linkUrl) throws Exception {
        document.add(externalLink(linkText, linkUrl));
    }

    /**
     * Links to an anchor made by addAnchor: all "#" are removed from targetName and one is put in
     * front, so "intro" and "#intro" both give "#intro". A non-empty linkName also makes the link
     * itself a named destination.
     */
    public Phrase internalLink(String linkText, String linkName, String targetName) throws Exception {
        if ((targetName == null) || (targetName.length() == 0)) {
            throw new Exception("Provide a name for the anchor (not containing \"#\")!");
        }

        Anchor link = new Anchor((linkText == null ? "?" : linkText), FONT_LINK);    // This is how to make a link
        link.setReference("#" + targetName.replaceAll("#", ""));    // Reference is the ANCHOR
        link.setName((linkName == null ? "" : linkName));

        Phrase phrase = new Phrase();
        phrase.add(link);

        return(phrase);
    }

    public void addInternalLink(String linkText, String linkName, String targetName) throws Exception {
        document.add(internalLink(linkText, linkName, targetName));
    }

    /**
     * The name must match the targetName given to internalLink for that link to jump here.
     */
    public void addAnchor(String name) throws Exception {
        if ((name == null) || (name.length() == 0)) {
            throw new Exception("Provide a name for the anchor!");
        }

        // iText makes no destination from an empty anchor, so it holds a no-break space.
        Anchor anchor = new Anchor("\u00a0");
        // The anchor is wrapped in a Phrase and added in place, so the destination lies at the
        // current position in the text.
        anchor.setName(name);

        Phrase phrase = new Phrase();
        phrase.add(anchor);

        document.add(phrase);
    }

    public void newPage() throws Exception {
        // Ends the current page, so onEndPage draws the header and footer on it before the next
        // page starts.
        document.add(Chunk.NEXTPAGE);
    }
}
