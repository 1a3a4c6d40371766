/*
 * Reads attributes of one wrapped X509Certificate: a CRL URL scraped from the raw CRL Distribution
 * Points extension, the serial number in hex parsed from toString() text, and an issuer category
 * found by substring match. getCRLDistributionPoint scans on first use and caches the URL in
 * crlDistributionPoint. While nothing matches, the field stays null and every call scans again.
 */
package talvirio.keyStoreHandling;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Klasa ułatwiająca dostęp do wybranych atrybutów certyfikatu
 */
public class CertificateAttributesGetter {
   
    /**
     * Holds the last http…crl URL found; null until a scan finds one.
     */
    String crlDistributionPoint=null;
    String partitionedCRLDistributionPoint=null;
    protected X509Certificate encapsulatedCert;
    
    public CertificateAttributesGetter(X509Certificate encapsulatedCert)
    {
        this.encapsulatedCert = encapsulatedCert;
    }

    protected void extractCRLDistributionPoints() throws CertificateEncodingException, IOException
    {

        byte[] crldpExt = encapsulatedCert.getExtensionValue("2.5.29.31");
        if (crldpExt == null) return;

        String temp;
        try
        {
            // Decoding the DER bytes as UTF-8 keeps ASCII URL text readable, while bytes that
            // aren't valid UTF-8 become U+FFFD, the end marker searched for below.
            temp = new String(crldpExt, "UTF-8");// bytes - the byte array to be decoded into characters

        }catch(UnsupportedEncodingException uee)
        {
            temp=new String(crldpExt);
        }
        int pos=0;
        while (pos >= 0){
            int x = -1;
            int y = -1;
            
            int index=temp.indexOf("http",pos);
            if(index >= 0) x = index;
            if (x >= 0) {
                y=temp.indexOf((char)0xFFFD,x);
                String crl;
                if(y > x)
                	crl = temp.substring(x, y - 1);
                else
                	crl = temp.substring(x);
                if(y > x){
                	if(crl.endsWith("0"))
                		crl=crl.substring(0, crl.length()-1);
                }
                String crlTest = crl.trim().toLowerCase();
                // Only http…crl candidates (ignoring case and outer spaces) are kept, and a later
                // one overwrites an earlier one.
                if (crlTest.startsWith("http") && crlTest.endsWith(".crl"))
                crlDistributionPoint = crl;
                // y is -1 when no marker follows, which ends the loop after this candidate.
                pos=y;
            }
            else
                pos=-1;
        }
    }

    public String getCRLDistributionPoint() throws CertificateEncodingException, IOException {
        if (crlDistributionPoint == null) {
            extractCRLDistributionPoints();
        }
        return crlDistributionPoint;
    }

    /**
     * Pobranie numeru seryjnego certyfikatu
     * @return numer seryjny certyfikatu jako string lub "0", gdy nie znaleziono
     * @throws IOException
     */
    public String getSerialNumberAsString() throws IOException
    {
            // Takes the first "SerialNumber:" line of toString() and keeps the hex digits after it:
            // "[ 12 ab 34 ]" and JDK 17's "00:92:b8" give "12ab34" and "92b8" (no leading zeros).
            String x509String = encapsulatedCert.toString();

            BufferedReader reader = new BufferedReader(new StringReader(x509String));

            String line = "";
            while( (line = reader.readLine()) != null)
            {
                if(line.length() > 0)
                {
                    if(line.trim().startsWith("SerialNumber:"))
                    {
                     return new BigInteger(line.substring(line.indexOf(":") + 1).replaceAll("[\\[\\]: ]", ""), 16).toString(16);
                    }
                }
            }
            return "0";
    }
   
    /**
     * Same hex parse as the instance method, plus the "Serial number:" form, whose decimal digits
     * go through Integer: "12 34" becomes 1234, then "4d2". Digits that don't parse as an int are
     * returned unconverted, with spaces removed.
     */
    public static String getSerialNumberAsString(final X509Certificate certificate) throws IOException
    {
            String x509String = certificate.toString();

            BufferedReader reader = new BufferedReader(new StringReader(x509String));

            String line = "";
            while( (line = reader.readLine()) != null)
            {
                if(line.length() > 0)
                {
                    if(line.trim().startsWith("SerialNumber:"))
                    {
                     return new BigInteger(line.substring(line.indexOf(":") + 1).replaceAll("[\\[\\]: ]", ""), 16).toString(16);
                    }else if(line.trim().startsWith("Serial number:"))
                    {
                        int indexLB = line.indexOf(":");
                        int indexRB = line.length();
                        String dec = line.substring(indexLB+1,indexRB).trim().replace(" ", "");
                        try{
                            return Integer.toString(Integer.parseInt(dec), 16);
                        }catch(Exception ex){
                            return dec;
                        }
                    }
                }
               
            }
            return "0";
    }
    
    /**
     * The issuer name is lowercased and tested in a fixed order, so the first matching substring
     * wins.
     */
    public CrlPublisher getCrlPublisherName()
    {
        String name = encapsulatedCert.getIssuerX500Principal().getName().toLowerCase();
        
        if (name.contains("sigillum")) return CrlPublisher.Sigillum;
        else if (name.contains("centraset")) return CrlPublisher.NCCert;
        else if (name.contains("kir")) return CrlPublisher.KIR;
        else if (name.contains("unizeto")) return CrlPublisher.CERTUM;
        return CrlPublisher.Other;
    }
    
    
}
