/*
 * Builds a signed ASN.1 structure around caller bytes by splicing fixed byte fragments loaded from
 * classpath resources with values computed at sign time: the content bytes behind an OCTET STRING
 * header, the signer certificate, its issuer-and-serial identifier, SHA-1 digests of the content
 * and of the certificate, and an RSA signature. init must supply the IFingerPrintManager first,
 * since sign asks it for both the certificate and the signature. sign first sums the length of
 * every piece, then copies the pieces into one array in a fixed order, then re-parses that array
 * with Bouncy Castle and returns its DER encoding.
 */
package talvirio.utils.timestamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x509.X509CertificateStructure;

import talvirio.exceptions.SignException;

public class SignBinary {
	/**
	 * Set by init; sign dereferences it, so calling sign without init ends in a SignException
	 * wrapping a NullPointerException.
	 */
	private IFingerPrintManager fingerPrintManager;

	/**
	 * Fixed byte fragments placed between the computed pieces; sign only concatenates them, so any
	 * change to them must keep the assembled bytes parseable as one object by the final
	 * ASN1InputStream step.
	 */
	private static final String RESOURCE_1 = "/resources/1.bin";
	private static final String RESOURCE_4 = "/resources/4.bin";
	private static final String RESOURCE_6 = "/resources/6.bin";
	private static final String RESOURCE_7 = "/resources/7.bin";
	private static final String RESOURCE_9 = "/resources/9.bin";
	private static final String RESOURCE_11 = "/resources/11.bin";
	private static final String RESOURCE_13 = "/resources/13.bin";

	public void init(final IFingerPrintManager fingerPrintManager) {
		this.fingerPrintManager = fingerPrintManager;
	}
	
	/**
	 * Reads a classpath resource fully; a missing resource makes getResource return null and the
	 * call throws, and the cast assumes getContent yields an InputStream.
	 */
	private byte[] readFile(final String fileName) throws IOException {
		
		URL url = getClass().getResource(fileName);
		InputStream input = (InputStream) url.getContent();
		byte[] array = input.readAllBytes();
		input.close();
		return array;
	}
	
	/**
	 * Encodes a DER length: below 0x80 as a single byte, otherwise as 0x81, 0x82 or 0x83 followed
	 * by one to three big-endian bytes. For example 200 gives {0x81, 0xC8} and 300 gives {0x82,
	 * 0x01, 0x2C}. Lengths of 0x1000000 or more return null.
	 */
	private static byte[] GetASN1Size( int size)
	{
		if (size < 0x80)
		{
			byte[] result = new byte[1];
			result[0] = (byte)size;
			return result;
		}
		
		if (size < 0x100)
		{
			byte[] result = new byte[2];
			result[0] = (byte)0x81;
			result[1] = (byte)size;
			return result;
		}
		
		if (size < 0x10000)
		{
			byte[] result = new byte[3];
			result[0] = (byte)0x82;
			result[1] = (byte)(size >> 8);
			result[2] = (byte)(size & 0xFF);
			return result;
		}
		
		if (size < 0x1000000)
		{
			byte[] result = new byte[4];
			result[0] = (byte)0x83;
			result[1] = (byte)(size >> 16);
			result[2] = (byte)((size >> 8) & 0xFF);
			result[3] = (byte)(size & 0xFF);
			return result;
		}
		return null;
	}
	
	/**
	 * Parses the certificate encoding into a Bouncy Castle certificate structure and returns the
	 * DER encoding of its issuer name paired with its serial number, the CMS form of a signer
	 * identifier.
	 */
	private static byte[] getIssAndSn(final Certificate certificate ) throws CertificateEncodingException, IOException{
		X509CertificateStructure x509CertificateStructure=null;
		
		final ASN1InputStream asninput = new ASN1InputStream(certificate.getEncoded());
		
		x509CertificateStructure = new X509CertificateStructure((ASN1Sequence) asninput.readObject());

		final IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber( 
				x509CertificateStructure.getIssuer() ,
				x509CertificateStructure.getSerialNumber().getValue());
		
		return issuerAndSerialNumber.getEncoded(ASN1Encoding.DER);
	}
	
	/**
	 * Hashes data by writing it through a DigestOutputStream into a byte buffer and then finishing
	 * the stream's MessageDigest; with SHA-1 the result is 20 bytes.
	 */
	public static byte[] getDigest(final byte[] data, final String algo) throws NoSuchAlgorithmException,IOException 
	{
		byte[] digest;
		final ByteArrayOutputStream bas;
		final MessageDigest md1;
		final DigestOutputStream dos;

		bas=new ByteArrayOutputStream();

		md1 = MessageDigest.getInstance(algo);
		 dos  = new DigestOutputStream(bas,md1 );

        dos.write(data);

		digest= dos.getMessageDigest().digest();
		bas.close();
		dos.close();
        
        return digest;
	}
	
	public byte[] sign(byte[] dataToBeSigned) throws SignException
	{
		try
		{
			// Two passes over the same pieces: each piece read or computed adds its length to
			// signedDataSize, and the copy sequence below must append exactly those pieces, each
			// once, or the array is under- or over-filled.
			int signedDataSize = 0;
			byte[] data1 = readFile(RESOURCE_1);
			signedDataSize += data1.length;
			final int dataSize = dataToBeSigned.length;
			final byte[] dataSizeHeader = GetASN1Size( dataSize);
			// Counts one byte for the OCTET STRING tag written later, then the length header, then
			// the content; for 300 content bytes that adds 1 + 3 + 300 = 304.
			signedDataSize += 1 + dataSizeHeader.length + dataSize;
			
			final byte[] header3 = { 0x00, 0x00, 0x00, 0x00, (byte)0xA0, (byte)0x80 };
			// These certificate bytes are embedded verbatim and also hashed below, so both places
			// use the same encoding.
			final byte[] certificate = fingerPrintManager.getCertificate().getEncoded();
			final int certSize = certificate.length;
			signedDataSize += header3.length + certSize;
			
			final byte[] data4 = readFile(RESOURCE_4);
			signedDataSize += data4.length;
			
			// Re-parsed as an X509Certificate only to derive the issuer-and-serial identifier.
			final ByteArrayInputStream certStream = new ByteArrayInputStream(certificate);
			final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			final X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(certStream);

			final byte[] issn = getIssAndSn(x509Cert);
			signedDataSize += issn.length;
			
			final byte[] data6 = readFile(RESOURCE_6);
			signedDataSize += data6.length;
			
			final byte[] data7 = readFile(RESOURCE_7);
			signedDataSize += data7.length;
			
			final byte[] messageDigest = getDigest(dataToBeSigned, "SHA-1");
			signedDataSize += messageDigest.length;
			
			final byte[] data9 = readFile(RESOURCE_9);
			signedDataSize += data9.length;
			
			final byte[] certDigest = getDigest(certificate, "SHA-1");
			signedDataSize += certDigest.length;
			
			// attrs repeats data7, the content digest, data9 and the certificate digest in the
			// same order they are later copied into signedData, so the signed bytes match the
			// embedded ones; attrs is not added to signedDataSize because its four parts already
			// were.
			int ssp = 0;
			final byte[] attrs = new byte[data7.length + messageDigest.length + data9.length + certDigest.length];
			System.arraycopy(data7, 0, attrs, ssp, data7.length);
			ssp += data7.length;
			System.arraycopy(messageDigest, 0, attrs, ssp, messageDigest.length);
			ssp += messageDigest.length;
			System.arraycopy(data9, 0, attrs, ssp, data9.length);
			ssp += data9.length;
			System.arraycopy(certDigest, 0, attrs, ssp, certDigest.length);
			ssp += certDigest.length;
			
			final byte[] data11 = readFile(RESOURCE_11);
			signedDataSize += data11.length;
			
			final byte[] dataAndAttrs = new byte[dataSize + attrs.length];
			System.arraycopy(dataToBeSigned, 0, dataAndAttrs, 0, dataToBeSigned.length);
			System.arraycopy(attrs, 0, dataAndAttrs, dataToBeSigned.length, attrs.length);
			
			// A 100-byte attrs gives the length {0x64}, so the signed input is 0x31, 0x64 and the
			// 100 bytes, 102 in total.
			final byte[] attrsSize = GetASN1Size(attrs.length);
			
			// signed attributes are signed as a DER SET (tag 0x31)
			final byte[] attrsWithTag = new byte[1 + attrsSize.length + attrs.length];
			attrsWithTag[0] = 0x31;
			System.arraycopy(attrsSize, 0, attrsWithTag, 1, attrsSize.length);
			System.arraycopy(attrs, 0, attrsWithTag, 1 + attrsSize.length, attrs.length);
			
			// The signature length is only known after this call, which is why the output array is
			// allocated after it.
			final byte[] rsaSignature = fingerPrintManager.computeSignature(attrsWithTag, DIGESTINFO.SHA1, CYPHER.RSA);
			signedDataSize += rsaSignature.length;
			
			final byte[] data13 = readFile(RESOURCE_13);
			signedDataSize += data13.length;
			
			final byte[] signedData = new byte[signedDataSize];
			
			// sptr tracks the write position; this order defines the output layout and must cover
			// the same pieces counted in signedDataSize.
			int sptr = 0;
			System.arraycopy(data1, 0, signedData, sptr, data1.length);

			sptr += data1.length;
			// OCTET STRING tag of the signed content
			signedData[sptr] = 0x04;
			sptr += 1;
			
			System.arraycopy(dataSizeHeader, 0, signedData, sptr, dataSizeHeader.length);
			sptr += dataSizeHeader.length;
			
			System.arraycopy(dataToBeSigned, 0, signedData, sptr, dataToBeSigned.length);
			sptr += dataToBeSigned.length;
			
			System.arraycopy(header3, 0, signedData, sptr, header3.length);
			sptr += header3.length;
			
			System.arraycopy(certificate, 0, signedData, sptr, certificate.length);
			sptr += certificate.length;
			
			System.arraycopy(data4, 0, signedData, sptr, data4.length);
			sptr += data4.length;
			
			System.arraycopy(issn, 0, signedData, sptr, issn.length);
			sptr += issn.length;

			System.arraycopy(data6, 0, signedData, sptr, data6.length);
			sptr += data6.length;
			
			System.arraycopy(data7, 0, signedData, sptr, data7.length);
			sptr += data7.length;
			
			System.arraycopy(messageDigest, 0, signedData, sptr, messageDigest.length);
			sptr += messageDigest.length;
			
			System.arraycopy(data9, 0, signedData, sptr, data9.length);
			sptr += data9.length;
			
			System.arraycopy(certDigest, 0, signedData, sptr, certDigest.length);
			sptr += certDigest.length;
			
			System.arraycopy(data11, 0, signedData, sptr, data11.length);
			sptr += data11.length; 
			
			System.arraycopy(rsaSignature, 0, signedData, sptr, rsaSignature.length);
			sptr += rsaSignature.length;
			
			System.arraycopy(data13, 0, signedData, sptr, data13.length);
			sptr += data13.length;
			
			// readObject reads only the first ASN.1 object, so the pieces together must form one
			// well-formed element; the returned bytes are Bouncy Castle's DER re-encoding of that
			// object, not the array as assembled.
			final ASN1InputStream asn = new ASN1InputStream(signedData);
			return asn.readObject().getEncoded(ASN1Encoding.DER);
		}
		catch (Exception e)
		{
			// Each failure, including a missing resource, a null length header or a signing error,
			// reaches the caller as SignException.
			throw new SignException(e);
		}
	}
}
