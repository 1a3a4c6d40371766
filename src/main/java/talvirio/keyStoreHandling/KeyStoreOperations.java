/*
 * Builds lists of KeyStoreEntry objects from a KeyStore and finds single entries by certificate
 * serial number or alias. Two ways are used: some methods use reflection to read the keystore's
 * private "keyStoreSpi" field and the "entries" collection on its superclass, then call each
 * entry's getCertificateChain and getPrivateKey; the others use only the public KeyStore API
 * (aliases, isKeyEntry, getCertificate, getKey). getField and executeMethod are the shared
 * reflection helpers. getTableEntriesQualified filters getTableEntries' result with cached issuer
 * results from GlobalPreferences. The class also has a Base64 encoder and a debug listing of the
 * Windows personal and root stores.
 */
package talvirio.keyStoreHandling;

import iaik.utils.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import talvirio.utils.CertificateOperation;
import talvirio.utils.DebugHelper;
import talvirio.utils.GlobalPreferences;

public class KeyStoreOperations {
    
	/**
	 * Zwraca liste entries obiektow KeyStoreEntry
	 * @param ks
	 * @return
	 * @throws KeyStoreException
	 */
	public static List<KeyStoreEntry> getTableEntries(KeyStore ks) throws KeyStoreException {
		try {
			// Checked inside the try, so a null keystore reaches the caller as a KeyStoreException
			// wrapping this NullPointerException.
			if(ks == null) {
				throw new NullPointerException("KeyStoreOperations: getTableEntries: Unexpected null pointer for keystore");
			}
			List<KeyStoreEntry> entriesKSE = new LinkedList<KeyStoreEntry>();
			
			// pobierz przez refleksje prywatna kolekcje wpisow keystore'a
			Object keystorespi = getField(ks.getClass(), ks, "keyStoreSpi");
			// The entries field is looked up on the superclass of the SPI's runtime class, so this
			// only works when the SPI class extends the class that declares that field; otherwise
			// getField throws and the catch wraps it.
			Collection entries = (Collection) getField(keystorespi.getClass().getSuperclass(), keystorespi, "entries");
			Enumeration<String> aliases = ks.aliases();
			String alias = null;
			
			// Aliases are taken from the enumeration one step for each internal entry, so each
			// alias is matched to an entry by position. When aliases run out first, the last alias
			// read is reused for the remaining entries.
			Iterator iter = entries.iterator();
			
			while (iter.hasNext()) {
				if(aliases.hasMoreElements()) {
					alias = aliases.nextElement();
				}
				Object entry = iter.next();
				// Entries whose chain is null add nothing, so they are dropped from the result
				// without error.
				X509Certificate[] x509s = (X509Certificate[])executeMethod(entry, "getCertificateChain");
				
				if(x509s != null) {
					for(int i=0; i < x509s.length; i++) {
						X509Certificate x509 = x509s[i];
						
						// Element 0 is the end-entity certificate and starts a new KeyStoreEntry,
						// which also holds it as the first chain element. Later elements go onto
						// that same entry's chain. For example, a chain [leaf, CA] gives one entry
						// with chain list [leaf, CA].
						if(i == 0) {
							entriesKSE.add(new KeyStoreEntry(alias, ks, x509, (PrivateKey)executeMethod(entry, "getPrivateKey")));
							entriesKSE.get(entriesKSE.size()-1).certificationChainList.add(x509);
						}
						else {
							entriesKSE.get(entriesKSE.size()-1).certificationChainList.add(x509);
						}
					}
				}
			}
			return entriesKSE;
		}
		catch(Exception e) {
			throw new KeyStoreException(e);
		}
	}
	
	/**
	 * Zwraca liste entries obiektow KeyStoreEntry
	 * @param ks
	 * @return
	 * @throws KeyStoreException
	 */
	public static List<KeyStoreEntry> getTableEntries_not(KeyStore ks) throws KeyStoreException {
		try {
			if(ks == null) {
				throw new NullPointerException("KeyStoreOperations: getTableEntries: Unexpected null pointer for keystore");
			}
			List<KeyStoreEntry> entriesKSE = new LinkedList<>();

			Enumeration en = ks.aliases();
	        while (en.hasMoreElements()) {

	                // Works through the public KeyStore API only. getKey is called with a null
	                // password. For an alias with no chain, such as a trusted-certificate entry,
	                // getCertificateChain returns null, the for-each throws, and the whole call
	                // ends in KeyStoreException.
	                String aliasKey = (String) en.nextElement();

	                Certificate c = ks.getCertificate(aliasKey);
	                DebugHelper.logIfIsDebug("---> alias : " + aliasKey);
	                entriesKSE.add(new KeyStoreEntry(aliasKey, ks, (X509Certificate)c, (PrivateKey)ks.getKey(aliasKey, null)));
	                
	                Certificate[] chain = ks.getCertificateChain(aliasKey);
	                for(Certificate certificate:chain) {
	                    entriesKSE.get(entriesKSE.size()-1).certificationChainList.add((X509Certificate)certificate);
	                }

	        }

			return entriesKSE;
		}
		catch(Exception e) {
			throw new KeyStoreException(e);
		}
	}
	
	
	/**
	 *  metoda kodujaca dane do Base64
	 *
	 * @param input - dane wejsciowe bajtowe
	 * @return Base64 jako String
	 * @throws IOException
	 */
	public static String EncodeToBase64(byte[] input) throws IOException {
        ByteArrayInputStream byteInput = new ByteArrayInputStream(input);
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        Base64OutputStream baseOut = new Base64OutputStream(byteOutput);

        int b;
        // Copies one byte at a time into the Base64 stream. Closing it writes the final partial
        // group and padding, so the output is complete only after the close.
        while ((b = byteInput.read()) != -1) {
            baseOut.write(b);
        }

        baseOut.close();

        return byteOutput.toString("UTF-8");
    }
	
	/**
	 * Zwraca liste kwalifikowanych entries obiektow KeyStoreEntry
	 * @param ks
	 * @return
	 * @throws KeyStoreException
	 */
    public static List<KeyStoreEntry> getTableEntriesQualified(KeyStore ks) throws KeyStoreException, ConnectException {
        // Any failure in listing the entries is thrown before the try below, so it reaches the
        // caller as the KeyStoreException from getTableEntries.
        List<KeyStoreEntry> entriesKSE = KeyStoreOperations.getTableEntries(ks);
        List<KeyStoreEntry> toRemove = new LinkedList<KeyStoreEntry>();
        
        try {
            int i = 0;
            for(KeyStoreEntry kse : entriesKSE) {
                i++;
                DebugHelper.logIfIsDebug("Sprawdzam " + i + "/" + entriesKSE.size() + ": " + kse.getSubjectCN() + " | " + kse.getIssuerCN());

                // A cached result for this issuer takes priority over the live check. Only the
                // exact string "False" removes the entry, and any other cached value keeps it.
                // With no cached value, isQualifiedCheck decides.
                String validationResult = GlobalPreferences.getInstance().getIssuerValidationResult(kse.getIssuer());
                if(validationResult != null) {
                    if(validationResult.equals("False")) {
                        toRemove.add(kse);
                        DebugHelper.logIfIsDebug("(L)False");
                    }
                    else {
                        DebugHelper.logIfIsDebug("(L)True");
                    }
                }
                else {
                    if (kse.isQualifiedCheck()==false) {
                        toRemove.add(kse);
                        DebugHelper.logIfIsDebug("(R)False");
                    }
                    else {
                        DebugHelper.logIfIsDebug("(R)True");
                    }
                }
            }
            // Entries to drop are collected first and removed after the loop, because removing
            // while the for-each runs would throw ConcurrentModificationException.
            for(KeyStoreEntry kse : toRemove) {
                entriesKSE.remove(kse);
            }
            return entriesKSE;
        }
        catch (Exception e) {
            // Only an exception whose class is exactly ConnectException is rethrown as a new
            // ConnectException. Subclasses and all other exceptions are wrapped in
            // KeyStoreException.
            if(e.getClass().equals(ConnectException.class)) {
                throw new ConnectException();
            }
            throw new KeyStoreException(e);
        }
    }

   
	
	/**
	 * Only fields declared directly on cls are searched, not inherited ones. That is why callers
	 * pass the superclass when the field lives there. It throws a plain Exception when no field of
	 * that name exists.
	 */
	public static Object getField(Class cls, Object instance, String field) throws Exception {
		Field[] flds = cls.getDeclaredFields();
		for(int i=0; i<flds.length; i++) {
			Field fld = flds[i];
			if(fld.getName().equals(field)) {
				fld.setAccessible(true);
				return fld.get(instance);
			}
		}


		throw new Exception("Field not found");
	}

	/**
	 * Returns the result of the first declared method on the instance's own class whose name
	 * matches, invoked with no arguments. A method of that name that takes parameters makes invoke
	 * throw.
	 */
	public static Object executeMethod(Object instance, String method) throws Exception {
		Method[] methods = instance.getClass().getDeclaredMethods();
		for(int i=0; i<methods.length; i++) {
			Method met = methods[i];
			if(met.getName().equals(method)) {
				met.setAccessible(true);
				return met.invoke(instance);
			}
		}
		throw new Exception("Method not found");
	}

	/**
	 * Matches key entries by serial number only, comparing the keystore certificate's serial with
	 * cert's. It returns the first match, or null when none match. The chain is built from cert by
	 * CertificateOperation, and any exception there falls back to the chain stored under the
	 * alias.
	 */
	public static KeyStoreEntry getCertificateEntry(KeyStore ks, X509Certificate cert)
			throws KeyStoreException, CertificateException, NoSuchAlgorithmException, UnrecoverableKeyException {
		KeyStoreEntry returnVal = null;

		Enumeration<String> it = ks.aliases();

		while(it.hasMoreElements()) {
			String alias = it.nextElement();
			if(ks.isKeyEntry(alias)) {
				X509Certificate x509 = (X509Certificate)ks.getCertificate(alias);
				// Non-key aliases are skipped before this cast, so trusted-certificate entries are
				// never compared.
				if(x509.getSerialNumber().equals(cert.getSerialNumber())) {
					CertificateOperation co = new CertificateOperation();
					X509Certificate[] chain;
					try {
						chain = co.GetChain(cert);
					}
					catch (Exception e) {
						chain = (X509Certificate[])ks.getCertificateChain(alias);
					}
					return new KeyStoreEntry(ks, x509, (PrivateKey)ks.getKey(alias, null), chain);
				}
			}
		}
		return returnVal;
	}
	
	public static KeyStoreEntry getKeyStoreEntryByAlias(KeyStore ks, String alias, String serialNumber)
			throws KeyStoreException, NoSuchAlgorithmException , CertificateException, UnrecoverableKeyException {
		KeyStoreEntry returnVal = null;

		Enumeration<String> it = ks.aliases();

		while(it.hasMoreElements()) {
			String al = it.nextElement();
			if(ks.isKeyEntry(al) && al.equals(alias)) {
				X509Certificate x509 = (X509Certificate)ks.getCertificate(alias);
				// toString(16) gives lowercase hex with no leading zeros, and equals is
				// case-sensitive. For example, serial 255 matches "ff" but not "FF" or "00ff".
				if(x509.getSerialNumber().toString(16).equals(serialNumber)){
					CertificateOperation co = new CertificateOperation();
					X509Certificate[] chain;
					try {
						chain = co.GetChain(x509);
					}
					catch (Exception e) {
						chain = (X509Certificate[])ks.getCertificateChain(alias);
					}
					return new KeyStoreEntry(ks, x509, (PrivateKey)ks.getKey(al, null), chain);
				}
			}
		}
		return returnVal;
	}

	/**
	 * Uses the public API and adds only key entries, without filling the certification chain list.
	 * KeyStoreTable falls back to it when the reflective getTableEntries fails.
	 */
	public static List<KeyStoreEntry> getTableEntriesCC(KeyStore ks) throws KeyStoreException {
		try {
			if(ks == null) {
				throw new NullPointerException("KeyStoreOperations: getTableEntries: Unexpected null pointer for keystore");
			}
			List<KeyStoreEntry> entries = new ArrayList<KeyStoreEntry>();
			Enumeration<String> it = ks.aliases();
			while(it.hasMoreElements()) {
				String alias = it.nextElement();
				if(ks.isKeyEntry(alias)) {
					X509Certificate x509 = (X509Certificate)ks.getCertificate(alias);
					entries.add(new KeyStoreEntry(ks, x509, (PrivateKey)ks.getKey(alias, null)));
				}
			}
			return entries;
		}
		catch(Exception e) {
			throw new KeyStoreException(e);
		}
	}
	
	/**
	 * Zwraca entry na podstawie numeru seryjnego certyfikatu
	 * @param ks
	 * @param serialNumber
	 * @return
	 * @throws KeyStoreException
	 */
	public static KeyStoreEntry getKeyStoreEntry(KeyStore ks, String serialNumber) throws KeyStoreException, IOException, Exception {
		Boolean found = false;
		if(ks == null) {
			throw new NullPointerException("KeyStoreOperations: getTableEntries: Unexpected null pointer for keystore");
		}
		KeyStoreEntry kse = null;
		Object keystorespi = getField(ks.getClass(), ks, "keyStoreSpi");
		Collection entries = (Collection) getField(keystorespi.getClass().getSuperclass(), keystorespi, "entries");

		Iterator iter = entries.iterator();
		while (iter.hasNext()) {
			Object entry = iter.next();
			X509Certificate[] x509s = (X509Certificate[])executeMethod(entry, "getCertificateChain");
			// found is reset for each internal entry, so later chain elements are added only to
			// the entry whose leaf matched. kse itself is not reset, so when several entries
			// match, the last one wins, and null is returned when none match.
			found = false;
			if(x509s != null) {
				for(int i=0; i < x509s.length; i++) {
					X509Certificate x509 = x509s[i];

					CertificateAttributesGetter cat = new CertificateAttributesGetter(x509);
					String x509Serialnumber = cat.getSerialNumberAsString();
					// Serials are compared ignoring case, and only at position 0. A matching
					// serial at a later position in the chain does not select the entry.
					if(x509Serialnumber.equalsIgnoreCase(serialNumber) && i==0) {
						kse = new KeyStoreEntry(ks, x509, (PrivateKey)executeMethod(entry, "getPrivateKey"));
						kse.certificationChainList.add(x509);
						found = true;
					}
					else if(found && i>0) {
						kse.certificationChainList.add(x509);
					}
				}
			}
		}
		return kse;

	}
	
	/**
	 * Zwraca entry na podstawie numeru seryjnego certyfikatu
	 * @param ks
	 * @param serialNumber
	 * @return
	 * @throws KeyStoreException
	 */
	public static KeyStoreEntry getKeyStoreEntry_not(KeyStore ks, String serialNumber) throws KeyStoreException, IOException, Exception {
		CertificateAttributesGetter cat = null;
		// Unlike getKeyStoreEntry, this returns the first matching entry, and the reflection
		// errors arrive wrapped in KeyStoreException.
		List<KeyStoreEntry> entriesKSE = KeyStoreOperations.getTableEntries(ks);
			
		for (KeyStoreEntry keyStoreEntry : entriesKSE) {

			cat = new CertificateAttributesGetter(keyStoreEntry.getX509cert());
			
			if (cat.getSerialNumberAsString().equalsIgnoreCase(serialNumber)) {
				return keyStoreEntry;
			}
			
		}

		return null; // Entry dla podanego serialNumber nie istnieje

	}
	
    /**
     * odpala listowanie Windows-Root i Windows-My, efekty tylko są widoczne w debug mode
     */
	public static void listAllCertificatesInWindowsMyAndWindowsRootIfIsDebug() {
        try {
			// Both stores are listed in one try, so a failure on the personal store also skips the
			// root store listing. Errors are only printed.
			KeyStore ks = CertificateRetriever.getWindowsCertStore();
            DebugHelper.logIfIsDebug("------------ Windows-MY");
            for(KeyStoreEntry kse : KeyStoreOperations.getTableEntries(ks)) {
                DebugHelper.logIfIsDebug("SubjectCN: " + kse.getSubjectCN() + " IssuerCN: " + kse.getIssuerCN() + " ważny od " + kse.getValidFromDate() + " do " + kse.getExpirationDate());
			} 
            ks = CertificateRetriever.getWindowsRootCertStore();
            DebugHelper.logIfIsDebug("------------ Windows-ROOT");
            for(KeyStoreEntry kse : KeyStoreOperations.getTableEntries(ks)) {
                DebugHelper.logIfIsDebug("SubjectCN: " + kse.getSubjectCN() + " IssuerCN: " + kse.getIssuerCN() + " ważny od " + kse.getValidFromDate() + " do " + kse.getExpirationDate());
			}            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
