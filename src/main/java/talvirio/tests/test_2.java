/*
 * Holds execute, which reflects on an exception's runtime class, and two handle overloads that
 * print the same text.
 */
package talvirio.tests;

import java.io.IOException;
import java.lang.reflect.Constructor;

class test_2 {
    
    public void execute(Exception exception) {
        Class cl = exception.getClass();
        cl.cast(exception);
        cl.getConstructors();
        // getConstructors returns only public constructors, so a class with none makes index 0
        // throw ArrayIndexOutOfBoundsException.
        Constructor constr = cl.getConstructors()[0];
    }
    
    private void handle(Exception e) {
    System.out.println("Exception");
    }

    /**
     * This overload is chosen when the argument's static type is IOException or a subtype.
     */
    private void handle(IOException e) {
    System.out.println("Exception");
    }
}
