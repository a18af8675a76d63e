/*
 * Holds a total result count and page count, and builds a window of consecutive page numbers for
 * navigation. Set the page count first, then call initPageNumbers to size the window, then
 * preparePageNumbers to fill it from a start page.
 */
package fr.bridavo.db;

import fr.bridavo.utils.MISCheckUtils;

import java.io.Serializable;

public class ResultsCounter implements Serializable
{
	private long results = 0;
	private long pages = 0;
	private int[] pageNumbers = null;
	private int size = 0;

	private static final int MAX_PAGES = 10;

	public ResultsCounter() {
	}

	public ResultsCounter(long results, long pages)
	{
		super();
		this.setResults(results);
		this.setPages(pages);
	}
	public long getResults()
	{
		return results;
	}
	public void setResults(long results)
	{
		MISCheckUtils.checkNumMin(results, 0L, "results");
		this.results = results;
	}
	public long getPages()
	{
		MISCheckUtils.checkNumMin(pages, 0L, "pages");
		return pages;
	}
	public void setPages(long pages)
	{
		this.pages = pages;
	}
	public void setPageNumbers(int[] pageNumbers) {
		this.pageNumbers = pageNumbers;
	}
	public void setPageNumbers(int index, int pageNumber) {
		this.pageNumbers[index] = pageNumber;
	}
	/**
	 * The window gets the requested number of slots, or 10 when zero is passed, but never more
	 * than the page count set when this is called.
	 */
	public void initPageNumbers(int size) {
		if (size == 0) { 
			size = MAX_PAGES;
		} 
		this.size = Math.min(size, (int) pages);
		this.pageNumbers = new int[this.size];
	}
	public int[] getPageNumbers() {
		return pageNumbers;
	}
	/**
	 * Example: with 25 pages and 10 slots, a start page of 20 is lowered to 16, which gives pages
	 * 16 to 25. A start page below 1 becomes 1.
	 */
	public void preparePageNumbers(int startPage) {
		if (startPage < 1) startPage = 1;
		// Largest start page that still leaves room for all page slots (size)
		if (startPage > (int) this.getPages() - size + 1) startPage = (int) this.getPages() - size + 1; 
		this.setPageNumbers(0,startPage);
		//calculate the rest of pages
		for (int i = 1; i < size; i++) {
			if (pageNumbers[i-1] < (int) this.getPages()) this.setPageNumbers(i,pageNumbers[i-1]+1);
		}
	}
}
