/*
 * Serves javax.print lookups with two fixed printers whose jobs copy a document's bytes to a file
 * and then notify job listeners.
 */
package fr.bridavo.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * STAND-IN for the machine's printers, which this machine does not have. Registered as a
 * javax.print.PrintServiceLookup, it offers two printers; each job's bytes go to a file of the
 * folder named by the system property "stub.printer.dir" (NAME-N.job) with its attributes beside it
 * (NAME-N.attributes, one "name=value" line each). Like the JDK's own services, a job carrying a
 * Destination is written to that file instead.
 */
public class FolderPrintServiceLookup extends PrintServiceLookup {

    private static final PrintService[] PRINTERS = {new FolderPrintService("Office Laser"), new FolderPrintService("Colour Inkjet")};

    /**
     * The attribute set is ignored, so a request naming a PrinterName or any other attribute still
     * gets every printer of a supported flavor, while the JDK's lookup returns only services that
     * support the given attributes.
     */
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        List found = new ArrayList();
        for (int i = 0; i < PRINTERS.length; i++) {
            if (flavor == null || PRINTERS[i].isDocFlavorSupported(flavor)) {
                found.add(PRINTERS[i]);
            }
        }
        return (PrintService[]) found.toArray(new PrintService[found.size()]);
    }

    public PrintService[] getPrintServices() {
        return getPrintServices(null, null);
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        return PRINTERS[0];
    }

    static class FolderPrintService implements PrintService {
        private static final DocFlavor[] FLAVORS = {DocFlavor.INPUT_STREAM.PDF, DocFlavor.INPUT_STREAM.POSTSCRIPT,
            DocFlavor.INPUT_STREAM.TEXT_PLAIN_UTF_8, DocFlavor.INPUT_STREAM.GIF, DocFlavor.INPUT_STREAM.JPEG, DocFlavor.INPUT_STREAM.PNG};
        private final String name;
        private int jobs;

        FolderPrintService(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public DocPrintJob createPrintJob() {
            return new FolderPrintJob(this);
        }

        synchronized File nextJobFile() {
            File folder = new File(System.getProperty("stub.printer.dir", System.getProperty("java.io.tmpdir")));
            folder.mkdirs();
            return new File(folder, name.replace(' ', '_') + "-" + (++jobs) + ".job");
        }

        public DocFlavor[] getSupportedDocFlavors() {
            return (DocFlavor[]) FLAVORS.clone();
        }

        public boolean isDocFlavorSupported(DocFlavor flavor) {
            for (int i = 0; i < FLAVORS.length; i++) {
                if (FLAVORS[i].equals(flavor)) {
                    return true;
                }
            }
            return false;
        }

        public PrintServiceAttributeSet getAttributes() {
            HashPrintServiceAttributeSet attributes = new HashPrintServiceAttributeSet();
            attributes.add(new PrinterName(name, null));
            return attributes;
        }

        public <T extends javax.print.attribute.PrintServiceAttribute> T getAttribute(Class<T> category) {
            return category == PrinterName.class ? category.cast(new PrinterName(name, null)) : null;
        }

        /**
         * Listeners are dropped here, so no PrintServiceAttributeEvent ever reaches them, whereas
         * a real service registers them for its attribute events.
         */
        public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        public Class<?>[] getSupportedAttributeCategories() {
            return new Class<?>[0];
        }

        /**
         * Any category and any value count as supported here, though
         * getSupportedAttributeCategories lists none; a real service answers from what its printer
         * can do.
         */
        public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
            return true;
        }

        public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
            return null;
        }

        public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
            return null;
        }

        public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
            return true;
        }

        public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
            return null;
        }

        public ServiceUIFactory getServiceUIFactory() {
            return null;
        }
    }

    static class FolderPrintJob implements DocPrintJob {
        private final FolderPrintService service;
        private final List listeners = new ArrayList();

        FolderPrintJob(FolderPrintService service) {
            this.service = service;
        }

        public PrintService getPrintService() {
            return service;
        }

        /**
         * Gives null, where the DocPrintJob contract returns the job's attribute set.
         */
        public PrintJobAttributeSet getAttributes() {
            return null;
        }

        public void addPrintJobListener(PrintJobListener listener) {
            listeners.add(listener);
        }

        public void removePrintJobListener(PrintJobListener listener) {
            listeners.remove(listener);
        }

        public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
        }

        public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
        }

        public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
            if (!service.isDocFlavorSupported(doc.getDocFlavor())) {
                throw new PrintException("Flavor not supported: " + doc.getDocFlavor());
            }
            try {
                File jobFile = service.nextJobFile();
                File target = jobFile;
                if (attributes != null && attributes.get(Destination.class) != null) {
                    target = new File((URI) ((Destination) attributes.get(Destination.class)).getURI());
                }
                InputStream in = doc.getStreamForBytes();
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[4096];
                for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                    out.write(buffer, 0, read);
                }
                out.close();
                PrintWriter lines = new PrintWriter(new File(jobFile.getPath().replace(".job", ".attributes")), "UTF-8");
                lines.println("flavor=" + doc.getDocFlavor().getMimeType());
                Attribute[] all = attributes == null ? new Attribute[0] : attributes.toArray();
                for (int i = 0; i < all.length; i++) {
                    lines.println(all[i].getName() + "=" + all[i]);
                }
                lines.close();
            } catch (IOException e) {
                fire(PrintJobEvent.JOB_FAILED);
                throw new PrintException(e);
            }
            fire(PrintJobEvent.JOB_COMPLETE);
            fire(PrintJobEvent.NO_MORE_EVENTS);
        }

        private void fire(int reason) {
            PrintJobEvent event = new PrintJobEvent(this, reason);
            for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();) {
                PrintJobListener listener = (PrintJobListener) it.next();
                if (reason == PrintJobEvent.JOB_COMPLETE) {
                    listener.printJobCompleted(event);
                } else if (reason == PrintJobEvent.JOB_FAILED) {
                    listener.printJobFailed(event);
                } else {
                    listener.printJobNoMoreEvents(event);
                }
            }
        }
    }
}
