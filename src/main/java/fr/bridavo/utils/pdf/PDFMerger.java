package fr.bridavo.utils.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PRAcroForm;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.SimpleBookmark;

import fr.bridavo.utils.MISArrayUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class merges several *.PDF-files into one *.PDF file
 */
public class PDFMerger extends PDFWriter {
	
	private static final Logger LOG = Logger.getLogger(PDFMerger.class);
	
	/**
	* the instance	
	*/
	private static PDFMerger instance;
	
	private PDFMerger(int pageOrientation) throws Exception 
	{
		setPageOrientation(pageOrientation);
		if (LOG.isDebugEnabled()) LOG.debug("PDF merger initialized ...");	
	}
		
	/**
	* Gets the instance used to merge PDF documents
	* @return	an instance of this merger
	* @param	pageOrientation		the page orientation of the PDF document
	*/		
	public static PDFMerger getInstance(int pageOrientation) throws Exception
	{ 
		// Each call builds a new merger and replaces the stored instance, so callers never share
		// state through it.
		instance = new PDFMerger(pageOrientation);
		return instance;
	}

	
	/**
	* Gets the instance used to merge PDF documents
	* @return	an instance of this merger
	*/		
	public static PDFMerger getInstance() throws Exception
	{
		instance = new PDFMerger(0);
		return instance;
	}
	
	
	/**
	* Merges several PDF files to a PDF stream or a PDF file.
	* 
	* @param	docStreams			the pdfs as stream
	* @param	startPages			the PDF page numbers from ... to (array)
	* @param	endPages			the PDF page numbers from ... to (array)					
	* @param	result				if non-null, the merged PDF stream result
	*/
	public InputStream toStream(InputStream[] docStreams, int[] startPages, int[] endPages, File result) throws Exception
	{
		return toStream (docStreams, startPages, endPages, 1, result);
	}

	
	/**
	* Merges several PDF files to a PDF stream or a PDF file.
	* 
	* @param	docStreams			the pdfs as stream
	* @param	startPages			the PDF page numbers from ... to (array)
	* @param	endPages			the PDF page numbers from ... to (array)					
	* @param	normPages			documents page count should be divisible by normPages, 1 if don't care
	* @param	result				if non-null, the merged PDF stream result
	*/
	public InputStream toStream(InputStream[] docStreams, int[] startPages, int[] endPages, int normPages, File result) throws Exception
	{ 
		if(MISArrayUtils.isNullOrEmpty (docStreams))
		{
			LOG.error("toStream: No file to merge!");
			return null;
		}
		
		// Missing page bounds become 0 (whole document) and extra ones are dropped, so both arrays
		// always match docStreams in length.
		int[][] startEndPagesNumbers = assertPageNumbersArrays (docStreams.length, startPages, endPages);
		if(startEndPagesNumbers == null)
		{
			LOG.error("toStream: Invalid page numbers arrays!");
			return null;
		}
		
		startPages = startEndPagesNumbers[0];
		endPages = startEndPagesNumbers[1];
		
		InputStream in = Merge(docStreams, startPages, endPages, normPages, result);
		// With a result file, the merge writes the file and returns null, so the file is reopened
		// and returned. The caller owns this stream and must close it.
		if (result == null) return in;
		
		FileInputStream fileInput = new FileInputStream(result);
		in = new BufferedInputStream(fileInput);	
		return in;		
	}
	
	/**
	* Merges several PDF files to a PDF stream or a PDF file with all pages.
	* 
	* @param	docStreams			the pdfs as stream
	* @param	result				if non-null, the merged PDF stream result
	*/
	public InputStream toStream(InputStream[] docStreams, File result) throws Exception
	{
		return toStream (docStreams, null, null, result);
	}

	/**
	* Merges several PDF files to a PDF stream or a PDF file with specified page numbers array.
	* 
	* @param	docStreams			the pdfs as stream
	* @param	pageNumbers			the PDF pages number to print (array)
	* @param	result				if non-null, the merged PDF stream result				
	*/
	public InputStream toStream(InputStream[] docStreams, int[] pageNumbers, File result) throws Exception
	{
		return toStream (docStreams, pageNumbers, pageNumbers, result);
	}

	/**
	* Merges several PDF files to a PDF stream or a PDF file with specified page number.
	* 
	* @param	docStreams			the pdfs as stream
	* @param	pageNumber			the PDF page number to print (e.g.: 1)
	* @param	result				if non-null, the merged PDF stream result				
	*/
	public InputStream toStream(InputStream[] docStreams, int pageNumber, File result) throws Exception
	{
		if(MISArrayUtils.isNullOrEmpty (docStreams)) return null;
		
		// The same number is used as start and end for every document, so each contributes that
		// one page. A value of 0, or one beyond a document's page count, gives all of its pages.
		int[] rangeOfPages = new int[docStreams.length];
		for(int i = 0; i < rangeOfPages.length; i++) rangeOfPages[i] = pageNumber;
		
		return  toStream (docStreams, rangeOfPages, rangeOfPages, result); 
	}
	
	/**
	* Merges some PDF files to a PDF stream or a PDF file
	* 
	* @param	initialStream		the initial pdf as stream
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	startPages			the PDF page numbers from ... to (array)
	* @param	endPages			the PDF page numbers from ... to (array)				
	* @param	result				if non-null, the merged PDF stream result
	*/
	public InputStream toStream(InputStream initialStream, String[] pdfFilePaths, int[] startPages, int[] endPages, File result) throws Exception
	{
		if(MISArrayUtils.isNullOrEmpty (pdfFilePaths))
		{
			LOG.error("toStream: No file to merge!");
			return null;
		}
		
		int[][] startEndPagesNumbers = assertPageNumbersArrays (pdfFilePaths.length, startPages, endPages);
		if(startEndPagesNumbers == null)
		{
			LOG.error("toStream: Invalid page numbers arrays!");
			return null;
		}
		
		startPages = startEndPagesNumbers[0];
		endPages = startEndPagesNumbers[1];
		
		InputStream input = merge(initialStream,pdfFilePaths, startPages, endPages, result);
		// Unlike the stream-array variant, the result file is not reopened here: when a result
		// file is given, the caller gets null and must read the file.
		if (result == null) return input;
		
		return null;
	}

	/**
	* Merges some PDF files to a PDF stream or a PDF file with all pages of each output
	* 
	* @param	initialStream		the initial pdf as stream
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	result				if non-null, the merged PDF stream result
	*/
	public InputStream toStream (InputStream initialStream, String[] pdfFilePaths, File result) throws Exception
	{
		return toStream (initialStream, pdfFilePaths, null, null, result);
	}

	/**
	* Merges some PDF files to a PDF stream or a PDF file with specified page numbers array of each output
	* 
	* @param	initialStream		the initial pdf as stream
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	pageNumbers			the PDF page numbers to print (array)
	* @param	result				if non-null, the merged PDF stream result				
	*/
	public InputStream toStream (InputStream initialStream, String[] pdfFilePaths, int[] pageNumbers, File result) throws Exception
	{
		return toStream (initialStream, pdfFilePaths, pageNumbers, pageNumbers, result);
	}

	/**
	* Merges some PDF files to a PDF stream or a PDF file with specified page number of each output
	* 
	* @param	initialStream		the initial pdf as stream
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	pageNumber			the PDF page number to print (e.g.: 1)
	* @param	result				if non-null, the merged PDF stream result					
	*/
	public InputStream toStream (InputStream initialStream, String[] pdfFilePaths, int pageNumber, File result) throws Exception
	{
		// With no paths, initialStream is returned unchanged, neither merged nor closed. The other
		// single-page overloads return null in this case.
		if(MISArrayUtils.isNullOrEmpty (pdfFilePaths)) return initialStream;
		
		int[] rangeOfPages = new int[pdfFilePaths.length];
		for(int i = 0; i < rangeOfPages.length; i++) rangeOfPages[i] = pageNumber;
		
		return  toStream (initialStream, pdfFilePaths, rangeOfPages, rangeOfPages, result); 
	}

	
	/**
	* Merges some PDF files to a PDF stream or a PDF file with all pages of each output
	* 
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	result				if non-null, the merged PDF stream result
	*/
	public InputStream toStream(String[] pdfFilePaths, File result) throws Exception
	{
		return toStream (null, pdfFilePaths, null, null, result);
	}

	/**
	* Merges some PDF files to a PDF stream or a PDF file with the specified range of each pages
	* 
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	startPages			the PDF page numbers from ... to (array)
	* @param	endPages			the PDF page numbers from ... to (array)
	* @param	result				if non-null, the merged PDF stream result
	*/
	public InputStream toStream(String[] pdfFilePaths, int[] startPages, int[] endPages, File result) throws Exception
	{ 
		return toStream (null, pdfFilePaths, startPages, endPages, result);
	}
	
	/**
	* Merges some PDF files to a PDF stream or a PDF file with the specified array of page numbers
	* 
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	pageNumbers			the PDF page numbers to print (array)
	* @param	result				if non-null, the merged PDF stream result
	*/
	public InputStream toStream (String[] pdfFilePaths, int[] pageNumbers, File result) throws Exception
	{
		return toStream (null, pdfFilePaths, pageNumbers, pageNumbers, result);
	}
	
	/**
	* Merges some PDF files to a PDF stream or a PDF file with the specified page number
	* 
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	pageNumber			the PDF page number to print (e.g.: 1)
	* @param	result				if non-null, the merged PDF stream result
	*/
	public InputStream toStream (String[] pdfFilePaths, int pageNumber, File result) throws Exception
	{
		if(MISArrayUtils.isNullOrEmpty (pdfFilePaths)) return null;
		
		int[] rangeOfPages = new int[pdfFilePaths.length];
		for(int i = 0; i < rangeOfPages.length; i++) rangeOfPages[i] = pageNumber;
		
		return  toStream (null, pdfFilePaths, rangeOfPages, rangeOfPages, result); 
	}
	
	/**
	* Merges several PDF files to a PDF stream or a PDF file with specified page numbers array.
	* 
	* @param	docStreams			the pdfs as stream
	* @param	pageNumbers			the PDF pages number to print (array)		
	* @param	result				the merged PDF result file, if non-null the result is a temporary file corresponding to the newly created PDF document (yet open)					
	*/
	public void toFile(InputStream[] docStreams, int[] pageNumbers, File result) throws Exception
	{
		toFile (docStreams, pageNumbers, pageNumbers, result);
	}


	/**
	* Merges several PDF files to a PDF stream or a PDF file with specified page number for each document.
	* 
	* @param	docStreams			the pdfs as stream
	* @param	pageNumber			the PDF page number to print (e.g.: 1)		
	* @param	result				the merged PDF result file, if non-null the result is a temporary file corresponding to the newly created PDF document (yet open)					
	*/
	public void toFile(InputStream[] docStreams, int pageNumber,  File result) throws Exception
	{
		if(MISArrayUtils.isNullOrEmpty (docStreams)) return;
		
		int[] rangeOfPages = new int[docStreams.length];
		for(int i = 0; i < rangeOfPages.length; i++) rangeOfPages[i] = pageNumber;
		
		toFile (docStreams, rangeOfPages, rangeOfPages, result); 
	}

	/**
	* Merges several PDF files to a PDF stream or a PDF file with the specified range of each pages
	* 
	* @param	docStreams			the PDFs as stream
	* @param	startPages			the PDF page numbers from ... to (array)
	* @param	endPages			the PDF page numbers from ... to (array)										
	* @param	result				the merged PDF result file, if non-null the result is a temporary file corresponding to the newly created PDF document (yet open)							
	*/
	public void toFile(InputStream[] docStreams, int[] startPages, int[] endPages, File result) throws Exception
	{
		// toStream reopens the result file for its caller; here only the file is wanted.
		InputStream in = toStream (docStreams, startPages, endPages, result);
		if (in != null) in.close();
	}

	/**
	* Merges several PDF files to a PDF stream or a PDF file with all pages
	* 
	* @param	docStreams			the PDFs as stream
	* @param	result				the merged PDF result file, if non-null the result is a temporary file corresponding to the newly created PDF document (yet open)									
	*/
	public void toFile(InputStream[] docStreams, File result) throws Exception
	{
		toFile (docStreams, null, null, result);
	}
	
	/**
	* Merges some PDF files to a PDF stream or a PDF file
	* 
	* @param	initialStream		the initial pdf as stream
	* @param	pdfFilePaths		the paths of the PDF files to be merged					
	* @param	result				the merged PDF result file, if non-null the result is a temporary file corresponding to the newly created PDF document (yet open)										
	*/
	public void toFile(InputStream initialStream, String[] pdfFilePaths, File result) throws Exception
	{
		toStream (initialStream, pdfFilePaths, null, null, result);
	}

	/**
	* Merges some PDF files to a PDF stream or a PDF file with the specified range of each pages
	* 
	* @param	initialStream		the initial pdf as stream
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	startPages			the PDF page numbers from ... to (array)
	* @param	endPages			the PDF page numbers from ... to (array)												
	* @param	result				the merged PDF result file, if non-null the result is a temporary file corresponding to the newly created PDF document (yet open)		
	*/
	public void toFile(InputStream initialStream, String[] pdfFilePaths, int[] startPages, int[] endPages, File result) throws Exception
	{
		toStream (initialStream, pdfFilePaths, startPages, endPages, result);
	}

	/**
	* Merges some PDF files to a PDF stream or a PDF file with the specified array of page numbers
	* 
	* @param	initialStream		the initial pdf as stream
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	pageNumbers			the PDF pages number to print (array)				
	* @param	result				the merged PDF result file, if non-null the result is a temporary file corresponding to the newly created PDF document (yet open)										
	*/
	public void toFile(InputStream initialStream, String[] pdfFilePaths, int[] pageNumbers, File result) throws Exception
	{
		toStream (initialStream, pdfFilePaths, pageNumbers, result);
	}

	/**
	* Merges some PDF files to a PDF stream or a PDF file with the specified page number
	* 
	* @param	initialStream		the initial pdf as stream
	* @param    pdfFilePaths		the paths of the PDF files to be merged
	* @param    pageNumber			the PDF page number to print (e.g.: 1)							
	* @param	result				the merged PDF result file, if non-null the result is a temporary file corresponding to the newly created PDF document (yet open)										
	*/
	public void toFile(InputStream initialStream, String[] pdfFilePaths, int pageNumber, File result) throws Exception
	{
		toStream (initialStream, pdfFilePaths, pageNumber, result);
	}

	/**
	* Merges some PDF files to a PDF stream or a PDF file with the specified range of each pages
	* 
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	startPages			the PDF page number from ... to (array)
	* @param	endPages			the PDF page number from ... to (array)				
	* @param	result				the merged PDF result file, if non-null the result is a temporary file corresponding to the newly created PDF document (yet open)															
	*/	
	public void toFile(String[] pdfFilePaths, int[] startPages, int[] endPages, File result) throws Exception
	{
		toStream (null, pdfFilePaths, startPages, endPages, result);
	}

	/**
	* Merges some PDF files to a PDF stream or a PDF file with the specified page numbers array
	* 
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	pageNumbers			the PDF pages number to print (array)				
	* @param	result				the merged PDF result file, if non-null the result is a temporary file corresponding to the newly created PDF document (yet open)													
	*/
	public void toFile (String[] pdfFilePaths, int[] pageNumbers, File result) throws Exception
	{
		toStream (null, pdfFilePaths, pageNumbers, result);
	}

	/**
	* Merges some PDF files to a PDF stream or a PDF file with the specified page number
	* 
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	pageNumber			the PDF page number to print (e.g.: 1)													
	* @param	result				the merged PDF result file, if non-null the result is a temporary file corresponding to the newly created PDF document (yet open)											
	*/
	public void toFile(String[] pdfFilePaths, int pageNumber, File result) throws Exception
	{
		toStream (null, pdfFilePaths, pageNumber, result);
	}

	/**
	* Merges some PDF files to a PDF stream or a PDF file with all pages of each output
	* 
	* @param	pdfFilePaths		the paths of the PDF files to be merged
	* @param	result				the merged PDF result file, if non-null the result is a temporary file corresponding to the newly created PDF document (yet open)																	
	*/
	public void toFile(String[] pdfFilePaths, File result) throws Exception
	{
		// Page number 0 selects every page of every file.
		toStream (null, pdfFilePaths, 0, result);
	}
	
	/**
	* Private: assert the page numbers arrays with the specified number of PDF documents
	* 
	* @param    numerOfDocuments
	* @param	startPages
	* @param	endPages								
	*/
	private int[][] assertPageNumbersArrays (int numerOfDocuments, int[] startPages, int[] endPages)
	{ 	
		// Returns null only for zero documents or an unexpected failure; callers treat null as
		// invalid input.
		if(numerOfDocuments == 0) return null;
		
		try
		{ 
			int[] outStartPages = startPages;
			int[] outEndPages = endPages;
		
			// Replace null or empty arrays with arrays of zeros
			if(outStartPages == null || outStartPages.length == 0)
			{
				outStartPages = new int[numerOfDocuments];
				for(int i = 0; i < outStartPages.length; i++) outStartPages[i] = 0;
			}
			
			if(outEndPages == null || outEndPages.length == 0)
			{
				outEndPages = new int[numerOfDocuments];
				for(int i = 0; i < outEndPages.length; i++) outEndPages[i] = 0;
			}
		
			// Compare the array size with the PDF file input array
			if(outStartPages.length < numerOfDocuments)
			{
				int[] tmp = new int[numerOfDocuments];
				for(int i = 0; i < outStartPages.length; i++) tmp[i] = outStartPages[i];
	
				outStartPages = tmp;
			}
	
			if(outStartPages.length > numerOfDocuments)
			{
				int[] tmp = outStartPages;
				outStartPages = new int[numerOfDocuments];
				for(int i = 0; i < outStartPages.length; i++) outStartPages[i] = tmp[i];
			}
			
			if(outEndPages.length < numerOfDocuments)
			{
				int[] tmp = new int[numerOfDocuments];
				for(int i = 0; i < outEndPages.length; i++) tmp[i] = outEndPages[i];
	
				outEndPages = tmp;
			}
	
			if(outEndPages.length > numerOfDocuments)
			{
				int[] tmp = outEndPages;
				outEndPages = new int[numerOfDocuments];
				for(int i = 0; i < outEndPages.length; i++) outEndPages[i] = tmp[i];
			}
			
			return new int[][]{outStartPages, outEndPages};
			 
		}
		catch(Exception e)
		{ 
			LOG.error ("assertPagesNumbersArrays", e);
			return null; 
		}
	}
	
	/**
	* Private: adds to master the bookmarks of a document whose pages rangeOfPages, as given by
	* assertPageNumbers, are copied after pageOffset pages. Bookmarks to pages left out go; the
	* others move to their page in the merged file.
	*/
	private void addBookmarks(List master, List bookmarks, int[] rangeOfPages, int numberOfPagesInDocument, int pageOffset) {
		if (bookmarks != null) {
			SimpleBookmark.eliminatePages(bookmarks, new int[] {1, rangeOfPages[0], rangeOfPages[1] + 1, numberOfPagesInDocument});
			if (pageOffset != rangeOfPages[0]) SimpleBookmark.shiftPageNumbers(bookmarks, pageOffset - rangeOfPages[0], null);
			master.addAll(bookmarks);
		}
	}

	/**
	* Private: assert the page numbers
	* 
	* @param	startPage				the first PDF page to print (1-based, 0 for all)
	* @param	endPage					the last PDF page to print (0 for the last page)
	* @param	numberOfPagesInDocument the number of pages within the document
	*/
	private int[] assertPageNumbers(int startPage, int endPage, int numberOfPagesInDocument)
	{
		try
		{
			// If both bounds are zero or negative, or start is after end, the whole document is
			// selected. A positive start with end 0 counts as start > end, so it also yields all
			// pages, not "start to last page".
			if((startPage <= 0) && (endPage <= 0) || (startPage>endPage))
				return new int[] {0, numberOfPagesInDocument}; 
			
			// A start past the last page falls back to page 1, and an end past it is clamped to
			// the last page. So a single page number beyond the count (start = end = 12 in a
			// 10-page file) copies the whole document.
			if(startPage < 0 || startPage > numberOfPagesInDocument) startPage = 0;
			if(endPage <= 0 || endPage > numberOfPagesInDocument) endPage = numberOfPagesInDocument;
				
			// Converts the bounds to the form the copy loops expect: a 0-based start and a 1-based
			// inclusive end, so pages start+1 to end are copied. Example: start 2, end 4 in a
			// 10-page file gives {1, 4}, which copies pages 2, 3 and 4.
			return new int[] {startPage>0 ? startPage -1 : startPage , endPage};  
		
		} catch (Exception ex) 
		{ 
			LOG.error("assertPageNumbers", ex);
			return new int[] {0, numberOfPagesInDocument};
		}
	}
	/**
	 * Merges the PDF files into the result file, adding empty PDF pages so that
	 * the page counts are multiples of mustBeMultipleOf
	 */
	public void toFile(String[] pdfFilePaths,int mustBeMultipleOf, byte[] emptyPdf , Boolean[] separateFile,  boolean separtionAtEnd, File result) throws Exception {
		
		List<InputStream> pdfFileInputList = new ArrayList<InputStream>();
		if(MISArrayUtils.isNullOrEmpty (pdfFilePaths))
		{
			LOG.error("toStream: No file to merge!");
			throw new Exception("toStream: No file to merge!");
		}
		int i = 0;
		int  numberOfPagesInDocument = 0;
		PdfImportedPage page1 = null;
		try {
		for(i=0; i < pdfFilePaths.length; i++){
			InputStream fileInput = new BufferedInputStream(new FileInputStream(pdfFilePaths[i]));
			pdfFileInputList.add(fileInput);
			// The page count comes from a separate reader opened by path, so the stream already
			// kept in the list stays unread for the merge.
			PdfReader reader = new PdfReader(pdfFilePaths[i]);
			numberOfPagesInDocument += reader.getNumberOfPages();
			reader.close();
			// Page counts add up across files until a file flagged in separateFile closes the
			// group, and only that group is padded to a multiple. Example: multiple 4, files of 3
			// and 2 pages flagged {false, true}: the group has 5 pages, remainder 1, so 3 empty
			// PDFs follow the second file. When mustBeMultipleOf is positive, separateFile needs
			// an entry for every path and no null entry.
			if (mustBeMultipleOf > 0 && separateFile[i].equals(Boolean.TRUE)){
				int n1 = numberOfPagesInDocument / mustBeMultipleOf;
				int n2 = numberOfPagesInDocument - (n1  * mustBeMultipleOf);
				numberOfPagesInDocument = 0;
				
				if (n2 > 0) {
					int nbToAdd = mustBeMultipleOf - n2;
					for(;nbToAdd > 0 ; nbToAdd--){
						// Each blank gets its own stream because the merge reads and closes every
						// stream it is given. The count assumes emptyPdf holds exactly one page,
						// since each copy is merged in full.
						pdfFileInputList.add(new ByteArrayInputStream(emptyPdf));
					} 
				}
			}
		}
		} catch (Exception e) {
			// The files already opened are closed when a later one cannot be read.
			for (InputStream in : pdfFileInputList) in.close();
			throw e;
		}
		// The group still open after the last separation is padded in the same way.
		if (mustBeMultipleOf > 0 && separtionAtEnd){
			int n1 = numberOfPagesInDocument / mustBeMultipleOf;
			int n2 = numberOfPagesInDocument - (n1  * mustBeMultipleOf);
			if (n2 > 0) {
				int nbToAdd = mustBeMultipleOf - n2;
				for(;nbToAdd > 0 ; nbToAdd--){
					pdfFileInputList.add(new ByteArrayInputStream(emptyPdf));
				} 
			}
		}
		
		InputStream[] finalPdfFilePathArray = pdfFileInputList.toArray(new InputStream[pdfFileInputList.size()]);
		
		// The collected streams, source files and blanks in order, are merged with all pages of
		// each.
		toFile(finalPdfFilePathArray,  result); 
	}

	/**
	 * Return if a file is mergeable.
	 * @param filepath	the path of the PDF file
	 * @return true if the file can be merged
	 */
	public boolean isMergeable(String filepath) {
		boolean isMergeable = true;
		String [] pdfFilePaths = new String[]{filepath};
		// A full in-memory merge is the test. Any Throwable, including errors as well as
		// exceptions, marks the file as not mergeable, and the merged bytes are thrown away.
		try {
			this.toStream(pdfFilePaths, (File)null);
		} catch (Throwable t) {
			LOG.info(filepath  + " : is not mergeable);", t);
			isMergeable = false;
		} 
		
		return isMergeable;
	}
	
	/**
	* Private: merge the list of PDF files
	* 
	* @param	docStreams			the stream PDF files to be merged
	* @param	startPages			the PDF page numbers from ... to (array)
	* @param	endPages			the PDF page numbers from ... to (array)					
	* @param	normPages			documents page count should be divisible by normPages, 1 if don't care
	* @param	result				the merged PDF result file, if non-null the result is a temporary file corresponding to the newly created PDF document (yet open)		
	*/	
	private InputStream Merge(InputStream[] docStreams, int[] startPages, int[] endPages, int normPages, File result) throws Exception {
		OutputStream output = null; 
		try {
			// Without a result file, the output is built in memory and returned as a stream.
			if (result == null) output = new ByteArrayOutputStream(); 
			else output = new BufferedOutputStream(new FileOutputStream(result));
			Long start = System.currentTimeMillis();
			int pageOffset = 0;
			ArrayList master = new ArrayList();
			PdfCopy pdfCopy = null;
			Document document = null;
			PdfReader reader;
			{
				boolean isInit = false;
				for (int i = 0; i < docStreams.length; i++) {
					// Null slots are skipped but keep their index, so startPages[i] and
					// endPages[i] stay aligned with docStreams[i]. If every slot is null, no
					// document is opened and the output holds no bytes at all.
					if(docStreams[i] == null && docStreams[i] == null) continue; 
				    reader = new PdfReader(docStreams[i]);
					if(reader != null) {
						// Resolving named destinations into explicit ones keeps links and
						// bookmarks pointing at the right pages after the pages are copied into a
						// new document.
						reader.consolidateNamedDestinations(); 
						// we retrieve the bookmarks
						List bookmarks = SimpleBookmark.getBookmark(reader);
						 
						// Create pdf Object
						if (!isInit) {
							// The first non-null document sets the output page size (with rotation
							// applied) and opens the copier; later documents reuse it.
							document = new Document(reader.getPageSizeWithRotation(1));
							pdfCopy = new PdfCopy(document, output);  
							document.open();
							isInit = true;
						}  
						
						int numberOfPagesInDocument = reader.getNumberOfPages();
						
						int[] rangeOfPages = assertPageNumbers(startPages[i], endPages[i], numberOfPagesInDocument);
						addBookmarks(master, bookmarks, rangeOfPages, numberOfPagesInDocument, pageOffset);
					
						// Counts the pages written so far. Bookmarks of later documents are
						// shifted by this amount to match their place in the merged output.
						pageOffset += rangeOfPages[1] - rangeOfPages[0];
						
						// j is increased before use, so the 0-based start becomes the 1-based page
						// number that getImportedPage expects.
						for (int j=rangeOfPages[0]; j < rangeOfPages[1]; ) {
	                        j++;
	                        pdfCopy.addPage(pdfCopy.getImportedPage(reader, j));
						}
						PRAcroForm form = reader.getAcroForm();
						// Each document's form fields are copied after its pages.
						if (form != null) pdfCopy.copyAcroForm(reader);
						
						if(normPages > 1) {
							// Computes how many blanks reach the next multiple; the outer % turns
							// an exact multiple into 0. Example: normPages 4 with 6 copied pages
							// gives (4 - 2) % 4 = 2; with 8 pages it gives (4 - 0) % 4 = 0.
							int emptyPages = (normPages - ((rangeOfPages[1] - rangeOfPages[0]) % normPages)) % normPages;
							for( int j=0; j < emptyPages; j++ )
							{
								// Blanks go only between documents, never after the last slot. A
								// later null slot still counts as a following document. Each blank
								// takes the size of the current document's first page.
								if( i+1 < docStreams.length )
								{
									pdfCopy.addPage(pdfCopy.getImportedPage(reader, 1).getBoundingBox(), 0);
								}
							}
							// The offset also grows by the blanks, so the next document's
							// bookmarks still land on its first page.
							pageOffset += emptyPages;
						}
	
						if (reader!= null)  reader.close();
					}
				}
				
				// Bookmarks collected from all documents are written once, as the outline of the
				// merged file.
				if (master.size() > 0) pdfCopy.setOutlines(master);
				
				//We close the documents corresponding to all the opened documentsto merge.
				       
				if (document != null) document.close();
	
				long time = System.currentTimeMillis() - start;
				System.out.println("merging document time = "+time);
			}
		}
		catch (Exception e) { 
			throw e;
		} 
		finally
		{
			if(output != null) output.close();
			// Every input stream is closed here, whether the merge succeeds or fails; callers
			// cannot reuse the streams they passed in.
			for (int i = 0; i < docStreams.length; i++) {
				if (docStreams[i] != null) docStreams[i].close();
			}
		}	
		// The cast holds because a null result always selects the in-memory output.
		// ByteArrayOutputStream still allows reading its bytes after close.
		if (result == null && output != null) return new ByteArrayInputStream(((ByteArrayOutputStream) output).toByteArray());
		return null;
	}
	
	private InputStream merge(InputStream initialStream, String[] pdfFilePaths, int[] startPages, int[] endPages, File result) throws Exception {
		OutputStream output = null;
		if (result == null) output = new ByteArrayOutputStream(); 
		else output = new BufferedOutputStream(new FileOutputStream(result));  
		Document document = null;  
		PdfCopy pdfCopy = null;
		PdfReader reader = null;
		try {
			int pageOffset = 0;
			ArrayList master = new ArrayList();
			boolean isInit = false; 
			// Index -1 stands for initialStream, so it is copied first and always in full. The
			// page arrays are indexed by i and therefore describe pdfFilePaths only.
			for (int i = -1; i < pdfFilePaths.length; i++) {
				if(i == -1 && initialStream == null) continue;
				if (i==-1) reader = new PdfReader(initialStream);
				else {
					// A null path is skipped but keeps its index, so its page bounds are simply
					// not used.
					if(pdfFilePaths[i] == null) continue;
					reader = new PdfReader(pdfFilePaths[i]);
				}
				if(reader != null) {
					reader.consolidateNamedDestinations();  
					// we retrieve the bookmarks
					List bookmarks = SimpleBookmark.getBookmark(reader);
					// Create pdf Object
					if (!isInit) {
						document = new Document(reader.getPageSizeWithRotation(1));
						pdfCopy = new PdfCopy(document, output);
						document.open();
						isInit = true;	
					} 
					
					int numberOfPagesInDocument = reader.getNumberOfPages();
					int[] rangeOfPages = null; 
					if (i == -1) rangeOfPages = new int[] {0, numberOfPagesInDocument};
					else rangeOfPages = assertPageNumbers(startPages[i], endPages[i], numberOfPagesInDocument);
					addBookmarks(master, bookmarks, rangeOfPages, numberOfPagesInDocument, pageOffset);
					pageOffset += rangeOfPages[1] - rangeOfPages[0];
						
					for (int j=rangeOfPages[0]; j < rangeOfPages[1]; ) {
		                j++; 
	                    pdfCopy.addPage(pdfCopy.getImportedPage(reader, j));
					}
					PRAcroForm form = reader.getAcroForm();
					if (form != null) pdfCopy.copyAcroForm(reader);
	
					if (reader!= null) reader.close();
				}
			}
			
			if (master.size() > 0) pdfCopy.setOutlines(master);
		}
		catch (Exception e) {  
			throw e;
		} 
		finally
		{
			// initialStream is closed here in every case, so callers must not reuse it. The path
			// entries are opened by the reader itself.
			if(initialStream != null) initialStream.close();
			if(document != null) document.close();
			// Without a document, nothing else closes the output.
			else output.close();
			if(reader != null) reader.close(); 
		}	
		if (result == null && output != null) return new ByteArrayInputStream(((ByteArrayOutputStream) output).toByteArray());
		return null;
	}
}
