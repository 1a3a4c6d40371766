/*
 * Collects candidate CRL download addresses for an X509 certificate by merging two sources: a
 * fixed address list chosen by keywords in the issuer name, and http links scraped from the
 * certificate's own extension bytes. GetCRLAdresses(cert) drives the flow:
 * GetCrlPublisherFromCertIssuer picks a publisher code, the int overload maps it to an array,
 * ConvertArrayToList copies it, and GetCRLDistributionPoint appends its links. The class keeps no
 * state between calls.
 */
package talvirio.utils;

import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CRLOperation {

    /**
     * Publisher codes for the int overload of GetCRLAdresses. All selects the combined list and
     * Other selects no fixed list; the issuer lookup never returns All.
     */
    public static final int All = 0;
    public static final int KIR = 1;
    public static final int Sigillum = 2;
    public static final int CERTUM = 3;
    public static final int NCCert = 4;
    public static final int Other = 5;
    
    
    /**
     * Fixed addresses come first and extension links follow, with no duplicate removal, so an
     * address found in both sources appears twice. For an issuer mapped to Other, only the
     * extension links are returned, and the list is empty when the certificate lacks that
     * extension.
     */
    public List<String> GetCRLAdresses(X509Certificate cert) throws IllegalStateException {
        List<String> crlList = new ArrayList<String>();
        int publisher = GetCrlPublisherFromCertIssuer(cert);
        String[] tab = GetCRLAdresses(publisher);
        if (tab != null) {
            ConvertArrayToList(tab, crlList);
        }
        crlList.addAll(GetCRLDistributionPoint(cert));
        
        return crlList;
    }

    /**
     * Returns all 17 fixed addresses, the union of the four per-publisher arrays below, so the
     * array size must change when an address is added.
     */
    private String[] GetCRLAdresses(){
        String[] returnString = new String[17];
        int i = 0;
        returnString[i++] = "http://193.178.164.4/repozytorium/ca1.crl";
        returnString[i++] = "http://193.178.164.16/repozytorium/ca2.crl";
        returnString[i++] = "http://www.nccert.pl/arl/nccert.crl";
        returnString[i++] = "http://www.kir.com.pl/certyfikacja_kluczy/CRL_OZK2.crl";
        returnString[i++] = "http://www.kir.com.pl/certyfikacja_kluczy/CRL_OZK22.crl";
        returnString[i++] = "http://www.kir.com.pl/certyfikacja_kluczy/CRL_OZK32.crl";
        returnString[i++] = "http://www.kir.com.pl/certyfikacja_kluczy/rootozk.crl";
        returnString[i++] = "http://www.kir.com.pl/certyfikacja_kluczy/ozk1.crl";
        returnString[i++] = "http://www.kir.com.pl/certyfikacja_kluczy/ozk21.crl";
        returnString[i++] = "http://www.kir.com.pl/certyfikacja_kluczy/SZAFIR31.crl";
        returnString[i++] = "http://crl.certum.pl/ca.crl";
        returnString[i++] = "http://crl.certum.pl/class1.crl";
        returnString[i++] = "http://crl.certum.pl/class2.crl";
        returnString[i++] = "http://crl.certum.pl/class3.crl";
        returnString[i++] = "http://crl.certum.pl/class4.crl";
        returnString[i++] = "http://crl.certum.pl/qca.crl";
        returnString[i++] = "http://crl.certum.pl/cck-ca.crl";
        return returnString;
    }

    /**
     * Each call builds a fresh array. Other yields null, which the caller checks before copying;
     * any value outside 0 to 5 throws IllegalStateException.
     */
    private String[] GetCRLAdresses(int val) throws IllegalStateException{
        switch (val){
            case All:
                return GetCRLAdresses();
            case KIR:
                return new String[] {
                    "http://www.kir.com.pl/certyfikacja_kluczy/CRL_OZK2.crl",
                    "http://www.kir.com.pl/certyfikacja_kluczy/CRL_OZK22.crl",
                    "http://www.kir.com.pl/certyfikacja_kluczy/CRL_OZK32.crl",
                    "http://www.kir.com.pl/certyfikacja_kluczy/rootozk.crl",
                    "http://www.kir.com.pl/certyfikacja_kluczy/ozk1.crl",
                    "http://www.kir.com.pl/certyfikacja_kluczy/ozk21.crl",
                    "http://www.kir.com.pl/certyfikacja_kluczy/SZAFIR31.crl"
                };
            case Sigillum:
                return new String[] {
                    "http://193.178.164.4/repozytorium/ca1.crl",
                    "http://193.178.164.16/repozytorium/ca2.crl"
                };
            case CERTUM:
                return new String[] {
                    "http://crl.certum.pl/ca.crl",
                    "http://crl.certum.pl/class1.crl",
                    "http://crl.certum.pl/class2.crl",
                    "http://crl.certum.pl/class3.crl",
                    "http://crl.certum.pl/class4.crl",
                    "http://crl.certum.pl/qca.crl",
                    "http://crl.certum.pl/cck-ca.crl"
                };
            case NCCert:
                return new String[] {
                    "http://www.nccert.pl/arl/nccert.crl"
                };
            case Other:
                return null;
            default:
                throw new IllegalStateException("Nieprawidłowy wydawca list CRL");
        }
    }

    /**
     * Matches case-insensitive substrings of the issuer's RFC 2253 name in a fixed order and
     * returns the first hit. An issuer containing keywords of two groups gets the earlier group,
     * and a name matching none maps to Other.
     */
    private int GetCrlPublisherFromCertIssuer(X509Certificate cert){
        String issuerName = cert.getIssuerX500Principal().getName();
        if(issuerName.toLowerCase().contains("sigillum")){
            return Sigillum;
        }
        else {
            if(issuerName.toLowerCase().contains("centrast")){
                return NCCert;
            }
            else{
                if(issuerName.toLowerCase().contains("kir") ||
                   issuerName.toLowerCase().contains("krajowa izba rozliczeniowa") ||
                   issuerName.toLowerCase().contains("szafir")){
                    
                    return KIR;
                }
                else {
                    if(issuerName.toLowerCase().contains("unizeto")){
                        return CERTUM;
                    }
                    else {
                        return Other;
                    }
                }
            }
        }
    }
    
    public List<String> GetCRLDistributionPoint(X509Certificate cert) {
        // getExtensionValue returns the DER-encoded extension, or null when the certificate lacks
        // it. The bytes are scanned as text rather than parsed.
        byte[] bytes = cert.getExtensionValue("2.5.29.31");
        List<String> httpCRLS = new LinkedList<String>();

        if (bytes == null) {
            return httpCRLS;
        }

        String s = null;
        try {
            // Bytes that are not valid UTF-8 decode to U+FFFD, which the scan below uses as a
            // separator.
            s = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            s = new String(bytes);
        }

        // scan the raw extension text for http links, split at replacement characters
        for (int pos = 0; pos >= 0;) {
            int x = s.indexOf("http", pos);
            if (x >= 0) {
                int y = s.indexOf(0xFFFD, x);
                String crl = null;
                if (y > x) {
                    crl = s.substring(x, y - 1);
                } else {
                    crl = s.substring(x);
                }
                if (y > x && crl.endsWith("0")) {
                    crl = crl.substring(0, crl.length() - 1);
                }
                String crlTest = crl.trim().toLowerCase();
                // The test uses the trimmed, lowercased copy, but the untrimmed original string is
                // what gets added.
                if (crlTest.startsWith("http") && crlTest.endsWith(".crl")) {
                    httpCRLS.add(crl);
                }
                // Resuming at y moves past this link; a y of -1 ends the loop.
                pos = y;
            } else {
                pos = -1;
            }
        }

        return httpCRLS;
    }
    private void ConvertArrayToList(String[] array, List<String> list){
        for(int i = 0; i < array.length; i++){
            list.add(array[i]);
        }
    }
}
