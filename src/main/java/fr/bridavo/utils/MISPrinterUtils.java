/*
 * Prints files or in-memory PDF bytes to an installed printer picked by name, and converts files
 * between formats through Java Print Service stream printers. A file's extension picks its
 * DocFlavor, and assertData checks the path before each file job. setPrintRequestAttributes turns
 * the int constants for orientation, sides and copies into a request set. Each print or conversion
 * attaches a PrintJobWatcher before calling print, so the calling thread blocks in waitForDone
 * until the job ends, fails or is cancelled. listPrinters and listStreamPrinters only log what the
 * platform offers.
 */
package fr.bridavo.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.Sides;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;

import org.apache.log4j.Logger;

public class MISPrinterUtils {

	private static final Logger LOG = Logger.getLogger(MISPrinterUtils.class);

	/**
	 * Read by setPrintRequestAttributes; any orientation value other than ORIENTATION_LANDSCAPE
	 * prints portrait.
	 */
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;

	/**
	 * Any siding value other than the two two-sided codes falls back to one-sided, so 7 prints
	 * one-sided.
	 */
	public static final int ONE_SIDED = 0;
	public static final int SIDED_LONG_EDGE = 1;
	public static final int SIDED_SHORT_EDGE = 2;

	public static PrintService[] getAvailablePrinters() {
		// Null flavor and null attributes ask the platform lookup for every print service it
		// knows, unfiltered.
		return PrintServiceLookup.lookupPrintServices(null, null);
	}

	private static boolean hasPrinters() {
		return !MISArrayUtils.isNull(getAvailablePrinters());
	}

	public static PrintService getPrinter() {
		// An empty name matches every printer, so this returns whichever printer the loop reaches
		// last.
		return getPrinter("");
	}

	public static PrintService getPrinter(String strInName) {

		PrintService[] printers = getAvailablePrinters();

		if (MISArrayUtils.isNull(printers)) {
			return null;
		}

		PrintService printer = null;

		for (int i=0; i<printers.length; i++) {

			// Printer names are compared in lower case, after nvl.
			final String printerName = MISStringUtils.nvl(printers[i].getName()).toLowerCase();

			// The loop never stops on a match, so the last match wins: for "hp", printers "hp-a"
			// then "hp-b" yield "hp-b".
			if (printers[i] != null && (MISStringUtils.isNull(strInName) || printerName.equals(strInName) || printerName.indexOf(strInName) != -1)) {
				printer = printers[i];
			}

		}

		// Null when no printer matched.
		return printer;
	}

	public static PrintService getPrinter(DocFlavor flavor) {

		PrintService[] printers = getAvailablePrinters();

		if (MISArrayUtils.isNull(printers)) {
			return null;
		}

		PrintService printer = null;

		for (int i=0; i<printers.length; i++) {
			// Unlike the name lookup, this returns the first printer that accepts the flavor, or
			// null if none does.
			if (printers[i] != null && printers[i].isDocFlavorSupported(flavor)) {
				return printers[i];
			}
		}

		return printer;
	}

	/**
	 * Looks up factories that can output the flavor's MIME type from any source format. It returns
	 * the first non-null one with a non-empty flavor list and logs those flavors. It returns null
	 * when none qualifies or anything throws.
	 */
	private static StreamPrintServiceFactory getStreamPrinter(final DocFlavor docFlavor) {

		try {

			StreamPrintServiceFactory[] spFactories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null, docFlavor.getMimeType());
			if (MISArrayUtils.isNull(spFactories)) {
				return null;
			}

			LOG.info("Found " + spFactories.length + " stream printer factor" + ((spFactories.length == 1) ? "y" : "ies") + " found for MIME type " + ((docFlavor == null) ? "UNKNOWN" : "\"" + docFlavor.getMimeType()) + "\" ...");
			for (int i=0; i<spFactories.length; i++) {

				if (spFactories[i] != null) {
					LOG.info("Returning spFactories[" + i + "] managing the following MIME types:");
					DocFlavor[] flavors = spFactories[i].getSupportedDocFlavors();
					if (!MISArrayUtils.isNull(flavors)) {
						for (int j=0; j<flavors.length; j++) {
							if (flavors[j] != null) {
								LOG.info("==> " + flavors[j].getMimeType() + " ...");
							}
						}
						// Later factories are neither checked nor logged once one qualifies.
						return spFactories[i];
					}
				}

			}

			return null;

		} catch(Exception e) {
			LOG.error("getStreamPrinter: " + e.getMessage());
			return null;
		}

	}

	/**
	 * Maps the lower-cased extension to an input-stream flavor; txt, log and bat are read as UTF-8
	 * plain text, and any unlisted extension, such as "doc", is sent as PostScript. A name with no
	 * extension gives a single token, so reading index 1 throws and the catch returns null, which
	 * is how assertData rejects such files.
	 */
	private static DocFlavor getFileFlavor(final String fileName) throws Exception {

		DocFlavor flavor = null;

		try {

			// If file name is empty return null
			if (MISStringUtils.isNull(fileName)) {
				return null;
			}

			final String[] fileNameTokens = fileTokens(fileName.toLowerCase());

			if (fileNameTokens[1].equals("txt")
					|| fileNameTokens[1].equals("log")
					|| fileNameTokens[1].equals("bat")) {
				flavor = DocFlavor.INPUT_STREAM.TEXT_PLAIN_UTF_8;
			} else if (fileNameTokens[1].equals("gif")) {
				flavor = DocFlavor.INPUT_STREAM.GIF;
			} else if (fileNameTokens[1].equals("jpeg") || fileNameTokens[1].equals("jpg")) {
				flavor = DocFlavor.INPUT_STREAM.JPEG;
			} else if (fileNameTokens[1].equals("png")) {
				flavor = DocFlavor.INPUT_STREAM.PNG;
			} else if (fileNameTokens[1].equals("pcl")) {
				flavor = DocFlavor.INPUT_STREAM.PCL;
			} else if (fileNameTokens[1].equals("pdf")) {
				flavor = DocFlavor.INPUT_STREAM.PDF;
			} else if (fileNameTokens[1].equals("html")) {
				flavor = DocFlavor.INPUT_STREAM.TEXT_HTML_UTF_8;
			} else {
				flavor = DocFlavor.INPUT_STREAM.POSTSCRIPT;
			}

		} catch(Exception e) {
			flavor = null;
			LOG.error("getFlavor", e);
		}

		return flavor;
	}

	/**
	 * Works in the opposite direction by substring search on the MIME type: "application/pdf"
	 * gives ".pdf", "application/postscript" gives ".ps". The result keeps its dot. A type
	 * matching no test, such as PCL, returns the empty string, which printToFile treats as
	 * unsupported.
	 */
	private static String getFileExtension(DocFlavor flavor) {

		String fileExtension = "";

		try {

			// A null flavor throws here and ends as the empty string through the catch.
			final String mimeType = MISStringUtils.nvl(flavor.getMimeType()).toLowerCase();

			if (mimeType.indexOf("pdf") != -1) {
				fileExtension = ".pdf";
			} else if (mimeType.indexOf("postscript") != -1) {
				fileExtension = ".ps";
			} else if (mimeType.indexOf("gif") != -1) {
				fileExtension = ".gif";
			} else if (mimeType.indexOf("jpeg") != -1) {
				fileExtension = ".jpg";
			} else if (mimeType.indexOf("png") != -1) {
				fileExtension = ".png";
			} else if (mimeType.indexOf("html") != -1) {
				fileExtension = ".html";
			} else if (mimeType.indexOf("plain") != -1) {
				fileExtension = ".txt";
			}

		} catch(Exception e) {
			fileExtension = "";
			LOG.error("getFileExtension", e);
		}

		return fileExtension;
	}

	/**
	 * Rejects, in this order, an empty path, a path that does not exist, and a name without a
	 * usable extension, all before any stream is opened.
	 */
	private static void assertData(final String fullPathToFile) throws Exception {

		if (MISStringUtils.isNull(fullPathToFile)) {
			throw new IllegalArgumentException("File name not specified!");
		}

		if ( !MISFileUtils.exist(fullPathToFile)) {
			throw new IllegalArgumentException("File \"" + fullPathToFile + "\" does not exist!");
		}

		if (getFileFlavor(fullPathToFile) == null) {
			throw new PrintException("Failed to get the document format!");
		}

	}

	/**
	 * Builds a fresh set for each job; a copy count of zero or less becomes 1, so -3 asks for one
	 * copy.
	 */
	private static PrintRequestAttributeSet setPrintRequestAttributes(final int orientationMode, final int sidingMode, final int nbOfCopies) {

		PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();

		/*
		 *  Number of copies
		 */
		printRequestAttributeSet.add(new Copies(nbOfCopies <= 0 ? 1 : nbOfCopies));

		/*
		 * Orientation
		 */
		printRequestAttributeSet.add((orientationMode == MISPrinterUtils.ORIENTATION_LANDSCAPE) ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT);

		/*
		 * Single/double sided
		 */
		printRequestAttributeSet.add(
				(sidingMode == MISPrinterUtils.SIDED_LONG_EDGE) ? Sides.TWO_SIDED_LONG_EDGE : (sidingMode == MISPrinterUtils.SIDED_SHORT_EDGE) ? Sides.TWO_SIDED_SHORT_EDGE : Sides.ONE_SIDED
		);

		return printRequestAttributeSet;
	}

	// print(printerName, file path, orientation, one/two-sided, copies)

	public static void print(final String fullOrPartOfPrinterName, final String fullPathToFile, final int orientationMode, final int sidingMode, final int nbOfCopies) throws PrintException {

		// Declared outside the try so the finally block can close the file when any step after
		// opening it fails.
		InputStream is = null;
		try {

			assertData(fullPathToFile);

			is = new BufferedInputStream(new FileInputStream(fullPathToFile));
			// The name may be only part of a printer name; getPrinter returns the last printer
			// whose name contains it.
			DocPrintJob job = getPrinter(fullOrPartOfPrinterName).createPrintJob();
			// The listener must be attached before job.print; a job that finished before anyone
			// listened would leave done false, and waitForDone would never return.
			PrintJobWatcher pjDone = new PrintJobWatcher(job);
			PrintRequestAttributeSet printRequestAttributes = setPrintRequestAttributes(orientationMode, sidingMode, nbOfCopies);
			// The flavor is recomputed from the file name, the same one assertData already
			// accepted.
			SimpleDoc doc = new SimpleDoc(is, getFileFlavor(fullPathToFile), null);
			job.print(doc, printRequestAttributes);
			// Blocks until the job completes, fails, is cancelled or reports no more events.
			pjDone.waitForDone();
			// Setting is to null afterwards keeps the finally block from closing it a second time.
			is.close();
			is = null;

		} catch(Exception e) {
			// Every failure, including the argument checks, reaches the caller as a PrintException
			// naming the path, with the cause attached.
			throw new PrintException("print::" + fullPathToFile, e);
		} finally {
			// On an error the file is still open, and is closed here.
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				LOG.error("print: " + e.getMessage());
			}
		}

	}

	/**
	 * Prints the bytes collected in the buffer, always declaring them PDF; no file checks apply.
	 */
	public static void print(final String fullOrPartOfPrinterName, final ByteArrayOutputStream outputStream, final int orientationMode, final int sidingMode, final int nbOfCopies) throws PrintException {

		try {

			// toByteArray copies the buffer, so later writes to outputStream do not reach this
			// job.
			InputStream is = new BufferedInputStream(new ByteArrayInputStream(outputStream.toByteArray()));
			DocPrintJob job = getPrinter(fullOrPartOfPrinterName).createPrintJob();
			PrintJobWatcher pjDone = new PrintJobWatcher(job);
			PrintRequestAttributeSet printRequestAttributes = setPrintRequestAttributes(orientationMode, sidingMode, nbOfCopies);
			SimpleDoc doc = new SimpleDoc(is, DocFlavor.INPUT_STREAM.PDF, null);
			job.print(doc, printRequestAttributes);
			pjDone.waitForDone();
			is.close();

		} catch(Exception e) {
			throw new PrintException("print::", e);
		}

	}

	public static void print(final String fullOrPartOfPrinterName, final String fullPathToFile) throws PrintException {
		print(fullOrPartOfPrinterName, fullPathToFile, ORIENTATION_PORTRAIT, ONE_SIDED, 1);
	}

	public static void print(final String fullPathToFile) throws PrintException {
		// Defaults to portrait, one-sided and one copy; the empty name lets getPrinter take the
		// last printer listed.
		print("", fullPathToFile, ORIENTATION_PORTRAIT, ONE_SIDED, 1);
	}

	/**
	 * Splits the path before its extension, the last dot-separated token of the file's name:
	 * "/tmp/my.dir/report.txt" gives {"/tmp/my.dir/report", "txt"}, a name without one gives the path alone.
	 */
	private static String[] fileTokens(final String fullPathToFile) {
		final String path = MISStringUtils.trim(fullPathToFile, ".");
		final int dot = path.lastIndexOf('.');
		// Comparing with the last separator ignores dots in directories: in "/tmp/my.dir/report"
		// the last dot comes before the last separator, so only one token is returned.
		return dot <= path.lastIndexOf(File.separatorChar) ? new String[] {path} : new String[] {path.substring(0, dot), path.substring(dot + 1)};
	}

	/**
	 * fileTokens holds the path without its extension, then the extension. For example
	 * {"/tmp/report", "txt"} converted to PDF reads "/tmp/report.txt" and writes "/tmp/report.pdf".
	 */
	private static void printToFile(final String[] fileTokens, final DocFlavor targetFileDocFlavor) throws PrintException {

		InputStream sourceFileInputStream = null;
		OutputStream targetFileOutputStream = null;

		try {

			// Checked first, so a path with no extension fails before any lookup or stream.
			if (MISArrayUtils.isNull(fileTokens)) {
				throw new IllegalArgumentException("File name not specified!");
			} else if (fileTokens.length == 1) {
				throw new IllegalArgumentException("File name has no extension!");
			}

			final String fileExtention = getFileExtension(targetFileDocFlavor);
			if (fileExtention.length() == 0) {
				throw new PrintException("Unsupported output file format (" + targetFileDocFlavor.getMimeType() + ")!");
			} else if (fileTokens[1].equalsIgnoreCase(fileExtention.substring(1))) {
				// Already in the target format: nothing to convert
				return;
			}

			// Rebuilds the input path from its two tokens; assertData then checks that it exists
			// and has a known flavor.
			final String fullPathToInputFile = fileTokens[0] + "." + fileTokens[1];
			assertData(fullPathToInputFile);
			// The output sits beside the input with the new extension, such as "/tmp/report.pdf",
			// and FileOutputStream overwrites any existing file.
			final String fullPathToOutputFile = fileTokens[0] + fileExtention;

			// The source flavor pairs the MIME type from MISFileUtils with an InputStream
			// representation, matching the stream given to the document below.
			final DocFlavor sourceFileDocFlavor = new DocFlavor(MISFileUtils.getMimeType(fullPathToInputFile), "java.io.InputStream");
			// A factory must accept this exact source flavor and produce the target MIME type;
			// only the first factory returned is used.
			StreamPrintServiceFactory[] spFactories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(sourceFileDocFlavor, targetFileDocFlavor.getMimeType());
			if (MISArrayUtils.isNull(spFactories)) {
				throw new Exception("No stream printer factory found for MIME type \"" + targetFileDocFlavor.getMimeType() + "\"!");
			}

			sourceFileInputStream = new BufferedInputStream(new FileInputStream(fullPathToInputFile));
			if (sourceFileInputStream == null) {
				throw new Exception("Failed to create input stream from file \"" + fullPathToInputFile + "\"!");
			}

			// The output file is created only after a factory is found, so a missing converter
			// leaves no empty file behind.
			targetFileOutputStream = new BufferedOutputStream(new FileOutputStream(fullPathToOutputFile));

			StreamPrintService service = spFactories[0].getPrintService(targetFileOutputStream);
			if (service == null) {
				throw new Exception("Failed to create the stream printer service from file \"" + targetFileOutputStream + "\"!");
			}

			DocPrintJob job = service.createPrintJob();
			Doc doc = new SimpleDoc(sourceFileInputStream, sourceFileDocFlavor, null);
			PrintJobWatcher pjDone = new PrintJobWatcher(job);
			// No request attributes are passed, so the conversion uses the stream service's
			// defaults.
			job.print(doc, null);
			pjDone.waitForDone();

		} catch(Exception e) {
			throw new PrintException("printToFile", e);
		} finally {
			// Runs on success and on failure; closing the buffered output stream also flushes what
			// the stream printer wrote into it.
			try {
				if (sourceFileInputStream != null) {
					sourceFileInputStream.close();
				}
				if (targetFileOutputStream != null) {
					targetFileOutputStream.close();
				}
			} catch (IOException ioe) {
				LOG.error(ioe);
			}
		}

	}

	public static void toPostscript(String fullPathToFile) throws Exception {
		// The target flavors are byte-array ones, but printToFile only uses their MIME type and
		// the extension derived from it.
		printToFile(fileTokens(fullPathToFile), DocFlavor.BYTE_ARRAY.POSTSCRIPT);
	}

	public static void toPdf(String fullPathToFile) throws Exception {
		printToFile(fileTokens(fullPathToFile), DocFlavor.BYTE_ARRAY.PDF);
	}

	public void toHtml(String fullPathToFile) throws Exception {
		printToFile(fileTokens(fullPathToFile), DocFlavor.BYTE_ARRAY.TEXT_HTML_UTF_8);
	}

	public void toPlainText(String fullPathToFile) throws Exception {
		printToFile(fileTokens(fullPathToFile), DocFlavor.BYTE_ARRAY.TEXT_PLAIN_UTF_8);
	}

	/**
	 * Turns asynchronous print-job events into a blocking wait: the listener sets done under the
	 * watcher's lock and notifies, and waitForDone waits on that same lock.
	 */
	static class PrintJobWatcher {
		/**
		 * Guarded by the watcher's monitor; it is set once and never reset, so each watcher serves
		 * a single job.
		 */
		boolean done = false;

		PrintJobWatcher(DocPrintJob job) {
			job.addPrintJobListener(new PrintJobAdapter() {
				public void printJobCanceled(PrintJobEvent pje) {
					allDone();
				}
				public void printJobCompleted(PrintJobEvent pje) {
					allDone();
				}
				public void printJobFailed(PrintJobEvent pje) {
					allDone();
				}
				// Any of these four events releases the waiter, so a job that only reports
				// no-more-events still ends the wait.
				public void printJobNoMoreEvents(PrintJobEvent pje) {
					allDone();
				}
				void allDone() {
					synchronized (PrintJobWatcher.this) {
						done = true;
						PrintJobWatcher.this.notify();
					}
				}
			});
		}
		public synchronized void waitForDone() {
			try {
				// A loop rather than a single wait, so a spurious wakeup cannot return before done
				// is set.
				while (!done) {
					wait();
				}
			} catch (InterruptedException e) {
				LOG.warn("waitForDone: " + e.getMessage());
				// The caller's thread keeps its interrupt.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Logs each printer whose lower-cased name contains the fragment, then logs attribute names
	 * for every printer, matched or not.
	 */
	public static void listPrinters(final String partOfPrinterName) {

		try {

			PrintService[] printServices = getAvailablePrinters();
			if (MISArrayUtils.isNull(printServices)) {
				LOG.info("NO PRINTER FOUND ...");
				return;
			}

			for (int i=0; i<printServices.length; i++) {

				final String printerName = printServices[i].getName().toLowerCase();
				if (MISStringUtils.isNull(printerName) || printerName.indexOf(partOfPrinterName) != -1) {
					LOG.info("Printer #" + i + ": " + printServices[i].getName() + " ...");
				}

				PrintServiceAttributeSet attributesSet = printServices[i].getAttributes();

				if (attributesSet != null && !attributesSet.isEmpty()) {

					LOG.info("List of attributes: ");

					Attribute[] attributes = attributesSet.toArray();
					if (!MISArrayUtils.isNull(attributes)) {
						for (int j=0; j<attributes.length; j++) {
							LOG.info(attributes[j].getName());
						}
					}
				}

			}

		} catch(Exception e) {
			LOG.error("listStreamPrinters: " + e.getMessage());
		}

	}

	public static void listStreamPrinters(final String inputMIMEType, final DocFlavor targetDocFlavor) {

		try {

			// A null or empty input type becomes the empty string before the source flavor is
			// built.
			DocFlavor sourceDocFlavor = new DocFlavor(MISStringUtils.isNull(inputMIMEType) ? "" : inputMIMEType, "java.io.InputStream");
			StreamPrintServiceFactory[] spFactories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(sourceDocFlavor, targetDocFlavor.getMimeType());
			if (MISArrayUtils.isNull(spFactories)) {
				LOG.info("No stream printer factory found ...");
			}

			LOG.info("Found " + spFactories.length + " stream printer factor" + (spFactories.length == 1 ? "y" : "ies") + " found for source MIME type " + (sourceDocFlavor == null ? "UNKNOWN" : "\"" + sourceDocFlavor.getMimeType()) + "\" ...");
			for (int i=0; i<spFactories.length; i++) {

				if (spFactories[i] != null) {
					LOG.info("spFactories #" + i + " is managing the following MIME types:");
					DocFlavor[] flavors = spFactories[i].getSupportedDocFlavors();
					if (!MISArrayUtils.isNull(flavors)) {
						for (int j=0; j<flavors.length; j++) {
							if (flavors[j] != null) {
								LOG.info("==> " + flavors[j].getMimeType() + " ...");
							}
						}
						// The service only lists its flavors, so what it would print goes to memory.
						StreamPrintService service = spFactories[i].getPrintService(new ByteArrayOutputStream());

						if (service != null) {
							DocFlavor[] flavs = service.getSupportedDocFlavors();
							if (!MISArrayUtils.isNull(flavs)) {
								LOG.info("spFactories.service #" + i + " is managing the following MIME types:");
								for (int j=0; j<flavs.length; j++) {
									if (flavs[j] != null) {
										LOG.info("==> " + flavs[j].getMimeType() + " ...");
									}
								}
							}
						}
					}
				}

			}


		} catch(Exception e) {
			LOG.error("listStreamPrinters: " + e.getMessage());
		}

	}
	
}
