/*
 * Holds the xmldsig-more algorithm URIs as string constants, and XSecProvider registers its
 * services under these same URIs.
 */
package iaik.xml.crypto;

/**
 * Defines algorithm identifiers that are not (yet) part of the http://www.w3.org/2000/09/xmldsig namespace
 * but are recommended by
 * http://www.w3.org/TR/xmldsig-core/#refsCRYPTO-MORE.
 */
public final class XmldsigMore{

  /**
   * The empty private constructor keeps the class from being instantiated, so only the static
   * constants are used.
   */
  private XmldsigMore(){
  }
  /**
   * XSecProvider registers this URI only in URL-encoded form, as a Cipher alias for ARCFourProxy.
   */
  public static final String ENCRYPTION_ARCFOUR = "http://www.w3.org/2001/04/xmldsig-more#arcfour";

  /**
   * XSecProvider maps this URI to ECDSAProxySignature and, as a KeyFactory alias, to ECDSAProxy.
   */
  public static final String SIGNATURE_ECDSA_SHA1 = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1";


  // MAC algorithm identifiers. In fact HMAC wrappers for MD5, SHA etc...

  public static final String SIGNATURE_HMAC_MD5 = "http://www.w3.org/2001/04/xmldsig-more#hmac-md5";
  /**
   * Each HMAC URI is registered as a Mac and aliased to the HMACOutputLength algorithm parameters.
   */
  public static final String SIGNATURE_HMAC_RIPEMD160 = "http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160";
  public static final String SIGNATURE_HMAC_SHA512 = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha512";
  public static final String SIGNATURE_HMAC_SHA384 = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha384";
  public static final String SIGNATURE_HMAC_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256";

  // RSA signatures
  public static final String SIGNATURE_RSA_RIPEMD160 = "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160";
  public static final String SIGNATURE_RSA_MD5 = "http://www.w3.org/2001/04/xmldsig-more#rsa-md5";
  public static final String SIGNATURE_RSA_SHA512 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
  public static final String SIGNATURE_RSA_SHA384 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
  public static final String SIGNATURE_RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
  // Digests
  public static final String DIGEST_MD5 = "http://www.w3.org/2001/04/xmldsig-more#md5";
  /**
   * XSecProvider serves this URI with SHA384ProxyMessageDigest.
   */
  public static final String DIGEST_SHA384 = "http://www.w3.org/2001/04/xmldsig-more#sha384";

}
