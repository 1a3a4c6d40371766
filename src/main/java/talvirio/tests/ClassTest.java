/*
 * Creates a test_2 and calls its execute method with a new IOException.
 */
package talvirio.tests;

import java.io.IOException;

public class ClassTest {

    public static void main(String[] args) {
        test_2 t2 = new test_2();
        t2.execute(new IOException());
    }
}
