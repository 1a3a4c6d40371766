/*
 * Builds an iaik ASN1 object from a DER byte sequence held in the class and offers helpers that
 * turn one byte into an unsigned int or into an eight-digit binary string.
 */
package talvirio.asn1der;

import iaik.asn1.ASN1;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;

public class Decoder {
            // Parses a fixed sample structure; the argument is not used
            public String Decode(byte[] encodedASN1) throws Exception {
        // Nothing is appended to this string, so the caller always receives an empty string.
        String returnString = new String();
        byte[] bytes = {0x30, 0x27, 0x02, 0x01, 0x01, 0x30, 0x1f, 0x30, 0x07, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x04, 0x14, (byte) 0xf5, (byte) 0xc1, 0x1c, 0x2a, (byte) 0xf2, 0x78, 0x78, (byte) 0xb3, 0x28, (byte) 0xec, (byte) 0xf0, 0x5a, (byte) 0x86, 0x01, 0x0a, 0x70, 0x35, (byte) 0xf6, 0x7c, 0x1d, 0x01, 0x01, (byte) 0xff};
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ASN1 asn1 = new ASN1(bis);
            return returnString;
    }

    private int[] GetObject() {
        int[] indexList = new int[4];
        return indexList;
    }
    private void GetId() {

    }

    /**
     * The leading zero byte makes BigInteger read the value as positive, so byte 0xff (-1 as a
     * Java byte) gives 255 and every result lies in 0..255.
     */
    private int ByteInt(byte ch) {
        byte b[] = new byte[2];
        b[0] = 0;
        b[1] = ch;
        BigInteger big = new BigInteger(b);
        return big.intValue();
    }
    /**
     * Writes the unsigned value in base 2 and left-pads it with '0' to eight characters, e.g. 0x05
     * gives "101" and then "00000101"; it returns the characters' bytes in the default charset,
     * not bit values.
     */
    private byte[] ByteString(byte ch){
        StringBuffer sb = new StringBuffer();
        byte b[] = new byte[2];
        b[0] = 0;
        b[1] = ch;
        BigInteger big = new BigInteger(b);

        sb.append(big.toString(2));
        while (sb.length() < 8) {
            sb.insert(0, "0");
        }
        return sb.toString().getBytes();
    }

        /**
         * Runs the decoder once with no input.
         */
        public static void main(String[] args) throws Exception {
            Decoder d = new Decoder();
            d.Decode(null);
        }
}
