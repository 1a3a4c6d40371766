package talvirio.utils.timestamp;

public enum DIGESTINFO
{
	SHA1(new byte[] { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14 });

	/* DER prefix of the PKCS#1 DigestInfo (RFC 8017 9.2), followed by the digest */
	private final byte[] signaturePrefix;

	DIGESTINFO(final byte[] signaturePrefix)
	{
		this.signaturePrefix = signaturePrefix;
	}

	public byte[] getSignaturePrefix()
	{
		return signaturePrefix.clone();
	}
}
