/*
 * Prints the user preference node for SigningApplet's package. It prints each key with its value,
 * then the whole subtree as XML, then whether the node has any keys.
 */
package talvirio.tests;

import java.util.Date;
import java.util.prefs.Preferences;

import talvirio.SigningApplet;

public class PreferencesSettings {

    public static void test() {
        Date date = new Date();
        try {
            Preferences p = Preferences.userNodeForPackage(SigningApplet.class);
            System.out.println("-");
            for (String key : p.keys()) {
                // "-" is printed if the key has no value by the time it is read.
                System.out.println(key + ":" + p.get(key, "-"));
            }
            System.out.println("_________________________________");

            // exportSubtree writes the node and its children as a preferences XML document to
            // standard output.
            p.exportSubtree(System.out);

            System.out.println("hasKeys: " + (p.keys().length > 0));
        } catch (Exception ex) {
            // A failure ends the listing without printing anything further.
            ex.getMessage();
        }
    }

    public static void main(String[] args) {
        test();
    }
}
