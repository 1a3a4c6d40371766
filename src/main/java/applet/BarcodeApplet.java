/*
 * Exposes public print methods that each build one printer command, find a print service and send
 * the command through BarcodePrinter. Every print call follows the same path: getPrintService
 * either reuses the printer name kept in PreferencesStorage or asks the user through
 * ChoosePrinterDialog and stores the choice, and then a new BarcodePrinter prints the command. The
 * Default variants read the layout values from the Settings singleton and forward them to the
 * matching full variant. Failures inside a print call are printed to standard output and
 * swallowed, so callers get no return value and no exception.
 */
package applet;

import barcode.BarcodePrinter;
import barcode.PrinterChooseException;
import barcode.commands.PrinterRawCommand;
import barcode.commands.epl.EplEan13Command;
import barcode.commands.epl.EplI2of5Command;
import barcode.commands.zpl.ZplEan13Command;
import barcode.commands.zpl.ZplI2of5Command;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import javax.print.PrintException;
import javax.print.PrintService;
import javax.swing.JApplet;
import javax.swing.UIManager;

import swing.ChoosePrinterDialog;

import utils.PreferencesStorage;
import utils.Settings;

public class BarcodeApplet extends JApplet {

    private static final long serialVersionUID = -3789841389849510556L;

    @Override
    public void init() {
        super.init();
        // Logs the version from Settings to the console when the applet starts.
        System.out.println("\nWersja apletu: v" + Settings.getInstance().getApp_version() + "\n");
    }

    public void PrintEan13CodeEpl(final String ean13, final boolean forcePrinterChoose, final int margin_left, final int margin_top, final int height, final int n_width, final int w_width) {
        // The work runs inside doPrivileged, so permission checks for the print service, the
        // preferences store and the dialog stop at this frame and rest on this class's own
        // permissions rather than also on every caller on the stack.
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                try {
                    PrintService printService = getPrintService(forcePrinterChoose);
                    // A new BarcodePrinter is made on each call; it keeps nothing but the service.
                    BarcodePrinter barcodePrinter = new BarcodePrinter(printService);
                    barcodePrinter.Print(new EplEan13Command(ean13, margin_left, margin_top, height, n_width, w_width));
                } catch (IOException ex) {
                    System.out.println(ex.getMessage());
                } catch (PrintException ex) {
                    System.out.println(ex.getMessage());
                } catch (PrinterChooseException ex) {
                    System.out.println(ex.getMessage());
                } catch (BackingStoreException ex) {
                    System.out.println(ex.getMessage());
                } catch (Exception ex) {
                    // Any other exception, including runtime ones thrown while building or
                    // printing the command, ends up here; as in the other branches only its
                    // message is printed and run still returns null.
                    System.out.println(ex.getMessage());
                }
                return null;
            }
        });

    }

    /**
     * Margins, height and both bar widths come from Settings, so only the digits and the choose
     * flag come from the caller.
     */
    public void PrintEan13CodeEplDefault(final String ean13, final boolean forcePrinterChoose) {
        Settings s = Settings.getInstance();
        PrintEan13CodeEpl(ean13, forcePrinterChoose, s.getMargin_left(), s.getMargin_top(), s.getHeight(), s.getN_width(), s.getW_width());

    }

    public void PrintEan13CodeZpl(final String ean13, final boolean forcePrinterChoose, final int margin_left, final int margin_top, final int height, final int n_width, final double n_ratio) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                try {
                    PrintService printService = getPrintService(forcePrinterChoose);
                    BarcodePrinter barcodePrinter = new BarcodePrinter(printService);
                    barcodePrinter.Print(new ZplEan13Command(ean13, margin_left, margin_top, height, n_width, n_ratio));
                } catch (IOException ex) {
                    System.out.println(ex.getMessage());
                } catch (PrintException ex) {
                    System.out.println(ex.getMessage());
                } catch (PrinterChooseException ex) {
                    System.out.println(ex.getMessage());
                } catch (BackingStoreException ex) {
                    System.out.println(ex.getMessage());
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                }
                return null;
            }
        });

    }

    public void PrintEan13CodeZplDefault(final String ean13, final boolean forcePrinterChoose) {
        Settings s = Settings.getInstance();
        // The ZPL variants take a wide-to-narrow ratio instead of a wide width, so the default
        // derives it from Settings: wide 6 and narrow 2 give 3.0. The cast makes the division
        // floating point, so a narrow width of 0 yields Infinity, or NaN when wide is also 0,
        // rather than an exception.
        PrintEan13CodeZpl(ean13, forcePrinterChoose, s.getMargin_left(), s.getMargin_top(), s.getHeight(), s.getN_width(), (double) s.getW_width() / s.getN_width());

    }

    /**
     * Same flow as PrintEan13CodeEpl, but the command is an EplI2of5Command built from the given
     * digits.
     */
    public void PrintI2of5CodeEpl(final String i2of5, final boolean forcePrinterChoose, final int margin_left, final int margin_top, final int height, final int n_width, final int w_width) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                try {
                    PrintService printService = getPrintService(forcePrinterChoose);
                    BarcodePrinter barcodePrinter = new BarcodePrinter(printService);
                    barcodePrinter.Print(new EplI2of5Command(i2of5, margin_left, margin_top, height, n_width, w_width));
                } catch (IOException ex) {
                    System.out.println(ex.getMessage());
                } catch (PrintException ex) {
                    System.out.println(ex.getMessage());
                } catch (PrinterChooseException ex) {
                    System.out.println(ex.getMessage());
                } catch (BackingStoreException ex) {
                    System.out.println(ex.getMessage());
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                }
                return null;
            }
        });

    }

    public void PrintI2of5CodeEplDefault(final String i2of5, final boolean forcePrinterChoose) {
        Settings s = Settings.getInstance();
        PrintI2of5CodeEpl(i2of5, forcePrinterChoose, s.getMargin_left(), s.getMargin_top(), s.getHeight(), s.getN_width(), s.getW_width());

    }

    /**
     * Same flow as PrintEan13CodeZpl, with a ZplI2of5Command receiving the ratio unchanged.
     */
    public void PrintI2of5CodeZpl(final String i2of5, final boolean forcePrinterChoose, final int margin_left, final int margin_top, final int height, final int n_width, final double n_ratio) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                try {
                    PrintService printService = getPrintService(forcePrinterChoose);
                    BarcodePrinter barcodePrinter = new BarcodePrinter(printService);
                    barcodePrinter.Print(new ZplI2of5Command(i2of5, margin_left, margin_top, height, n_width, n_ratio));
                } catch (IOException ex) {
                    System.out.println(ex.getMessage());
                } catch (PrintException ex) {
                    System.out.println(ex.getMessage());
                } catch (PrinterChooseException ex) {
                    System.out.println(ex.getMessage());
                } catch (BackingStoreException ex) {
                    System.out.println(ex.getMessage());
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                }
                return null;
            }
        });

    }

    public void PrintI2of5CodeZplDefault(final String i2of5, final boolean forcePrinterChoose) {
        Settings s = Settings.getInstance();
        // The ratio is derived the same way as in PrintEan13CodeZplDefault.
        PrintI2of5CodeZpl(i2of5, forcePrinterChoose, s.getMargin_left(), s.getMargin_top(), s.getHeight(), s.getN_width(), (double) s.getW_width() / s.getN_width());

    }

    /**
     * Sends the caller's text unchanged through PrinterRawCommand; the layout values it logs are
     * the Settings defaults, since that command's constructor takes only the text.
     */
    public void PrintCommand(final String commands, final boolean forcePrinterChoose) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                try {
                    PrintService printService = getPrintService(forcePrinterChoose);
                    BarcodePrinter barcodePrinter = new BarcodePrinter(printService);
                    barcodePrinter.Print(new PrinterRawCommand(commands));
                } catch (IOException ex) {
                    System.out.println(ex.getMessage());
                } catch (PrintException ex) {
                    System.out.println(ex.getMessage());
                } catch (PrinterChooseException ex) {
                    System.out.println(ex.getMessage());
                } catch (BackingStoreException ex) {
                    System.out.println(ex.getMessage());
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                }
                return null;
            }
        });

    }

    /**
     * Only prints the map's toString to standard output; nothing is sent to a printer.
     */
    public void TestCommand(final Map<String, String> test) {
        System.out.println(test.toString());
    }

    /**
     * Looks up the stored printer name unless forcePrinterChoose is set or no name is stored (null
     * or empty); in those cases the user picks a printer, and the pick replaces the stored name.
     */
    private PrintService getPrintService(boolean forcePrinterChoose) throws PrinterChooseException, BackingStoreException, IOException {
        PreferencesStorage preferencesStorage = PreferencesStorage.getInstance();
        String printerName = preferencesStorage.getPrinter_name();

        if (forcePrinterChoose || printerName == null || printerName.isEmpty()) {
            try {
                // The look-and-feel is set before the dialog is built so the dialog takes the
                // system style; a failure here is only logged, and the dialog still opens.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Settings settings = Settings.getInstance();
            ChoosePrinterDialog dialog = new ChoosePrinterDialog(settings.getApp_version());
            dialog.setVisible(true);
            // The choice is read as soon as setVisible returns; an unconfirmed dialog and a null
            // selection both fall through to the exception below.
            if (dialog.isChoosed()) {
                PrintService printService = dialog.GetSelectedPrintService();
                if (printService != null) {
                    // Only the name is stored, so later calls without forcing go through the name
                    // lookup in the else branch.
                    preferencesStorage.setPrinter_name(printService.getName());
                    return printService;
                }
            }
            throw new PrinterChooseException("Nie została wybrana żadna drukarka");

        } else {
            // If the stored printer is no longer installed, this throws PrinterChooseException and
            // leaves the stored name as it is, so later calls fail the same way until a caller
            // passes forcePrinterChoose.
            return BarcodePrinter.GetPrintServiceByName(printerName);
        }

    }
}
