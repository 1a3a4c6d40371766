/*
 * Checks how SettingsLoader fills the static Settings fields, either from Base64 XML text or from
 * a file, and how the CRL validator address is built from them. These fields are shared across the
 * suite. Each instance therefore captures their values when it is created, and restore puts them
 * back after every test. JUnit makes a new instance for each test, so the captured values are
 * those from before that test.
 */
package talvirio.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SETTINGS as SettingsLoader reads it (a page's Base64 XML) and the validator address it leads to. */
class SettingsLoaderTest {

    private final String crl = Settings.crlValiatorUrl;
    private final String tsl = Settings.tslValidatorUrl;
    private final boolean replace = Settings.isReplaceHostname;
    private final String host = Settings.hostname;
    private final boolean advanced = Settings.isAdvancedSettingsVisible;
    private final boolean crlVisible = Settings.isCrlVisible;
    private final List<Integer> hiddenTabs = Settings.hiddenTabsIndexes;

    @AfterEach
    void restore() {
        Settings.crlValiatorUrl = crl;
        Settings.tslValidatorUrl = tsl;
        Settings.isReplaceHostname = replace;
        Settings.hostname = host;
        Settings.isAdvancedSettingsVisible = advanced;
        Settings.isCrlVisible = crlVisible;
        Settings.hiddenTabsIndexes = hiddenTabs;
    }

    static String b64(String xml) {
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void settingsAreReadByLocalNameAndTheValidatorTakesThePageHost() throws Exception {
        // The elements carry a namespace prefix and must still be found by their local names.
        new SettingsLoader().LoadSettings(b64("<s:settings xmlns:s='urn:s'><s:isAdvencedSettingsVisible>FALSE</s:isAdvencedSettingsVisible>"
                + "<s:isCrlVisible> true</s:isCrlVisible><s:backgroundColor>1,2,3</s:backgroundColor>"
                + "<s:isReplaceHostname>true</s:isReplaceHostname>"
                + "<s:crlValiatorUrl>http://127.0.0.1:8080/CertificateValidator/Proxy.aspx</s:crlValiatorUrl></s:settings>"), null);
        assertFalse(Settings.isAdvancedSettingsVisible);
        // The value with a leading space is read as false, so the text is not trimmed before being
        // compared.
        assertFalse(Settings.isCrlVisible);
        assertEquals(new Color(1, 2, 3), Settings.backgroundColor);
        Settings.hostname = "podpis.example";
        // With replacing on, the host and port of the configured URL give way to
        // Settings.hostname, and the path stays the same.
        assertEquals("http://podpis.example/CertificateValidator/Proxy.aspx", Settings.getCrlValiatorUrl());
        Settings.isReplaceHostname = false;
        // With replacing off, the configured URL comes back unchanged.
        assertEquals("http://127.0.0.1:8080/CertificateValidator/Proxy.aspx", Settings.getCrlValiatorUrl());
    }

    @Test
    void hiddenTabsFromAFileAndAnEmptyOneKeepsTheList(@TempDir File dir) throws Exception {
        File f = new File(dir, "settings.xml");
        Files.writeString(f.toPath(), "<settings><hiddenTabs>1,3</hiddenTabs></settings>");
        new SettingsLoader().LoadSettings(f);
        assertEquals(Arrays.asList(1, 3), Settings.hiddenTabsIndexes);
        Files.writeString(f.toPath(), "<settings><hiddenTabs></hiddenTabs></settings>");
        new SettingsLoader().LoadSettings(f);
        // An empty hiddenTabs element leaves the earlier list in place rather than clearing it.
        assertEquals(Arrays.asList(1, 3), Settings.hiddenTabsIndexes);
    }

    @Test
    void settingsWithAFileElementAreIgnored() {
        Settings.tslValidatorUrl = "http://127.0.0.1:1/v";
        // A settings document that contains a File element is skipped whole, so its
        // tslValidatorUrl never replaces the current one.
        new SettingsLoader().LoadSettings(b64("<settings><File>x</File><tslValidatorUrl>http://127.0.0.1:2/v</tslValidatorUrl></settings>"), null);
        assertEquals("http://127.0.0.1:1/v", Settings.tslValidatorUrl);
    }
}
