// Stands in for the IAIK-JCE Base64 encoding stream: standard Base64 (RFC 4648); flush() writes
// the last partial group with its padding; a line separator, if given, after every 76 characters.
package iaik.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private final byte[] lineSeparator;
    private final int[] group = new int[3];
    private int groupLength;
    private int lineLength;

    public Base64OutputStream(OutputStream out) {
        this(out, new byte[0]);
    }

    public Base64OutputStream(OutputStream out, byte[] lineSeparator) {
        super(out);
        this.lineSeparator = lineSeparator == null ? new byte[0] : lineSeparator;
    }

    @Override
    public void write(int b) throws IOException {
        group[groupLength++] = b & 0xff;
        if (groupLength == 3) {
            writeGroup();
        }
    }

    /** Writes the pending bytes as a padded last group, then flushes the underlying stream. */
    @Override
    public void flush() throws IOException {
        if (groupLength > 0) {
            writeGroup();
        }
        out.flush();
    }

    private void writeGroup() throws IOException {
        if (lineSeparator.length > 0 && lineLength >= 76) {
            out.write(lineSeparator);
            lineLength = 0;
        }
        int bits = group[0] << 16 | (groupLength > 1 ? group[1] << 8 : 0) | (groupLength > 2 ? group[2] : 0);
        for (int i = 0; i < 4; i++) {
            out.write(i <= groupLength ? ALPHABET[(bits >> (18 - 6 * i)) & 0x3f] : '=');
        }
        lineLength += 4;
        groupLength = 0;
    }
}
