/*
 * Sends a command's text to one print service and logs its layout values, and also finds an
 * installed print service by name. The text is turned into bytes with the platform default charset
 * and handed over with the auto-sense byte flavor, which leaves the service to detect the format.
 */
package barcode;

import barcode.commands.PrinterAbstractCommand;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

public class BarcodePrinter {

    private PrintService printService;

    public BarcodePrinter(PrintService service) {
        this.printService = service;
    }

    /**
     * Scans every installed service and returns the first whose name equals printerName exactly,
     * case included; a null name or no match ends in PrinterChooseException.
     */
    public static PrintService GetPrintServiceByName(String printerName) throws PrinterChooseException {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);

        for (PrintService service : services) {
            if (service.getName().equals(printerName)) {
                return service;
            }
        }
        throw new PrinterChooseException("Nie została wybrana żadna drukarka");
    }

    /**
     * Rozpoczyna drukowanie
     *
     */
    public void Print(PrinterAbstractCommand command) throws PrintException {
        //create a job
        DocPrintJob job = this.printService.createPrintJob();

        //set byte array data flavor to sensed data
        DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;

        //create doc to be printed
        Doc doc = new SimpleDoc(command.getCommand().getBytes(), flavor, null);
        //print data
        job.print(doc, null);

        // Reached only when job.print returns without throwing, so the line shows that a job was
        // handed over; the ratio is printed through getN_ratioString.
        System.out.println("Drukowanie z parametrami "
                + "left_margin: " + command.getMargin_left()
                + ", top_margin: " + command.getMargin_top()
                + ", height: " + command.getHeight()
                + ", narrow_width: " + command.getN_width()
                + ", wide_width: " + command.getW_width()
                + ", wide_to_narrow_ratio: " + command.getN_ratioString()
        );
    }

}
