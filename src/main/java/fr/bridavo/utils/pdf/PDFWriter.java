/*
 * Provides a base page-event helper for iText PDF generation that keeps a shared set of fonts, a
 * writer reference and a page orientation. The orientation setter and the PDF version setter act
 * on the writer only when it is non-null, so callers that set them before a writer exists only
 * change the stored orientation. The helper string builders and the header phrase produce content
 * that subclasses can add to their documents.
 */
package fr.bridavo.utils.pdf;

import com.itextpdf.text.Anchor;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import org.apache.log4j.Logger;

public class PDFWriter extends PdfPageEventHelper
{
    static private final Logger LOG = Logger.getLogger(PDFWriter.class);
    
    public static final String OUTPUTSTREAM_PDF = "application/pdf";
    
    /**
     * All body fonts are black Helvetica; the 7pt and 3pt sizes are smaller variants, and
     * FONT_LINK uses the same settings as FONT_NORMAL_UNDERLINED.
     */
    public static final Font FONT_NORMAL             = FontFactory.getFont("Helvetica", 9f, Font.NORMAL, BaseColor.BLACK);
    public static final Font FONT_NORMAL_UNDERLINED  = FontFactory.getFont("Helvetica", 9f, Font.UNDERLINE, BaseColor.BLACK);
    public static final Font FONT_BOLD               = FontFactory.getFont("Helvetica", 9f, Font.BOLD, BaseColor.BLACK);
    /**
     * Style flags are combined by adding them, which works because iText's BOLD and UNDERLINE are
     * distinct bit flags.
     */
    public static final Font FONT_BOLD_UNDERLINED    = FontFactory.getFont("Helvetica", 9f, Font.BOLD + Font.UNDERLINE, BaseColor.BLACK);
    public static final Font FONT_LINK               = FontFactory.getFont("Helvetica", 9f, Font.UNDERLINE, BaseColor.BLACK);
    public static final Font FONT_TEXT_FIELD         = FontFactory.getFont("Helvetica", 7f, Font.NORMAL, BaseColor.BLACK);
    public static final Font FONT_EMPTY_LINE         = FontFactory.getFont("Helvetica", 3f, Font.NORMAL, BaseColor.BLACK);
    
    /**
     * The setter folds every other int onto these two codes.
     */
    public static final int PAGE_PORTRAIT  = 0;
    public static final int PAGE_LANDSCAPE = 1;
    
    /**
     * May be null, in which case the orientation and version setters have no effect on output.
     */
    protected PdfWriter writer;
    protected int pageOrientation;

    public int getPageOrientation() 
    {
        return pageOrientation;
    }

    public void setPageOrientation(int pageOrientation)
    {
        // Any value at or below zero becomes portrait and anything above becomes landscape, e.g.
        // -5 -> 0, 0 -> 0, 7 -> 1.
        this.pageOrientation = (pageOrientation <= PAGE_PORTRAIT) ? PAGE_PORTRAIT : PAGE_LANDSCAPE;
        
        if(writer != null)
        {
            if(this.pageOrientation == PAGE_PORTRAIT)
            {
                writer.setPageSize(PageSize.A4);
            }
            else
            {
                // rotate() swaps A4's width and height to give a landscape page.
                writer.setPageSize(PageSize.A4.rotate());
            }
        }
        
    }

    /**
     * Returns howMany newline characters but never fewer than one, e.g. antN(0) -> "\n", antN(3)
     * -> "\n\n\n"; the capacity of 32 is only an initial size.
     */
    protected String antN(int howMany)
    {
        StringBuffer str = new StringBuffer(32);
        for(int i = 0; i < ((howMany <= 0) ? 1 : howMany); i++)
        {
            str.append("\n");
        }
        return str.toString();
    }
    
    /**
     * Same as antN but with carriage returns, e.g. antR(-2) -> "\r".
     */
    protected String antR(int howMany)
    {
        StringBuffer str = new StringBuffer(32);
        for(int i = 0; i < ((howMany <= 0) ? 1 : howMany); i++)
        {
            str.append("\r");
        }
        return str.toString();
    }
    
    /**
     * @param pdfVersion the character version of pdf to be produced
     * @throws Exception if setPdfVersion throws an exception
     * @see com.itextpdf.text.pdf.PdfWriter#setPdfVersion(char)
     */
    protected void setPDFVersion(char pdfVersion) throws Exception
    {
        // Does nothing when no writer is set.
        if(writer != null)
        {
            // we accept that PDF_VERSION_2 through PDF_VERSION_6 are valid
            if((pdfVersion == PdfWriter.VERSION_1_2)
               ||
               (pdfVersion == PdfWriter.VERSION_1_3)
               ||
               (pdfVersion == PdfWriter.VERSION_1_4)
               ||
               (pdfVersion == PdfWriter.VERSION_1_5)
               ||
               (pdfVersion == PdfWriter.VERSION_1_6)
               )
            {
                // Only versions 1.2 to 1.6 are passed through unchanged.
                writer.setPdfVersion(pdfVersion);
            }
            else
            {
                // otherwise the we must have PDF_VERSION_3 in place
                writer.setPdfVersion(PdfWriter.VERSION_1_3);
            }
        }
    
    }
    
    /**
     * Returns the institute header phrase.
     * @param   includePostalAddress if true, it adds post address to the header
     * @return institute header phrase with optional postal address
     */
    protected Phrase ESRFHeaderPhrase(boolean includePostalAddress)
    {
        Phrase esrfHeader = new Phrase();
        
        float firstLetterSize = 20;
        float trailLetterSize = 14;
        float addressLetterSize = 10;
        
        // The first letter of each word is 20pt and the rest 14pt, all bold blue Times, giving a
        // small-capitals look; the leading space in " P", " R" and " C" separates the words.
        esrfHeader.add(new Phrase("A"       ,FontFactory.getFont("Times",   firstLetterSize,Font.BOLD , BaseColor.BLUE)));
        esrfHeader.add(new Phrase("CME"     ,FontFactory.getFont("Times",   trailLetterSize,Font.BOLD , BaseColor.BLUE)));
        esrfHeader.add(new Phrase(" P"      ,FontFactory.getFont("Times",   firstLetterSize,Font.BOLD , BaseColor.BLUE)));
        esrfHeader.add(new Phrase("HOTON"             ,FontFactory.getFont("Times",   trailLetterSize,Font.BOLD , BaseColor.BLUE)));
        esrfHeader.add(new Phrase(" R"      ,FontFactory.getFont("Times",   firstLetterSize,Font.BOLD , BaseColor.BLUE)));
        esrfHeader.add(new Phrase("ESEARCH"         ,FontFactory.getFont("Times",   trailLetterSize,Font.BOLD , BaseColor.BLUE)));
        esrfHeader.add(new Phrase(" C"      ,FontFactory.getFont("Times",   firstLetterSize,Font.BOLD , BaseColor.BLUE)));
        esrfHeader.add(new Phrase("ENTRE"             ,FontFactory.getFont("Times",   trailLetterSize,Font.BOLD , BaseColor.BLUE)));

        // The leading newline puts this 10pt line below the large title.
        esrfHeader.add(new Phrase("\nCENTRE DE RECHERCHE PHOTONIQUE ACME", 
                                  FontFactory.getFont("Times-Roman", addressLetterSize,Font.NORMAL, BaseColor.BLUE)));
        
        if(includePostalAddress)
        {
            // antN(2) ends the previous line and leaves one empty line before the address.
            esrfHeader.add(new Phrase(antN(2), FontFactory.getFont("Times-Roman", addressLetterSize,Font.NORMAL, BaseColor.BLUE)));
            esrfHeader.add(new Phrase("1 rue de l'Exemple, BP 000, 00000 VILLE CEDEX, FRANCE\nT\u00e9l: +33 (0)1 00 00 00 00 - Fax: +33 (0)1 00 00 00 01 - Web: "
                                      , FontFactory.getFont("Times-Roman", addressLetterSize,Font.NORMAL, BaseColor.BLUE)));
            // The anchor's shown text and its link target are set separately, so the text alone
            // does not make it clickable.
            Anchor link = new Anchor("http://www.institute.example",FontFactory.getFont("Times-Roman", addressLetterSize,Font.UNDERLINE, BaseColor.BLUE));
            link.setReference("http://www.institute.example/");
            Phrase phrase = new Phrase();
            phrase.add(link);
            esrfHeader.add(phrase);
        }
        
        // A new Phrase is built and fonts are fetched again on every call, so callers may modify
        // the result freely.
        return esrfHeader;
    }    

}
