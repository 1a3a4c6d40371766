package iaik.xml.crypto;

import iaik.xml.crypto.utils.URIDereferencerImpl;

import java.net.URLEncoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.crypto.URIDereferencer;

/**
 * This class is the IAIK-XML-Security-Toolkit xmldsig provider. 
 * It is a JCA provider that
 * provides the mechanism-specific implementations of the abstract
 * factories that are obtained using
 * XMLSignatureFactory.getInstance(String),
 * KeyInfoFactory.getInstance(String), and
 * XMLEncryptionFactory.getInstance(String).
 * 
 * <p>
 * The recommended way to enable the IAIK XML Security Toolkit is
 * to use API call:<p>
 * 
* <pre>
* import iaik.xml.crypto.*;
* XSecProvider.addAsProvider(false);
* </pre>

 *
 */

public class XSecProvider extends java.security.Provider {
  
  /** Version of this provider. */
  private static final double VERSION = 1.11;
  
  /**
   * Whether to use optional classes, if detected. For example those 
   * that require presence of other classes on CLASSPATH that are not
   * guaranteed to be present (XAdES support, etc.).  
   */
  private static boolean optionalClassLoading_ = true;
  /** 
   * Sets a delegation {@link java.security.Provider} for the specific
   * encryption algorithm (AlgorirhmParameters, KeyFactory, ...). This delegation
   * provider is used solely for encryption (and decryption) operations. 
   * @param algorithm the name of encryption algorithm
   *        (e.g. "RSA", "http://www.w3.org/2001/04/xmlenc#tripledes-cbc")
   * @param provider the name of delegation provider, or null to remove the delegation
   */
  public static void setDelegationProvider(String algorithm, String provider) {
    // A null provider removes the mapping instead of storing null, so getDelegationProvider then
    // returns null for that algorithm again.
    if (provider == null)
      delegationMap_.remove(algorithm);
    else
      delegationMap_.put(algorithm, provider);
  }
  
  /**
   * Reports the current flag; constructors read it once, so changing it later does not affect
   * providers already built.
   */
  public static boolean optionalClassLoading() {
    return optionalClassLoading_;
  }
  
  /**
   * Each provider instance creates and keeps its own dereferencer; it is never replaced after
   * construction.
   */
  private URIDereferencer defaultURIDereferencer_ = new URIDereferencerImpl();
  
  /**
   * Default URIDereferencer implementation.
   * 
   * @return the default URIDereferencer implementation.  
   */
  public URIDereferencer getURIDereferencer() {
    return defaultURIDereferencer_;
  }
  
  public String getProperty(String name, String def) {
    return super.getProperty(name, def);
  }
  
  public String getProperty(String name) {
    return super.getProperty(name);
  }
  
  /* Holds the mapping between algorithms for encryption operations and delegation providers by name */ 
  private final static Map delegationMap_ = new HashMap();
  
  /* Retrieves the delegation provider for the specific encryption algorithm */
  public static String getDelegationProvider(String algorithm) {
    // Returns null when no delegation provider has been set for the algorithm, or after it was
    // removed.
    return (String)delegationMap_.get(algorithm);
  }
  
  /**
   * Disables IAIK XML Security provider optional classes-dependent code through the
   * use of Class.forName().
   * <br> Use this method
   * at the beginning of user code (before adding IAIK XML Security Provider to JCA).   
   * @param disable whether to attempt disabling the optional code
   */
  public static void disableOptionalClassLoading(boolean disable) {
    // Passing true turns optional loading off. It must be called before the first XSecProvider is
    // constructed, because the constructor checks the flag only then.
    optionalClassLoading_ = !disable; 
  }
  
  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying only the
   * message. The constructor therefore needs no throws clause, and a missing required class aborts
   * provider creation with an Error.
   */
  static Class classForName(final String classname) {
    try {
        return Class.forName(classname);
    } catch (ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError(cnfe.getMessage());
    } 
  }
  
  /* Cached DOM structure classes, loaded by name. */
  static Class xmldsigDOMStructureClass = null;
  /**
   * Both fields are filled on the first construction and reused by every later instance.
   */
  static Class xencDOMStructureClass = null;
  
  /**
   *  Add XSecProvider as a JDK CryptoAPI provider
   *  @param verbose   print info to stdout
   *  @param doPrivileged register the IAIK provider as JDK 1.4 provider
   */
   
  public static void addAsProvider(boolean verbose, boolean doPrivileged) {
    Provider xsecProvider = new XSecProvider();
    // Security.addProvider appends at the end of the preference list. It returns -1 and installs
    // nothing if a provider named "XSECT" is already present, so a second call prints position -1.
    int pos = java.security.Security.addProvider( xsecProvider );
    if( verbose )
      System.out.println("Provider " + xsecProvider.getName() + " registered at position " + pos);
    // Removing and re-adding the XMLDSig provider moves it behind XSECT. XSECT is then found first
    // when both offer the same "DOM" factories.
    Provider xmldsigProvider = java.security.Security.getProvider("XMLDSig");
    if( xmldsigProvider != null ){
      java.security.Security.removeProvider( xmldsigProvider.getName() );
      pos = java.security.Security.addProvider( xmldsigProvider );
      if( verbose )
        System.out.println("Provider " + xmldsigProvider.getName() + " moved to position " + pos);
    }
    
    // The flag only chooses which IAIK registration call is made; XSECT and XMLDSig were
    // registered above the same way in both cases.
    if (doPrivileged)
      iaik.security.provider.IAIK.addAsJDK14Provider(verbose);
    else
      iaik.security.provider.IAIK.addAsProvider(verbose);
  }
  
  /**
   *  Add XSecProvider as a JDK CryptoAPI provider. Uses
   *  JDK Java version to call privileged actions as needed.
   *  @param verbose   print info to stdout
   */
  public static void addAsProvider(boolean verbose){
    String jdkVersion = System.getProperty("java.version");
    // This is a lexical string comparison. "1.3.1" is less than "1.4", so no privileged call is
    // used; "1.4.2", "1.8.0_202" and "11" all compare greater or equal.
    boolean useDoPriviledged = jdkVersion.compareTo("1.4") >= 0;
    addAsProvider(verbose, useDoPriviledged);
  }
  
  public XSecProvider() {
    // "XSECT" is the name used with Security.getProvider and getInstance. The double 1.11 also
    // appears in the info text as "1.11".
    super( "XSECT", VERSION, "IAIK XML Security Toolkit "+
           VERSION +", supported mechanism: DOM");
    
    // The first construction loads the class by name. A missing class throws NoClassDefFoundError
    // from the constructor, so no provider object is created.
    if (XSecProvider.xmldsigDOMStructureClass == null)
      xmldsigDOMStructureClass = classForName("iaik.xml.crypto.dom.XmldsigDOMStructure");
    else
      xmldsigDOMStructureClass.getClass();
    
    if (XSecProvider.xencDOMStructureClass == null)
      xencDOMStructureClass = classForName("iaik.xml.crypto.dom.XencDOMStructure");
    else
      xencDOMStructureClass.getClass();
    
    // used optional class loading to detect whether there is a DOM
    // and XAdES implementation
    boolean findXadesClass = false;
    
    // The flag is read here, once per construction. With optional loading disabled, XAdES is never
    // probed and the plain factory is registered.
    if (optionalClassLoading_){
      try {
        // Only Exceptions are caught, so a missing XAdES class just falls back to the default
        // factory. An Error raised while loading or initialising the class propagates out of the
        // constructor.
        Class.forName("iaik.xml.crypto.xades.dom.XadesDOMStructure");
        findXadesClass = true;
      } catch (Exception x) {
        findXadesClass = false;
      }
    }
    
    // Mappings are collected first and copied into the provider in one privileged block. Under a
    // SecurityManager, Provider.put needs permission that the caller may lack.
    final Map services = new HashMap();

    // Both branches use the same key "XMLSignatureFactory.DOM", so the XAdES factory replaces the
    // default one rather than sitting beside it.
    if (findXadesClass) {
        // XAdES service providers, add XAdES factory next to XMLSignatureFactory.DOM

        services.put("XMLSignatureFactory.DOM", "iaik.xml.crypto.xades.impl.dom.XAdESSignatureFactory");
        services.put("QualifyingPropertiesFactory.DOM", 
                     "iaik.xml.crypto.xades.impl.dom.QualifyingPropertiesFactory");
      } else {
        // no XAdES provider found, use default XMLSignatureFactory
        services.put("XMLSignatureFactory.DOM", "iaik.xml.crypto.dsig.XMLSignatureFactory");
      }
      
      // XML Encryption and XML Signature service providers
      services.put("KeyInfoFactory.DOM", "iaik.xml.crypto.dsig.keyinfo.KeyInfoFactory");
      services.put("XMLEncryptionFactory.DOM", "iaik.xml.crypto.enc.XMLEncryptionFactory");
      
      services.put("TransformService.http://www.w3.org/2000/09/xmldsig#base64", 
                   "iaik.xml.crypto.alg.transform.Base64TransformService");
      services.put("TransformService.http://www.w3.org/2000/09/xmldsig#enveloped-signature",
                   "iaik.xml.crypto.alg.transform.EnvelopedSignatureTransformService");
      // also put xmldsig minimal suite transforms
      services.put("TransformService.http://www.w3.org/TR/1999/REC-xpath-19991116","iaik.xml.crypto.alg.transform.XPathTransformService");
      services.put("TransformService.http://www.w3.org/2002/06/xmldsig-filter2", "iaik.xml.crypto.alg.transform.XPath2FilterTransformService");
      services.put("TransformService.http://www.w3.org/TR/1999/REC-xslt-19991116",
                   "iaik.xml.crypto.alg.transform.XSLTTransformService");
      // One class serves all four canonicalization URIs, inclusive and exclusive, with and without
      // comments.
      services.put("TransformService.http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
                   "iaik.xml.crypto.alg.transform.C14NTransformService");
      services.put("TransformService.http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
                   "iaik.xml.crypto.alg.transform.C14NTransformService");
      services.put("TransformService.http://www.w3.org/2001/10/xml-exc-c14n#",
                   "iaik.xml.crypto.alg.transform.C14NTransformService");
      services.put("TransformService.http://www.w3.org/2001/10/xml-exc-c14n#WithComments",
                   "iaik.xml.crypto.alg.transform.C14NTransformService");
      
      services.put("MessageDigest.http://www.w3.org/2000/09/xmldsig#sha1", "iaik.xml.crypto.alg.digest.SHA1ProxyMessageDigest");
      services.put("MessageDigest.http://www.w3.org/2001/04/xmlenc#sha256", "iaik.xml.crypto.alg.digest.SHA256ProxyMessageDigest");
      services.put("MessageDigest.http://www.w3.org/2001/04/xmldsig-more#sha384", "iaik.xml.crypto.alg.digest.SHA384ProxyMessageDigest");
      services.put("MessageDigest.http://www.w3.org/2001/04/xmlenc#sha512", "iaik.xml.crypto.alg.digest.SHA512ProxyMessageDigest");
      services.put("MessageDigest.http://www.w3.org/2001/04/xmlenc#ripemd160", "iaik.xml.crypto.alg.digest.RipeMD160ProxyMessageDigest");
      services.put("MessageDigest.http://www.w3.org/2001/04/xmldsig-more#md5", "iaik.xml.crypto.alg.digest.MD5ProxyMessageDigest");
      
      // Signatures
      services.put("Signature.http://www.w3.org/2000/09/xmldsig#rsa-sha1", "iaik.xml.crypto.alg.signature.RSASHA1ProxySignature");
      services.put("Signature.http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "iaik.xml.crypto.alg.signature.RSASHA256ProxySignature");
      services.put("Signature.http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", "iaik.xml.crypto.alg.signature.RSASHA384ProxySignature");
      services.put("Signature.http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "iaik.xml.crypto.alg.signature.RSASHA512ProxySignature");
      services.put("Signature.http://www.w3.org/2001/04/xmldsig-more#rsa-md5", "iaik.xml.crypto.alg.signature.RSAMD5ProxySignature");
      services.put("Signature.http://www.w3.org/2000/09/xmldsig#dsa-sha1", "iaik.xml.crypto.alg.signature.DSASHA1ProxySignature");
      
      // MAC Signatures, with HMACOutputLength parameters
      services.put("AlgorithmParameters.HMACOutputLength", "iaik.xml.crypto.alg.mac.HMACAlgorithmParameter");
      
      services.put("Mac.http://www.w3.org/2000/09/xmldsig#hmac-sha1", "iaik.xml.crypto.alg.mac.HMACSHA1ProxyMac");
      // Each HMAC URI is an alias to the single HMACOutputLength parameter class, so
      // AlgorithmParameters lookups by any HMAC URI resolve to it.
      services.put("Alg.Alias.AlgorithmParameters.http://www.w3.org/2000/09/xmldsig#hmac-sha1", "HMACOutputLength");
      services.put("Mac.http://www.w3.org/2001/04/xmldsig-more#hmac-sha256", "iaik.xml.crypto.alg.mac.HMACSHA256ProxyMac");
      services.put("Alg.Alias.AlgorithmParameters.http://www.w3.org/2001/04/xmldsig-more#hmac-sha256", "HMACOutputLength");
      services.put("Mac.http://www.w3.org/2001/04/xmldsig-more#hmac-sha384", "iaik.xml.crypto.alg.mac.HMACSHA384ProxyMac");
      services.put("Alg.Alias.AlgorithmParameters.http://www.w3.org/2001/04/xmldsig-more#hmac-sha384", "HMACOutputLength");
      services.put("Mac.http://www.w3.org/2001/04/xmldsig-more#hmac-sha512", "iaik.xml.crypto.alg.mac.HMACSHA512ProxyMac");
      services.put("Alg.Alias.AlgorithmParameters.http://www.w3.org/2001/04/xmldsig-more#hmac-sha512", "HMACOutputLength");      
      services.put("Mac.http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160", "iaik.xml.crypto.alg.mac.HMACRipeMD160ProxyMac");
      services.put("Alg.Alias.AlgorithmParameters.http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160", "HMACOutputLength"); 
      services.put("Mac.http://www.w3.org/2001/04/xmldsig-more#hmac-md5", "iaik.xml.crypto.alg.mac.HMACMD5ProxyMac"); 
      services.put("Alg.Alias.AlgorithmParameters.http://www.w3.org/2001/04/xmldsig-more#hmac-md5", "HMACOutputLength");
      // ECC
      services.put("Signature.http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", "iaik.xml.crypto.alg.signature.ECDSAProxySignature");
      // alias for the buergerkarte ECDSA identifier
      services.put(	"Alg.Alias.Signature.http://www.buergerkarte.at/namespaces/ecdsa/200206030#ecdsa-sha1",
					"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1");
      
      // Ciphers, aliases are registered URL-encoded
      services.put( "Cipher.DESedeProxy",			"iaik.xml.crypto.alg.cipher.DESedeProxyCipher"); 
      services.put( "Alg.Alias.Cipher." + 
       URLEncoder.encode("http://www.w3.org/2001/04/xmlenc#tripledes-cbc"), "DESedeProxy");
      services.put( "Cipher.AESProxy",			"iaik.xml.crypto.alg.cipher.AESProxyCipher");      
      services.put( "Alg.Alias.Cipher." + URLEncoder.encode("http://www.w3.org/2001/04/xmlenc#aes128-cbc"), "AESProxy");
      services.put( "Alg.Alias.Cipher." + URLEncoder.encode("http://www.w3.org/2001/04/xmlenc#aes256-cbc"), "AESProxy");
      services.put( "Alg.Alias.Cipher." + URLEncoder.encode("http://www.w3.org/2001/04/xmlenc#aes192-cbc"), "AESProxy");
      services.put( "Cipher.ARCFourProxy",			"iaik.xml.crypto.alg.cipher.ARCFourProxyCipher");
      services.put( "Alg.Alias.Cipher." + URLEncoder.encode("http://www.w3.org/2001/04/xmldsig-more#arcfour"), "ARCFourProxy");
      // Use RSA PKCS1 padding
      services.put( "Cipher.RSAProxy",			"iaik.xml.crypto.alg.cipher.RSAv15ProxyCipher");
      services.put( "Alg.Alias.Cipher." + URLEncoder.encode("http://www.w3.org/2001/04/xmlenc#rsa-1_5"), "RSAProxy");
      // RSA OAEP cipher, with AlgorithmParameters specific
      services.put( "Cipher.RSAOAEPProxy",		"iaik.xml.crypto.alg.cipher.RSAOAEPProxyCipher");
      services.put( "Alg.Alias.Cipher." + URLEncoder.encode("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p"), "RSAOAEPProxy");

      // Cipher parameters
      services.put( "AlgorithmParameters.http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p", "iaik.xml.crypto.alg.cipher.RSAOAEPAlgorithmParameter");
      
      // Keywrap
      services.put( "Cipher.DESedeKW",			"iaik.xml.crypto.alg.cipher.DESedeKWProxyCipher");
      services.put( "Alg.Alias.Cipher." + URLEncoder.encode("http://www.w3.org/2001/04/xmlenc#kw-tripledes"), "DESedeKW");
      services.put( "Cipher.AESKW",			"iaik.xml.crypto.alg.cipher.AESKWProxyCipher");
      services.put( "Alg.Alias.Cipher." + URLEncoder.encode("http://www.w3.org/2001/04/xmlenc#kw-aes128"), "AESKW");
      services.put( "Alg.Alias.Cipher." + URLEncoder.encode("http://www.w3.org/2001/04/xmlenc#kw-aes192"), "AESKW");
      services.put( "Alg.Alias.Cipher." + URLEncoder.encode("http://www.w3.org/2001/04/xmlenc#kw-aes256"), "AESKW");


      // Key Factories
      services.put( "KeyFactory.RSAProxy",		"iaik.xml.crypto.alg.keyfactory.RSAProxyKeyFactory");
      // Key factories are reached through signature and encryption URIs. Every RSA identifier
      // aliases to RSAProxy, so the URI found in a document can be used directly as the KeyFactory
      // name.
      services.put( "Alg.Alias.KeyFactory.http://www.w3.org/2000/09/xmldsig#rsa-sha1", "RSAProxy");
      services.put( "Alg.Alias.KeyFactory.http://www.w3.org/2001/04/xmldsig-more#rsa-md5", "RSAProxy");
      services.put( "Alg.Alias.KeyFactory.http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160", "RSAProxy");
      services.put( "Alg.Alias.KeyFactory.http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "RSAProxy");
      services.put( "Alg.Alias.KeyFactory.http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", "RSAProxy");
      services.put( "Alg.Alias.KeyFactory.http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "RSAProxy");
      // for transport via xml encryption
      services.put( "Alg.Alias.KeyFactory.http://www.w3.org/2001/04/xmlenc#rsa-1_5", "RSAProxy");
      services.put( "Alg.Alias.KeyFactory.http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p", "RSAProxy");
      services.put( "KeyFactory.DSAProxy",		"iaik.xml.crypto.alg.keyfactory.DSAProxyKeyFactory");
      services.put( "Alg.Alias.KeyFactory.http://www.w3.org/2000/09/xmldsig#dsa-sha1", "DSAProxy");
      services.put( "KeyFactory.ECDSAProxy",		"iaik.xml.crypto.alg.keyfactory.ECDSAProxyKeyFactory");
      services.put( "Alg.Alias.KeyFactory.http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", "ECDSAProxy");
      // alias for the buergerkarte ECDSA identifier
      services.put(	"Alg.Alias.KeyFactory.http://www.buergerkarte.at/namespaces/ecdsa/200206030#ecdsa-sha1", "ECDSAProxy");
    
    // Register all "service to classname" mappings.
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        Iterator it = services.keySet().iterator();
        String service;
        String key;
        while (it.hasNext()) {
          key = (String)it.next();
          service = (String)services.get(key);
          // This is the provider's own put, called on the enclosing instance. Every key is
          // distinct, so the unordered HashMap iteration gives the same final registrations.
          put(key,service);
        }
        return null;
        
      }
    });
  }
}
