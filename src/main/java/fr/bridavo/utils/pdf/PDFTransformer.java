package fr.bridavo.utils.pdf;

import fr.bridavo.utils.MISDomUtils;
import fr.bridavo.utils.MISFileUtils;
import fr.bridavo.utils.MISHtmlUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FormattingResults;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.apps.PageSequenceResults;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class PDFTransformer {

	private static Logger LOG = Logger.getLogger(PDFTransformer.class);

	// ------------------------------------------
	// html2Pdf
	// ------------------------------------------
	public static void html2Pdf(InputStream input, String baseURL,
			InputStream xslStyle, // may be null
			File pdfFile, boolean writeIntermediateFiles) throws Exception {
		htmlorXhtml2Pdf(input, baseURL, xslStyle, pdfFile, true,
				writeIntermediateFiles);
	}// end html2Pdf

	public static byte[] html2Pdf(InputStream input, String baseURL,
			InputStream xslStyle) throws Exception {
		return htmlorXhtml2Pdf(input, baseURL, xslStyle, null, true, false);
	}// end html2Pdf

	// ------------------------------------------
	// xhtml2Pdf
	// ------------------------------------------

	public static byte[] xhtml2Pdf(InputStream input, String baseURL,
			InputStream xslStyleFile, File pdfFile, boolean writeIntermediateFiles)
			throws Exception {
		try {
			return htmlorXhtml2Pdf(input, baseURL, xslStyleFile, pdfFile, false, writeIntermediateFiles);
		} finally {
			if (xslStyleFile != null) {
				xslStyleFile.close();
			}
		}
	}// end xhtml2Pdf

	public static byte[] xhtml2Pdf(InputStream input, String baseURL,
			InputStream xslStyleFile
	) throws Exception {
		try {
			return htmlorXhtml2Pdf(input, baseURL, xslStyleFile, null, false, false);
		} finally {
			if (xslStyleFile != null) {
				xslStyleFile.close();
			}
		}
	} // end xhtml2Pdf

	/**
	 * 
	 * @param pdfFile
	 *            must not be null
	 */
	public static void purgeIntermediateFiles(File pdfFile) {
		String nameRoot = pdfFile.getName().substring(0,
				pdfFile.getName().indexOf("."));
		String path = pdfFile.getAbsolutePath().substring(0,
				pdfFile.getAbsolutePath().lastIndexOf(pdfFile.getName()));

		String[] filesToDrop = new String[3];

		String htmlFileName = nameRoot + ".html"; // temporary html
		filesToDrop[0] = path + htmlFileName;

		String foFileName = nameRoot + ".fo"; // temporary foFile
		filesToDrop[1] = path + foFileName;
	
		String xhtmlFileName = nameRoot + ".xhtml"; // temporary xhtml
		filesToDrop[2] = path + xhtmlFileName;

		MISFileUtils.dropFiles(filesToDrop);

	}// end purgeIntermediateFiles

	// ------------------------------------------
	// htmlorXhtml2Pdf
	// ------------------------------------------
	/**
	 * PDF getBytes from a xml-transformed document helper function
	 * 
	 * @param input
	 *            stream for .html or .xhtml file containing the data to
	 *            transform to PDF.
	 * 
	 * @param baseURL
	 *            base URL used by FOP to resolve external references
	 * @param xslStyle
	 *            stream of the XSL transformation to apply to input
	 * @param pdfFile
	 *            	output PDF File, if null, no file is written unless
	 *            	intermediate files are requested, then a temporary file is used
	 * @throws Exception
	 */
	private static byte[] htmlorXhtml2Pdf(
			// input HTML stream.
			InputStream input, 
			// base URL for external references
			String baseURL,
			// stream of the XSL transformation to apply to input HTML or Xhtml.
			InputStream xslStyle, 
			// where to write output PDF, may be null
			File pdfFile, 
			// true if processing HTML, else Xhtml
			boolean isHTML,
			// if true, dump intermediate documents next to the PDF file
			boolean writeIntermediateFiles
	)
			throws Exception {

		try {
			Document xmlDoc = null;

			if (writeIntermediateFiles && (pdfFile == null)) {
				pdfFile = MISFileUtils.newTempFile(null, ".pdf");
			}

			String htmlFileName = null; // html temporary
			String foFileName = null; // fo temporary
			String xhtmlFileName = null; // xhtml temporary
			File htmlFile = null; // temporary html
			File foFile = null; // temporary foFile
			File xhtmlFile = null; // temporary xhtml
			String mypath = null; // directory of the PDF file

			if (writeIntermediateFiles) {
				String nameRoot = pdfFile.getName().substring(0,
						pdfFile.getName().indexOf("."));
				mypath = pdfFile.getAbsolutePath().substring(0,
						pdfFile.getAbsolutePath().lastIndexOf(pdfFile.getName()));

				htmlFileName = nameRoot + ".html"; // temporary html file
				foFileName = nameRoot + ".fo"; // temporary fo file
				xhtmlFileName = nameRoot + ".xhtml"; // temporary xhtml
			}
			// load html or xhtml into dom
			if (isHTML) { // Need to convert stream to xhtml before moving further
				if (writeIntermediateFiles) { // write html into a tmp file to clean it up and transformit into xhtml
					htmlFile = new File(mypath + htmlFileName);
					OutputStream outputStream = new FileOutputStream(htmlFile);
					BufferedInputStream bi = new BufferedInputStream(input);

					int i = 0;
					byte[] chunk = new byte[4 * 1024];
					while ((i = bi.read(chunk)) != -1) {
						outputStream.write(chunk, 0, i);
					}
					bi.close();
					outputStream.close();
					input = new BufferedInputStream(new FileInputStream(htmlFile));
					
				}
				xmlDoc = MISHtmlUtils.getDom(input, true, false, null);
				
			} else { // parse Xhtml document
				DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
				dFactory.setNamespaceAware(true);
				try {
					DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
					xmlDoc = dBuilder.parse(input);
				} catch (Exception e) {
					LOG.error(e);
					throw e;
				}
			}

			// Transform xhtml DOM into fo DOM
			Document foDoc = null;
			foDoc = xml2FO(xmlDoc, xslStyle);

			if (writeIntermediateFiles) {
				xhtmlFile = new File(mypath + xhtmlFileName);
				foFile = new File(mypath + foFileName);
				// write pdf xhtml and fo intermediate files
				try {
					if (isHTML) { // write cleaned up html into xhtml file
						writeDOM(xmlDoc, xhtmlFile);
					}

					writeDOM(foDoc, foFile);
				} catch (Exception e) {
					LOG.error("Error writing intermediate files .xhtml or .fo",
							e);
					throw e;
				}
			}

			byte[] result = fo2PDF(baseURL, new DOMSource(foDoc));
			
			if (pdfFile != null) {
				MISFileUtils.writeFile(pdfFile, result);
			}

			return result;
		} catch (Exception e) {
			if (pdfFile != null) {
				pdfFile.delete();
			}
			throw e;
		}
	}// end htmlorXhtml2Pdf

	// -----------------
	// xml2FO
	// -----------------
	private static Document xml2FO(Document xml, InputStream styleSheet) throws Exception {
		return MISDomUtils.Transform(xml, styleSheet);
	}// end xml2FO

	public static File fo2PDF(File outputPdfFile, String baseURL, Source domSource)
			throws Exception {
		byte[] result = fo2PDF(baseURL, domSource);
		MISFileUtils.writeFile(outputPdfFile, result);
		return outputPdfFile;
	}

	// -----------------
	// fo2PDF
	// -----------------
	/**
	 * PDF getBytes from a xslfo Document.
	 * 
	 * @param baseURL
	 *            URL for server where to retrieve images and other contents
	 * @param domSource
	 *            XSLFO document to transform to PDF
	 * @return PDF bytes
	 * @throws Exception
	 */
	public static byte[] fo2PDF(String baseURL, Source domSource)
			throws Exception {

		ByteArrayOutputStream out = null;

		try {
			out = new ByteArrayOutputStream();

			FopFactory fopFactory = FopFactory.newInstance();
			fopFactory.setTargetResolution(300.0f);

			// step 1 of FO
			FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
			
			if (baseURL != null) { // set base URL for all relative images and other links (though CSS or naturally)
				foUserAgent.setBaseURL(baseURL);
			}
			 
			foUserAgent.setTargetResolution(300);

			// step 2 of FO: Construct fop with desired output format
			Fop fop = fopFactory .newFop( MimeConstants.MIME_PDF, foUserAgent, out);

			Result res = new SAXResult(fop.getDefaultHandler());

			// step 3 of FO: Setup JAXP using identity transformer
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(); // identity transformer
			
			// XSLT Processor step 4: Transform FO to a JAXP SAXResult (required for FOP)
			transformer.transform(domSource, res);
			
			// Report some statistics
			if (LOG.isDebugEnabled()) {
				FormattingResults foResults = fop.getResults();
				List pageSequences = foResults.getPageSequences();
				for (Iterator it = pageSequences.iterator(); it.hasNext();) {
					PageSequenceResults pageSequenceResults = (PageSequenceResults) it
							.next();
					LOG.debug("PageSequence "
							+ (String.valueOf(pageSequenceResults.getID())
									.length() > 0 ? pageSequenceResults.getID()
									: "<no id>") + " generated "
							+ pageSequenceResults.getPageCount() + " pages.");
				}
				LOG.debug("Generated " + foResults.getPageCount()
						+ " pages in total.");
			}
		} catch (Exception e) {
			LOG.error(e);
			throw e;
			
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				LOG.error("Error while closing outputstream on pdf File", e);
			}
		}

		return out.toByteArray();
	}// end fo2PDF

	// ------------------------------------------
	// writeDOM
	// ------------------------------------------
	/**
	 * Dump the DOM document into XML formatted ouput
	 * 
	 * @param docDOM
	 *            DOM document to dump
	 * @param outputFile
	 *            	if null, writes down into a new temporary file
	 * @throws Exception
	 */
	public static void writeDOM(Document docDOM,
			File outputFile) throws Exception {

		TransformerFactory tFactory = TransformerFactory.newInstance();
		OutputStream out = null;

		try {
			Transformer transformer = tFactory.newTransformer();

			transformer.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			DOMSource source = new DOMSource(docDOM);

			if (outputFile == null) {
				outputFile = MISFileUtils.newTempFile(null, null);
			}

			out = new BufferedOutputStream(new FileOutputStream(outputFile));
			StreamResult result = new StreamResult(out);
			transformer.transform(source, result);

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LOG.error("Error closing File: ");
					LOG.error(e);
				}
			}
		}

	}// end writeDOM

	
}// end PDFTransformer
