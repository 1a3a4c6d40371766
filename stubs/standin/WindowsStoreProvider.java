// Stands in for SunMSCAPI, the Windows host's certificate store provider (KeyStore types Windows-MY and
// Windows-ROOT). The stores are read from PEM files in the folder named by -Dwindows.store.dir:
// my/NAME.pem holds a private key and its certificate chain (leaf first), root/NAME.pem trusted certificates.
package standin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

public final class WindowsStoreProvider extends Provider {

    public WindowsStoreProvider() {
        super("SunMSCAPI", "17", "Windows certificate store stand-in (files in windows.store.dir)");
        put("KeyStore.Windows-MY", My.class.getName());
        put("KeyStore.Windows-ROOT", Root.class.getName());
    }

    public static final class My extends StoreSpi {
        public My() { super("my"); }
    }

    public static final class Root extends StoreSpi {
        public Root() { super("root"); }
    }

    /** One store entry; the calling code reads it by reflection (getCertificateChain, getPrivateKey). */
    static final class KeyEntry {
        final String alias;
        private final PrivateKey privateKey;
        private final X509Certificate[] certChain;

        KeyEntry(String alias, PrivateKey privateKey, X509Certificate[] certChain) {
            this.alias = alias;
            this.privateKey = privateKey;
            this.certChain = certChain;
        }

        X509Certificate[] getCertificateChain() { return certChain; }

        PrivateKey getPrivateKey() { return privateKey; }
    }

    /** The stores are read only; entries keep the order of the aliases. */
    abstract static class StoreSpi extends KeyStoreSpi {
        private final String folder;
        private Collection<KeyEntry> entries = new ArrayList<>();

        StoreSpi(String folder) { this.folder = folder; }

        private KeyEntry find(String alias) {
            for (KeyEntry e : entries) {
                if (e.alias.equalsIgnoreCase(alias)) return e;
            }
            return null;
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            String dir = System.getProperty("windows.store.dir");
            if (dir == null) throw new IOException("windows.store.dir is not set");
            List<KeyEntry> loaded = new ArrayList<>();
            File[] files = new File(dir, folder).listFiles((d, n) -> n.endsWith(".pem"));
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) read(f, loaded);
            }
            entries = loaded;
        }

        private void read(File f, List<KeyEntry> out) throws IOException {
            String name = f.getName().substring(0, f.getName().length() - 4);
            PrivateKey key = null;
            List<X509Certificate> certs = new ArrayList<>();
            try (PEMParser p = new PEMParser(new FileReader(f))) {
                JcaPEMKeyConverter kc = new JcaPEMKeyConverter();
                JcaX509CertificateConverter cc = new JcaX509CertificateConverter();
                for (Object o; (o = p.readObject()) != null; ) {
                    if (o instanceof PrivateKeyInfo) key = kc.getPrivateKey((PrivateKeyInfo) o);
                    else if (o instanceof PEMKeyPair) key = kc.getKeyPair((PEMKeyPair) o).getPrivate();
                    else if (o instanceof X509CertificateHolder) certs.add(cc.getCertificate((X509CertificateHolder) o));
                }
            } catch (java.security.cert.CertificateException e) {
                throw new IOException(f + ": " + e.getMessage(), e);
            }
            if (key != null) {
                out.add(new KeyEntry(name, key, certs.toArray(new X509Certificate[0])));
            } else {
                for (int i = 0; i < certs.size(); i++) {
                    out.add(new KeyEntry(i == 0 ? name : name + "-" + i, null, new X509Certificate[] {certs.get(i)}));
                }
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyEntry e = find(alias);
            return e == null ? null : e.getPrivateKey();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyEntry e = find(alias);
            return e == null || e.getPrivateKey() == null ? null : e.getCertificateChain().clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyEntry e = find(alias);
            return e == null || e.getCertificateChain().length == 0 ? null : e.getCertificateChain()[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) { return find(alias) == null ? null : new Date(); }

        @Override
        public Enumeration<String> engineAliases() {
            List<String> aliases = new ArrayList<>();
            for (KeyEntry e : entries) aliases.add(e.alias);
            return Collections.enumeration(aliases);
        }

        @Override
        public boolean engineContainsAlias(String alias) { return find(alias) != null; }

        @Override
        public int engineSize() { return entries.size(); }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            KeyEntry e = find(alias);
            return e != null && e.getPrivateKey() != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            KeyEntry e = find(alias);
            return e != null && e.getPrivateKey() == null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (KeyEntry e : entries) {
                if (e.getCertificateChain().length > 0 && e.getCertificateChain()[0].equals(cert)) return e.alias;
            }
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("read-only store");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("read-only store");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("read-only store");
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            throw new KeyStoreException("read-only store");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) throws IOException {
            throw new IOException("read-only store");
        }
    }
}
