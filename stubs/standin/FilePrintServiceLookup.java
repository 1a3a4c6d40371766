// Stands in for a local Zebra label printer and the system's print spooler: one print service that takes
// DocFlavor.BYTE_ARRAY.AUTOSENSE and writes each job's bytes to a new file in the folder named by the system
// property printer.dir (default java.io.tmpdir/printer); printer.dir=none leaves no print service at all.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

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
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterLocation;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class FilePrintServiceLookup extends PrintServiceLookup {

    public static final String NAME = "Zebra file printer";

    private static File folder() {
        String dir = System.getProperty("printer.dir", System.getProperty("java.io.tmpdir") + File.separator + "printer");
        return dir.equals("none") ? null : new File(dir);
    }

    @Override
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        File dir = folder();
        if (dir == null || (flavor != null && !DocFlavor.BYTE_ARRAY.AUTOSENSE.equals(flavor))) {
            return new PrintService[0];
        }
        return new PrintService[]{new FilePrintService(dir)};
    }

    @Override
    public PrintService[] getPrintServices() {
        return getPrintServices(null, null);
    }

    @Override
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    @Override
    public PrintService getDefaultPrintService() {
        PrintService[] services = getPrintServices();
        return services.length == 0 ? null : services[0];
    }

    static class FilePrintService implements PrintService {

        private final File dir;

        FilePrintService(File dir) {
            this.dir = dir;
        }

        @Override
        public String getName() {
            return NAME;
        }

        @Override
        public DocPrintJob createPrintJob() {
            final PrintService service = this;
            return new DocPrintJob() {
                @Override
                public PrintService getPrintService() {
                    return service;
                }

                @Override
                public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
                    if (!isDocFlavorSupported(doc.getDocFlavor())) {
                        throw new PrintException("Unsupported flavor " + doc.getDocFlavor());
                    }
                    try {
                        Files.createDirectories(dir.toPath());
                        Path file = Files.createTempFile(dir.toPath(), "job-", ".prn");
                        Files.write(file, doc.getStreamForBytes().readAllBytes());
                    } catch (IOException ex) {
                        throw new PrintException(ex);
                    }
                }

                @Override
                public PrintJobAttributeSet getAttributes() {
                    return null;
                }

                @Override
                public void addPrintJobListener(PrintJobListener listener) {
                }

                @Override
                public void removePrintJobListener(PrintJobListener listener) {
                }

                @Override
                public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
                }

                @Override
                public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
                }
            };
        }

        @Override
        public PrintServiceAttributeSet getAttributes() {
            PrintServiceAttributeSet set = new HashPrintServiceAttributeSet();
            set.add(new PrinterName(NAME, null));
            set.add(new PrinterLocation(dir.getAbsolutePath(), null));
            set.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
            return set;
        }

        @Override
        public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
            return category.cast(getAttributes().get(category));
        }

        @Override
        public DocFlavor[] getSupportedDocFlavors() {
            return new DocFlavor[]{DocFlavor.BYTE_ARRAY.AUTOSENSE};
        }

        @Override
        public boolean isDocFlavorSupported(DocFlavor flavor) {
            return DocFlavor.BYTE_ARRAY.AUTOSENSE.equals(flavor);
        }

        @Override
        public Class<?>[] getSupportedAttributeCategories() {
            return new Class<?>[0];
        }

        @Override
        public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
            return false;
        }

        @Override
        public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
            return null;
        }

        @Override
        public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
            return null;
        }

        @Override
        public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
            return false;
        }

        @Override
        public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
            return attributes;
        }

        @Override
        public ServiceUIFactory getServiceUIFactory() {
            return null;
        }

        @Override
        public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        @Override
        public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FilePrintService && ((FilePrintService) o).dir.equals(dir);
        }

        @Override
        public int hashCode() {
            return dir.hashCode();
        }
    }
}
