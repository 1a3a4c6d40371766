/*
 * Runs as a background thread that narrows a key store's entries to those whose issuer the remote
 * validator answers True for, while driving the progress dialog cq. Each entry's issuer is looked
 * up first in the GlobalPreferences cache and otherwise sent to the validator, whose True or False
 * answer is then cached per issuer. After run finishes, getEntriesKSE holds the surviving entries,
 * or an empty list if any check failed.
 */
package talvirio.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import talvirio.frames.CheckingIfCertIsQualified;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.keyStoreHandling.KeyStoreOperations;

public class CheckingIfCertIsQualifiedThread extends Thread {

    /**
     * Progress dialog that run shows, updates and disposes.
     */
    private CheckingIfCertIsQualified cq;
    private KeyStore ks;
    private List<KeyStoreEntry> entriesKSE;

    public CheckingIfCertIsQualifiedThread(CheckingIfCertIsQualified cq,
            KeyStore ks) {
        this.ks = ks;
        this.cq = cq;
    }

    @Override
    public void run() {
        try {
            setEntriesKSE(KeyStoreOperations.getTableEntries(ks));
            List<KeyStoreEntry> toRemove = new LinkedList<KeyStoreEntry>();
            cq.setVisible(true);
            // Integer division spreads 100 percent over the entries; for example, 3 entries give
            // 33 each, so the bar ends at 99. An empty store gives 0, which avoids dividing by
            // zero.
            int percentPerPart = this.getEntriesKSE().isEmpty() ? 0 : 100 / this.getEntriesKSE().size();
            int totalProgress = 0;
            try {
                int i = 0;
                for (KeyStoreEntry kse : this.getEntriesKSE()) {
                    List<X509Certificate> certificateChain = kse.getCertificateChain();
                    i++;
                    // Index 1 of the chain is the issuer certificate sent to the validator, so an
                    // entry without an issuer in its chain cannot be checked and is dropped.
                    if (certificateChain.size() < 2) {
                        toRemove.add(kse);
                        cq.setInfoLabelText("Pomijam " + i + "/"
                                + this.getEntriesKSE().size() + ": "
                                + kse.getSubjectCN());
                        totalProgress += percentPerPart;
                        cq.setProgressBarValue(totalProgress);
                        DebugHelper.logIfIsDebug("Pomijam " + i + "/"
                                + this.getEntriesKSE().size() + ": "
                                + kse.getSubjectCN());
                        continue;
                    }
                    // Cached answers are keyed by issuer, so entries sharing an issuer cost one
                    // request; a cached False drops the entry, and any other cached value keeps
                    // it.
                    String validationResult =
                            GlobalPreferences.getInstance().getIssuerValidationResult(kse.getIssuer());
                    if (validationResult != null) {
                        if (validationResult.equals("False")) {
                            toRemove.add(kse);
                        }
                    } else {
                        URL url = new URL(talvirio.utils.Settings.getTslValidatorUrl() + "?issuer="
                                + URLEncoder.encode(KeyStoreOperations.EncodeToBase64(certificateChain.get(1).getEncoded()),
                                "UTF-8"));

                        URLConnection conn = url.openConnection();
                        InputStream inputStream = conn.getInputStream();
                        String response = "False";
                        BufferedReader reader =
                                new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        // Only the first response line is read; anything other than True or False
                        // aborts the whole check through the catch below.
                        response = reader.readLine();
                        inputStream.close();
                        if (!response.equals("True")
                                && !response.equals("False")) {
                            throw new java.net.ConnectException("Nie uda\u0142o si\u0119 sprawdzi\u0107 certyfikatu. Serwer zwr\u00f3ci\u0142 b\u0142\u0105d.");
                        }
                        // The answer is cached before the entry is judged, so later entries and
                        // later runs with the same issuer reuse it.
                        GlobalPreferences.getInstance().setIssuerValidationResult(
                                kse.getIssuer(), response);
                        if (response == null || response.equals("False")) {
                            toRemove.add(kse);
                        }
                    }
                    totalProgress += percentPerPart;
                    cq.setProgressBarValue(totalProgress);
                    cq.setInfoLabelText("Sprawdzam " + i + "/"
                            + this.getEntriesKSE().size() + ": "
                            + kse.getSubjectCN());
                    DebugHelper.logIfIsDebug("Sprawdzam " + i + "/"
                            + this.getEntriesKSE().size() + ": "
                            + kse.getSubjectCN());
                }
                // Removal waits until after the loop so the list is not modified while the
                // for-each is still iterating over it.
                for (KeyStoreEntry kse : toRemove) {
                    this.getEntriesKSE().remove(kse);
                }
                cq.dispose();
            } catch (Exception e) {
                // no entry counts as checked when the check fails
                this.getEntriesKSE().clear();
                cq.dispose();
                // For a connection failure, a fresh ConnectException is also logged at SEVERE, in
                // addition to the wrapped exception logged below.
                if (e.getClass().equals(java.net.ConnectException.class)) {
                    try {
                        throw new java.net.ConnectException();
                    } catch (ConnectException ex) {
                        Logger.getLogger(CheckingIfCertIsQualifiedThread.class.getName()).
                                log(Level.SEVERE, null, ex);
                    }
                }
                // The failure is wrapped in a KeyStoreException, which the outer catch only logs,
                // so run returns normally with the list cleared.
                throw new KeyStoreException(e);
            }
        } catch (KeyStoreException ex) {
            Logger.getLogger(CheckingIfCertIsQualifiedThread.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Holds the filtered entries only once run has completed; before that it is null unless
     * setEntriesKSE was called.
     */
    public List<KeyStoreEntry> getEntriesKSE() {
        return entriesKSE;
    }

    public void setEntriesKSE(List<KeyStoreEntry> entriesKSE) {
        this.entriesKSE = entriesKSE;
    }
}
