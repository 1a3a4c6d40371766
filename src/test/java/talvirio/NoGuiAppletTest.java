package talvirio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.AppletLauncher;

/** NoGuiApplet on stubs/pages/nogui.html, driven by the page's calls; only Jan Testowy is allowed to sign. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class NoGuiAppletTest {

    @Test
    void listsSelectsAndSignsThenSubmits() throws Exception {
        AppletLauncher page = Pages.open("nogui.html", Map.of());
        try {
            page.start();
            String[][] table = (String[][]) page.call("getStringTable");
            String[] jan = Arrays.stream(table).filter(r -> r[0].equals("Jan Testowy")).findFirst().get();
            assertArrayEquals(new String[] {"Jan Testowy", "Test CA", "9a3f1001", "true"}, new String[] {jan[0], jan[1], jan[2], jan[4]});
            page.call("selectEntry", "Test CA", "9A3F1001");
            page.call("Sign");
            assertTrue(page.await(60000));
            assertEquals("signer|9a3f1001", Pages.field(page, "certyfikat"));
            // signature and certificate valid, implied policy, nothing unsigned
            assertEquals("11122222", Pages.verify("nogui-signed.xml", Pages.field(page, "wynik")));
        } finally {
            page.close();
        }
    }

    @Test
    void certificateOutsideTheListAndNoSelectionGetMessagesAndNoSubmit() throws Exception {
        AppletLauncher page = Pages.open("nogui.html", Map.of());
        List<String> messages = new ArrayList<>();
        try {
            page.start();
            Pages.whenMessage(messages);
            page.call("Sign");
            Pages.whenMessage(messages);
            page.call("selectEntry", "Test CA", "9a3f1002");
            page.call("Sign");
            assertFalse(page.await(1000));
        } finally {
            page.close();
        }
        assertEquals(List.of("Wybierz certyfikat, którym chcesz podpisać dane.", "Podpisywanie wskazanym certyfikatem jest zabronione"), messages);
    }

    @Test
    void aSplitPageWithoutFileFieldsGetsTheMessage() throws Exception {
        List<String> messages = new ArrayList<>();
        Pages.whenMessage(messages);
        AppletLauncher page = Pages.open("nogui.html", Pages.splitWithoutFile());
        try {
            page.start();
        } finally {
            page.close();
        }
        assertEquals(List.of("Strona nie przekazała do apletu pliku do podpisania."), messages);
    }
}
