package fr.bridavo.utils.struts;

import com.itextpdf.text.pdf.PdfReader;

import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISServletUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.ftp.FTPConnection;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.upload.FormFile;

/**
 * Helper class to upload a file. It supports maximum file size
 * and accepted MIME types checks.
 * 
 */
public class FileUploadHandler {
	
	/** Log4J logger */
	private static final Logger LOG = Logger.getLogger(FileUploadHandler.class);
	
	/**
	 * A null maxFileSize skips the size check. A null fileName makes upload() use the uploaded
	 * base name. storageDirectory is joined to the name with no separator, so "/data/up/" plus
	 * "x.pdf" needs the trailing slash.
	 */
	private Long maxFileSize;
	private String storageDirectory;
	private String fileNamePrefix;
	private FormFile formFile;
	private String fileName;
	private String acceptedMIMETypes;
	private ActionServlet servlet;

	
	/**
	 * Without a servlet, getFileMIMEType() always returns "".
	 */
	public FileUploadHandler () { }
	
	
	public FileUploadHandler(ActionServlet servlet) {
		this.servlet = servlet;
		// A null fileName lets upload() fall back to the uploaded file's own name.
		this.fileName = null;
	}
	
	
	/**
	 * Get the acceptable MIME types for this file.
	 * This is a coma-separated list of mime types.
	 * @return the accepted MIME types for this file
	 */
	public String getAcceptedMIMETypes() {
		return this.acceptedMIMETypes;
	}
	
	
	/**
	 * Set the acceptable MIME types for this file.
	 * This is a coma-separated list of mime types.
	 * @param acceptedMIMETypes the acceptable MIME types
	 */
	public void setAcceptedMIMETypes(String acceptedMIMETypes) {
		this.acceptedMIMETypes = acceptedMIMETypes; 
	}
	
	
	/**
	 * Get the MIME type of the file.
	 * If it is empty and the form file is not empty as well it will get the
	 * MIME Type from the file extension.
	 * @return the file MIME Type, or empty string if the file is
	 * empty or the servlet was not set.
	 */
	public String getFileMIMEType() {
		
		// Makes no sense if the file is null or empty
		if (this.servlet != null && this.formFile != null && !MISStringUtils.isNull(this.getFormFileName()) &&
				this.formFile.getFileSize() != 0) {	
			
			// Try to get the MIME Type from the file extension using the servlet mapping
			String fileMimeType = MISStringUtils.nvl(MISServletUtils.getMimeType(this.servlet, this.getFormFileName()));
			
			// If this fails, get it directly from the file
			if (fileMimeType.length() == 0) {
				// Fall back to the content type sent by the client with the upload.
				fileMimeType = MISStringUtils.nvl(this.formFile.getContentType());
			}
			
			// The type is lowercased before upload() compares it with acceptedMIMETypes.
			return MISStringUtils.nvl(fileMimeType).toLowerCase();
		}
		// Will return "" if file is null or empty
		else {
			return "";
		}
	}

	
	/**
	 * Gets the file full path on disk
	 * @return the file full path on disk: the storage directory
	 * followed by the file name on disk
	 */
	public String getFileFullPathOnDisk() {
		return this.getStorageDirectory() + this.getFileNameOnDisk();
	}
	
	
	/**
	 * Gets the file name on disk
	 * @return the file name on disk: the name on disk prefix
	 * followed by the name given through setFileName, or else the uploaded file name
	 */
	public String getFileNameOnDisk() {
		return this.getFileNamePrefix() + (this.fileName == null ? this.getFormFileName() : this.fileName);
	}
	
	
	/**
	 * Gets the name of the file as uploaded from the client machine
	 * @return the name of the file as uploaded from the client machine,
	 * without any directory part
	 */
	public String getFormFileName() {
		// Clients may send a full local path, so only the last component is kept. For example,
		// "C:\docs\a.pdf" gives "a.pdf".
		return this.formFile == null ? "" : baseName(MISStringUtils.nvl(this.formFile.getFileName()));
	}
	
	
	/**
	 * Removes any directory part from a file name
	 * @param name a file name, possibly including directories
	 * @return the last component of the name
	 */
	private static String baseName(String name) {
		// Both '/' and '\' count as separators. "dir/sub\x.txt" gives "x.txt", and with no
		// separator the index is -1, so the whole name is kept.
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(index + 1);
	}
	
	
	/**
	 * Gets the form file
	 * @return the form file
	 */
	public FormFile getFormFile() {
		return formFile;
	}
	
	
	/**
	 * Set the form file
	 * @param formFile a form file
	 */
	public void setFormFile(FormFile formFile) {
		this.formFile = formFile;
	}

	
	/**
	 * Gets the maximum size allowed for the file
	 * @return the maximum size allowed for the file.
	 * A null value will result in no checks
	 * against the file size.
	 */
	public Long getMaxFileSize() {
		return maxFileSize;
	}

	
	/**
	 * Sets the maximum size allowed for the file
	 * @param maxFileSize the value of the maximum size allowed for the file.
	 * A null value will result in no checks
	 * against the file size.
	 */
	public void setMaxFileSize(Long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	
	/**
	 * Gets the directory to where the file is going to be stored
	 * @return the storage directory of the file, default value
	 * returned was the empty string
	 */
	public String getStorageDirectory() {
		return MISStringUtils.nvl(storageDirectory);
	}

	
	/**
	 * Sets the directory path to where the file has to be stored
	 * @param storageDirectory a path to a local folder
	 */
	public void setStorageDirectory(String storageDirectory) {
		this.storageDirectory = MISStringUtils.nvl(storageDirectory);
	}


	/**
	 * Gets the file name prefix
	 * @return the File name prefix. It could be "" (the default value).
	 */
	public String getFileNamePrefix() {
		return MISStringUtils.nvl(fileNamePrefix);
	}

	
	/**
	 * Sets the file name prefix
	 * @param fileNamePrefix a prefix to be concatenated before
	 * the file name
	 */
	public void setFileNamePrefix(String fileNamePrefix) {
		this.fileNamePrefix = MISStringUtils.nvl(fileNamePrefix);
	}
	
	
	/**
	 * For a PDF file: gets the number of pages 
	 * @return The number of pages of the uploaded PDF file;
	 * a value of -1 means the method could not process the
	 * file as PDF 
	 */
	public int getNumberOfPagesInFile() {
		try {
			// Any exception gives -1. That includes content that is not PDF and a form file that
			// was never set.
			PdfReader pdfReader = new PdfReader(this.formFile.getInputStream());
			return pdfReader.getNumberOfPages();
		}
		catch (Exception e) {
			// This happens when the uploaded file is not a PDF file
			return -1;
		}
	}
	

	/**
	 * Store the uploaded file on the disk
	 * @return true/false to reflect the operation status
	 * @throws Exception when MIME types or file size are not accepted
	 * for the uploaded file
	 */
	public boolean upload() throws Exception {
		// This makes no sense if the file is null or empty
		if (this.formFile == null || this.formFile.getFileSize() == 0) {
			// A missing or zero-length file gives false rather than an exception.
			return false;
		}

		try {
			// Checks for mandatory properties
			if (MISStringUtils.isNull(this.getStorageDirectory())) {
				throw new IllegalArgumentException("Storage directory not set!");
			}
			else if (MISStringUtils.isNull(this.getFormFileName())) {
				throw new IllegalArgumentException("Name of file is empty!");
			}

			// Check MIME type of file if this check was triggered
			if (!MISStringUtils.isNull(this.acceptedMIMETypes)) {
				String fileMimeType = this.getFileMIMEType();
				// The type must be one of the listed ones. For example, "image/png" is one of
				// "image/png, application/pdf", while "" or "image" is not.
				if (!MISStringUtils.isIn(fileMimeType, MISStringUtils.getTokens(this.acceptedMIMETypes.toLowerCase(), ", "))) {
					throw new IllegalArgumentException("Format \"" + fileMimeType + "\" " + 
							"of file \"" +  this.getFormFileName() + "\" is not accepted!");	
				}
			}

			// Check file size
			if (this.maxFileSize != null && formFile.getFileSize() > this.maxFileSize.floatValue()) {
				// The size is only checked when a maximum was set.
				throw new IllegalArgumentException("Size of file \"" + this.getFormFileName() + "\" " +
						"(" + this.formFile.getFileSize() + " Bytes) exceeds the maximum allowed size of " + 
						this.maxFileSize.floatValue() + " Bytes!");
			}

			// Now check if the input stream exists
			InputStream inputStream = this.formFile.getInputStream();
			if (inputStream == null) {
				throw new IOException("Input stream for file \"" + this.getFormFileName() + "\" is null!");
			}

			// Save the file to the server
			byte[] buffer = new byte[4096];
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

			// Output the file on specified directory and with the name on disk: a name given
			// through setFileName wins, otherwise the uploaded base name of this form file.
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(this.getFileFullPathOnDisk());
				if (fos == null) {
					throw new IOException("Output stream for file \"" + this.getFormFileName() + "\" is null!"); 
				}
				else {
					int read;
					// Copy in 4096-byte chunks until read returns -1.
					while ((read = bufferedInputStream.read(buffer, 0, buffer.length)) != -1) {
						fos.write(buffer, 0, read);
					}
					fos.flush();
				}
			}
			finally {
				// Both streams are closed, whether the copy succeeds or fails.
				if (fos != null) {
					fos.close();
				}
				bufferedInputStream.close();
			}
			return true;
		}
		// Rethrow the exception with its message only
		catch (Exception e) {
			// Only the message is kept, so callers see a plain Exception without the original type
			// or cause.
			throw new Exception(e.getMessage());
		}
	}
	
	
	/**
	 * Upload a file and email it as an attachment to 
	 * the given recipients
	 * @param from
	 * @param to
	 * @param cc
	 * @param bcc
	 * @param subject
	 * @param body
	 * @return true/false to reflect the execution status
	 * @throws Exception when e-mail or file upload issues are encountered;
	 * Look at the exception's message field for details
	 */
	public boolean uploadAndEmail(String from, String[] to, String[] cc, String[] bcc, String subject, String body) throws Exception {
		// Nothing is mailed unless the file was stored first.
		if (!this.upload()) {
			return false;
		}
		
		// The body StringBuffer is going to be modified so 
		// we instantiate a new one with the input String
		StringBuffer bodyText = new StringBuffer(MISStringUtils.nvl(body));
		
		// Input validations
		if (MISArrayUtils.isNull(to)) {
			// The file is already on disk when this returns false.
			LOG.error("uploadAndEmail: no recipiant's e-mail addresses specified!");
			return false;
		}
		
		// Let them be set properly to avoid a failure of the e-mail code
		if (MISStringUtils.isNull(subject)) {
			// Defaults are filled in, so the mail never goes out with an empty subject or body.
			subject = "- File Upload Notification -";
		}
		if (MISStringUtils.isNull(bodyText.toString())) {
			bodyText.append("ATTENTION: This e-mail has been sent by a software managed by the " + 
					MISApplicationProperties.getInstance().getTrimmedProperty("mis.smis.groupName") +
					" Group consequently to a file upload.\n");
			bodyText.append("If you have any questions contact us at " + 
					MISApplicationProperties.getInstance().getTrimmedProperty("email.smis.default") + ".\n");
			bodyText.append("----------------------------------------------------\n\n");
			bodyText.append("Please note that the following file: \"" + this.getFormFileName() + "\" ");
			bodyText.append("has been successfully uploaded and stored with name: \"" + this.getFileNameOnDisk() + "\".\n\n");
			bodyText.append("Best Regards,\n\nThe ESRF-MIS Group Team.");
		}
		
		// Send the e-mail
		MISMailUtils.sendMail(from, null, to, null, cc, bcc, 
				subject, bodyText.toString(),
				this.getFileNameOnDisk(), 
				this.formFile.getInputStream(),
				this.getFileMIMEType(), false);
		
		return true;
	}
	
	
	public boolean uploadAndEmail(String from, String[] to, String subject, String body) throws Exception {
		// Same as the full version, with no cc or bcc recipients.
		return uploadAndEmail(from, to, null, null, subject, body);
	}
	
	
	public boolean uploadAndFTP(String host, String username, String password, String directory) throws Exception {
		if (!this.upload()) {
			return false;
		}
		else {
			FTPConnection ftpConnection = new FTPConnection();
			boolean ftpStatus;
			try {
				ftpConnection.connect(host);
				ftpConnection.login(username, password, directory);
				// The remote name is the directory followed by the name on disk. The local source is
				// the stored file.
				ftpStatus = ftpConnection.uploadFile(directory + this.getFileNameOnDisk(), this.getFileFullPathOnDisk());
			}
			finally {
				ftpConnection.disconnect();
			}
			if (!ftpStatus) {
				LOG.error("FTP transfer failed!");
			}
			// true reports the local upload; a failed FTP transfer is only logged.
			return true;
		}
	}
	
	
	/**
	 * Overrides the stored name used by upload(); the prefix is still put in front of it.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
}
