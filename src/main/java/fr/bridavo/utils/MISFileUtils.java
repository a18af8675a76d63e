package fr.bridavo.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import javax.activation.MimetypesFileTypeMap;

import org.apache.log4j.Logger;
import org.apache.poi.hwpf.HWPFDocument;

/**
 * This class provides many methods that ease file handling, such as
 * reading from and writing to files, putting content to files, etc.
 */
public class MISFileUtils {
  private static final Logger LOG = Logger.getLogger(MISFileUtils.class);
  public static final int EQUALS = 1;
  public static final int STARTSWITH = 2;
  public static final int ENDSWITH = 3;
  public static final int LIKE = 4;
  /**
   * These are the string forms of the search modes, used to check whether a given searchMode is
   * known.
   */
  private static final String[] COMPARE_MODES = new String[] { Integer.toString(EQUALS),
                                       Integer.toString(STARTSWITH), Integer.toString(ENDSWITH),
                                       Integer.toString(LIKE)};
																											 
	public static final boolean exist(String fileName){
		File file = new File(MISStringUtils.nvl(fileName));
		return !(file == null || !file.exists());
		}

  public static final String getMimeType(String fileName){
		try{
      // The type is looked up from the file name's extension only and the file is never read. A
      // new map is built on every call.
      return new MimetypesFileTypeMap().getContentType(fileName);
			}
		catch(Exception e){
			LOG.error("getMimeType", e);
      return "";
			}
		}
		
  /**
   * Dump the contents of a file into a StringBuffer
   * @param fileName The name of the file that one wants to read
   * @param readDirection 0 returns the lines in reverse order, 1 (or any other value) in file order
   * @return A StringBuffer containing the contents of the given file
   */
	public static final StringBuffer readFile(String fileName, int readDirection){
    // Errors are written into the returned buffer instead of being thrown, so callers cannot tell
    // error text apart from file content.
    StringBuffer fileContent = new StringBuffer(4096);
		StringBuffer outPut = new StringBuffer("");
		if(readDirection != 0 && readDirection != 1)
			readDirection = 1;
		File file = new File(fileName);
		if(file.exists() && file.canRead()){
			FileInputStream fis = null;
			try{
				fis = new FileInputStream(fileName);
				long contentLen = file.length();
				// BufferedInputStream rejects a buffer size of zero, so an empty file gets a one-byte
				// buffer and reads as empty content.
				BufferedInputStream bis = new BufferedInputStream(fis, Math.max((int) contentLen, 1));
				DataInputStream dis = new DataInputStream(bis);
				byte buffer[] = null;
				ByteArrayOutputStream content = new ByteArrayOutputStream((int) contentLen);
				int bytesRead = 0;
				// The loop stops once exactly the length taken before reading has been consumed.
				while(bytesRead != contentLen){
					buffer = new byte[4096];
					int read;
					if((contentLen - bytesRead) >= 4096)
						read = dis.read(buffer, 0, 4096);
					else
						read = dis.read(buffer, 0, (int)(contentLen - bytesRead));
					bytesRead += read;
					content.write(buffer, 0, read);
          }
				// The bytes are decoded once, so a character split between two chunks stays whole.
				fileContent.append(content.toString());
				// In reverse mode every line gets a trailing "\n". In forward mode the raw content
				// is returned as read.
				if(readDirection == 0){
          String[] lines = MISStringUtils.getTokens(fileContent.toString(),"\n");
					for(int i = lines.length-1; i >= 0; i--)
						outPut.append(lines[i] + "\n");
					}
				else
					outPut = fileContent;
				dis.close();
				dis = null;
				bis.close();
				bis = null;
				fis.close();
				fis = null;
				file = null;
				}
			catch(IOException ioe){
				outPut.append("IO exception while reading file '" + ioe.getMessage() + "'");
				}
			catch(SecurityException se){
				outPut.append("Security exception while reading file '" + se.getMessage() + "'");
				}
			catch(Exception e){
				outPut.append("General exception while reading file '" + e.getMessage() + "'");
				}
			finally{
				// On an error the file is still open, and is closed here.
				if(fis != null)
					try{
						fis.close();
						}
					catch(IOException ioe){
						LOG.error("readFile", ioe);
						}
				}
			}
		else
			outPut.append("File cannot be read or file does not exist!");
		return outPut;
		}
    /**
     * Read the contents of a file into a byte array.
     * @param fileName The name of the file to read from.
     * @return A byte array containing the contents of the file.
     * @throws IOException When the file the does not exist, when it is not a file or cannot be read.
     */
    public static final byte[] readBytes(String fileName)
            throws IOException {
        MISCheckUtils.assertStringParam(fileName, "fileName");
        File file = new File(fileName);

        // Exit if the file cannot be read or does not exist.
        if((!file.exists()) || (!file.canRead())){
            throw new IOException("File \"" + fileName + "\" do not exists or cannot be read!");
        }

        InputStream is = new FileInputStream(fileName);

        // Get the size of the file
        long length = file.length();

        // Read in the bytes
        byte[] bytes = new byte[(int)length];
        int offset = 0;
        int numRead = 0;
        try {
            // The loop ends when the whole length has been read or when read returns -1 at end of
            // stream. A short read is caught by the check below.
            while(offset < bytes.length
                  && (numRead = is.read(bytes, offset, bytes.length-offset)) >= 0){
                offset += numRead;
            }

            // Make sure the whole file was read.
            if(offset < bytes.length)
                throw new IOException("Could not completely read file \"" + fileName + "\"!");
        } finally {
            is.close();
        }
        return bytes;
    }
	
	/**
		* This method read a file and returns a Vector with one element by line
		* @param fileName String
		* @return Vector
		*/
	public static final Vector readFileLines(String fileName){
		if(MISStringUtils.isNull(fileName))
			return null;
		Vector lines = new Vector();
		try{
			// The lines are decoded with the platform charset, the one writeFile writes with. A
			// missing file or read error returns null, while an empty file returns an empty Vector.
			BufferedReader file = new BufferedReader(new FileReader(fileName));
			if(file != null){
				String line = null;
				while((line = file.readLine()) != null)
					lines.addElement(line);
				file.close();
				file = null;
				}
			}
		catch(Exception e){
			LOG.error("readFileLines", e);
			lines = null;
			}
		return lines;
  }

  /**
   * Dump the contents of a file into a String array where every element contains one line of the file.
   * @param fileName The name of the file to be read
   * @return The lines in the vector as a String array
   */
  public static String[] toStringArray(String fileName){
    if(MISStringUtils.isNull(fileName))
      return null;
    File ft = new File(fileName);
    if(!ft.exists()){
      return null;
    }
    // The array is sized by a separate counting pass. Both passes use BufferedReader.readLine, so
    // the indexes line up as long as the file does not change between them.
    int nbOfLines = getLinesInFile(ft);
    String[] data = new String[nbOfLines];
    try{
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      String str = "";
      int i = 0;
      while( (str = in.readLine()) != null){
        data[i] = str;
        i++;
      }
      in.close();
    }
    catch(IOException e){
      data = null;
      LOG.error("toStringArray", e);
    }
    return data;
  }

  /**
   * Retrieve the number of lines in the given file.
   * @param file The file of which we want the number of lines.
   * @return The number of lines in the given file. When no line could be found, 0 is returned.
   */
  public static int getLinesInFile(File file){
    int cpt = 0;
    try {
      file.getName().toLowerCase();
      // Directories and unreadable files count as 0 lines.
      if(file.isFile()){
        BufferedReader bfr = new BufferedReader(new FileReader(file));
        while(bfr.readLine() != null)
          cpt++;
        bfr.close();
      }
    }
    catch(Exception e) {
      cpt = 0;
      LOG.error("getLinesInFile", e);
    }
    return cpt;
  }

  /**
   * This method returns the content of a file
   * @param fileName String File to read
   * @return StringBuffer content of file as a StringBuffer object
   */
	public static final StringBuffer readFile(String fileName){
		if(MISStringUtils.isNull(fileName))
			return null;
		Vector lines = new Vector();
		StringBuffer outPut = new StringBuffer("");
		try{
			lines = readFileLines(fileName);
			// Lines are joined with no separator and empty lines are dropped. An empty file is
			// reported with the error text below, not as empty content.
			if(lines != null && lines.size() > 0){
				for(int i = 0; i < lines.size(); i++){
					String oneLine = (String) lines.elementAt(i);
					if(oneLine != null && oneLine.length() > 0)
						outPut.append(oneLine);
					}
				}
			else
				outPut.append("File cannot be read or file does not exist ("+fileName+")!");
			}
		catch(Exception e){
			outPut.append("Exception while reading file '" + e.getMessage() + "'");
			}
		return outPut;
		}
		
	/**
		* This method writes to a file
		* @param fileName String
		* @param append boolean
		* @param message String
		* @return String
		*/
	public static final String writeFile(String fileName, boolean append, String message){
		File file = new File(fileName);
		String msg = "";
		// Only an existing, readable file is written; this method never creates one. With append
		// false, opening the writer truncates the file even when message is empty and nothing else
		// is written.
		if(file.exists() && file.canRead()){
			try{
				FileWriter fw = new FileWriter(fileName, append);
				if(message.length() > 0){
					char[] msgChar = message.toCharArray();
					for(int i = 0; i < msgChar.length; i++)
						fw.write(msgChar[i]);
					// Character 10 is a newline, so each call writes exactly one line. On success
					// the returned string is empty; on failure it starts with "#".
					fw.write(10);
					}
				fw.close();
				fw = null;
				file = null;
				}
			catch(IOException ioe){
				msg = "#IO exception while writing to file '" + fileName + "' (" + ioe.getMessage() + ")";
				file = null;
				}
			catch(SecurityException se){
				msg = "#Security exception while writing to file '" + fileName + "' (" + se.getMessage() + ")";
				file = null;
				}
			catch(Exception e){
				msg = "#General exception while writing to file '" + fileName + "' (" + e.toString() + ")";
				file = null;
				}
			}
		else
			msg = "#File '" + fileName + "' does not exists or is write disabled.";
		if(LOG.isDebugEnabled())
			LOG.debug(msg);
		// On success the returned string is empty.
		return msg;
		}
		
	/**
	 * This method writes to a file
	 * @param file File
	 * @param append boolean
	 * @param lineStr String
	 * @return File, or null when the write failed
	 */
	public static final File writeFile(File file, boolean append, String lineStr){
		String msg = "";
		if (file.exists() && file.canRead()) {
			try {
				FileWriter fw = new FileWriter(file, append);
				if (lineStr.length() > 0) {
					char[] msgChar = lineStr.toCharArray();
					for (int i = 0; i < msgChar.length; i++)
						fw.write(msgChar[i]);
					fw.write(10);
				}
				fw.close();
				fw = null;
			} catch (IOException ioe) {
				msg = "#IO exception while writing to file (" + ioe.getMessage() + ")";
			} catch (SecurityException se) {
				msg = "#Security exception while writing to file (" + se.getMessage() + ")";
			} catch (Exception e) {
				msg = "#General exception while writing to file  (" + e.toString() + ")";
			}
		} else
			msg = "#File does not exists or is write disabled.";
		if (LOG.isDebugEnabled())
			LOG.debug(msg);
		// The File is returned when the write succeeded, null when it failed.
		return msg.length() > 0 ? null : file;
	}
																											
	/**
		* This method creates a file
		* @param fileFullPath String
		* @param fileContent String
		* @return File
		*/
	public static final File newFile(String fileFullPath, String fileContent){
		if(MISStringUtils.isNull(fileFullPath))
			return null;
		File outFile = null;
		try{
			outFile = new File(fileFullPath);
			FileWriter fw = new FileWriter(outFile);
			// A null content creates an empty file. An existing file is truncated, and null is
			// returned on failure.
			fw.write(fileContent == null? "" : fileContent);
			fw.close();
			}
		catch(Exception e){
			outFile = null;
			LOG.error("newFile", e);
			}
		return outFile;
		}

  public static final boolean createFile(String fileFullPath, byte[] fileContent){
    // Empty content is refused, so this method cannot create a zero-length file. An existing file
    // is overwritten.
    if(MISStringUtils.isNull(fileFullPath) || fileContent == null || fileContent.length == 0)
      return false;
    boolean fileCreated = false;
    try{
      FileOutputStream fos = new FileOutputStream(fileFullPath);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      bos.write(fileContent);
      bos.flush();
      bos.close();
      fos.close();
      fos = null;
      fileCreated = true;
    }
    catch(Exception e){
      fileCreated = false;
      LOG.error("newFile", e);
    }
    return fileCreated;
  }

  public static final boolean writeFile(File file, byte[] fileContent){
    if (MISStringUtils.isNull(file) || fileContent == null || fileContent.length == 0)
      return false;
    boolean fileCreated = false;
    BufferedOutputStream bos = null;
    try {
      FileOutputStream fos = new FileOutputStream(file);
      bos = new BufferedOutputStream(fos);
      bos.write(fileContent);
      fileCreated = true;
    } catch (Exception e) {
      LOG.error("write to File", e);
      fileCreated = false;
    } finally {
      try {
        // the stream is null when the file could not be opened
        if (bos != null) {
          bos.flush();
          bos.close();
          bos = null;
        }
      }
      catch (IOException ie) {
        LOG.error("write to File", ie);
        return false;
      }
    }
    return fileCreated;
  }

  public static final boolean appendToFile(File file, byte[] fileContent){
		if(MISStringUtils.isNull(file) || fileContent == null || fileContent.length == 0)
			return false;
		boolean fileCreated = false;
		BufferedOutputStream bos = null;
		try {
			// The true flag opens the file in append mode, so existing content is kept and a
			// missing file is created.
			FileOutputStream fos = new FileOutputStream(file, true);
			bos = new BufferedOutputStream(fos);
      bos.write(fileContent);
			fileCreated = true;
			} 
			catch (Exception e) {
				LOG.error("write to File", e);
				fileCreated = false;
				} 
			finally {
							try {
									// the stream is null when the file could not be opened
									if (bos != null) {
										bos.flush();
										bos.close();
										bos = null;
									}
                  }
							catch (IOException ie) {
																 LOG.error("write to File", ie);
																 return false;
																 }
							}
		return fileCreated;
    }

  /**
   * Create a empty File object from a string representing the path to that file.
   * @param fileFullPath The path to the file
   * @return A file pointing to the file at the given path
   */
	public static final File newFile(String fileFullPath){
		if(MISStringUtils.isNull(fileFullPath))
			return null;
		File outFile = null;
		try{
			// This only builds a File object and does not create anything on disk.
			outFile = new File(fileFullPath);
			}
		catch(Exception e){
			outFile = null;
			LOG.error("newFile", e);
			}
		return outFile;
		}

  /**
   * Create a new temp file.
   * @param fullName The name of the file
   * @param ext the extension for the file, only used when fullName is null
   * @return A reference to the new file
   * @throws Exception When the new file cannot be created or the temp file cannot be deleted on exit.
   */
  public static final File newTempFile(String fullName, String ext) throws Exception{
    File tempFile = null;
    // When a name is given, the extension is dropped, and createTempFile then falls back to the
    // ".tmp" suffix. The name is only a prefix to which createTempFile adds its own characters,
    // and it must have at least three characters.
    if (fullName != null)
      ext = null;
    else{
      // Create a random name.
      Random r = new Random();
      // The random prefix is written in base 36, for example 12345 becomes "9ix". Math.abs of
      // Long.MIN_VALUE stays negative, so the name can start with "-".
      fullName = Long.toString(Math.abs(r.nextLong()), 36);
    }
    tempFile = File.createTempFile(fullName, ext);
    tempFile.deleteOnExit();
    return tempFile;
  }

  /**
	 * Copy the file sourceFileFullPath to destFileFullPath.
	 * @param sourceFileFullPath full path of the file to copy
	 * @param destFileFullPath full path of the copy
	 * @return true if the file was copied, false otherwise
	 */
	public static boolean copyFile(String sourceFileFullPath, String destFileFullPath) {
		try {
			if (MISStringUtils.isNull(sourceFileFullPath)
					|| MISStringUtils.isNull(destFileFullPath))
				return false;
			//create inputstream
			InputStream fi = new FileInputStream(sourceFileFullPath);
			BufferedInputStream bi = new BufferedInputStream(fi);
			// The destination is overwritten. Only the source stream is closed here.
			boolean success = addFileInDir(bi, destFileFullPath);
			fi.close();
			return success;
		} catch (Exception e) {
			LOG.error("copyFile: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * 
	 * @param inputStream
	 * @param filePathName
	 * @return false if exception  else true
	 */
	public static final boolean addFileInDir(InputStream inputStream, String filePathName) {
		if (MISStringUtils.isNull(inputStream) || MISStringUtils.isNull(filePathName))
			return false;
		boolean fileCreated = false;
		try {
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			byte[] buffer = new byte[4096];
			// An existing file at this path is overwritten.
			FileOutputStream fos = new FileOutputStream(filePathName);
			int read;
			while ((read = bufferedInputStream.read(buffer, 0, buffer.length)) != -1) {
				fos.write(buffer, 0, read);
			}
			fos.flush();
			fos.close();
			fos = null;
			fileCreated = true;
		} catch (Exception e) {
			LOG.error("addFileInDir", e);
			fileCreated = false;
		}
		return fileCreated;
	}

	public static final boolean addFileInDir(String dirName, String fileName, byte[] fileContent){
		if(fileContent == null || fileContent.length == 0 || 
			MISStringUtils.isNull(dirName) || MISStringUtils.isNull(fileName))
			return false;
		boolean fileCreated = false;
		try{
			// dirName must end with a separator, because the names are simply concatenated. For
			// example, "/tmp/" + "a.txt" gives "/tmp/a.txt".
			FileOutputStream fos = new FileOutputStream(dirName + fileName);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(fileContent);
			bos.flush();
			bos.close();
			bos = null;
			fos.close();
			fos = null;
			fileCreated = true;
			}
		catch(Exception e){
			fileCreated = false;
			LOG.error("addFileInDir", e);
			}
		return fileCreated;
		}
		
	public static final boolean addFileInDir(InputStream inputStream, String dirName, String fileName,
											                     boolean deleteOnExit){
		if(MISStringUtils.isNull(inputStream) || MISStringUtils.isNull(dirName) || MISStringUtils.isNull(fileName))
			return false;
		boolean fileCreated = false;
		try{
			File file = new File(dirName + fileName);
			// The file is registered for deletion before anything is written, so it stays
			// registered even if the copy below fails.
			if(deleteOnExit)
				file.deleteOnExit();
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			byte[] buffer = new byte[4096];
			FileOutputStream fos = new FileOutputStream(file);
			int read;
			while ((read = bufferedInputStream.read(buffer, 0, buffer.length)) != -1) {
				fos.write(buffer, 0, read);
				}
			fos.flush();
			fos.close();
			fos = null;
			fileCreated = true;
			} 
			catch(Exception e){
				LOG.error("addFileInDir", e);
				fileCreated = false;
				}
		return fileCreated;
		}
		
	public static final boolean addFileInDir(String dirName, String fileName){
		if(MISStringUtils.isNull(dirName) || MISStringUtils.isNull(fileName))
			return false;
		boolean fileCreated = false;
		try{
				// newFile only builds a File object and touches nothing on disk, so this returns
				// true for any two non-empty names.
				File file = newFile(dirName + fileName);
				if(file != null)
					fileCreated = true;
				}	
			catch(Exception e){
				LOG.error("addFileInDir", e);
				fileCreated = false;
				}
		return fileCreated;
		}
		
	public static final File[] newFiles(String[] fileFullPaths, String[] fileContents){
		if(fileFullPaths == null || fileFullPaths.length == 0 ||
			 fileContents == null || fileContents.length == 0)
			return null;
		File[] outFiles = new File[fileFullPaths.length];
		try{
			// fileContents must have at least as many entries as fileFullPaths. A shorter array
			// throws inside the loop and makes the method return null, even though the earlier
			// files have already been written. Extra contents are ignored.
			for(int i = 0; i < outFiles.length; i++)
				outFiles[i] = newFile(fileFullPaths[i], fileContents[i]);
			}
		catch(Exception e){
			outFiles = null;
			LOG.error("newFiles", e);
			}
		return outFiles;
		}
		
	/**
		* This method create several files (WARNING ! each file is an OUTPUT SIDE EFFECT)
		* @param fileFullPaths String[] array of full path of files (PRECONDITION: each file MUST have different names)
		* @return File[]
		*/
	public static final File[] newFiles(String[] fileFullPaths){
		if(fileFullPaths == null)
			return null;
    File[] outFiles = new File[fileFullPaths.length];
		try{
			for(int i = 0; i < outFiles.length; i++)
				outFiles[i] = newFile(fileFullPaths[i]);
			}
		catch(Exception e){
			outFiles = null;
			LOG.error("newFiles", e);
			}
		return outFiles;
		}

/**
 * Drops the given file. When the user cannot delete that file, because the file does not exist, is not a file
 * or is a directory, we log this by writing an error in the log file using Log4j.
 * @param fileFullPath The full path to the file that should be dropped.
 */
	public static final void dropFile(String fileFullPath){
		if(fileFullPath == null || fileFullPath.length() == 0)
      return;
    File theFile = null;
		try{
			theFile = new File(fileFullPath);
			// Only regular files are deleted; a directory is logged as an error and left alone.
			if(theFile == null || !theFile.exists() || !theFile.isFile()){
        LOG.error("File " + fileFullPath + " doesn't exist or is not a file");
        return;
				}
			else{
				if(theFile.delete()){
					if(LOG.isDebugEnabled())
						LOG.debug("File \""+fileFullPath+"\" removed ...");
					}
				else
					LOG.error("Cannot remove file \""+fileFullPath+"\" ...");
				}
			}
		catch(Exception e){
			LOG.error("dropFile", e);
			theFile = null;
			}
		}

/**
 *  Removes the file given file name in the given directory name. When the user cannot delete that file,
 *  because the file does not exist, is not a file or is a directory, we log this by writing an error in the log file
 *  using Log4j.
 * @param dirName the directory of which we want to remove a file
 * @param fileName the file that we want to delete in the given directory.
 */
	public static final void dropFile(String dirName, String fileName){
		if(MISStringUtils.isNull(dirName) || MISStringUtils.isNull(fileName)){
			LOG.error("Either the directory name or the file is missing ...");
			return;
			}
		File theFile = null;
		try{
			theFile = getFileInDir(dirName, fileName);
			if(theFile == null || !theFile.exists() || !theFile.isFile()){
        LOG.error("File " + dirName + fileName + " doesn't exist or is not a file");
        return;
				}
			else{
				if(theFile.delete())
					LOG.info("File \"" + fileName + "\" removed in directory \"" + dirName + "\" ...");
				else
					LOG.error("Cannot remove file \"" + fileName + "\" in directory \"" + dirName + "\" ...");
				}
			}
		catch(Exception e){
			LOG.error("dropFile", e);
			theFile = null;
			}
		}

/**
 * Removes the file given file name in the given directory name. When the user cannot delete that file,
 * we log this by writing an error in the log file using Log4j.
 * @param dirName the directory of which we want to remove a file
 * @param fileName the file that we want to delete in the given directory.
 * @return returns true if the file was deleted, false if the file deletion failed.
 */
	public static final boolean removeFileInDir(String dirName, String fileName){
    if(MISStringUtils.isNull(dirName) || MISStringUtils.isNull(fileName)){
      LOG.error("Either the directory name or the file is missing ...");
      return false;
    }
    boolean isFileRemoved = false;
    File theFile = null;
    try{
      // The file is found by a case-insensitive name match in the listing, not by building the
      // path, so the file deleted is the one listed under that name.
      theFile = getFileInDir(dirName, fileName);

      if(theFile == null || !theFile.exists() || !theFile.isFile()){
        LOG.error("File \"" + fileName + "\" in directory \"" + dirName + "\" does not exist or is not a file...");
      }
      else{
        if(theFile.delete()){
          LOG.info("File \"" + fileName + "\" removed in directory \"" + dirName + "\" ...");
          isFileRemoved = true;
        }
        else
          LOG.error("Cannot remove file \"" + fileName + "\" in directory \"" + dirName + "\" ...");
      }
    }
    catch(Exception e){
			LOG.error("dropFile", e);
			theFile = null;
			}
    return isFileRemoved;
  }

/**
 * Drop the files at the given list of file paths.
 * @param fileFullPaths String[] array of full path of files to drop (PRECONDITION: each file MUST have different names)
 */
	public static final void dropFiles(String[] fileFullPaths){
		if(fileFullPaths == null || fileFullPaths.length == 0)
			return;
		try{
			for(int i = 0; i < fileFullPaths.length; i++){
				dropFile(fileFullPaths[i]);
				}
			}
		catch(Exception e){
			LOG.error("replaceInFile", e);
			}
		}

/**
 * 
 * @param filePath
 * @param fileName
 * @param oldStr
 * @param newStr
 */
	public static final void replaceInFile(String filePath, String fileName,
										   String oldStr, String newStr){
    if(MISStringUtils.isNull(filePath)){
      System.out.println("The path to the file is empty!");
      return;
    }
	// The temp file is written next to the target because the path is built by plain
	// concatenation. For example, filePath "/conf" with fileName "/a.properties" reads
	// "/conf/a.properties" and writes "/conf/servletTmp.properties". An existing temp file of that
	// name is truncated first.
	String tmpFileName = "/servletTmp.properties";
    try{
      Vector lines = readFileLines(filePath + fileName);
      if(!MISStringUtils.isNull(oldStr)	&& lines != null && lines.size() > 0){
        File newFile = newFile(filePath + tmpFileName, "");
        for(int i = 0; i < lines.size(); i++){
          String currLine = MISStringUtils.nvl((String) lines.elementAt(i)).trim();
          currLine = MISStringUtils.replaceInString(currLine, oldStr, MISStringUtils.nvl(newStr));
				  // Each line is trimmed whether or not it contained oldStr, and it is written
				  // back with a trailing newline. After a failed write writeFile gives null, so the
				  // next write throws and the original file is left as it was.
				  newFile = writeFile(newFile, true, currLine);
          }
        // rename fileTmp file to fileName
        if(newFile == null || !newFile.renameTo(new File(filePath + fileName)))
       		throw new Exception("Failed to rename the file " + tmpFileName + " to " + fileName + " in " + filePath + ".");
        }
      }
    catch(Exception e){
      LOG.error("replaceInFile", e);
      }
    }

	/**
	 * This method checks whether dirName is a valid directory
	 * @param dirName String full path of directory
	 * @return boolean one of the 2 values : TRUE or FALSE
	 */
	public static boolean isDirectory(String dirName){
		try{
			if(MISStringUtils.isNull(dirName))
				return false;
			File dir = new File(dirName);
			if(dir == null || !dir.isDirectory())
				return false;
			}
		catch(Exception e){
			LOG.error("isDirectory", e);
			return false;
			}
		return true;
    }
	
	/**
	 * This method returns the files contained in a directory if exists
	 * @param dirName String full path of directory
	 * @return File[]
	 */
	public static File[] getFilesInDir(String dirName){
		if(LOG.isDebugEnabled())
			LOG.debug("dirName: " + dirName + " ...");
		if(MISStringUtils.isNull(dirName))
			return null;
    File[] filesInDir = null;
		try{
			File dir = new File(dirName);
			// listFiles returns null when dirName is not a directory or cannot be listed.
			filesInDir = dir.listFiles();
			}
		catch(Exception e){
			LOG.error("getFilesInDir", e);
			filesInDir = null;
			}
		return filesInDir;
    }

	/**
	 * This method returns the files contained in a directory which match the filters given by fileNameFilter and
	 * searchMode
	 * @param dirName String full path of directory
	 * @param fileNameFilter String filter for the search
	 * @param searchMode int filter for the search :EQUALS, STARTSWITH, ENDSWITH, LIKE
	 */
	public static File[] getFilesInDir(String dirName, String fileNameFilter, int searchMode){
		if(LOG.isDebugEnabled())
			LOG.debug("dirName: " + dirName + ", fileNameFilter: " + fileNameFilter + ", searchMode: " + searchMode + " ...");
		File[] filesInDir = getFilesInDir(dirName);
		if(filesInDir == null)
			return null;
			
		// Any mode that is not one of the four constants falls back to LIKE.
		if(!MISStringUtils.isIn(Integer.toString(searchMode), COMPARE_MODES))
			searchMode = LIKE;
		File[] finalList = null;
		ArrayList tmp = new ArrayList();
		try{
			for(int i = 0; i < filesInDir.length; i++){
				if(filesInDir[i] != null){
					// Matching ignores case for all modes. A null filter throws here and makes the
					// method return null.
					String fileName = filesInDir[i].getName().toLowerCase();
					String fileFilter = fileNameFilter.toLowerCase();
					if(searchMode == EQUALS && fileName.equals(fileFilter))
						tmp.add(filesInDir[i]);
					else if(searchMode == STARTSWITH && fileName.startsWith(fileFilter))
						tmp.add(filesInDir[i]);
					else if(searchMode == ENDSWITH && fileName.endsWith(fileFilter))
						tmp.add(filesInDir[i]);
					else if(searchMode == LIKE && fileName.indexOf(fileFilter) != -1)
						tmp.add(filesInDir[i]);
					}
				}
			// When nothing matches, the result is null rather than an empty array.
			if(tmp.size() > 0){
				finalList = new File[tmp.size()];
				for(int i = 0; i < tmp.size(); i++)
					finalList[i] = (File)tmp.get(i);
				}
			}
		catch(Exception e){
			LOG.error("getFilesInDir: " + e.getMessage());
			finalList = null;
			}
		return finalList;
		}

  /**
   * This method returns only ONE file in a directory given the name of the file (not a filter)
   * @param dirName String full path of directory
   * @param fileName String full name of file to search
   * @return File (first only one File found) null others cases
   */
  public static File getFileInDir(String dirName, String fileName) {
    File[] files = getFilesInDir(dirName, fileName, EQUALS);

    try {
      if (MISArrayUtils.isNull(files))
        return null;
      if (files[0] == null)
        return null;
    } catch (Exception e) {
      LOG.error("getFileInDir: " + e.getMessage());
      return null;
    }
    // Only the first match is returned. Because matching ignores case, several files can match on
    // a case-sensitive file system, and listFiles does not guarantee any order.
    return files[0];
    }

	/**
	 * This method return a FileInputStream corresponding to filePathName
	 * @param fileFullPath String 
	 * @return FileInputStream
	 * @throws Exception
	 */
	public static FileInputStream toInputStream(String fileFullPath) throws Exception{
		try{
			if(MISStringUtils.isNull(fileFullPath))
				throw new Exception("The full path to the file is missing!");
			// Despite the throws clause, failures return null instead of throwing. The caller owns
			// the returned stream and must close it.
			return new FileInputStream(fileFullPath);
			}
		catch(Exception e){
			LOG.error("toInputStream: " + e.getMessage());
			return null;
			}
		}

	/**
	 * This method return an array of FileInputStream corresponding to filePathName
	 * @param fileFullPaths String[]
	 * @return FileInputStream[]
	 * @throws Exception
	 */
	public static FileInputStream[] toInputStream(String[] fileFullPaths) throws Exception{
		try{
			if(MISArrayUtils.isNull(fileFullPaths))
				throw new Exception("The full path to the files are missing!");
			FileInputStream[] out = new FileInputStream[fileFullPaths.length];
			for(int i = 0; i < out.length; i++)
				out[i] = new FileInputStream(fileFullPaths[i]);
			return out;
			}
		catch(Exception e){
			LOG.error("toInputStream[]: " + e.getMessage());
			return null;
			}
		}

	/**
	 * This method reads content of a WORD file (doc or rtf)
	 * @param fullPathToMSWordFile String absolute path to the MS Word file
	 * @return String content of the MS Word file, empty on error
	 */
	public static String readMSWordFile(String fullPathToMSWordFile){
		try{
			if(MISStringUtils.isNull(fullPathToMSWordFile))
				throw new Exception("Path to file is missing!");
			String[] toks = MISStringUtils.getTokens(fullPathToMSWordFile, ".");
			// The extension is the last '.'-separated token of the path.
			if(!toks[toks.length-1].equalsIgnoreCase("doc") && !toks[toks.length-1].equalsIgnoreCase("rtf"))
				throw new Exception("File \"" + fullPathToMSWordFile + "\" is not a MS Word file!");
			// POI's HDF extractor reads only half of a Unicode text piece, so the text comes from HWPF.
			FileInputStream fis = new FileInputStream(fullPathToMSWordFile);
			try{
				return new HWPFDocument(fis).getDocumentText();
				}
			finally{
				fis.close();
				}
			}
		catch(Exception e){
			LOG.error("readMSWordDocument", e);
			return "";
			}
		}
																				
	public static File getFileFromUrl(String urlStr, String fileName, String fileExt)	{
		if(MISStringUtils.isNull(urlStr) || MISStringUtils.isNull(fileName) || MISStringUtils.isNull(fileExt))
			return null;
		else {
			try {
						int len;
						URL url = new URL(urlStr);
						// The file is named from fileName and ends with fileExt, e.g. ".pdf". It is
						// removed when the JVM exits normally.
						File tempFile = File.createTempFile(fileName, fileExt);
						tempFile.deleteOnExit();
						InputStream is = url.openConnection().getInputStream();
						OutputStream out = null;
						try {
							out = new FileOutputStream(tempFile);
							byte buf[]=new byte[4096];
							while((len=is.read(buf))>0)
								out.write(buf,0,len);
							}
						finally {
							// Both streams are closed, on an error as well.
							if(out != null)
								out.close();
							is.close();
							}
            return tempFile;
						}
				catch(Exception e){
					LOG.error("getFileFromUrl: " + e.getMessage());
					return null;
					}
				}
		}
	}
