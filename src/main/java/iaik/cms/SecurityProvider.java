package iaik.cms;

import iaik.DebugCMS;
import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.cms.attributes.CMSContentType;
import iaik.cms.attributes.CMSMessageDigest;
import iaik.cms.attributes.CounterSignature;
import iaik.cms.attributes.SigningTime;
import iaik.smime.attributes.MSOEEncryptionKeyPreference;
import iaik.smime.attributes.SMIMECapabilities;
import iaik.smime.attributes.SMIMEEncryptionKeyPreference;
import iaik.smime.attributes.SignatureTimeStampToken;
import iaik.smime.ess.ContentHints;
import iaik.smime.ess.ContentIdentifier;
import iaik.smime.ess.ContentReference;
import iaik.smime.ess.ESSSecurityLabel;
import iaik.smime.ess.EquivalentLabels;
import iaik.smime.ess.MLExpansionHistory;
import iaik.smime.ess.MsgSigDigest;
import iaik.smime.ess.ReceiptRequest;
import iaik.smime.ess.SigningCertificate;
import iaik.utils.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class contains methods providing all the necessary information for the
 * core algorithms of the CMS part of the library.
 */
public class SecurityProvider {
 
  /**
   * The secure random for calculating random numbers.
   */
  protected SecureRandom random_;
  
  /**
   * Name of the JCE provider tried first in every lookup. Null means only the default lookup over
   * all installed providers.
   */
  protected String providerName_;
  
  /**
   * Shared default returned by getSecurityProvider and replaced by setSecurityProvider.
   */
  private static SecurityProvider instance;
  
  /**
   * Constant true, so getSecurityProvider always ends with a non-null instance.
   */
  private static final boolean enabled = true;
  
  static {

		// Each attribute class is registered in its own try, so one class that fails to load or
		// register does not stop the others. Throwable is caught because a missing class is
		// reported as NoClassDefFoundError. These registrations run once, during class
		// initialization of SecurityProvider.
		try {
			// contentTypeAttribute
			Attribute.register(CMSContentType.oid, CMSContentType.class);
		} catch (Throwable ex) {
		}

		try {
			// messageDigestAttribute
			Attribute.register(CMSMessageDigest.oid, CMSMessageDigest.class);
		} catch (Throwable ex) {
		}

		try {
			// signingTimeAttribute
			Attribute.register(SigningTime.oid, SigningTime.class);
		} catch (Throwable ex) {
		}

		try {
			// counterSignature
			Attribute.register(CounterSignature.oid, CounterSignature.class);
		} catch (Throwable ex) {
		}

		try {
			// smimeCapabilities
			Attribute.register(SMIMECapabilities.oid, SMIMECapabilities.class);
		} catch (Throwable ex) {
		}

		try {
			// smimeEncryptionKeyPreference
			Attribute.register(SMIMEEncryptionKeyPreference.oid, SMIMEEncryptionKeyPreference.class);
		} catch (Throwable ex) {
		}

		try {
			// signatureTimeStampToken
			Attribute.register(SignatureTimeStampToken.oid, SignatureTimeStampToken.class);
		} catch (Throwable ex) {
		}

		try {
			// contentReferenceAttribute
			Attribute.register(ContentReference.oid, ContentReference.class);
		} catch (Throwable ex) {
		}

		try {
			// contentHintsAttribute
			Attribute.register(ContentHints.oid, ContentHints.class);
		} catch (Throwable ex) {
		}

		try {
			// contentIdentifierAttribute
			Attribute.register(ContentIdentifier.oid, ContentIdentifier.class);
		} catch (Throwable ex) {
		}

		try {
			// equivalentLabels
			Attribute.register(EquivalentLabels.oid, EquivalentLabels.class);
		} catch (Throwable ex) {
		}

		try {
			// essSecurityLabel
			Attribute.register(ESSSecurityLabel.oid, ESSSecurityLabel.class);
		} catch (Throwable ex) {
		}

		try {
			// mlExpansionHistory
			Attribute.register(MLExpansionHistory.oid, MLExpansionHistory.class);
		} catch (Throwable ex) {
		}

		try {
			// msgSigDigestAttribute
			Attribute.register(MsgSigDigest.oid, MsgSigDigest.class);
		} catch (Throwable ex) {
		}

		try {
			// receiptRequest
			Attribute.register(ReceiptRequest.oid, ReceiptRequest.class);
		} catch (Throwable ex) {
		}

		try {
			// signingCertificate
			Attribute.register(SigningCertificate.oid, SigningCertificate.class);
		} catch (Throwable ex) {
		}

    // msoeEncryptionKeyPreference
    try {
      Attribute.register(MSOEEncryptionKeyPreference.oid, MSOEEncryptionKeyPreference.class);
    } catch (Throwable ex) {
    }        
  
	}
	/**
	 * The wrap cipher is built from keyECAlg. In wrap mode getCipher may store generated
	 * parameters, such as an IV, into keyECAlg, so keyECAlg encoded after this call includes them.
	 */
	public byte[] wrapKey(SecretKey key,
                        AlgorithmID keyECAlg,
                        Key wrappingKey,
                        AlgorithmParameters algParams)
    throws
      BadPaddingException,
      IllegalBlockSizeException,
      InvalidAlgorithmParameterException,
      InvalidKeyException,
      NoSuchAlgorithmException {
    return getCipher(keyECAlg, CIPHER_WRAP, wrappingKey, algParams).wrap(key);
  }
  
  /**
   * Verifies a signature over signed attributes using the given public key.
   * 
   * If 'signatureECAlg' is of an RSA algorithm, a "digestWithRSA" signature
   * engine is used; otherwise the 'Signature' is initialized with the
   * parameters of 'signatureECAlg', if any.
   * 
   * @param signatureECAlg  The signature algorithm parameters instance. 
   *                        If the 'signatureECAlg' is of an RSA algorithm,
   *                        the digest given by the 'digestECAlg' is used.
   * @param digestECAlg     The digest algorithm parameters instance.
   *                        Used for RSA algorithms only.
   * @param publicKey       The public key for verification.
   * @param signedAttributes The DER encoded signed attributes over which the
   *                        signature value was calculated.
   * @param signatureValue  The signature value.
   * 
   * @return                True if the signature was verified successfully, 
   *                        false otherwise.
   * 
   * @exception SignatureException if something went wrong
   * @exception InvalidKeyException if the public key is not suitable.
   * @exception NoSuchAlgorithmException if the given signature algorithm
   *                        is not supported.
   */
	public boolean verifySignatureFromSignedAttributes(AlgorithmID signatureECAlg, AlgorithmID digestECAlg, PublicKey publicKey, byte[] signedAttributes, byte[] signatureValue)
    throws SignatureException, InvalidKeyException, NoSuchAlgorithmException  {
    
    Signature signature; 
    // This is a reference comparison, not equals(). Only an implementation name that is the same
    // String instance as IMPLEMENTATION_NAME_RSA selects the digest-with-RSA engine. Any other
    // string, even one with equal content, goes to the AlgorithmID-based engine in the else
    // branch.
    if (signatureECAlg.getImplementationName() == SecurityProvider.IMPLEMENTATION_NAME_RSA) {
      String digestName = digestECAlg.getImplementationName();
      // The engine name is built from the digest's implementation name; for example, a digest
      // named "SHA256" gives "SHA256WithRSA". The digest name must therefore form a name the
      // provider knows, or getInstance throws NoSuchAlgorithmException.
      signature = getSignature(digestName + "WithRSA", SecurityProvider.SIGNATURE_VERIFY, publicKey);
		} else {
      signature = getSignature(signatureECAlg, SecurityProvider.SIGNATURE_VERIFY, publicKey);

      try {
    	  // In this class getAlgorithmParameterSpec always returns null. setParameter is therefore
    	  // reached only when a subclass overrides that method to decode the AlgorithmID
    	  // parameters.
    	  AlgorithmParameterSpec spec = getAlgorithmParameterSpec(signatureECAlg);
    	  if (spec != null) {
    		  signature.setParameter("", spec);
    	  }
      } catch(InvalidParameterSpecException ex) {
  			// Reported as NoSuchAlgorithmException because InvalidParameterSpecException is not in
  			// this method's throws clause.
  			throw new NoSuchAlgorithmException("Error getting parameters from algorithm ID: " + ex.toString());
      }
    }

    // The signature covers exactly the bytes given, so the caller must pass the same DER encoding
    // of the attributes that was signed.
    signature.update(signedAttributes);
    return signature.verify(signatureValue);
  }

  /**
   * Verifies a signature over a precalculated hash value using the given
   * public key. 
   * 
   * For RSA the signature value is decrypted and the contained DigestInfo is
   * compared against the given hash; for RSA-PSS, DSA and ECDSA the
   * corresponding raw signature engine is used.
   * 
   * @param signatureECAlg  The signature algorithm parameters instance. 
   *                        If the 'signatureECAlg' is of an RSA algorithm,
   *                        the digest given by the 'digestECAlg' is used.
   * @param digestECAlg     The digest algorithm parameters instance.
   *                        Used for RSA algorithms only.
   * @param publicKey       The public key for verification.
   * @param hash            The hash value over which the signature was calculated.
   * @param signatureValue  The signature value.
   * @return True if the signature was verified successfully, false otherwise.
   * 
   * @exception SignatureException if something went wrong
   * @exception InvalidKeyException if the public key is not suitable.
   * @exception NoSuchAlgorithmException if the given signature algorithm
   *                        is not supported.
   */
  public boolean verifySignatureFromHash(AlgorithmID signatureECAlg, AlgorithmID digestECAlg, PublicKey publicKey, byte[] hash, byte[] signatureValue)
    throws SignatureException, InvalidKeyException, NoSuchAlgorithmException  {
    String signatureAlgo;
    Cipher cipher = null;
    signatureAlgo = signatureECAlg.getImplementationName();
    
    /* 
     * check if the signature algorithm is an RSA algorithm
     */
    if (signatureAlgo == SecurityProvider.IMPLEMENTATION_NAME_RSA || signatureAlgo.endsWith("/RSA")) {
     /* 
      * decrypt with RSA PKCS#1 to get the encoded DigestInfo
      */
      byte[] pkcs1Encoding;
      // The signature value is opened with the public key in decrypt mode, and what comes out is
      // the encoded DigestInfo, not the bare hash. Names ending in "/RSA", such as "SHA-256/RSA",
      // also take this branch. Any failure, including bad padding or a key of the wrong type,
      // becomes a SignatureException rather than a false result.
      try {
        // Inside getCipher, ALG_CIPHER_RSA_VERIFY is reduced to "RSA/ECB/PKCS1Padding". The cast
        // on null selects the AlgorithmParameters overload, and with null parameters the cipher is
        // initialized with only the key and the secure random.
        cipher = getCipher(SecurityProvider.ALG_CIPHER_RSA_VERIFY, SecurityProvider.CIPHER_DECRYPT, publicKey, (AlgorithmParameters)null);
        pkcs1Encoding = cipher.doFinal(signatureValue);
      } catch (Exception ex) {
        throw new SignatureException("Cannot verify RSA signature: " + ex.toString());
      }

      DigestInfo digestInfo;
      byte[] signedHash = null;
      
    	try {
    		// A decrypted block that does not parse as a DigestInfo also ends in a
    		// SignatureException.
    		digestInfo = new DigestInfo(pkcs1Encoding);
    	} catch (Exception ex) {
				throw new SignatureException("Cannot parse DigestInfo: " + ex.toString());	    		
    	}
    	
    	// The digest algorithm recorded inside the signature must equal digestECAlg. A mismatch
    	// throws instead of returning false, so a caller gets false only when the algorithms agree
    	// and the hash bytes differ.
    	if (digestECAlg.equals(digestInfo.getDigestAlgorithm())) {
    		signedHash = digestInfo.getDigest();
    	} else {
    		throw new SignatureException("Digest AlgorithmID mismatch!");
    	}
        
      return CryptoUtils.equalsBlock(hash, signedHash);
      
    } else if (signatureAlgo.equals(SecurityProvider.IMPLEMENTATION_NAME_RSA_PSS)) {
    	 // The raw PSS engine takes the precomputed hash, not the message, which is why update
    	 // receives the hash value. Parameters are set only if getAlgorithmParameterSpec yields
    	 // some; in this class it never does.
    	 Signature signature = getSignature(SecurityProvider.ALG_SIGNATURE_RAWRSAPSS, SecurityProvider.SIGNATURE_VERIFY, publicKey);
    	 AlgorithmParameterSpec myParams = null;
   	    try{
	  	   	myParams = getAlgorithmParameterSpec(signatureECAlg);
	  	   	if(myParams != null){
	  	   		signature.setParameter("", myParams);
	  	   		}
   	    }catch(InvalidParameterSpecException ex){
    			throw new NoSuchAlgorithmException("Error getting PSS parameters from algorithm ID: " + ex.toString());
   	    }
	  	   	
    	 signature.update(hash);
    	 return signature.verify(signatureValue);
    	 } else if (signatureAlgo.equals(SecurityProvider.IMPLEMENTATION_NAME_DSA) || signatureAlgo.equals(SecurityProvider.IMPLEMENTATION_NAME_ECDSA) || signatureAlgo.equals("SHA/DSA")  || signatureAlgo.equals("DSA")) {
      // Four names reach this branch. IMPLEMENTATION_NAME_DSA ("SHA-1/DSA"), "SHA/DSA" and "DSA"
      // use RawDSA, and only IMPLEMENTATION_NAME_ECDSA uses RawECDSA. The hash is fed to the
      // engine as is, so it must be the same digest the signer computed.
      Signature verifier;
      
      if(signatureAlgo.equals(SecurityProvider.IMPLEMENTATION_NAME_DSA)
      || signatureAlgo.equals("SHA/DSA")
      || signatureAlgo.equals("DSA")
      ){
      	verifier = getSignature(SecurityProvider.ALG_SIGNATURE_RAWDSA, SecurityProvider.SIGNATURE_VERIFY, publicKey);
      }else{
      	verifier = getSignature(SecurityProvider.ALG_SIGNATURE_RAWECDSA, SecurityProvider.SIGNATURE_VERIFY, publicKey);
      }	
      verifier.update(hash);
      return verifier.verify(signatureValue);
    }
    
    /* no RSA and not DSA --> what else? */
    throw new NoSuchAlgorithmException("Algorithm "+signatureECAlg.getAlgorithm().getName()+" not supported!");
  }

	/**
	 * Cipher.SECRET_KEY asks the engine for a secret key of type keyType, which the cast to
	 * SecretKey relies on. With null algParams, keyECAlg's own parameters are decoded, or an
	 * OCTET_STRING parameter serves as the IV.
	 */
	public SecretKey unwrapKey(byte[] wrappedKey,
                             AlgorithmID keyECAlg,
                             Key unwrappingKey,
                             AlgorithmParameters algParams,
                             String keyType)
    throws
      InvalidAlgorithmParameterException,
      InvalidKeyException, 
      NoSuchAlgorithmException {
    return (SecretKey) getCipher(keyECAlg, CIPHER_UNWRAP, unwrappingKey, algParams).unwrap(wrappedKey, 
                                                                                           keyType, 
                                                                                           Cipher.SECRET_KEY);
  }
  
  /**
   * The cipher constant for decompressing.
   */
  public final static int DECOMPRESS = 1;

  /**
   * The cipher constant for compressing.
   */
  public final static int COMPRESS = 0;
  
  /**
   * The cipher constant for unwrapping an encrypted key.
   */
  public final static int CIPHER_UNWRAP = 4;
  
  /**
   * The cipher constant for wrapping an encrypted key.
   */
  public final static int CIPHER_WRAP = 3;
    
  /**
   * The cipher constant for decrypting using a cipher engine.
   */
  public final static int CIPHER_DECRYPT = 2;
    
  /**
   * The cipher constant for encrypting using a cipher engine.
   */
  public final static int CIPHER_ENCRYPT = 1;

  /**
   * The cipher constant for not using a cipher.
   */
  public final static int CIPHER_NONE = 0;

  /**
   * The signature constant for verifying a signature using a signature engine.
   */
  public final static int SIGNATURE_VERIFY = 2;
  
  /**
   * The signature constant for signing using a signature engine.
   */
  public final static int SIGNATURE_SIGN = 1;
  
  /**
   * The signature constant for not using a signature.
   */
  public final static int SIGNATURE_NONE = 0;
  
  
  /**
   * Set the specified provider as the default security provider.
   * @param provider the security provider to be used as default.
   */
  public static void setSecurityProvider(SecurityProvider provider) {
    // Passing null resets the default, and the next getSecurityProvider call creates a new one.
    instance = provider;
  }

  /**
   * Set the specified secure random as the secure random used to create
   * random numbers.
   * @param random the specified secure random.
   */
  public void setSecureRandom(SecureRandom random) {
    this.random_ = random;
  }
  
  
  /**
   * Return an instance of a Signature engine for the specified algorithm. 
   * Load the compatible provider.
   * @param algorithm the specified algorithm for the <code>Signature</code>
   * engine.
   * @param mode the mode the received <code>Signature</code> engine is used
   * for - this must be one of the following values: SIGNATURE_SIGN in case
   * the returned engine is used for signing, or SIGNATURE_VERIFY in case the
   * returned engine is used for verifying a signature, or SIGNATURE_NONE
   * if the returned engine is used for signing and verifying.  
   * @param key the key that is used for signing, or verifying.
   * @return the specified instance of <code>Signature</code>.
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   * @exception InvalidKeyException if the key is not suitable for this 
   * signature use.
   */
  public Signature getSignature(String algorithm, int mode, Key key) 
    throws NoSuchAlgorithmException, InvalidKeyException {
    Signature signature = null;

    // The named provider is tried first. Any failure there, including an unknown provider name or
    // an unsupported algorithm, is swallowed, and the lookup repeats over all installed providers;
    // a NoSuchAlgorithmException from that second lookup propagates.
    if (providerName_!=null){
			try {
				signature = Signature.getInstance(algorithm,providerName_);
      } catch (Exception ex) {
      }
    }
    if(signature==null){
    	signature = Signature.getInstance(algorithm);  
    }

    // SIGNATURE_NONE, or any other value, leaves the engine uninitialized. The casts throw
    // ClassCastException when a public key is given for signing or a private key for verifying.
    if (mode == SIGNATURE_SIGN) {
      signature.initSign((PrivateKey) key);
    } else if (mode == SIGNATURE_VERIFY) {
      signature.initVerify((PublicKey) key);
    }

    return signature;    
  }
  
  /**
   * Return an instance of a Signature engine for the specified algorithm. 
   * Load the compatible provider.
   * 
   * @param algorithm   The AlgorithmID instance with suitable 
   *                    AlgorithmParameters, 
   *                    e.g., 'PSSParameterSpec' for RSA-PSS signatures.
   * @param mode        The mode the received <code>Signature</code> engine is 
   *                    used for - this must be one of the following values: 
   *                    SIGNATURE_SIGN in case
   *                    the returned engine is used for signing, 
   *                    or SIGNATURE_VERIFY in case the
   *                    returned engine is used for verifying a signature, 
   *                    or SIGNATURE_NONE
   *                    if the returned engine is used for signing 
   *                    and verifying.  
   * @param key         The key that is used for signing, or verifying.
   * @return            The specified instance of <code>Signature</code>.
   * 
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   * @exception InvalidKeyException if the key is not suitable for this 
   *                    signature use.
   */
	public Signature getSignature(AlgorithmID algorithm, int mode, Key key)
    throws NoSuchAlgorithmException, InvalidKeyException {
    Signature signature = null;

    // Same fallback as the String variant: errors from the named provider are ignored, and the
    // AlgorithmID's default lookup decides.
    if (providerName_ != null) {
			try {
				signature = algorithm.getSignatureInstance(providerName_);
      } catch (Exception ex) {
      }
    }
    
    if (signature == null) {
    	signature = algorithm.getSignatureInstance();  
    }

    // As in the String variant, only SIGNATURE_SIGN and SIGNATURE_VERIFY initialize the engine,
    // and the key must match the cast.
    if (mode == SIGNATURE_SIGN) {
      signature.initSign((PrivateKey)key);
    } else if (mode == SIGNATURE_VERIFY) {
      signature.initVerify((PublicKey)key);
    }
    return signature;
  }
  
  
  /**
   * Get default security provider.
   * @return default security provider.
   */
  public static SecurityProvider getSecurityProvider() {
	 // On first use, IaikProvider is loaded by name, so this class does not refer to it at compile
	 // time. If it is absent or cannot be instantiated, every Throwable is ignored and the plain
	 // base class is used instead.
	 if(instance == null && enabled){
		 try {
		     instance = (SecurityProvider)Class.forName("iaik.cms.IaikProvider").newInstance();
		 } catch (Throwable ex2) {
		 }				
	 }
     // enabled is always true, so this method never returns null. After setSecurityProvider(null),
     // the next call builds a fresh default again.
     if (instance == null && enabled) {
       instance = new SecurityProvider();
     } 
     return instance;
  }
  
  /**
   * Get default (non seeded) secure random. If not set, this
   * method creates a new one.
   * @return default secure random.
   */
  public SecureRandom getSecureRandom() {
    // Created on first use. That instance then serves every later call until setSecureRandom
    // replaces it.
    if (random_ == null) {      
      setSecureRandom(new SecureRandom());    
    }
    return random_;
  }

  /**
   * Return an instance of SecretKeyFactory that creates secret keys
   * using the specified algorithm.
   * @param algorithm the specified algorithm for the key factory.
   * @return the instance of SecretKeyFactory that will create secret keys
   * using the specified algorithm.
   * @exception NoSuchAlgorithmException if an instance of SecretKeyFactory
   * that will generate secret keys using the specified algorithm is not 
   * available.
   * 
   */
  public SecretKeyFactory getSecretKeyFactory(AlgorithmID algorithm) throws NoSuchAlgorithmException {
    // Named provider first; on any failure, the AlgorithmID's default lookup, whose
    // NoSuchAlgorithmException propagates.
    if (providerName_!=null){
			try {
				return algorithm.getSecretKeyFactoryInstance(providerName_);
      } catch (Exception ex) {
      }
    }
    return algorithm.getSecretKeyFactoryInstance();  
  }
  
  /**
   * Get the name of the Security provider.
   * @return the provider name
   */
  public String getProviderName(){
    return providerName_;
  }
  
  /**
   * Return a PBE key generated from the specified password. 
   * @param password the specified password.
   * @param algorithm the algorithm the returned key is to be used for.
   * @return the generated PBE key.
   * @exception InvalidKeySpecException if the key cannot be created from the
   * given password.
   * @exception NoSuchAlgorithmException if a secret key factory that will 
   * generate a key of the specified algorithm cannot be created.
   */
  public Key getPBEKey(char[] password, 
                            AlgorithmID algorithm)
    throws 
      InvalidKeySpecException,
      NoSuchAlgorithmException {
    // The spec holds only the password, with no salt or iteration count; the factory for the given
    // algorithm decides whether that is enough.
    PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
    SecretKeyFactory secretKeyFactory = getSecretKeyFactory(algorithm);
    return secretKeyFactory.generateSecret(pbeKeySpec);
  }
  
  /**
   * Return an instance of an MessageDigest engine for the specified algorithm
   * wrapping the specified output stream. 
   * @param algorithm the specified algorithm for the MessageDigest engine.
   * @param out the output stream to be wrapped.
   * @return returns an instance of an '<code>OutputStreamHashEngine</code>' 
   * wrapping the specified output stream. 
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   */
  public OutputStreamHashEngine getOutputStreamHashEngine(AlgorithmID algorithm, OutputStream out) throws NoSuchAlgorithmException {
     MessageDigest md = getMessageDigest(algorithm);
     return new HashOutputStreamEngine(out, md);
  }

	/**
	 * Parses a comma-separated list such as "sha1, MD5". Each token is trimmed and resolved by
	 * name, giving {sha1, md5}, and a token that resolves to null is dropped without notice. A
	 * null string gives an empty array, never null.
	 */
	public AlgorithmID[] getMicAlgs(String micAlgs) {
		Vector algVec = new Vector();
		if (micAlgs != null) {
			StringTokenizer st = new StringTokenizer(micAlgs, ",");
			while (st.hasMoreTokens()) {
				AlgorithmID algID = getAlgorithmIDByName(st.nextToken().trim());
				if (algID != null) {
					algVec.addElement(algID);
				}
			}
		}
		AlgorithmID[] algs = new AlgorithmID[algVec.size()];
		algVec.copyInto(algs);
		return algs;
	}

  /**
   * The common spellings of SHA-1 and MD5, compared ignoring case, map straight to the fixed ids,
   * and "RSA-SHA1" and "RSA-MD5" are read as their digest. Any other name is upper-cased and
   * looked up; a null result there is filtered by the caller.
   */
  private static AlgorithmID getAlgorithmIDByName(String digestName) {
		AlgorithmID algID = null;
		if (digestName.equalsIgnoreCase("SHA") || digestName.equalsIgnoreCase("SHA-1") || digestName.equalsIgnoreCase("SHA1") || digestName
			.equalsIgnoreCase("RSA-SHA1")) {
			algID = AlgorithmID.sha1;
		}
		else if (digestName.equalsIgnoreCase("MD5") || digestName.equalsIgnoreCase("RSA-MD5")) {
			algID = AlgorithmID.md5;
		}
		if (algID == null) {
			algID = AlgorithmID.getAlgorithmID(digestName.toUpperCase());
		}
		return algID; 
  }

  /**
   * Return an instance of an MessageDigest engine for the specified algorithm. 
   * @param algorithm the specified algorithm for the MessageDigest engine.
   * @return the specified instance of <code>MessageDigest</code>.
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   */
	public MessageDigest getMessageDigest(AlgorithmID algorithm) throws NoSuchAlgorithmException {
		// Named provider first, falling back silently to the default lookup. A new engine is
		// returned on each call.
		if (providerName_ != null) {
			try {
				return algorithm.getMessageDigestInstance(providerName_);
      } catch (Exception ex) {
      }
    }
		return algorithm.getMessageDigestInstance();
  }
  
  /**
   * Return an instance of a Message Authentication Code engine for the specified algorithm. 
   * initialized with the specified key.
   * @param algorithm the specified algorithm for the MAC engine.
   * @param key the key to be used by the MAC engine.
   * @param algorithmParameterSpec specified algorithm parameter specification.
   * @return the specified instance of <code>Mac</code>.
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   * @exception InvalidAlgorithmParameterException if an unsupported 
   * algorithm parameter or a non suitable key is passed to the 
   * engine.
   */
  public Mac getMac(String algorithm, Key key, AlgorithmParameterSpec algorithmParameterSpec) 
    throws
      InvalidAlgorithmParameterException,
      NoSuchAlgorithmException,
      InvalidKeyException {
    Mac mac = null;
    
    // Same provider fallback as elsewhere; only the second lookup can throw
    // NoSuchAlgorithmException.
    if (providerName_!=null){
			try {
				mac = Mac.getInstance(algorithm, providerName_);
      } catch(Exception ex){
      }
    }
    
    if (mac==null){
    	mac = Mac.getInstance(algorithm);
    }
    
    // With a null key the Mac is returned uninitialized and must be initialized before use. A null
    // spec selects the key-only init.
    if (key != null) {
      if (algorithmParameterSpec == null) {
        mac.init(key);
      } else {
        mac.init(key, algorithmParameterSpec);
      }
    }
    return mac;
  }
  
  /**
   * Return an instance of a Message Authentication Code engine for the specified algorithm. 
   * initialized with the specified key.
   * @param algorithm the specified algorithm for the MAC engine.
   * @param key the key to be used by the MAC engine.
   * @param algorithmParameterSpec specified algorithm parameter specification.
   * @return the specified instance of <code>Mac</code>.
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   * @exception InvalidAlgorithmParameterException if an unsupported 
   * algorithm parameter or a non suitable key is passed to the 
   * engine.
   */
  public Mac getMac(AlgorithmID algorithm, Key key, AlgorithmParameterSpec algorithmParameterSpec) 
    throws
      InvalidAlgorithmParameterException,
      NoSuchAlgorithmException,
      InvalidKeyException {
    Mac mac = null;
    
    if (providerName_!=null){
			try {
				mac = algorithm.getMacInstance(providerName_);
      } catch(Exception ex){
      }
    }
    
    if (mac==null){
    	mac = algorithm.getMacInstance();
    }
    
    // Same rule as the String variant: a null key leaves the Mac uninitialized.
    if (key != null) {
      if (algorithmParameterSpec == null) {
        mac.init(key);
      } else {
        mac.init(key, algorithmParameterSpec);
      }
    }
    return mac;
  }
  
  /**
   * Return an instance of a KeyPairGenerator for the specified algorithm.
   * @param algorithm the specified algorithm for the KeyPairGenerator.
   * @return the specified instance of KeyPairGenerator.
   * @exception NoSuchAlgorithmException if an instance of KeyPairGenerator
   * for the specified algorithm is not available.
   */
  public KeyPairGenerator getKeyPairGenerator(AlgorithmID algorithm) throws NoSuchAlgorithmException {
    // Named provider first, then the AlgorithmID's default lookup.
    if (providerName_!=null){
			try {
				return algorithm.getKeyPairGeneratorInstance(providerName_);
      } catch (Exception ex) {
      }
    }
    return algorithm.getKeyPairGeneratorInstance();
  }
  
  /**
   * Return the specified KeyGenerator instance for the specified algorithm and initialized with the
   * specified AlgorithmParameterSpec.
   * @param algorithm the specified algorithm for the KeyGenerator.
   * @param algorithmParameterSpec the AlgorithmParameterSpec to be used for the KeyGenerator.
   * @return the specified KeyGenerator.
   * @exception InvalidAlgorithmParameterException if the AlgorithmParameterSpec
   * cannot be applied with the specified algorithm.
   * @exception NoSuchAlgorithmException if the Key generator for the specified
   * algorithm cannot be created.
   */
  public KeyGenerator getKeyGenerator(AlgorithmID algorithm, AlgorithmParameterSpec algorithmParameterSpec) 
    throws 
      InvalidAlgorithmParameterException, 
      NoSuchAlgorithmException {
    KeyGenerator keyGenerator = null;
    if (providerName_!=null){
			try {
				keyGenerator = algorithm.getKeyGeneratorInstance(providerName_);
      } catch (Exception ex) {
      }
    }
    if (keyGenerator == null){
      keyGenerator = algorithm.getKeyGeneratorInstance();
    }
      
    // The spec is passed through unchanged, together with the shared secure random. An unsuitable
    // spec surfaces as InvalidAlgorithmParameterException from init.
    keyGenerator.init(algorithmParameterSpec, getSecureRandom());
    return keyGenerator;
  }
  
  /**
   * Return the specified KeyGenerator instance for the specified algorithm
   * and initialized with the specified keysize. If the key size is -1,
   * the algorithm used their default keysize.
   * @param algorithm the specified algorithm for the KeyGenerator.
   * @param keysize the key size in bits.
   * @return the specified KeyGenerator.
   * @exception NoSuchAlgorithmException if the Key generator for the specified
   * algorithm cannot be created.
   */
  public KeyGenerator getKeyGenerator(AlgorithmID algorithm, int keysize) 
    throws NoSuchAlgorithmException {
    KeyGenerator keyGenerator = null;
    if (providerName_!=null){
			try {
				keyGenerator = algorithm.getKeyGeneratorInstance(providerName_);
      } catch (Exception ex) {
      }
    }
    if (keyGenerator == null){
      keyGenerator = algorithm.getKeyGeneratorInstance();
    }
    
    // -1 means default size. For the three AES-CBC ids, the size is taken from the id itself; for
    // example, aes192_CBC becomes 192, so the key fits the cipher named in the AlgorithmID. Every
    // other algorithm keeps -1 and uses the generator's default. Any other value, including 0,
    // goes to init unchanged, and the generator decides whether to accept it.
    if (keysize == -1) {    
      if(algorithm.equals(AlgorithmID.aes256_CBC)) {
        keysize = 256;
      } else if(algorithm.equals(AlgorithmID.aes192_CBC)) {
        keysize = 192;
      } else if(algorithm.equals(AlgorithmID.aes128_CBC)) {
        keysize = 128;
      }
    }
    if (keysize == -1){ 
      keyGenerator.init(getSecureRandom());
    } else {
      keyGenerator.init(keysize, getSecureRandom());
    }
    
    return keyGenerator;
  }
  
  /**
   * Return an instance of a KeyFactory for the specified algorithm.
   * @param algorithm the specified algorithm for the KeyFactory.
   * @return the specified instance of KeyFactory.
   * @exception NoSuchAlgorithmException if there is no KeyFactory available
   * for the specified algorithm.
   */
  public KeyFactory getKeyFactory(AlgorithmID algorithm) throws NoSuchAlgorithmException {
    // Named provider first, then the AlgorithmID's default lookup.
    if (providerName_!=null){
			try {
				return algorithm.getKeyFactoryInstance(providerName_);
      } catch (Exception ex) {
      }
    }
    return algorithm.getKeyFactoryInstance();
  }
  
  /**
   * Return the instance of the KeyAgreement engine, initialized with the specified key and
   * AlgorithmParameterSpec.
   * @param algorithm the specified algorithm for the KeyAgreement.
   * @param key the Key to initialize the KeyAgreement engine.
   * @param algorithmParameterSpec the AlgorithmParameterSpec to initialize the
   * KeyAgreement engine.
   * @return the KeyAgreement engine of the corresponding algorithm.
   * @exception NoSuchAlgorithmException if there is no KeyAgreement available
   * for the specified algorithm.
   * @exception InvalidAlgorithmParameterException if parameters cannot be applied
   * with the corresponding algorithm.
   * @exception InvalidKeyException if the key cannot be applied with the corresponding
   * algorithm.
   */
  public KeyAgreement getKeyAgreement(AlgorithmID algorithm, Key key, AlgorithmParameterSpec algorithmParameterSpec) 
    throws 
      NoSuchAlgorithmException, 
      InvalidAlgorithmParameterException, 
      InvalidKeyException {
    KeyAgreement keyAgreement = null;
    if (providerName_!=null){
			try {
				keyAgreement = algorithm.getKeyAgreementInstance(providerName_);
      } catch (Exception ex) {
      }
    }
    if (keyAgreement == null) {
      keyAgreement = algorithm.getKeyAgreementInstance();
    }
    
    // The agreement engine is always initialized here, with the shared secure random.
    keyAgreement.init(key, algorithmParameterSpec, getSecureRandom());
    return keyAgreement;
  }
  
  /**
   * Return an instance of an InputStreamMacEngine for the specified algorithm 
   * initialized with the specified key, algorithm parameter specification
   * and wrapping the specified input stream. 
   * @param algorithm the specified algorithm for the InputStreamMacEngine.
   * @param key the key to be used by the MAC engine; must not be null.
   * @param algorithmParameterSpec the specified algorithm parameter specification.
   * @param in the input stream to wrap.
   * @return the specified instance of <code>InputStreamMacEngine</code>.
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   * @exception InvalidAlgorithmParameterException if an unsupported 
   * algorithm parameter or a non suitable key is passed to the 
   * engine.
   * @exception InvalidKeyException if the key is not suitable.
   */
  public InputStreamMacEngine getInputStreamMacEngine(AlgorithmID algorithm,
                                                           Key key,
                                                           AlgorithmParameterSpec algorithmParameterSpec, 
                                                           InputStream in) 
    throws 
      InvalidAlgorithmParameterException,
      NoSuchAlgorithmException,
      InvalidKeyException {
    // Checked here because getMac accepts a null key and would return an uninitialized Mac, which
    // would fail only once the stream is read.
    if (key == null) {
      throw new NullPointerException("Mac key must not be null!"); 
    }
    Mac mac = getMac(algorithm, key, algorithmParameterSpec);
    return new MacInputStreamEngine(in, mac);
  }
  
  /**
   * Return an instance of an MessageDigest engine for the specified algorithm
   * wrapping the specified input stream. 
   * @param algorithm the specified algorithm for the MessageDigest engine.
   * @param in the input stream to be wrapped.
   * @return returns an instance of an '<code>InputStreamHashEngine</code>' 
   * wrapping the specified input stream. 
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   */
  public InputStreamHashEngine getInputStreamHashEngine(AlgorithmID algorithm, InputStream in) throws NoSuchAlgorithmException {
    MessageDigest md = getMessageDigest(algorithm); 
    return new HashInputStreamEngine(in, md);
  }
  
  /**
   * Return an instance of an InputStreamCompressEngine for the specified algorithm
   * wrapping the specified input stream.
   * @param algorithm the specified algorithm for the InputStreamCompressEngine.
   * @param in the input stream to wrap.
   * @param mode the compression mode (COMPRESS or DECOMPRESS).
   * @param bufferSize the buffer size to be used.
   * @return returns an instance of an '<code>InputStreamCompressEngine</code>' 
   * wrapping the specified input stream. 
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   */
  public InputStreamCompressEngine getInputStreamCompressEngine(AlgorithmID algorithm, InputStream in, int mode, int bufferSize) 
    throws NoSuchAlgorithmException {
    // Only zlib_compress is supported. mode and bufferSize are passed to the engine unchecked.
    if (algorithm.equals(CMSAlgorithmID.zlib_compress)) {
      return new CompressInputStreamEngine(in, mode, bufferSize);
    } else {
      throw new NoSuchAlgorithmException("Algorithm "+algorithm.getAlgorithm().getName()+" not available!");
    }
  }
  
  /**
   * Return an instance of an InputStreamCipherEngine for the specified algorithm 
   * initialized with the specified key, algorithm parameter specification.
   * @param algorithm the specified algorithm for the InputStreamCipherEngine.
   * @param mode the operation mode - this must be one of the following: CIPHER_DECRYPT 
   * in case the returned engine is used for decrypting, or CIPHER_ENCRYPT
   * in case the returned engine is used for encrypting.
   * @param key the key to be used by the cipher engine.
   * @param algorithmParameterSpec the specified algorithm parameter 
   * specification.
   * @return the specified instance of <code>InputStreamCipherEngine</code>.
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   * @exception InvalidAlgorithmParameterException if an unsupported 
   * algorithm parameter or a non suitable key is passed to the cipher engine.
   * @exception InvalidKeyException if the key is invalid.
   */
  public InputStreamCipherEngine getInputStreamCipherEngine(AlgorithmID algorithm,
                                                                               int mode,
                                                                               Key key, 
                                                                               AlgorithmParameterSpec algorithmParameterSpec) 
    throws 
      InvalidAlgorithmParameterException,
      InvalidKeyException,
      NoSuchAlgorithmException {

    CipherInputStreamEngine cipherInputStreamEngine = new CipherInputStreamEngine();
    cipherInputStreamEngine.initCipher(algorithm, mode, key, algorithmParameterSpec);
    // Generated parameters, such as a random IV, are copied into the caller's AlgorithmID only
    // when it carries none, so they get encoded with the message. Parameters already present are
    // never overwritten here. Decryption leaves the AlgorithmID untouched.
    if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
      // engine has possibly generated some parameters --> put them to algorithmId
      if (algorithm.getParameter() == null) {
        AlgorithmParameters parameters = cipherInputStreamEngine.getParameters();
        if (parameters != null) {
          algorithm.setAlgorithmParameters(parameters);
        } 
      }
    }
    
    return cipherInputStreamEngine;
  }

  /**
   * Return an instance of an InputStreamCipherEngine for the specified algorithm 
   * initialized with the specified key, algorithm parameters.
   * @param algorithm the specified algorithm for the InputStreamCipherEngine.
   * @param mode the operation mode - this must be one of the following: CIPHER_DECRYPT 
   * in case the returned engine is used for decrypting, or CIPHER_ENCRYPT
   * in case the returned engine is used for encrypting.
   * @param key the key to be used by the cipher engine.
   * @param algorithmParameters the specified algorithm parameters.
   * @return the specified instance of <code>InputStreamCipherEngine</code>.
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   * @exception InvalidAlgorithmParameterException if an unsupported 
   * algorithm parameter or a non suitable key is passed to the cipher engine.
   * @exception InvalidKeyException if the key is invalid.
   */
  public InputStreamCipherEngine getInputStreamCipherEngine(AlgorithmID algorithm,
                                                                               int mode,
                                                                               Key key, 
                                                                               AlgorithmParameters algorithmParameters) 
    throws 
      InvalidAlgorithmParameterException,
      InvalidKeyException,
      NoSuchAlgorithmException {
    CipherInputStreamEngine cipherInputStreamEngine = new CipherInputStreamEngine();
    cipherInputStreamEngine.initCipher(algorithm, mode, key, algorithmParameters);
    // Same rule as the spec variant: parameters generated while encrypting or wrapping fill an
    // empty AlgorithmID in place and never replace existing ones.
    if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
      // engine has possibly generated some parameters --> put them to algorithmId
      if (algorithm.getParameter() == null) {
        AlgorithmParameters parameters = cipherInputStreamEngine.getParameters();
        if (parameters != null) {
          algorithm.setAlgorithmParameters(parameters);
        } 
      }
    }
    return cipherInputStreamEngine;
  }
  

  /**
   * Calculates the hash value of the given data using the specified hash algorithm.
   * @param hashAlgorithm the hash algorithm to be used.
   * @param data the data over which the hash value is calculated.
   * @return the hash value.
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   */
  public byte[] getHash(AlgorithmID hashAlgorithm, byte[] data) throws NoSuchAlgorithmException {
    // A fresh digest engine per call, so concurrent calls share no digest state.
    MessageDigest md = getMessageDigest(hashAlgorithm);
    return md.digest(data);
  }
    
    
  /**
   * Returns a Cipher object that implements the specified string transformation 
   * using the compatible provider. 
   * The transformation string contains: ("/" is used as delimiter)): <br>
   * transformation := algorithm [/mode][/padding] <br> 
   * <ul>
   *  <li> algorithm - the name of the standard cryptographic algorithm
   *       (e.g., <code>DES</code> or <code>DESede</code>)
   *  </li>
   *  <li> mode - a feedback mode of how data should be encrypted 
   *       (e.g., <code>CBC</code>, <code>ECB</code>, <code>CFB</code>,
   *       <code>OFB</code>, <code>PCBC</code>)
   *   </li>
   * <li> padding - the padding scheme 
   *  (e.g., <code>PKCS5Padding</code>, <code>NoPadding</code>, 
   * <code>PKCS1Padding</code>).
   * </li>
   * </ul>
   * @param transformation transformation for the cipher requested
   * @param mode the operation mode (one of the CIPHER_ constants)
   * @param key the cipher key
   * @param algorithmParameterSpec the algorithm parameter specifications for the cipher engine
   * @return the Cipher object.
   * @exception InvalidAlgorithmParameterException if an unsupported 
   * algorithm parameter, a non suitable key, a mode or a padding scheme
   * is specified in the engine (the transformation string).
   * @exception InvalidKeyException if key can not be used with the transformation
   * (e.g., a public key used with a symmetric cipher and vice versa)
   * or if there is not sufficient unlimited strength policy.
   * @exception NoSuchAlgorithmException if the specified transformation (its 
   * algorithm, mode of operation or padding) is not available.
   */
  public Cipher getCipher(String transformation, 
                          int mode,
                          Key key, 
                          AlgorithmParameterSpec algorithmParameterSpec) 
    throws 
      InvalidAlgorithmParameterException,  
      InvalidKeyException,
      NoSuchAlgorithmException {
    
    Cipher cipher = null; 
    
    // Any transformation that begins with "RSA/ECB/PKCS1Padding" is cut back to exactly that
    // string. The use-tagged constants, such as "RSA/ECB/PKCS1Padding/Verify", therefore reach
    // Cipher.getInstance as plain "RSA/ECB/PKCS1Padding". The direction (sign, verify, encrypt or
    // decrypt) then comes only from the mode and the key passed to init.
    if(transformation.startsWith(ALG_CIPHER_RSA)) {
      transformation = ALG_CIPHER_RSA;
    }
    
    if(providerName_!=null){
			try {
				cipher = Cipher.getInstance(transformation, providerName_);
      } catch(Exception ex){
      }
    }
    
    // This second lookup searches all installed providers. NoSuchPaddingException is rethrown as
    // NoSuchAlgorithmException to fit the throws clause, and its text is kept in the message.
    if(cipher==null){
    	try {
				cipher = Cipher.getInstance(transformation);
    	} catch (NoSuchPaddingException ex) {
  			throw new NoSuchAlgorithmException(ex.toString());
      }
    }
    
    // CIPHER_NONE returns the engine uninitialized. Any other value goes through
    // convertCipherMode, so an unknown mode becomes -1, which Cipher.init refuses. A null spec
    // selects init without parameters, so an encrypting engine may generate its own, such as an
    // IV.
    if (mode != CIPHER_NONE) {
      mode = convertCipherMode(mode);
    
      if (algorithmParameterSpec == null) {
        cipher.init(mode, key, getSecureRandom());
      } else {
        cipher.init(mode, key, algorithmParameterSpec, getSecureRandom());
      }
    }
    return cipher;
  }
  
  /**
   * Returns a Cipher object that implements 
   * the specified string transformation using the compatible provider. 
   * The transformation string contains: ("/" is used as delimiter)): <br>
   * transformation := algorithm [/mode][/padding] <br> 
   * <ul>
   *  <li> algorithm - the name of the standard cryptographic algorithm
   *       (e.g., <code>DES</code> or <code>DESede</code>)
   *  </li>
   *  <li> mode - a feedback mode of how data should be encrypted 
   *       (e.g., <code>CBC</code>, <code>ECB</code>, <code>CFB</code>,
   *       <code>OFB</code>, <code>PCBC</code>)
   *   </li>
   * <li> padding - the padding scheme 
   *  (e.g., <code>PKCS5Padding</code>, <code>NoPadding</code>, 
   * <code>PKCS1Padding</code>).
   * </li>
   * </ul>
   * @param transformation transformation for the cipher requested
   * @param mode the operation mode (one of the CIPHER_ constants)
   * @param key the cipher key
   * @param algorithmParameters the algorithm parameters for the cipher engine
   * @return the Cipher object.
   * @exception InvalidAlgorithmParameterException if an unsupported 
   * algorithm parameter, a non suitable key, a mode 
   * or a padding scheme is specified in the engine (the transformation string).
   * @exception InvalidKeyException if key can not be used with the transformation
   * (e.g., a public key used with a symmetric cipher and vice versa)
   * or if there is not sufficient unlimited strength policy.
   * @exception NoSuchAlgorithmException if the specified transformation (its 
   * algorithm, mode of operation or padding) is not available.
   */
  public Cipher getCipher(String transformation, 
                          int mode,
                          Key key, 
                          AlgorithmParameters algorithmParameters) 
    throws 
      InvalidAlgorithmParameterException, 
      InvalidKeyException,
      NoSuchAlgorithmException {

    Cipher cipher = null;
    
    // Same reduction as in the spec variant: "RSA/ECB/PKCS1Padding/Sign" and its siblings are
    // looked up as "RSA/ECB/PKCS1Padding".
    if(transformation.startsWith(ALG_CIPHER_RSA)) {
      transformation = ALG_CIPHER_RSA;
    }
    
    if (providerName_!=null){
			try {
				cipher = Cipher.getInstance(transformation, providerName_);
      } catch (Exception ex) {
      }
    }
    // Same fallback as the spec variant, including turning NoSuchPaddingException into
    // NoSuchAlgorithmException.
    if (cipher == null){
    	try {    	
    		cipher = Cipher.getInstance(transformation);
    	} catch (NoSuchPaddingException ex) {
    		throw new NoSuchAlgorithmException(ex.toString());
      }
    }
    
    // Same rules as the spec variant: CIPHER_NONE leaves the engine uninitialized, and null
    // parameters mean init with only the key and the secure random.
    if (mode != CIPHER_NONE) {
      mode = convertCipherMode(mode);
    
      if (algorithmParameters == null) {
        cipher.init(mode, key, getSecureRandom());
      } else {
        cipher.init(mode, key, algorithmParameters, getSecureRandom());
      }
    }
    return cipher;
  }
  
  
  /**
   * Returns a Cipher object that implements the specified AlgorithmID transformation 
   * using the compatible provider. 
   * If no algorithmParameterSpec is given, the parameters are taken from the
   * AlgorithmID; for decryption and unwrapping an OCTET_STRING parameter is
   * used as IV.
   * When encrypting or wrapping, parameters generated by the cipher are set
   * to the AlgorithmID.
   * @param algorithm the AlgorithmID transformation for the cipher requested
   * @param mode the operation mode (one of the CIPHER_ constants)
   * @param key the cipher key 
   * @param algorithmParameterSpec the algorithm parameter specification, or null
   * to use the parameters of the AlgorithmID.
   * @return the Cipher object.
   * @exception InvalidAlgorithmParameterException if an the AlgorithmID parameters or the provided
   * AlgorithmParameterSpec can not be used for the Cipher initialization.
   * @exception InvalidKeyException if key can not be used with the transformation
   * (e.g., a public key used with a symmetric cipher and vice versa)
   * @exception NoSuchAlgorithmException if the specified transformation (its 
   * algorithm or mode of operation) is not available.
   */
  public Cipher getCipher(AlgorithmID algorithm, int mode, Key key, 
                          AlgorithmParameterSpec algorithmParameterSpec) throws 
    InvalidAlgorithmParameterException, 
    InvalidKeyException,
    NoSuchAlgorithmException {

    // Converted up front, but used only when mode is not CIPHER_NONE.
    int cipherMode = SecurityProvider.convertCipherMode(mode); 
    
    Cipher cipher = null;
    if (providerName_!=null){
			try {
				cipher = algorithm.getCipherInstance(providerName_);
      } catch (Exception ex) {
      }
    }
    if (cipher == null){
      cipher = algorithm.getCipherInstance();
    }

    if (mode != CIPHER_NONE) {
      // we are going to build up the parameter specification or algorithm parameters
      // use the AlgorithmID parameters if available
      if (algorithmParameterSpec == null) {
        // Order of precedence for the parameters: an explicit spec wins. Next comes a spec decoded
        // by getAlgorithmParameterSpec, which is always null in this class. Last, for decrypt and
        // unwrap only, the raw AlgorithmID parameter handled below.
        try {
          AlgorithmParameterSpec parameterSpec = getAlgorithmParameterSpec(algorithm);
          if (parameterSpec != null) {
            algorithmParameterSpec = parameterSpec;
          }
        } catch (InvalidParameterSpecException ex) {
          throw new InvalidAlgorithmParameterException(
            "Error getting parameters from AlgorithmID: " + ex.getMessage());
        }
      }
    
      // algorithm id is used for decryption only
      if ((mode == CIPHER_DECRYPT || mode == CIPHER_UNWRAP) && algorithmParameterSpec == null) {
        // An OCTET_STRING parameter is used as the raw IV bytes. An ASN.1 NULL, or no parameter at
        // all, means init without parameters. Any other parameter type is rejected, because this
        // class cannot decode it unless a subclass supplies a spec through
        // getAlgorithmParameterSpec.
        ASN1Object parameter = algorithm.getParameter();
        if (parameter != null) {
          if (parameter.isA(ASN.OCTET_STRING)) {
            algorithmParameterSpec = new IvParameterSpec((byte[])parameter.getValue());
          } else if (!parameter.isA(ASN.NULL)) {
            throw new InvalidAlgorithmParameterException(
              "Cannot initialize cipher with unknown parameters from AlgorithmID!");
          }
        }
      }
      
    
      //initialize cipher with given parameter spec, and get algorithm parameters if generated.
      cipher.init(cipherMode, key, algorithmParameterSpec, getSecureRandom());
      // For encrypt and wrap, parameters reported by the engine replace whatever the AlgorithmID
      // held, even parameters it already carried. The engine factory methods differ here: they
      // write only into an AlgorithmID that has none. The IV fallback below also writes only into
      // an empty AlgorithmID, and only when the engine has an IV at all.
      if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
        // engine has possibly generated some parameters --> put them to algorithmId
        AlgorithmParameters resultParameters = cipher.getParameters();
        if (resultParameters != null) {
          algorithm.setAlgorithmParameters(resultParameters);
        } else {
          // cipher implementation offers no way to access algorithm parameters
          // --> try with IV
          if (algorithm.getParameter() == null) {
            byte[] iv = cipher.getIV();
            if (iv != null) {
              algorithm.setParameter(new OCTET_STRING(iv));
            }
          }
        }
      } 
    }
    
    
    return cipher;
  }   
  
  /**
   * Returns a Cipher object that implements the specified AlgorithmID transformation 
   * using the compatible provider. 
   * If the given AlgorithmParameters are <code>null</code>, the parameters are taken from the
   * AlgorithmID if available.
   * @param algorithm the AlgorithmID transformation for the cipher requested
   * @param mode the operation mode (one of the CIPHER_ constants)
   * @param key the cipher key 
   * @param algorithmParameters the algorithm parameters, or null to use the
   * parameters of the AlgorithmID.
   * @return the Cipher object.
   * @exception InvalidAlgorithmParameterException if an the AlgorithmID parameters or the provided
   * AlgorithmParameters can not be used for the Cipher initialization.
   * @exception InvalidKeyException if key can not be used with the transformation
   * (e.g., a public key used with a symmetric cipher and vice versa)
   * @exception NoSuchAlgorithmException if the specified transformation (its 
   * algorithm or mode of operation) is not available.
   */
  public Cipher getCipher(AlgorithmID algorithm, int mode, Key key, 
                          AlgorithmParameters algorithmParameters) 
                          throws InvalidAlgorithmParameterException,  
                          InvalidKeyException,
                          NoSuchAlgorithmException {

    Cipher cipher = null;
    // With null parameters, the AlgorithmID's own encoded parameters are decoded through
    // getAlgorithmParameters. If that also yields null, the call falls back to the spec variant,
    // which applies the OCTET_STRING-as-IV rule for decryption and unwrapping.
    if (algorithmParameters == null) {
      algorithmParameters = getAlgorithmParameters(algorithm);
    } 

    if (algorithmParameters == null) {
      cipher = getCipher(algorithm, mode, key, (AlgorithmParameterSpec)null);
    } else {
  	  if (providerName_!=null){
  			try {
  				cipher = algorithm.getCipherInstance(providerName_);
        } catch(Exception ex){
        }
      }
      if (cipher==null){
      	cipher = algorithm.getCipherInstance();
      }
      
      if (mode != CIPHER_NONE) {
        
        //initialize cipher with given parameters, and get parameters for the AlgorithmID
        // if these are generated new.
        cipher.init(SecurityProvider.convertCipherMode(mode), key, algorithmParameters, getSecureRandom());
        // Same write-back as the spec variant: parameters reported by the engine overwrite those
        // already in the AlgorithmID.
        if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
          // engine has possibly generated some parameters --> put them to algorithmId
          AlgorithmParameters resultParameters = cipher.getParameters();
          if (resultParameters != null) {
            algorithm.setAlgorithmParameters(resultParameters);
          } else {
            // cipher implementation offers no way to access algorithm parameters
            // --> try if algorithm has parameters
            if (algorithm.getParameter() == null) {
              if (algorithmParameters != null) {
                algorithm.setAlgorithmParameters(algorithmParameters);
              } else {
                byte[] iv = cipher.getIV();
                if (iv != null) {
                  algorithm.setParameter(new OCTET_STRING(iv));
                }
              }
            }
          }
        } 
      }
    }
    
    
    return cipher;
  }
  
  /**
   * Return an instance of a ByteArrayCipherEngine for the specified algorithm 
   * initialized with the specified key and algorithm parameter specification.
   * @param algorithm the specified algorithm for the ByteArrayCipherEngine.
   * @param mode the operation mode - this must be one of the following: CIPHER_DECRYPT in 
   * case the returned engine is used for decrypting, or CIPHER_ENCRYPT
   * in case the returned engine is used for encrypting.
   * @param key the key to be used by the cipher engine.
   * @param algorithmParameterSpec the specified algorithm parameter specification.
   * @return the specified instance of <code>ByteArrayCipherEngine</code>.
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   * @exception InvalidAlgorithmParameterException if an unsupported 
   * algorithm parameter or a non suitable key is passed to the cipher engine.
   * @exception InvalidKeyException if the key is invalid.
   */
  public ByteArrayCipherEngine getByteArrayCipherEngine(AlgorithmID algorithm, int mode, Key key, 
                                                        AlgorithmParameterSpec algorithmParameterSpec) 
    throws 
      InvalidAlgorithmParameterException, 
      InvalidKeyException,
      NoSuchAlgorithmException {
    CipherByteArrayEngine cipherByteArrayEngine = new CipherByteArrayEngine();
    cipherByteArrayEngine.initCipher(algorithm, mode, key, algorithmParameterSpec);
    // Generated parameters fill the AlgorithmID in place only when it has none; decryption leaves
    // it unchanged.
    if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
      // engine has possibly generated some parameters --> put them to algorithmId
      if (algorithm.getParameter() == null) {
        AlgorithmParameters parameters = cipherByteArrayEngine.getParameters();
        if (parameters != null) {
          algorithm.setAlgorithmParameters(parameters);
        } 
      }
    }
    return cipherByteArrayEngine;
  }
  
  /**
   * Return an instance of a ByteArrayCipherEngine for the specified algorithm 
   * initialized with the specified key and algorithm parameters.
   * @param algorithm the specified algorithm for the ByteArrayCipherEngine.
   * @param mode the operation mode - this must be one of the following: CIPHER_DECRYPT in 
   * case the returned engine is used for decrypting, or CIPHER_ENCRYPT
   * in case the returned engine is used for encrypting.
   * @param key the key to be used by the cipher engine.
   * @param algorithmParameters the specified algorithm parameters.
   * @return the specified instance of <code>ByteArrayCipherEngine</code>.
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   * @exception InvalidAlgorithmParameterException if an unsupported 
   * algorithm parameter or a non suitable key is passed to the cipher engine.
   * @exception InvalidKeyException if the key is invalid.
   */
  public ByteArrayCipherEngine getByteArrayCipherEngine(AlgorithmID algorithm, int mode, Key key, 
                                                        AlgorithmParameters algorithmParameters) 
    throws 
      InvalidAlgorithmParameterException, 
      InvalidKeyException,
      NoSuchAlgorithmException {
    CipherByteArrayEngine cipherByteArrayEngine = new CipherByteArrayEngine();
    cipherByteArrayEngine.initCipher(algorithm, mode, key, algorithmParameters);
    // Same in-place fill of an empty AlgorithmID as the spec variant.
    if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
      // engine has possibly generated some parameters --> put them to algorithmId
      if (algorithm.getParameter() == null) {
        AlgorithmParameters parameters = cipherByteArrayEngine.getParameters();
        if (parameters != null) {
          algorithm.setAlgorithmParameters(parameters);
        } 
      }
    }
    return cipherByteArrayEngine;
  }
  
  /**
   * Return an instance of AlgorithmParameters for the specified algorithm.
   * Returns null if no provider name is set.
   * @param algorithm the specified algorithm.
   * @return the specified instance of AlgorithmParameters.
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   */
  public AlgorithmParameters getAlgorithmParameters(String algorithm) 
    throws 
      NoSuchAlgorithmException {
    AlgorithmParameters parameters = null;
    
    // Without a provider name this returns null and performs no lookup. With one, a failure for
    // the named provider falls back to all providers, and that lookup's NoSuchAlgorithmException
    // propagates. The object returned is not yet initialized.
    if (providerName_!=null){
    	try {
  			parameters = AlgorithmParameters.getInstance(algorithm, providerName_);
      } catch (Exception ex) {
  			parameters = AlgorithmParameters.getInstance(algorithm);
      }  
    }
    return parameters;
  }
  
  /**
   * Returns an instance of AlgorithmParameters for using with the specified 
   * AlgorithmID.
   * The parameters are returned initialized, if the AlgorithmID holds 
   * parameters - otherwise it is returned uninitialized.
   * @param algorithmID the AlgorithmID holding the algorithm and the 
   * encoded parameters.
   * @param provider the name of the provider.
   * @return the instance of the AlgorithmParameters for the specified 
   * AlgorithmID.
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   */
  public AlgorithmParameters getAlgorithmParameters(AlgorithmID algorithmID, String provider) 
    throws 
      NoSuchAlgorithmException {
    return algorithmID.getAlgorithmParameters(provider, providerName_);
  }
  
  /**
   * Returns an instance of AlgorithmParameters for using with the specified 
   * AlgorithmID.
   * The parameters are returned initialized, if the AlgorithmID holds 
   * parameters - otherwise it is returned uninitialized.
   * @param algorithmID the AlgorithmID holding the algorithm and the 
   * encoded parameters.
   * @return the instance of the AlgorithmParameters for the specified 
   * AlgorithmID.
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   */
  public AlgorithmParameters getAlgorithmParameters(AlgorithmID algorithmID)
    throws 
      NoSuchAlgorithmException {
  	// Named provider first, falling back to the AlgorithmID's default lookup on any failure.
  	if (providerName_!=null) {
  		try {
  			return algorithmID.getAlgorithmParameters(null, providerName_);
      } catch (Exception ex) {
      }
    }
  	return algorithmID.getAlgorithmParameters();
  }
  
  /**
   * Retrieves an instance of AlgorithmParameterSpec held by the specified 
   * AlgorithmID. This implementation always returns null.
   * @param algorithm the AlgorithmID holding the algorithm and the 
   * encoded parameters.
   * @return the instance of the AlgorithmParameterSpec for the specified 
   * AlgorithmID.
   * @exception InvalidParameterSpecException if the AlgorithmID holds derelict or unknown 
   * parameters. 
   */
  public AlgorithmParameterSpec getAlgorithmParameterSpec(AlgorithmID algorithm)
    throws 
      InvalidParameterSpecException {
  	// No parameters are decoded in this class. Every caller treats null as meaning no spec and
  	// falls back to other sources, so a subclass override of this method is what makes the
  	// setParameter calls in the signature methods reachable.
  	return null;
  }
  
  /**
   * Retrieves the ASN1 object for the originator public Key information. This
   * method does not return an instance of PublicKey because it can not be
   * guaranteed that the used crypto provider does not use a different encoding
   * for public key information.
   * @param publicKey the public key 
   * @return the ASN1 encoding of the Originator public key info.
   * @exception CMSException if the public key information cannot be parsed.
   */
  public ASN1Object getASN1OriginatorPublicKey(PublicKey publicKey) throws CMSException {
    // The key's own encoding, for X.509 keys a SubjectPublicKeyInfo, is decoded into an ASN.1 tree
    // independent of the provider's key class. A decoding error becomes a CMSException.
    try {
      return DerCoder.decode(publicKey.getEncoded());
    } catch (CodingException ex) {
      throw new CMSException(ex.toString());
    }
  }

  /**
   * Return the key pair to be used for the KeyAgreement calculation, generated
   * with parameters from the specified <code>originatorPublicKey</code>.
   * This implementation is not able to do this and always throws a
   * NoSuchAlgorithmException.
   * @param originatorPublicKey the originator public key necessary for the choice of the
   * keypair generation parameters.
   * @param algorithm the KeyAgreement algorithm OID
   * @return the key pair for the KeyAgreement operation.
   * @exception NoSuchAlgorithmException if there is no KeyPairGenerator for the specified
   * algorithm or the corresponding parameters cannot be derived from the 
   * <code>originatorPublicKey</code>.
   * @exception InvalidKeyException if the generated key pair is invalid
   * @exception InvalidAlgorithmParameterException if the key pair cannot be initialized
   * with the corresponding parameters derived from the <code>originatorPublicKey</code>.
   */
  public KeyPair generateKeyAgreementKeyPair(AlgorithmID algorithm, PublicKey originatorPublicKey) 
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    
    // Always throws in this class. Only a subclass override can derive key pair parameters from
    // another key.
    throw new NoSuchAlgorithmException(
      "Cannot provider independently init key agreement key pair " +
      "generator with parameters from public key!");
  }
  
  /**
   * Generates a secret key using the specified algorithm and initialized with the specified 
   * parameterSpec.
   * @param keyEC the specified algorithm for the Key to be generated.
   * @param algorithmParameterSpec parameterSpec for the specified algorithm.
   * @return the generated SecretKey. 
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   * @exception InvalidAlgorithmParameterException if the parameterSpec cannot be 
   * initialized with the specified parameterSpec, or if the algorithm is not a secret 
   * key algorithm.
   */
  public SecretKey generateKey(AlgorithmID keyEC, AlgorithmParameterSpec algorithmParameterSpec) 
    throws
      InvalidAlgorithmParameterException,
      NoSuchAlgorithmException {
    
    return getKeyGenerator(keyEC, algorithmParameterSpec).generateKey();
  }
  
  /**
   * Generates a secret key using the specified algorithm and initialized with the specified 
   * keysize. If the key size is -1, the algorithm uses a 
   * default keysize.
   * @param keyEC the specified algorithm for the Key to be generated.
   * @param keysize the keysize for the generated key.
   * @return the generated SecretKey. 
   * @exception NoSuchAlgorithmException if the algorithm is not available.
   */
  public SecretKey generateKey(AlgorithmID keyEC, int keysize) 
    throws
      NoSuchAlgorithmException {
    
    return getKeyGenerator(keyEC, keysize).generateKey();
  }
  
  /**
   * Encrypts a key using the specified key encryption algorithm.
   * @param key the Key to encrypt.
   * @param keyEC the specified key encryption algorithm parameters.
   * @param encryptingKey the PublicKey to use for encryption.
   * @return the encrypted key. 
   * @exception BadPaddingException when the key cannot be encrypted because the used 
   * padding is not correct.
   * @exception NoSuchPaddingException if the used algorithm needs padding but it is 
   * not supported.
   * @exception InvalidKeyException if the encryptingKey cannot be initialized with
   * the key encryption algorithm, or if the parameters or the block size are invalid.
   * @exception NoSuchAlgorithmException if the key encryption algorithm is not available.
   */
  public byte[] encryptKey(SecretKey key, AlgorithmID keyEC, PublicKey encryptingKey) 
    throws 
      BadPaddingException, 
      NoSuchPaddingException, 
      InvalidKeyException, 
      NoSuchAlgorithmException {
    
    Cipher cipher = null; 
    byte[] encryptedContentEncryptionKey = null;
    
    String algorithm = keyEC.getImplementationName();
    
    
    try {
      // Same reference comparison as in the signature methods. RSA uses the PKCS#1 transformation
      // with the recipient's public key. Any other algorithm is built from keyEC, and getCipher
      // may write generated parameters back into keyEC.
      if (algorithm == SecurityProvider.IMPLEMENTATION_NAME_RSA) {
        cipher = getCipher(SecurityProvider.ALG_CIPHER_RSA_ENCRYPT, SecurityProvider.CIPHER_ENCRYPT, encryptingKey, (AlgorithmParameters)null);
      } else {
        cipher = getCipher(keyEC, SecurityProvider.CIPHER_ENCRYPT, encryptingKey, (AlgorithmParameters)null);
      }
    
      // The raw encoded bytes of the content-encryption key are encrypted.
      // InvalidAlgorithmParameterException and IllegalBlockSizeException are reported as
      // InvalidKeyException, with the original message in the text.
      encryptedContentEncryptionKey = cipher.doFinal(key.getEncoded());
    } catch(InvalidAlgorithmParameterException ex) {
      throw new InvalidKeyException("Invalid parameters: " + ex.getMessage());
    } catch(IllegalBlockSizeException ex) {
      throw new InvalidKeyException("Illegal block size: " + ex.getMessage());
    }
    
    return encryptedContentEncryptionKey;
  }
  
  /**
   * It uses the specified key derivation algorithm to derive a new encryption key from 
   * the given password.
   * @param password the specified password to use.
   * @param keyDerivationAlgorithm the specified key derivation algorithm that uses the parameters
   * with the AlgorithmParameterSpec instance.
   * @param returnEC the AlgorithmParameterSpec instance, whose implemented key generation parameters 
   * will be used for the generated key.
   * @return the generated key for the specified returnEC.
   * @exception InvalidAlgorithmParameterException if the key generation parameters cannot be
   * applied to the key derivation function.
   * @exception NoSuchAlgorithmException if the key derivation function or the key generator
   * of the key cannot be found.
   */
  public Key deriveKey(char[] password, 
                            AlgorithmID keyDerivationAlgorithm, 
                            AlgorithmParameterSpec returnEC) 
    throws
      InvalidAlgorithmParameterException,
      NoSuchAlgorithmException {
    // Checked explicitly, so a null id fails with a clear message before any lookup.
    if (keyDerivationAlgorithm == null) {
      throw new NullPointerException("Cannot derive key with null key derivation function!");
    } 
    
    
    // The key comes from a KeyGenerator for the derivation algorithm, initialized with returnEC.
    // returnEC must be a spec that generator accepts, or InvalidAlgorithmParameterException
    // follows.
    return getKeyGenerator(keyDerivationAlgorithm, returnEC).generateKey();
    
  }
  
  /**
   * Decrypt the encrypted key using the specified key encryption algorithm. 
   * @param encryptedKey the specified encrypted key.
   * @param encryptedKeyAlgorithm the specified algorithm used to encrypt the key.
   * @param decryptingKey the PrivateKey to use for decryption.
   * @param algorithm the algorithm name of the returned key.
   * @return the decrypted SecretKey.
   * @exception BadPaddingException when the used padding is not correct.
   * @exception NoSuchPaddingException when the used padding cannot be resolved.
   * @exception InvalidKeyException if the decryptingKey key is not suitable
   * for the used algorithm.
   * @exception NoSuchAlgorithmException if the algorithm used for the key
   * decryption is not supported.
   */
  public SecretKey decryptKey(byte[] encryptedKey, 
                                   AlgorithmID encryptedKeyAlgorithm, 
                                   PrivateKey decryptingKey,
                                   String algorithm)
    throws 
      BadPaddingException,  
      NoSuchPaddingException, 
      InvalidKeyException, 
      NoSuchAlgorithmException {
    Cipher cipher = null;
    
    
    byte[] decodedKey = null;
    String implementation = encryptedKeyAlgorithm.getImplementationName();
    
    
    
    try {
      // Same reference comparison on the implementation name as in encryptKey.
      if(implementation == IMPLEMENTATION_NAME_RSA) {
        cipher = getCipher(SecurityProvider.ALG_CIPHER_RSA_DECRYPT, SecurityProvider.CIPHER_DECRYPT, decryptingKey, (AlgorithmParameters)null);
      } else {
        cipher = getCipher(encryptedKeyAlgorithm, SecurityProvider.CIPHER_DECRYPT, decryptingKey, (AlgorithmParameters)null);
      }
      decodedKey = cipher.doFinal(encryptedKey);
    } catch(InvalidAlgorithmParameterException ex) {
      throw new InvalidKeyException("Invalid parameters: " + ex.getMessage());
    } catch(IllegalBlockSizeException ex) {
      throw new InvalidKeyException("Illegal block size: " + ex.getMessage());
    }
    
    // The decrypted bytes are wrapped under the given algorithm name, with no check that their
    // length suits that algorithm. SecretKeySpec rejects null or empty bytes and a null name with
    // IllegalArgumentException.
    return new SecretKeySpec(decodedKey, algorithm);
  }
  
  /**
   * Decrypt the encrypted key using the specified key encryption algorithm. 
   * The returned key has the algorithm name "RAW".
   * @param encryptedKey the specified encrypted key.
   * @param encryptedKeyEC the specified algorithm used to encrypt the key.
   * @param decryptingKey the PrivateKey to use for decryption.
   * @return the decrypted SecretKey.
   * @exception BadPaddingException when the used padding is not correct.
   * @exception NoSuchPaddingException when the used padding cannot be resolved.
   * @exception InvalidKeyException if the decryptingKey key is not suitable
   * for the used algorithm.
   * @exception NoSuchAlgorithmException if the algorithm used for the key
   * decryption is not supported.
   */
  public SecretKey decryptKey(byte[] encryptedKey, 
                                   AlgorithmID encryptedKeyEC, 
                                   PrivateKey decryptingKey)
    throws 
      BadPaddingException,  
      NoSuchPaddingException, 
      InvalidKeyException, 
      NoSuchAlgorithmException {
    return decryptKey(encryptedKey, encryptedKeyEC, decryptingKey, "RAW");  
  }
  
  /**
   * Creates a shared key encryption key. 
   *
   * @param keyAgreementAlgorithmID   the key agreement algorithm.
   * @param privateKey        the sender's private key.
   * @param senderEphemeralPublicKey the sender's ephemeral publick key.
   * @param keyEncryptionAlgorithmID  the key encryption algorithm.
   * @param keySize keySize           the keysize for the encrypted key (if known), or -1.
   * @param publicKeyInfoASN1Bytes the ASN1 encoded OriginatorPublicKey.
   * @param algorithm                 the implementation name of the algorithm
   *                                  to be used with the key.
   * @exception InvalidKeyException if the privateKey can not be initialized with the 
   * specified AlgorithmId.ID.
   * @exception InvalidAlgorithmParameterException if the AlgorithmId parameters 
   * are not suitable.
   * @exception NoSuchAlgorithmException if the key agreement method or 
   * MessageDigest needed
   * for the keywrapping are not present.
   * 
   * @return the shared key encryption key.
   */
  public SecretKey createSharedKeyEncryptionKey(AlgorithmID keyAgreementAlgorithmID, 
                                                PrivateKey privateKey, 
                                                PublicKey senderEphemeralPublicKey, 
                                                AlgorithmID keyEncryptionAlgorithmID,  
                                                int keySize,
                                                byte[] publicKeyInfoASN1Bytes,
                                                String algorithm)
    throws
      InvalidAlgorithmParameterException,
      InvalidKeyException, 
      NoSuchAlgorithmException {
    
		/*
 		 * if algorithm is ESDH, we have to initialize key agreement method
     * with the ESDHKEKParameterSpec
     */
    if (keyAgreementAlgorithmID.equals(AlgorithmID.esdhKeyAgreement)) {
      // This class performs no key agreement at all. ESDH gets its own message naming the
      // IaikProvider, and every other id gets a generic one.
      throw new NoSuchAlgorithmException(
        "Cannot provider independently init ESDH key agreement " +
        "ESDHKEKParameterSpec! You may use the IaikProvider");
    } else {
      throw new NoSuchAlgorithmException("Key Agreement method "+keyAgreementAlgorithmID.getAlgorithm().getName()+" not supported!");
    }
  }

  
  /**
   * Maps this class's CIPHER_ constants onto the javax.crypto.Cipher modes; for example,
   * CIPHER_DECRYPT (2) becomes Cipher.DECRYPT_MODE. The four valid values coincide numerically
   * with Cipher's (1 to 4). Everything else, CIPHER_NONE included, becomes -1. Callers skip init
   * for CIPHER_NONE, and Cipher.init refuses -1.
   */
  public static int convertCipherMode(int mode) {
    int cipherMode = -1;
    switch(mode) {
      case CIPHER_ENCRYPT: 
        cipherMode = Cipher.ENCRYPT_MODE; break;
      case CIPHER_DECRYPT: 
        cipherMode = Cipher.DECRYPT_MODE; break;
      case CIPHER_WRAP: 
        cipherMode = Cipher.WRAP_MODE; break;
      case CIPHER_UNWRAP: 
        cipherMode = Cipher.UNWRAP_MODE; break;
      default: 
        // wrong mode --> return -1;
    }
    return cipherMode;
  }
  
  /**
   * Compresses or decompresses the given input data using the compression algorithm specified by
   * the given <code>AlgorithmID</code>. The returned byte array has always the size of the exact
   * number of generated compressed/decompressed bytes.
   * @param algorithm the AlgorithmID containing the compression/deompression algorithm as well
   * as eventual parameters for the algorithms.
   * @param data the data to be compressed/decompressed.
   * @param mode the mode - this can be COMPRESS for compressing the data, or DECOMPRESS for
   * decompressing the data.
   * @return the compressed/decompressed data in a byte array with the size of the exact number
   * of generated data bytes.
   * @exception IOException if the compression/decompression went wrong.
   * @exception NoSuchAlgorithmException if the mechanisms necessary for performing the 
   * compression/decompression were not found.
   */
  public byte[] compress(AlgorithmID algorithm, byte[] data, int mode) 
    throws 
      IOException, 
      NoSuchAlgorithmException {
    // Null data returns null, not an empty array. The whole result is collected in memory, and
    // toByteArray gives it the exact length. 1024 is the engine's buffer size, not a limit on the
    // data.
    byte[] compressedData = null;
    if (data != null) {
      InputStreamCompressEngine compressEngine = getInputStreamCompressEngine(
        algorithm, 
        new ByteArrayInputStream(data), 
        mode, 
        1024);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      Utils.copyStream(compressEngine.getInputStream(), byteArrayOutputStream, null); 
      compressedData = byteArrayOutputStream.toByteArray();
    }
    return compressedData;
  }
  
  public void checkDomainParameters(PrivateKey senderPrivateKey, PublicKey recipientPublicKey) throws InvalidParameterException {
    // different Key Agreement methods
    if (senderPrivateKey.getAlgorithm().equalsIgnoreCase("DH")) {
      // Only an algorithm name of "DH", in any case, takes this branch. The casts throw
      // ClassCastException rather than InvalidParameterException when a key is not a javax.crypto
      // DH key. p and g are compared only when both keys carry parameters; if either has none, the
      // check passes.
      DHPrivateKey dhPrivateKey = (DHPrivateKey)senderPrivateKey;
      DHPublicKey dhPublicKey = (DHPublicKey)recipientPublicKey;
      DHParameterSpec dhPrivateParms = dhPrivateKey.getParams();
      DHParameterSpec dhPublicParms = dhPublicKey.getParams();
      if (dhPrivateParms != null && dhPublicParms != null) {
        if (!dhPrivateParms.getP().equals(dhPublicParms.getP()) || !dhPrivateParms.getG().equals(dhPublicParms.getG())) {
          throw new InvalidParameterException(
            "Different domain parameters for DH!");
        }
      }
    } else {
      // all other
      try {
        // For other key types the parameters are read from the encodings. In a PKCS#8
        // PrivateKeyInfo, component 1 is the AlgorithmIdentifier that follows the version; in a
        // SubjectPublicKeyInfo it is component 0, ahead of the key bit string.
        // Parameters are compared only when both sides have them, as DER encodings byte for byte;
        // for example, two EC keys naming the same curve OID match. Every exception in this block,
        // decoding errors included, is reported as different domain parameters.
        ASN1Object privateKeyInfo = DerCoder.decode(senderPrivateKey.getEncoded());
        AlgorithmID privateKeyAlgorithmID = new AlgorithmID(privateKeyInfo.getComponentAt(1));
        ASN1Object privateKeyParameters = privateKeyAlgorithmID.getParameter();
        if (privateKeyParameters != null) {
          ASN1Object publicKeyInfo = DerCoder.decode(recipientPublicKey.getEncoded());
          AlgorithmID publicKeyAlgorithmID = new AlgorithmID(publicKeyInfo.getComponentAt(0));
          ASN1Object publicKeyParameters = publicKeyAlgorithmID.getParameter();
          if (publicKeyParameters != null) {
            if (!CryptoUtils.equalsBlock(
              DerCoder.encode(privateKeyParameters), 
              DerCoder.encode(publicKeyParameters))) {
              throw new InvalidParameterException(
                "Different domain parameters for " + senderPrivateKey.getAlgorithm());
            }
          }
        }
      } catch(Exception ex) {
        throw new InvalidParameterException(
                "Different domain parameters for " + senderPrivateKey.getAlgorithm());
      }
    }
  }

  /**
   * Calculates a signature over attributes.  
   * 
   * @param signatureECAlg     The signature algorithm parameters instance.
   *                           If the 'signatureECAlg' is of an RSA algorithm,
   *                           the digest given by the 'digestECAlg' is used
   *                           to encode the signature value.
   * @param digestECAlg        The digest algorithm parameters instance.
   *                           Used for RSA algorithms only.
   * @param privateKey         The private key for creating the signature.
   * @param signedAttributes   The DER encoded signed attributes over which 
   *                           the signature value must be calculated.
   * @return                   The signature value.
   * 
   * @exception SignatureException if something went wrong
   * @exception InvalidKeyException if the private key is not suitable.
   * @exception NoSuchAlgorithmException if the given signature algorithm
   *                           is not supported.
   */
  public byte[] calculateSignatureFromSignedAttributes(AlgorithmID signatureECAlg, AlgorithmID digestECAlg, PrivateKey privateKey, byte[] signedAttributes)
    throws SignatureException, InvalidKeyException, NoSuchAlgorithmException  {
     
    java.security.Signature signature; 
    // Same reference comparison as in verifySignatureFromSignedAttributes. The RSA path builds
    // "<digest>WithRSA" and never consults the AlgorithmID parameters.
    if (signatureECAlg.getImplementationName() == SecurityProvider.IMPLEMENTATION_NAME_RSA) {
      String digestName = digestECAlg.getImplementationName();
      signature = getSignature(digestName + "WithRSA", SecurityProvider.SIGNATURE_SIGN, privateKey);
    } else {
      signature = getSignature(signatureECAlg, SecurityProvider.SIGNATURE_SIGN, privateKey);
      AlgorithmParameterSpec spec = null;
      try {
  	    spec = getAlgorithmParameterSpec(signatureECAlg);
  	    if (spec != null) {
  	    	signature.setParameter("", spec);
  	    }
      } catch(InvalidParameterSpecException ex) {
    			throw new NoSuchAlgorithmException("Error getting parameters from algorithm ID: " + ex.toString());
      }
      
      // When no spec was set, the parameters the engine picked are copied into signatureECAlg, so
      // the encoded AlgorithmID matches the signature. Only an AlgorithmParameters result is
      // taken. Errors are swallowed (printed in debug mode only), and signing continues with
      // signatureECAlg unchanged.
      if (spec == null) {
		  	try {
		  		Object parameters = signature.getParameter("");
		  		if (parameters != null && parameters instanceof AlgorithmParameters) {
		  			signatureECAlg.setAlgorithmParameters((AlgorithmParameters) parameters);
		  		}
		  	} catch (Exception ex) {
		  		if(SecurityProvider.debugMode){
		  			System.out.println("Error getting and setting signature algorithm parameters: ");
		  			ex.printStackTrace();
		  		}
		  	}
  		}
    }

		// The signature is computed over exactly the DER encoded attributes passed in.
		signature.update(signedAttributes);

		return signature.sign();
	}
  
	/**
	 * Signs a precomputed hash. The routing by implementation name mirrors
	 * verifySignatureFromHash: RSA with a PKCS#1 DigestInfo, RSASSA-PSS, the three DSA names, and
	 * ECDSA. Any other name throws NoSuchAlgorithmException.
	 */
	public byte[] calculateSignatureFromHash(AlgorithmID signatureECAlg,
                                            AlgorithmID digestECAlg,
                                            PrivateKey privateKey,
                                            byte[] toBeSigned) 
    throws SignatureException, InvalidKeyException, NoSuchAlgorithmException  {
    String signatureAlgo;

		byte[] signatureValue;
    signatureAlgo = signatureECAlg.getImplementationName();
    
    /* if signature algorithm is an RSA algorithm
     * calculate digest info
     * and encrypt digest info with private key
     * return bytes
     */
    if (signatureAlgo == SecurityProvider.IMPLEMENTATION_NAME_RSA || signatureAlgo.endsWith("/RSA")) {
      // The DigestInfo pairs digestECAlg with the hash; for example, a 32-byte SHA-256 value is
      // wrapped with the SHA-256 AlgorithmID. The verifier compares this id and throws on a
      // mismatch, so digestECAlg must name the digest that produced toBeSigned.
      DigestInfo digestInfo = new DigestInfo(digestECAlg, toBeSigned);
      byte[] encodedDigestinfo = digestInfo.toByteArray();
      Cipher cipher = null;

      try {
        // The encoded DigestInfo is processed in encrypt mode with the private key, and the
        // transformation reduces to "RSA/ECB/PKCS1Padding". Every failure, including a key too
        // short for the DigestInfo, is reported as a SignatureException.
        cipher = getCipher(SecurityProvider.ALG_CIPHER_RSA_SIGN, SecurityProvider.CIPHER_ENCRYPT, privateKey, (AlgorithmParameters)null);
        return cipher.doFinal(encodedDigestinfo);
      } catch (Exception ex) {
        throw new SignatureException("Cannot calculate RSA siganture: "+ex.toString());
      }
    } else if (signatureAlgo.equals(SecurityProvider.IMPLEMENTATION_NAME_RSA_PSS)) {
    	// As in the verify path, the raw PSS engine consumes the hash itself, not the original
    	// data.
    	java.security.Signature rsaSignature = getSignature(SecurityProvider.ALG_SIGNATURE_RAWRSAPSS, SecurityProvider.SIGNATURE_SIGN, privateKey);
    	AlgorithmParameterSpec spec = null;
    	try {
    		spec = getAlgorithmParameterSpec(signatureECAlg);
          if (spec != null) {
          	rsaSignature.setParameter("", spec);            
          }
    	} catch(InvalidParameterSpecException ex) {
   			throw new NoSuchAlgorithmException("Error getting PSS parameters from algorithm ID: " + ex.toString());
    	}
      	
    	// When no spec was applied, the parameters the engine chose are written back into
    	// signatureECAlg, so the AlgorithmID encoded next to the signature describes them. Only an
    	// AlgorithmParameters result is copied. A failure leaves signatureECAlg unchanged, and
    	// signing still goes ahead.
    	if (spec == null) {
    		// take over the parameters chosen by the signature engine
      	try {
      		Object parameters = rsaSignature.getParameter("");
      		if (parameters != null && parameters instanceof AlgorithmParameters) {
      			signatureECAlg.setAlgorithmParameters((AlgorithmParameters) parameters);
      		}
      	} catch (Exception ex){
      		if(SecurityProvider.debugMode){
      			System.out.println("Error getting and setting PSS algorithm parameters: ");
      			ex.printStackTrace();
      		}
      	}
      }
    	rsaSignature.update(toBeSigned);
    	
      signatureValue = rsaSignature.sign();
    	
    } else if (signatureAlgo.equals(SecurityProvider.IMPLEMENTATION_NAME_DSA) || signatureAlgo.equals(SecurityProvider.IMPLEMENTATION_NAME_ECDSA) || signatureAlgo.equals("SHA/DSA") || signatureAlgo.equals("DSA")) {
      java.security.Signature dsaSignature;
      
      // The same three names as in verifySignatureFromHash select RawDSA;
      // IMPLEMENTATION_NAME_ECDSA selects RawECDSA.
      if(signatureAlgo.equals(SecurityProvider.IMPLEMENTATION_NAME_DSA) || signatureAlgo.equals("SHA/DSA")
    		  || signatureAlgo.equals("DSA")){
    	  dsaSignature = getSignature(SecurityProvider.ALG_SIGNATURE_RAWDSA, SecurityProvider.SIGNATURE_SIGN, privateKey);
      } else{
    	  dsaSignature = getSignature(SecurityProvider.ALG_SIGNATURE_RAWECDSA, SecurityProvider.SIGNATURE_SIGN, privateKey);
      }
      dsaSignature.update(toBeSigned);
      signatureValue = dsaSignature.sign();
    } else {
    	/* no RSA and not DSA --> what else? */
    	throw new NoSuchAlgorithmException("Algorithm "+signatureECAlg.getAlgorithm().getName()+" not supported!");
    }
    
    return signatureValue;
  }

  /**
   * Calculates a message authentication code (MAC) over the input data 
   * using the specified algorithm, key, and parameterSpec specifications.
   * @param macAlgorithm the MAC algorithm to be used.
   * @param key the Key used for MAC calculation; must not be null.
   * @param algorithmParameterSpec the algorithm parameter specifications that will be used for 
   * the MAC calculation or null if a key is used only.
   * @param data the data over which the MAC is calculated; must not be null.
   * @return the calculated MAC value.
   * @exception InvalidAlgorithmParameterException if unsupported algorithm parameters are passed
   * to the MAC.
   * @exception NoSuchAlgorithmException if the algorithm used to calculate the MAC is 
   * not available.
   * @exception InvalidKeyException if the key is not suitable.
   */
  public byte[] calculateMac(AlgorithmID macAlgorithm, Key key, AlgorithmParameterSpec algorithmParameterSpec, byte[] data)  
    throws 
      InvalidAlgorithmParameterException, 
      NoSuchAlgorithmException, 
      InvalidKeyException {
		// Both checks run before any provider lookup. getMac itself accepts a null key; here a key
		// is required.
		if (key == null) {
			throw new NullPointerException("Mac key must not be null!");
		}

		if (data == null) {
			throw new NullPointerException("Cannot calculate MAC from null data!");
		}

    Mac mac = getMac(macAlgorithm, key, algorithmParameterSpec);
    return mac.doFinal(data); 
  }
  
  /**
   * Creates a security provider using the JCE provider with the given name.
   */
  public SecurityProvider(String providerName) {
    // A null name sends every lookup straight to the installed providers. A non-null name is tried
    // first and skipped silently when it fails, so a misspelt name goes unnoticed.
    providerName_ = providerName;
  }

  /**
   * Default constructor.
   */
  public SecurityProvider() {
  	this(null);
  }
  
	// constants for the names of the RSA cipher transformations
	public final static String ALG_CIPHER_RSA_DECRYPT = "RSA/ECB/PKCS1Padding/Decrypt";

	/**
	 * The "/Encrypt", "/Decrypt", "/Verify" and "/Sign" suffixes only label the use.
	 * getCipher(String, ...) strips them back to ALG_CIPHER_RSA before the provider lookup.
	 */
	public final static String ALG_CIPHER_RSA_ENCRYPT = "RSA/ECB/PKCS1Padding/Encrypt";
    
  public final static String ALG_CIPHER_RSA_VERIFY = "RSA/ECB/PKCS1Padding/Verify";
   
  public final static String ALG_CIPHER_RSA_SIGN = "RSA/ECB/PKCS1Padding/Sign";
  
  /** RSA cipher with ECB mode and PKCS#1 padding. */
  public static final String ALG_CIPHER_RSA = "RSA/ECB/PKCS1Padding";

	// constants for the names of the key exchange algorithms
	public final static String ALG_KEYEX_SSDH = "SSDH";

	public static final String ALG_KEYEX_ESDH = "ESDH";

  public static final String ALG_KEYEX_DH = "DH";
    
	/**
	 * The raw engines the hash-based signature methods request.
	 */
	public final static String ALG_SIGNATURE_RAWRSAPSS = "RawRSASSA-PSS";
  
  public final static String ALG_SIGNATURE_RAWECDSA = "RawECDSA";
	
	public final static String ALG_SIGNATURE_RAWDSA = "RawDSA";
	
	public final static String ALG_SIGNATURE_SHADSA = "SHA1withDSA";
	
	public final static String ALG_HMAC_SHA = "HmacSHA1";
	
	public final static String ALG_HMAC_MD5 = "HmacMD5";
	
	public final static String ALG_DIGEST_SHA = "SHA";
	
	public final static String ALG_DIGEST_MD5 = "MD5";

	public final static String IMPLEMENTATION_NAME_PWRI_KEK = "PWRI-KEK";
  
	public final static String IMPLEMENTATION_NAME_PBKDF2 = "PBKDF2";
  
  public final static String IMPLEMENTATION_NAME_RSA_OAEP = "RSAES-OAEP";
  
  public final static String IMPLEMENTATION_NAME_RSA = "RSA";
  
  public final static String IMPLEMENTATION_NAME_RSA_PSS = "RSASSA-PSS";
  
  public final static String IMPLEMENTATION_NAME_ECDSA = "ECDSA";
  
  /**
   * The hash-based signature methods also accept "SHA/DSA" and "DSA" as this same algorithm.
   */
  public final static String IMPLEMENTATION_NAME_DSA = "SHA-1/DSA";

  private static boolean debugMode = DebugCMS.getDebugMode() && SecurityProvider.debugMode;
}
