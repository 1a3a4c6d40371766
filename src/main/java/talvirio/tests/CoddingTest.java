package talvirio.tests;

/**
 * Pokazuje jak traktowany jest bajt po konwersji na znak
 *
 */
public class CoddingTest {

    public static void main(String[] args) {
        String str = "59";
        // "59" parses to the byte 59. The string must fit -128..127, otherwise
        // NumberFormatException is thrown.
        Byte by = new Byte(str);
        System.out.println(str + by + (char) by.byteValue());
    }
}
