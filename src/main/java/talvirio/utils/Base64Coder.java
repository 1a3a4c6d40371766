package talvirio.utils;

import java.util.Base64;

/**
 * Base64 (RFC 4648) with "=" padding and no line breaks; decoding skips whitespace.
 */
public class Base64Coder {

	public static char[] encode(byte[] in) {
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}

	public static byte[] decode(String s) {
		return Base64.getMimeDecoder().decode(s);
	}

	public static String decodeString(String s) {
		return new String(decode(s));
	}
}
