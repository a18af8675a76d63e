/*
 * Exercises MISPrinterUtils against print services that, with the system property stub.printer.dir
 * set, write each job into that folder. The test expects a job's bytes in "<name>.job" and its
 * attributes, one "name=value" per line, in "<name>.attributes", where the name is the printer
 * name with spaces as underscores plus a per-printer counter starting at 1. Printers are chosen by
 * a fragment of their name, by default or by a supported DocFlavor; files, PDF byte streams and
 * PostScript conversion are covered, as are failures for unknown printers and missing files.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.PrintException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MISPrinterUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Folder receiving the job files; a new empty one is made before each test.
     */
    private File jobs;

    @Before
    public void printToAFolder() throws Exception {
        jobs = tmp.newFolder("jobs");
        // Set before each test so every test's jobs land in its own empty folder, which the final
        // count of zero jobs relies on.
        System.setProperty("stub.printer.dir", jobs.getPath());
    }

    private List<String> attributes(String job) throws Exception {
        return Files.readAllLines(new File(jobs, job + ".attributes").toPath());
    }

    @Test
    public void filesAndPdfBytesArePrintedWithTheirAttributes() throws Exception {
        // The lowercase fragment "inkjet" finds "Colour Inkjet", so matching ignores case.
        assertEquals("Colour Inkjet", MISPrinterUtils.getPrinter("inkjet").getName());
        assertEquals("Colour Inkjet", MISPrinterUtils.getPrinter().getName());
        assertEquals("Office Laser", MISPrinterUtils.getPrinter(DocFlavor.INPUT_STREAM.PDF).getName());
        MISPrinterUtils.listPrinters("laser");

        File report = new File(tmp.getRoot(), "report.txt");
        Files.write(report.toPath(), "Monthly report".getBytes("UTF-8"));
        MISPrinterUtils.print("laser", report.getPath(), MISPrinterUtils.ORIENTATION_LANDSCAPE, MISPrinterUtils.SIDED_LONG_EDGE, 2);
        assertEquals("Monthly report", new String(Files.readAllBytes(report.toPath()), "UTF-8"));
        assertArrayEquals("Monthly report".getBytes("UTF-8"), Files.readAllBytes(new File(jobs, "Office_Laser-1.job").toPath()));
        List<String> attributes = attributes("Office_Laser-1");
        assertTrue(attributes.toString(), attributes.contains("flavor=text/plain; charset=\"utf-8\""));
        assertTrue(attributes.toString(), attributes.contains("copies=2"));
        assertTrue(attributes.toString(), attributes.contains("orientation-requested=landscape"));
        assertTrue(attributes.toString(), attributes.contains("sides=two-sided-long-edge"));
        // Exactly four attributes are sent: flavor, copies, orientation and sides, nothing more.
        assertEquals(4, attributes.size());

        // The format is the extension of the file's name, whatever dots its folder holds.
        File photo = new File(tmp.newFolder("my.dir"), "photo.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        MISPrinterUtils.print("inkjet", photo.getPath());
        // The JPEG flavor comes from the ".jpg" extension even though the folder name "my.dir"
        // also holds a dot.
        assertTrue(attributes("Colour_Inkjet-1").contains("flavor=image/jpeg"));

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write("%PDF-1.4 bytes".getBytes("UTF-8"));
        MISPrinterUtils.print("laser", pdf, MISPrinterUtils.ORIENTATION_PORTRAIT, MISPrinterUtils.ONE_SIDED, 0);
        assertArrayEquals(pdf.toByteArray(), Files.readAllBytes(new File(jobs, "Office_Laser-2.job").toPath()));
        // A copy count of 0 is sent as one copy.
        assertTrue(attributes("Office_Laser-2").contains("copies=1"));
        assertTrue(attributes("Office_Laser-2").contains("sides=one-sided"));

        MISPrinterUtils.toPostscript(photo.getPath());
        // toPostscript writes "photo.ps" beside the image, the extension replaced; the bytes are
        // read as ISO-8859-1 so each byte maps to one character.
        String ps = new String(Files.readAllBytes(new File(photo.getParentFile(), "photo.ps").toPath()), "ISO-8859-1");
        assertTrue(ps.startsWith("%!PS-Adobe"));

        StringWriter log = new StringWriter();
        // The layout prints the message alone, so the assertion can look for the exact listing
        // text.
        WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
        Logger logger = Logger.getLogger(MISPrinterUtils.class);
        logger.addAppender(appender);
        // INFO is set so the listing's messages are written whatever level the logger inherits.
        logger.setLevel(Level.INFO);
        try {
            MISPrinterUtils.listStreamPrinters("image/png", DocFlavor.BYTE_ARRAY.POSTSCRIPT);
        } finally {
            // Removing the appender and setting the level back to null in finally lets the logger
            // inherit again even if the listing throws.
            logger.removeAppender(appender);
            logger.setLevel(null);
        }
        assertTrue(log.toString(), log.toString().contains("spFactories.service #0 is managing the following MIME types:"));
    }

    @Test
    public void unknownPrintersAndMissingFilesFail() throws Exception {
        // No printer name contains "plotter", so none is found; printing to it throws
        // PrintException.
        assertNull(MISPrinterUtils.getPrinter("plotter"));
        File report = tmp.newFile("report.txt");
        try {
            MISPrinterUtils.print("plotter", report.getPath());
            fail();
        } catch (PrintException e) {
            // expected: no printer of that name
        }
        try {
            MISPrinterUtils.print("laser", new File(tmp.getRoot(), "missing.txt").getPath());
            fail();
        } catch (PrintException e) {
            // A missing file is reported as a PrintException whose cause's message ends with "does
            // not exist!".
            assertTrue(e.getCause().getMessage().endsWith("does not exist!"));
        }
        // Neither failed call wrote any job file.
        assertEquals(0, jobs.list().length);
    }
}
