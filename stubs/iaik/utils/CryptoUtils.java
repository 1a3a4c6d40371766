// Stands in for the IAIK-JCE crypto utilities: the byte-block comparison SecurityProvider calls.
package iaik.utils;

import java.security.MessageDigest;

public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static boolean equalsBlock(byte[] a, byte[] b) {
        if (a == null || b == null) {
            return a == b;
        }
        return MessageDigest.isEqual(a, b);
    }
}
