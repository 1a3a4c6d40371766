// Stands in for the IAIK-CMS debug switch: on when the system property iaik.debug.cms is "true".
package iaik;

public class DebugCMS {

    public static boolean getDebugMode() {
        return Boolean.getBoolean("iaik.debug.cms");
    }
}
