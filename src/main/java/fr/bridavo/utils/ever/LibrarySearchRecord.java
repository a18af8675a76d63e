package fr.bridavo.utils.ever;

import fr.bridavo.utils.MISStringUtils;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 *
 * Keep Library Search Record info such as record summary and status.
 *
 *
 */

public class LibrarySearchRecord implements Serializable {
	
	private static final Logger LOG = Logger.getLogger(LibrarySearchRecord.class);
	
	/**
	 * Docflow statuses
	 */
	public static final int DOCFLOW_STATUS_SUBMITTED = 0; // document has been put into the 'publication' docflow
	/**
	 * The codes step by 10 and only these seven have labels in getStatusAsString. Any new code
	 * needs a case there, or it prints as "UNKNOWN".
	 */
	public static final int DOCFLOW_STATUS_VALIDATION_IN_PROGRESS = 10; // validation in progress
	public static final int DOCFLOW_STATUS_UPDATE_IN_PROGRESS = 20; // update in progress
	public static final int DOCFLOW_STATUS_REJECTED = 30; // rejected
	public static final int DOCFLOW_STATUS_TO_BE_VALIDATED = 40; // document has been put into the 'construction' docflow, it is to be validated
	public static final int DOCFLOW_STATUS_PUBLISHED = 50; // published
	public static final int DOCFLOW_STATUS_NOT_FOR_PUB = 60; // not for publication
	
	/**
	 * isSelected -  A flag to indicate whether this record has been ticked in the search result list of Library Search.
	 * summary -  A string for display in a search result.
	 * status - Record status
	 */
	private boolean   isSelected;
	private String summary;	
	private Integer status;
	
	/**
	 * Constructor
	 */
	public LibrarySearchRecord() {
	}
	
	/**
	 * Constructor
	 * @param summary
	 */
	public LibrarySearchRecord(String summary) {
		this.setSummary(summary);
	}
	
	public boolean getIsSelected() {
		return this.isSelected;
	}
	
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public String getSummary() {
		return MISStringUtils.nvl(this.summary);
	}
	
	public void setSummary(String summary) {
		this.summary = MISStringUtils.nvl(summary);
	}
	
	public Integer getStatus() {
		return this.status;
	}
	
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	/**
	 * Returns "UNKNOWN" for a null status and for any value that matches none of the
	 * DOCFLOW_STATUS constants. The null check must come before the switch, because switching on a
	 * null Integer throws NullPointerException.
	 */
	public String getStatusAsString() {
		String result = "UNKNOWN";
		if (this.status == null) {
			return result;
		}
		switch (this.status) {
			case DOCFLOW_STATUS_SUBMITTED:
				result = "SUBMITTED";
				break;
			case DOCFLOW_STATUS_VALIDATION_IN_PROGRESS:
				result = "VALIDATION IN PROGRESS";
				break;
			case DOCFLOW_STATUS_UPDATE_IN_PROGRESS:
				result = "UPDATE IN PROGRESS";
				break;
			case DOCFLOW_STATUS_REJECTED:
				result = "REJECTED";
				break;
			case DOCFLOW_STATUS_TO_BE_VALIDATED:
				result = "TO BE VALIDATED";
				break;
			case DOCFLOW_STATUS_PUBLISHED:
				result = "PUBLISHED";
				break;
			case DOCFLOW_STATUS_NOT_FOR_PUB:
				result = "NOT FOR PUBLICATION";
				break;
		}
		return result;
	}
	
	/**
	 * Print current object.
	 */
	public void print() {
		// Status goes through getStatusAsString, so a null or unlisted code is logged as "UNKNOWN"
		// rather than as a number.
		LOG.info("isSelected: " + this.isSelected + ", summary: " + this.getSummary() + ", status: " + this.getStatusAsString());
	}
}
