/*
 * Tries to open the Unizeto key store through CertificateRetriever with an empty first argument
 * and the password 1111. Each listed exception is logged at SEVERE instead of propagating.
 */
package talvirio.tests;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.logging.Level;
import java.util.logging.Logger;

import talvirio.keyStoreHandling.CertificateRetriever;

public class UnizetoKeyStoreTest {
    
    public static void main(String[] args) {
        try {
            // The returned key store is discarded; only whether loading throws matters.
            // ClassNotFoundException, NoSuchMethodException, InstantiationException,
            // IllegalAccessException and InvocationTargetException are checked, so
            // getUnizetoKeyStore must declare them.
            CertificateRetriever.getUnizetoKeyStore("", "1111".toCharArray());
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(UnizetoKeyStoreTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(UnizetoKeyStoreTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(UnizetoKeyStoreTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(UnizetoKeyStoreTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            // IllegalArgumentException is unchecked but is caught too; any other runtime exception
            // escapes main.
            Logger.getLogger(UnizetoKeyStoreTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(UnizetoKeyStoreTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (KeyStoreException ex) {
            Logger.getLogger(UnizetoKeyStoreTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(UnizetoKeyStoreTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(UnizetoKeyStoreTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (CertificateException ex) {
            Logger.getLogger(UnizetoKeyStoreTest.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
