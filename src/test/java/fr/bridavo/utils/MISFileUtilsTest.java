/*
 * Tests MISFileUtils on files in a JUnit temporary folder. The main test covers creating, writing,
 * appending and reading files in several modes, then copying, listing by name pattern, replacing
 * text, dropping files, temp files and MIME types. Other tests check how missing files are
 * reported, extract the text of a Word document from the test resources and download from a local
 * HttpServer. openDescriptors counts this process's open handles on a file through /proc, so a
 * test can show that the reads and rewrites left no stream open.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class MISFileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writeReadCopyListReplaceAndDrop() throws Exception {
        String dir = tmp.getRoot().getPath();
        File report = MISFileUtils.newFile(dir + "/report.txt", "first\n");
        // An empty string means success; the failure test shows an error text starting with
        // "#File". Appending "second" also adds a newline, as the reads below show.
        assertEquals("", MISFileUtils.writeFile(report.getPath(), true, "second"));
        assertTrue(MISFileUtils.appendToFile(report, "third\n".getBytes()));
        // Mode 1 keeps the lines in order with their newlines, the overload without a mode joins
        // them without newlines, and mode 0 returns them in reverse order.
        assertEquals("first\nsecond\nthird\n", MISFileUtils.readFile(report.getPath(), 1).toString());
        assertEquals("firstsecondthird", MISFileUtils.readFile(report.getPath()).toString());
        assertEquals("third\nsecond\nfirst\n", MISFileUtils.readFile(report.getPath(), 0).toString());
        assertEquals(3, MISFileUtils.readFileLines(report.getPath()).size());
        // The copy's name differs in case, which the pattern listings below rely on.
        assertTrue(MISFileUtils.copyFile(report.getPath(), dir + "/Report-copy.TXT"));
        assertTrue(MISFileUtils.addFileInDir(new ByteArrayInputStream("data".getBytes()), dir + "/data.csv"));
        assertArrayEquals("data".getBytes(), MISFileUtils.readBytes(dir + "/data.csv"));
        // 6,000 bytes: some characters straddle two 4,096-byte chunks.
        String euros = new String(new char[2000]).replace('\0', '\u20ac');
        // Placed in its own folder so the file listings of dir below do not count it.
        String eurosFile = tmp.newFolder("euro").getPath() + "/euros.txt";
        assertTrue(MISFileUtils.addFileInDir(new ByteArrayInputStream(euros.getBytes("UTF-8")), eurosFile));
        assertEquals(euros, MISFileUtils.readFile(eurosFile, 1).toString());

        // Matching ignores case. STARTSWITH and ENDSWITH both find report.txt and Report-copy.TXT.
        // LIKE "t" also finds data.csv, while the euro folder has no t. No match gives null, not
        // an empty array.
        assertEquals(1, MISFileUtils.getFilesInDir(dir, "REPORT.TXT", MISFileUtils.EQUALS).length);
        assertEquals(2, MISFileUtils.getFilesInDir(dir, "report", MISFileUtils.STARTSWITH).length);
        assertEquals(2, MISFileUtils.getFilesInDir(dir, ".txt", MISFileUtils.ENDSWITH).length);
        assertEquals(3, MISFileUtils.getFilesInDir(dir, "t", MISFileUtils.LIKE).length);
        assertNull(MISFileUtils.getFilesInDir(dir, "none", MISFileUtils.LIKE));
        assertEquals("data.csv", MISFileUtils.getFileInDir(dir, "data.csv").getName());

        // Non-ASCII text is appended before the rewrite, and the read shows it survives
        // replaceInFile. The file name is passed with a leading slash, relative to dir.
        MISFileUtils.writeFile(report.getPath(), true, "été");
        MISFileUtils.replaceInFile(dir, "/report.txt", "second", "2nd");
        assertEquals("first\n2nd\nthird\nété\n", MISFileUtils.readFile(report.getPath(), 1).toString());
        assertEquals(4, MISFileUtils.toStringArray(report.getPath()).length);
        // After all the reads and the rewrite above, no descriptor on the report may remain open.
        assertEquals(0, openDescriptors(report));
        // An empty file reads as an empty string, not as the missing-file message.
        assertEquals("", MISFileUtils.readFile(MISFileUtils.newFile(dir + "/empty.txt", "").getPath(), 1).toString());
        MISFileUtils.dropFile(dir, "data.csv");
        assertFalse(MISFileUtils.exist(dir + "/data.csv"));

        // A null prefix is accepted, and the suffix ends the generated name.
        File temp = MISFileUtils.newTempFile(null, ".log");
        assertTrue(temp.getName().endsWith(".log"));
        assertEquals("text/plain", MISFileUtils.getMimeType("a.txt"));
        assertEquals("image/gif", MISFileUtils.getMimeType("a.gif"));
    }

    /** The number of this process's open descriptors on the file, read from Linux's /proc. */
    public static int openDescriptors(File file) throws Exception {
        int count = 0;
        // Each entry in /proc/self/fd is a symbolic link to the file that descriptor has open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // The link targets are real paths, so the file is compared by its real path in
                // case the temporary folder's path goes through a link.
                count += Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath()) ? 1 : 0;
            } catch (IOException e) {
                // closed while listed
            }
        }
        return count;
    }

    @Test
    public void missingFilesAreReported() {
        String missing = tmp.getRoot().getPath() + "/missing.txt";
        // A missing file gives an error message as the content instead of an exception. A
        // non-directory path gives a null listing.
        assertEquals("File cannot be read or file does not exist!", MISFileUtils.readFile(missing, 1).toString());
        assertTrue(MISFileUtils.writeFile(missing, false, "x").startsWith("#File"));
        assertFalse(MISFileUtils.copyFile(missing, missing + ".copy"));
        assertNull(MISFileUtils.getFilesInDir(missing));
    }

    @Test
    public void readsTheTextOfAWordFile() throws Exception {
        // The folder name contains a dot. The .doc file is still read, while the same path with
        // .txt appended and a missing file both give an empty string.
        File doc = new File(tmp.newFolder("v1.2"), "letter.doc");
        MISFileUtils.copyFile(getClass().getResource("/letter.doc").getPath(), doc.getPath());
        // Paragraphs in the extracted Word text end with carriage returns.
        assertEquals("Hello from a Word file\rSecond line\r", MISFileUtils.readMSWordFile(doc.getPath()));
        assertEquals("", MISFileUtils.readMSWordFile(doc.getPath() + ".txt"));
        assertEquals("", MISFileUtils.readMSWordFile(tmp.getRoot() + "/missing.doc"));
    }

    @Test
    public void downloadsAUrlToATempFile() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            byte[] body = "downloaded".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Downloads into a file named from the prefix and extension. A path with no context
            // gets a 404 from HttpServer, and then null is returned.
            File file = MISFileUtils.getFileFromUrl(base + "/file", "download", "txt");
            assertEquals("downloaded", MISFileUtils.readFile(file.getPath()).toString());
            assertNull(MISFileUtils.getFileFromUrl(base + "/unknown", "download", "txt"));
        } finally {
            server.stop(0);
        }
    }
}
