// Stand-in for the IAIK XML security toolkit's Utils: checked copies of structure lists.
package iaik.xml.crypto.utils;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static List copyList(List list, Class type) {
        return copyList(list, type, "list", true, true);
    }

    public static List copyList(List list, Class type, String argName, boolean nullAllowed, boolean emptyAllowed) {
        if (list == null) {
            if (!nullAllowed) {
                throw new NullPointerException("Argument '" + argName + "' must not be null.");
            }
            return new ArrayList();
        }
        if (list.isEmpty() && !emptyAllowed) {
            throw new IllegalArgumentException("Argument '" + argName + "' must not be empty.");
        }
        List copy = new ArrayList(list);
        for (Object o : copy) {
            if (!type.isInstance(o)) {
                throw new ClassCastException("Argument '" + argName + "' holds a " + o.getClass().getName()
                    + ", not a " + type.getName());
            }
        }
        return copy;
    }
}
