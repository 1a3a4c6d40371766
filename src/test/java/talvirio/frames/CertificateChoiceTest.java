package talvirio.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Color;
import java.awt.Component;
import java.time.Duration;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import talvirio.Pages;
import talvirio.keyStoreHandling.KeyStoreGetter;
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
        table.clearSelection();
        assertEquals(3, table.getRowCount());
        for (int row = 0; row < table.getRowCount(); row++) {
            Component cell = table.prepareRenderer(table.getCellRenderer(row, 0), row, 0);
            assertEquals(table.getValueAt(row, 0).equals("Piotr Wygasły"), Color.pink.equals(cell.getBackground()), "" + table.getValueAt(row, 0));
        }
        dialog.dispose();
    }

    @Test
    void keyWaitingDialogClosesWhenItsThreadEndedFirst() throws Exception {
        WaitingForPrivateKeyFrame wfpkf = new WaitingForPrivateKeyFrame(null, true);
        WaitingForPrivateKeyThread wfpkt = new WaitingForPrivateKeyThread(KeyStoreGetter.GetCertificate("9a3f1001", false),
                "target/no-such-library.so", "1234".toCharArray(), 2, wfpkf);
        wfpkt.start();
        wfpkt.join();
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> wfpkf.setVisible(true));
        assertNull(wfpkt.getReturnVal());
        assertNotNull(wfpkt.lastException);
    }
}
