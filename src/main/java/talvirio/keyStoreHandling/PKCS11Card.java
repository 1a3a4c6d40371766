/*
 * Loads the card's PKCS#11 library in the constructor and scans every slot the library lists.
 * Empty slots and uninitialized tokens are skipped. The first usable token's label becomes the
 * card name. For each usable slot it opens a session, finds certificate objects, and parses each
 * object's value as X.509. Every certificate goes into one list, and only non-CA certificates
 * become table entries tagged with their slot index. Any failure, or finding no usable token, ends
 * in PKCS11CardException, so a constructed object always has a name.
 */
package talvirio.keyStoreHandling;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;

import talvirio.exceptions.PKCS11CardException;

/**
 * Odczytuje certyfikaty z karty (tokenu PKCS#11) bez podawania PIN-u, bo certyfikaty są obiektami
 * publicznymi. Numer slotu we wpisach to indeks na liście slotów biblioteki (slotListIndex).
 */
public class PKCS11Card {

    /**
     * Label of the first slot that holds an initialized token, with its padding trimmed.
     */
    private String name;
    /**
     * Every certificate found on every usable slot, CA certificates included.
     */
    private List<X509Certificate> certificates = new ArrayList<X509Certificate>();
    /**
     * One entry per end-entity certificate, in the order the certificates were found.
     */
    private List<KeyStoreEntry> tableEntries = new ArrayList<KeyStoreEntry>();

    public PKCS11Card(String libraryPath) throws PKCS11CardException {
        try {
            PKCS11 p11 = PKCS11.getInstance(libraryPath, "C_GetFunctionList", null, false);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Passing false lists all slots, empty ones included, which is why each slot is
            // checked before use.
            long[] slots = p11.C_GetSlotList(false);
            // i is the position in this list, and it is stored as the slot number;
            // CertificateRetriever passes that number on as slotListIndex.
            for (int i = 0; i < slots.length; i++) {
                if ((p11.C_GetSlotInfo(slots[i]).flags & PKCS11Constants.CKF_TOKEN_PRESENT) == 0
                        || (p11.C_GetTokenInfo(slots[i]).flags & PKCS11Constants.CKF_TOKEN_INITIALIZED) == 0) {
                    continue;
                }
                if (name == null) {
                    name = new String(p11.C_GetTokenInfo(slots[i]).label).trim();
                }
                // A serial session without login is enough, because certificates are read without
                // a PIN.
                long session = p11.C_OpenSession(slots[i], PKCS11Constants.CKF_SERIAL_SESSION, null, null);
                try {
                    p11.C_FindObjectsInit(session, new CK_ATTRIBUTE[] {new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE)});
                    // Only the first 100 matching handles are fetched; the search is then
                    // finalized before any attribute is read.
                    long[] objects = p11.C_FindObjects(session, 100);
                    p11.C_FindObjectsFinal(session);
                    for (long object : objects) {
                        CK_ATTRIBUTE[] value = {new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE)};
                        p11.C_GetAttributeValue(session, object, value);
                        // CKA_VALUE holds the DER encoding of the certificate.
                        X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(value[0].getByteArray()));
                        certificates.add(cert);
                        // Certyfikaty wystawców (CA) leżą na karcie obok certyfikatu użytkownika; do wyboru
                        // trafia tylko certyfikat użytkownika.
                        if (cert.getBasicConstraints() < 0) {
                            // getBasicConstraints() is -1 for a non-CA certificate. The entry
                            // carries the certificate and slot index i, and its other two
                            // arguments are null.
                            tableEntries.add(new KeyStoreEntry(null, cert, null, (long) i));
                        }
                    }
                } finally {
                    // The session is closed even when parsing a certificate throws.
                    p11.C_CloseSession(session);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure on any slot or object discards the whole read, not just that object.
            throw new PKCS11CardException("Nie można odczytać certyfikatów z karty (" + libraryPath + "): " + e);
        }
        // Reached without an exception, a null name means no slot had a present, initialized
        // token.
        if (name == null) {
            throw new PKCS11CardException("Brak karty w czytniku (" + libraryPath + ")");
        }
    }

    public String getName() throws PKCS11CardException {
        return name;
    }

    public X509Certificate[] getCertificates() throws PKCS11CardException {
        // Returns a new array, so callers cannot change the internal list through it.
        return certificates.toArray(new X509Certificate[0]);
    }

    public List<KeyStoreEntry> getTableEntries() {
        return tableEntries;
    }
}
