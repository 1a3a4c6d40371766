package talvirio.tests;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class UTF8ConversionTest {
    UTF8ConversionTest() {
        
    }
    
    /**
     * Replaces only the nine listed capital Polish letters with decimal numeric character
     * references. Lowercase and all other characters pass through unchanged, e.g. "ŁÓD" becomes
     * "&#321;&#211;D".
     */
    private String convertToUtf8(String toConvert) {
        Map<Character, String> utf8map = new HashMap<>();

        // Polish capital letters mapped to numeric character references
        utf8map.put('Ą', "&#260;");
        utf8map.put('Ę', "&#280;");
        utf8map.put('Ó', "&#211;");
        utf8map.put('Ś', "&#346;");
        utf8map.put('Ł', "&#321;");
        utf8map.put('Ż', "&#379;");
        utf8map.put('Ź', "&#377;");
        utf8map.put('Ć', "&#262;");
        utf8map.put('Ń', "&#323;");

        StringBuilder builder = new StringBuilder();

        // Iterates by UTF-16 char. Each mapped letter is a single char, so no surrogate pairs need
        // handling.
        for (char currentChar : toConvert.toCharArray()) {
            String replacementChar = utf8map.get(currentChar);            
            builder.append(replacementChar != null ? replacementChar : currentChar);
        }

        return builder.toString();
    }
    
    public static void main(String[] args) throws IOException, ParserConfigurationException, SAXException {
        
        // The four paths differ only in letter case, so the output shows whether file lookup
        // ignores case.
        System.out.println(new File("C:\\Windows\\System32\\vds.exe").exists());
        System.out.println(new File("C:\\WINDOWS\\System32\\vds.exe").exists());
        System.out.println(new File("C:\\windows\\System32\\vds.exe").exists());
        System.out.println(new File("C:\\Windows\\system32\\vds.exe").exists());

    }
}
