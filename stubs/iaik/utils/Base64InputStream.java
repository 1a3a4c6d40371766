// Stands in for the IAIK-JCE Base64 decoding stream: decodes standard Base64 (RFC 4648),
// skipping white space and any other character outside the alphabet; -1 at the end.
package iaik.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends FilterInputStream {

    private final byte[] decoded = new byte[3];
    private int decodedLength;
    private int decodedPos;
    private boolean end;

    public Base64InputStream(InputStream in) {
        super(in);
    }

    /** The flag is accepted as callers pass it; characters outside the alphabet are always skipped. */
    public Base64InputStream(InputStream in, boolean skipInvalidCharacters) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        if (decodedPos == decodedLength && !fill()) {
            return -1;
        }
        return decoded[decodedPos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int n = 0;
        int c;
        while (n < len && (c = read()) != -1) {
            b[off + n++] = (byte) c;
        }
        return n == 0 ? -1 : n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return decodedLength - decodedPos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /** Reads the next group of four alphabet characters and decodes it; false at the end. */
    private boolean fill() throws IOException {
        decodedPos = 0;
        decodedLength = 0;
        if (end) {
            return false;
        }
        int bits = 0;
        int count = 0;
        int c;
        while (count < 4 && (c = in.read()) != -1) {
            if (c == '=') {
                end = true;
                break;
            }
            int v = value(c);
            if (v >= 0) {
                bits = bits << 6 | v;
                count++;
            }
        }
        if (count < 4) {
            end = true;
            bits <<= 6 * (4 - count);
        }
        int bytes = count == 4 ? 3 : Math.max(0, count - 1);
        for (int i = 0; i < bytes; i++) {
            decoded[decodedLength++] = (byte) (bits >> (16 - 8 * i));
        }
        return decodedLength > 0;
    }

    private static int value(int c) {
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= 'a' && c <= 'z') return c - 'a' + 26;
        if (c >= '0' && c <= '9') return c - '0' + 52;
        if (c == '+') return 62;
        if (c == '/') return 63;
        return -1;
    }
}
