// Stands in for the IAIK-JCE utility class: only the Base64 encoding the code calls (no line breaks).
package iaik.utils;

import java.util.Base64;

public final class Util {

    private Util() {
    }

    public static byte[] Base64Encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }
}
