/*
 * Splits a sample string on the two-character separator || and prints each part, one per line.
 */
package talvirio.tests;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

public class testParse {
    
    public static void main(String[] args) throws IOException, ParserConfigurationException {
        
        String QualifiedName = "nazwa1||nazwa2||nazwa3";
        
        // Both pipes are escaped because split takes a regex; an unescaped | matches the empty
        // string and would split between characters.
        String[] table = QualifiedName.split("\\|\\|");
        for (String t : table) {
            System.out.println(t);
        }
    }
}
