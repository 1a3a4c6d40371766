package applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import barcode.commands.zpl.ZplEan13Command;
import barcode.commands.zpl.ZplI2of5Command;
import standin.AppletLauncher;
import standin.FilePrintServiceLookup;
import swing.ChoosePrinterDialog;
import talvirio.Pages;
import test.PrinterTest;
import utils.PreferencesStorage;
import utils.Settings;

/** The barcode applet on stubs/pages/barcode.html as the launcher drives it; the printer is the file stand-in. */
class BarcodeAppletTest {

    private static final String PRINTER = FilePrintServiceLookup.NAME;
    /**
     * One page serves every test, opened in openPage and closed in closePage.
     */
    private static AppletLauncher page;
    /**
     * The real System.out, put back in tearDown.
     */
    private static PrintStream stdout;

    /**
     * A new directory for each test, so jobs() sees only that test's prints.
     */
    @TempDir
    Path printed;
    private ByteArrayOutputStream out;
    /**
     * Set only by tests that expect a printer dialog; tearDown stops its loop.
     */
    private Clicker clicker;

    @BeforeAll
    static void openPage() throws Exception {
        page = new AppletLauncher(Paths.get("stubs/pages/barcode.html"));
        page.start();
    }

    @AfterAll
    static void closePage() throws Exception {
        page.close();
    }

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("printer.dir", printed.toString());
        stdout = System.out;
        out = new ByteArrayOutputStream();
        // Autoflush makes everything printed visible in out.toString().
        System.setOut(new PrintStream(out, true));
        // With a printer remembered, a call whose second argument is "false" prints without a
        // dialog.
        rememberPrinter(PRINTER);
    }

    @AfterEach
    void tearDown() throws Exception {
        System.setOut(stdout);
        if (clicker != null) {
            // Ends the polling loop; the thread is a daemon, so it would not block the JVM's exit
            // either.
            clicker.done = true;
        }
    }

    @Test
    void printsEachBarcodeWithGivenAndProjectDefaultGeometry() throws Exception {
        String ean = "5901234123457";
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("pl", "PL")); // the applet's users' locale: the ratio keeps its '.'
        try {
            // After the code and the flag come left 90, top 50, height 130 and narrow 3, then wide
            // 9 for EPL, giving "B90,50,0,E30,3,9,130".
            call("PrintEan13CodeEpl", ean, "false", "90", "50", "130", "3", "9");
            call("PrintEan13CodeEplDefault", ean, "false");
            // For ZPL the last value is the wide-to-narrow ratio, so narrow 3 and ratio 2 give
            // "^BY3,2".
            call("PrintEan13CodeZpl", ean, "false", "90", "50", "130", "3", "2");
            call("PrintEan13CodeZplDefault", ean, "false");
            call("PrintI2of5CodeEpl", "1234567890", "false", "5", "6", "70", "2", "5");
            call("PrintI2of5CodeEplDefault", "1234567890", "false");
            // Under the pl_PL locale "2.5" would normally format as "2,5"; the expected "^BY2,2.5"
            // checks that the dot is kept.
            call("PrintI2of5CodeZpl", "1234567890", "false", "5", "6", "70", "2", "2.5");
            call("PrintI2of5CodeZplDefault", "1234567890", "false");
            // A raw command is printed as given. jobs() is a set, so the order of the prints does
            // not matter.
            call("PrintCommand", "~HS", "false");
        } finally {
            Locale.setDefault(locale);
        }
        // Defaults from src/test/resources/project.properties: left 20, top 10, height 80, narrow 2, wide 6.
        assertEquals(new HashSet<>(Arrays.asList(
                "N\nB90,50,0,E30,3,9,130,B,\"5901234123457\"\nP1\n",
                "N\nB20,10,0,E30,2,6,80,B,\"5901234123457\"\nP1\n",
                "^XA^FO90,50^BY3,2^BEN,130,Y,N^FD5901234123457^FS^XZ",
                "^XA^FO20,10^BY2,3^BEN,80,Y,N^FD5901234123457^FS^XZ",
                "N\nB5,6,0,2,2,5,70,B,\"1234567890\"\nP1\n",
                "N\nB20,10,0,2,2,6,80,B,\"1234567890\"\nP1\n",
                "^XA^FO5,6^BY2,2.5^B2N,70,Y,N,N^FD1234567890^FS^XZ",
                "^XA^FO20,10^BY2,3^B2N,80,Y,N,N^FD1234567890^FS^XZ",
                "~HS")), jobs());
    }

    @Test
    void commandsFromTheInputAloneTakeTheRatioFromTheSettings() throws Exception {
        // project.properties: narrow 2, wide 6, so the ratio is 3.
        call("PrintCommand", "~HS", "false");
        // Wide 6 over narrow 2 gives the ratio 3 reported in the last output line.
        assertTrue(out.toString().trim().endsWith("narrow_width: 2, wide_width: 6, wide_to_narrow_ratio: 3"), out.toString());
        // A command built from the data alone uses the project defaults: left 20, top 10, height
        // 80 and "^BY2,3".
        assertEquals("^XA^FO20,10^BY2,3^BEN,80,Y,N^FD5901234123457^FS^XZ", new ZplEan13Command("5901234123457").getCommand());
        assertEquals("^XA^FO20,10^BY2,3^B2N,80,Y,N,N^FD1234567890^FS^XZ", new ZplI2of5Command("1234567890").getCommand());
    }

    @Test
    void builtInDefaultsWithoutProjectProperties() throws Exception {
        // Settings keeps its path and its loaded instance in static fields. Setting a missing path
        // and clearing the instance makes the next call load without project.properties.
        Field path = Settings.class.getDeclaredField("settings_path");
        path.setAccessible(true);
        Object old = path.get(null);
        try {
            path.set(null, "/no-such.properties");
            setStatic(Settings.class, "settings", null);
            // Without the file, the defaults are left 90, top 50, height 130, narrow 3, ratio 3
            // and wide 9, giving "^BY3,3" here and "2,3,9,130" for EPL.
            call("PrintEan13CodeZplDefault", "5901234123457", "false");
            call("PrintI2of5CodeEplDefault", "1234567890", "false");
            // The application version also falls back, to "0.0.0".
            assertEquals("0.0.0", Settings.getInstance().getApp_version());
        } finally {
            // Restores the path and clears the instance again, so later tests reload
            // project.properties.
            path.set(null, old);
            setStatic(Settings.class, "settings", null);
        }
        assertEquals(new HashSet<>(Arrays.asList(
                "^XA^FO90,50^BY3,3^BEN,130,Y,N^FD5901234123457^FS^XZ",
                "N\nB90,50,0,2,3,9,130,B,\"1234567890\"\nP1\n")), jobs());
    }

    @Test
    void firstPrintAsksForThePrinterAndLaterPrintsUseIt() throws Exception {
        // With nothing remembered, the first print opens the choice dialog.
        rememberPrinter(null);
        clicker = new Clicker("OK");
        call("PrintCommand", "A", "false");
        assertEquals(1, clicker.seen.get());
        // Pressing OK saves the chosen printer under printer_name.
        assertEquals(PRINTER, node().get("printer_name", null));
        call("PrintCommand", "B", "false");
        // The second print uses the saved printer, so no new dialog appears.
        assertEquals(1, clicker.seen.get());
        // Passing "true" shows the dialog again even though a printer is remembered.
        call("PrintCommand", "C", "true");
        assertEquals(2, clicker.seen.get());
        assertEquals(new HashSet<>(Arrays.asList("A", "B", "C")), jobs());

        // After PreferencesStorage.main the remembered printer is gone.
        PreferencesStorage.main();
        assertNull(node().get("printer_name", null));
    }

    @Test
    void cancelledChoicePrintsNothing() throws Exception {
        rememberPrinter(null);
        // "Anuluj" is the text of the dialog's cancel button.
        clicker = new Clicker("Anuluj");
        call("PrintCommand", "A", "false");
        assertEquals(1, clicker.seen.get());
        assertTrue(out.toString().contains("Nie została wybrana żadna drukarka"), out.toString());
        assertNull(node().get("printer_name", null));
        // A cancelled choice leaves both the preferences and the print directory empty.
        assertEquals(Set.of(), jobs());
    }

    @Test
    void withoutPrintServiceTheCodeReportsIt() throws Exception {
        // With the directory set to "none" the test expects no print service. With a printer
        // remembered it expects the "no printer selected" message; with none remembered, the "no
        // printer found" message.
        System.setProperty("printer.dir", "none");
        call("PrintCommand", "A", "false");
        assertTrue(out.toString().contains("Nie została wybrana żadna drukarka"), out.toString());
        rememberPrinter(null);
        call("PrintCommand", "A", "false");
        assertTrue(out.toString().contains("Nie znaleziono żadnej drukarki"), out.toString());
    }

    @Test
    void printerProgramsShowTheStandInPrinter() throws Exception {
        PrinterTest.main(new String[0]);
        assertTrue(out.toString().contains("printer-name : " + PRINTER), out.toString());
        clicker = new Clicker("Anuluj");
        ChoosePrinterDialog.main(new String[0]);
        assertEquals(1, clicker.seen.get());
        assertEquals(Arrays.asList(PRINTER), clicker.printers);
    }

    private static void call(String method, String... args) throws Exception {
        page.call(method, args);
    }

    private Set<String> jobs() throws IOException {
        Set<String> jobs = new HashSet<>();
        // Each file is one print job, read whole as a string.
        for (File f : printed.toFile().listFiles()) {
            jobs.add(new String(Files.readAllBytes(f.toPath())));
        }
        return jobs;
    }

    private static Preferences node() {
        // The preferences node where the applet keeps printer_name.
        return Preferences.userRoot().node("/applet/barcode_scanner");
    }

    /** Sets or clears the remembered printer as a new applet start finds it. */
    private static void rememberPrinter(String name) throws Exception {
        // Clears the stored preferences and the cached PreferencesStorage, so the next getInstance
        // reads the node as a fresh applet start would.
        PreferencesStorage.resetPreferences();
        setStatic(PreferencesStorage.class, "instance", null);
        if (name != null) {
            PreferencesStorage.getInstance().setPrinter_name(name);
        }
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Presses a button on each printer choice dialog that shows up, as the user would; notes its printers. */
    private static final class Clicker extends Thread {
        /**
         * How many times a showing choice dialog was found; tests compare it before and after each
         * call.
         */
        final AtomicInteger seen = new AtomicInteger();
        volatile List<String> printers;
        final String button;
        volatile boolean done;

        Clicker(String button) {
            this.button = button;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                // Polls every open window every 50 ms until done is set.
                while (!done) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof ChoosePrinterDialog && w.isShowing()) {
                            List<AbstractButton> buttons = new ArrayList<>();
                            // The dialog's components are collected on the event thread, because
                            // Swing components belong to it.
                            SwingUtilities.invokeAndWait(() -> buttons.addAll(Pages.find(w, AbstractButton.class)));
                            List<String> names = new ArrayList<>();
                            for (AbstractButton b : buttons) {
                                if (b instanceof JRadioButton) {
                                    names.add(b.getText());
                                }
                            }
                            // The names are stored before the count is raised, so a test that sees
                            // the new count can read them.
                            printers = names;
                            seen.incrementAndGet();
                            for (AbstractButton b : buttons) {
                                if (b.getText().equals(button)) {
                                    // The click runs on the event thread. The counts asserted in
                                    // the tests rely on the dialog no longer showing at the next
                                    // poll.
                                    SwingUtilities.invokeAndWait(b::doClick);
                                }
                            }
                        }
                    }
                    Thread.sleep(50);
                }
            } catch (Exception ex) {
                // Any failure ends only this thread; the test sees it through a count that does
                // not match.
                throw new RuntimeException(ex);
            }
        }
    }
}
