/*
 * Static helpers for timestamp signing: mapping hash names to Bouncy Castle OID strings, computing
 * digests, building a prefixed SHA-1 digest block, and printing bytes as lowercase hex.
 */
package talvirio.utils.timestamp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.tsp.TSPAlgorithms;

public class Util
{
	static char[] HEXDIGITS = "0123456789abcdef".toCharArray();

	
	/**
	 * Matches case-insensitively, with or without a hyphen, so "sha-256" and "SHA256" both give
	 * the SHA-256 OID; any other name returns null, and a null name throws.
	 */
	public static  String translateHashTypeOID(final String hashTypeName)
	{
		String hashTypeOID = null;
		if(hashTypeName.equalsIgnoreCase("SHA1") || hashTypeName.equalsIgnoreCase("SHA-1"))
			hashTypeOID= TSPAlgorithms.SHA1.getId();
		else if(hashTypeName.equalsIgnoreCase("MD5") || hashTypeName.equalsIgnoreCase("MD-5"))
			hashTypeOID= TSPAlgorithms.MD5.getId();
		else if(hashTypeName.equalsIgnoreCase("SHA224") || hashTypeName.equalsIgnoreCase("SHA-224"))
			hashTypeOID= TSPAlgorithms.SHA224.getId();
		else if(hashTypeName.equalsIgnoreCase("SHA256") || hashTypeName.equalsIgnoreCase("SHA-256"))
			hashTypeOID= TSPAlgorithms.SHA256.getId();
		else if(hashTypeName.equalsIgnoreCase("SHA384") || hashTypeName.equalsIgnoreCase("SHA-384"))
			hashTypeOID= TSPAlgorithms.SHA384.getId();
		else if(hashTypeName.equalsIgnoreCase("SHA512") || hashTypeName.equalsIgnoreCase("SHA-512"))
			hashTypeOID= TSPAlgorithms.SHA512.getId();
		
		return hashTypeOID;
	}
	
	
	
	public static byte[] computeDigest(final byte[] toDigest, final String digestAlg) throws NoSuchAlgorithmException
	{	
		final MessageDigest md = MessageDigest.getInstance(digestAlg);
		md.update(toDigest);
		byte[] digest = md.digest();
		return digest;
	}
	/**
	 * Digests with the algorithm named by the enum constant, then writes the 15-byte prefix from
	 * getSignaturePrefix at offset 0 and the first 20 digest bytes at offset 15, filling all 35
	 * bytes; these fixed sizes fit SHA-1's 20-byte output.
	 */
	public static final byte[] makeSha1WithDigestId(final byte[] data,DIGESTINFO digestType) throws NoSuchAlgorithmException {
		final byte[] digest = computeDigest(data, digestType.name());
		final byte digestDecode[] = new byte[35];
		System.arraycopy(digestType.getSignaturePrefix(), 0, digestDecode, 0, 15);
		System.arraycopy(digest, 0, digestDecode, 15, 20);
		return digestDecode;
	}
	
	
	/**
	 * Each byte widens to a sign-extended int, so the 0xff mask is needed: the byte 0xA5 arrives
	 * as -91, becomes 165 and prints as "a5"; without the mask the shift would give a negative
	 * index.
	 */
	public static String convertToHex(byte[] tab)
	{
		StringBuilder sb = new StringBuilder(tab.length * 2);
		for (int i : tab)
		{
			i &= 0xff;
			sb.append(HEXDIGITS[i >> 4]);
			sb.append(HEXDIGITS[i & 0x0f]);
		}
		return sb.toString();
	}
	

}
