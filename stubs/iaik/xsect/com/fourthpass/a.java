// Stand-in for the IAIK XML security toolkit's reflection helper: a public method of a class.
package iaik.xsect.com.fourthpass;

import java.lang.reflect.Method;

public class a {

    public static Method b(Class c, String name, Class[] params) throws NoSuchMethodException {
        return c.getMethod(name, params);
    }
}
