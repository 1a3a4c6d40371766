/*
 * Checks the certificate dialogs against the Windows certificate store that Pages.start prepares
 * once for the class. One test renders each row of the selection table and expects only the
 * expired certificate's row to get a pink background. The other two run a waiting thread to its
 * end before showing its modal dialog. setVisible must then return within ten seconds, so the
 * dialog has to notice that its thread already finished. Each of those tests also checks the
 * result the thread recorded.
 */
package talvirio.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Color;
import java.awt.Component;
import java.time.Duration;
import java.util.Arrays;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import talvirio.Pages;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.keyStoreHandling.KeyStoreGetter;
import talvirio.utils.WaitingForCertificateListThread;
import talvirio.utils.WaitingForPrivateKeyThread;

/**
 * The certificate choice as KeyStoreGetter joins it, on the Windows store stand-in (the folder of Pages).
 */
public class CertificateChoiceTest {

    @BeforeAll
    public static void store() throws Exception {
        Pages.start();
    }

    @Test
    void onlyTheExpiredCertificateIsMarked() throws Exception {
        SelectCertificateFrameNew dialog = new SelectCertificateFrameNew(null, true, "");
        JTable table = Pages.find(dialog.getContentPane(), JTable.class).get(0);
        // Clearing the selection keeps the selection colour from hiding the background the
        // renderer chose.
        table.clearSelection();
        assertEquals(3, table.getRowCount());
        for (int row = 0; row < table.getRowCount(); row++) {
            Component cell = table.prepareRenderer(table.getCellRenderer(row, 0), row, 0);
            // A row is expected pink exactly when its first column holds the expired certificate's
            // subject, and a failure names that row's subject.
            assertEquals(table.getValueAt(row, 0).equals("Piotr Wygasły"), Color.pink.equals(cell.getBackground()), "" + table.getValueAt(row, 0));
        }
        dialog.dispose();
    }

    @Test
    void keyWaitingDialogClosesWhenItsThreadEndedFirst() throws Exception {
        // a certificate whose card library is missing, then no certificate chosen
        for (KeyStoreEntry kse : Arrays.asList(KeyStoreGetter.GetCertificate("9a3f1001", false), null)) {
            WaitingForPrivateKeyFrame wfpkf = new WaitingForPrivateKeyFrame(null, true);
            // For the found certificate the library path points to no file, and for the null entry
            // there is nothing to load, so both runs end with a null result and a stored
            // exception.
            WaitingForPrivateKeyThread wfpkt = new WaitingForPrivateKeyThread(kse, "target/no-such-library.so", "1234".toCharArray(), 2, wfpkf);
            wfpkt.start();
            wfpkt.join();
            // setVisible on a modal dialog blocks until the dialog closes, so the timeout fails
            // the test if the dialog keeps waiting for a thread that has already ended.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> wfpkf.setVisible(true));
            assertNull(wfpkt.getReturnVal());
            assertNotNull(wfpkt.lastException);
        }
    }

    @Test
    void listWaitingDialogClosesWhenTheCardCannotBeRead() throws Exception {
        WaitingForCertificateListFrame wfclf = new WaitingForCertificateListFrame(null, true);
        // With null arguments the card cannot be read, so the thread ends without producing a
        // selection frame.
        WaitingForCertificateListThread wfclt = new WaitingForCertificateListThread(null, null, wfclf);
        wfclt.start();
        wfclt.join();
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> wfclf.setVisible(true));
        assertNull(wfclt.getScft());
    }
}
