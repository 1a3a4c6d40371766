/*
 * Exercises time-stamping with IAIK classes. sendTimeStampRequest builds a SHA-1 message imprint
 * of fixed data, POSTs the encoded request to a time-stamp authority over HTTP and reads the whole
 * reply. It then checks the reply's header, status, nonce, policy, imprint, and the issuer and
 * serial of the certificate identified in the token against fixed expected values, exiting the JVM
 * with code 1 on the first failed check. sendIaikTimestampRequest builds a similar request, wraps
 * it in CMS SignedData with a certificate picked from the Windows certificate store, and encodes
 * it without sending it. main runs the second method, then the first, each in its own try block.
 */
package talvirio.tests;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.SecurityProvider;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.tsp.MessageImprint;
import iaik.tsp.PKIStatus;
import iaik.tsp.TSTInfo;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.tsp.TimeStampToken;
import iaik.xml.crypto.xades.impl.HTTPTSPTimeStampProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import talvirio.exceptions.NotWindowsOSException;
import talvirio.keyStoreHandling.CertificateRetriever;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.keyStoreHandling.KeyStoreOperations;

public class TimeStampRequestTest {
    
    /**
     * 
     * @throws NoSuchAlgorithmException
     * @throws MalformedURLException
     * @throws IOException
     * @throws CodingException 
     * 
     * Sprawdzenia:
     * TimeStampReq vs TimeStampResp
     * MessageImprint
     * Nonce
     * TSAPolicyId
     * 
     * TimeStampToken vs TimeStampReq
     * MessageImprint
     * Nonce
     * TSAPolicyId
     * Issuer
     * SerialNumber
     * 
     * Content-Type
     * TimeStampResp
     * PKIStatusInfo
     */
    public static void sendTimeStampRequest() throws NoSuchAlgorithmException, MalformedURLException, IOException, CodingException {
        // The tsaUrl system property overrides the default endpoint; it must accept a raw POST
        // body.
        String SERVICE_URL = System.getProperty("tsaUrl", "http://203.0.113.5");
        // The same OID is put in the request and expected back, by its dotted name, in check 4.
        String POLICY_ID = "1.2.616.1.113560.10.2.1.0";
        byte[] DATA_TO_HASH = "sample data".getBytes();
        // It must equal the string form of the first issuer GeneralName exactly, including
        // attribute order and spacing, or check 6 fails.
        String ISSUER = "CN=Time Stamping Authority,OU=Clepsydre Demonstration Service,O=EdelWeb S.A.,C=FR";
        BigInteger SERIAL = new BigInteger("5");
        
        /* Generate Time Stamp Request */
        byte[] hashedData = MessageImprint.calculateHash(DATA_TO_HASH, AlgorithmID.sha1);
        // The imprint pairs the algorithm with the digest, and check 5 compares the returned
        // imprint with this one.
        MessageImprint msg = new MessageImprint(AlgorithmID.sha1, hashedData);
        TimeStampReq req = new TimeStampReq(msg);
        // The TSA is asked not to embed its certificate, so the issuer and serial checks rely on
        // the token's certificate identifier instead.
        req.setCertReq(false);
        req.setTSAPolicyID(new ObjectID(POLICY_ID));
        // The nonce is fixed, and check 3 requires the token to echo exactly this value.
        req.setNonce(new BigInteger("12345678"));
        
        /*POST Http Request */
        URL url = new URL(SERVICE_URL);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("POST");
        // Output must be enabled before getOutputStream, or the request body cannot be written.
        connection.setDoOutput(true);
        // This media type marks the body as a DER-encoded time-stamp query.
        connection.addRequestProperty("Content-Type", "application/timestamp-query");
        
        OutputStream out = connection.getOutputStream();
        out.write(req.getEncoded());
        out.flush();
        
        /* Read the response */
        ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
        // The reply is copied in 1024-byte chunks into the byte stream.
        byte[] buf = new byte[1024];
        int bytesRead;
        InputStream in = connection.getInputStream();
        // read returns -1 at end of stream, which ends the loop; a non-empty buffer never gets 0
        // back.
        while((bytesRead = in.read(buf)) > 0) {
            responseBytes.write(buf, 0, bytesRead);
        }
        responseBytes.flush();
        
        /* Parse Response and perform checks */
        TimeStampResp resp = new TimeStampResp(responseBytes.toByteArray());
        
        // 1. Content-Type header
        if(!"application/timestamp-response".equals(connection.getContentType())) {
            // A wrong header only prints a warning, and the body has already been parsed above
            // regardless.
            System.err.println("Wrong Content-Type in response");
        }
        
        // 2. PKIStatus
        PKIStatus pkiStatus = resp.getPKIStatusInfo().getPKIStatus();
        
        // Any status other than GRANTED ends the process here, before the token is read.
        if(pkiStatus.getStatus() != PKIStatus.GRANTED) {
            System.err.println("PKIStatus not Granted");
            System.exit(1);
        }
        
        // The token is read only after the status check, since a refused reply carries none.
        TimeStampToken token = resp.getTimeStampToken();
        TSTInfo tstInfo = token.getTSTInfo();
        
        // 3. Nonce
        if(!token.getTSTInfo().getNonce().equals(req.getNonce())) {
            System.err.println("Nonce doesnt match");
            System.exit(1);
        }
        
        // 4. TSAPolicyID
        if(!tstInfo.getTSAPolicyID().getName().equals(POLICY_ID)) {
            System.err.println("Wrong policy id");
            System.exit(1);
        }
        
        // 5. MessageImprint
        if(!tstInfo.getMessageImprint().equals(req.getMessageImprint())) {
            System.err.println("MessageImpring doesnt match");
            System.exit(1);
        }
        
        // The issuer comes from the token's certificate identifier, not from an embedded
        // certificate.
        GeneralNames names = token.getCertID().getIssuerSerial().getIssuer();
        Enumeration namesE = names.getNames();
        // Only the first name is compared; an empty name set makes nextElement throw
        // NoSuchElementException.
        GeneralName name = (GeneralName)namesE.nextElement();
        
        // 6. Issuer
        if(!name.getName().toString().equals(ISSUER)) {
            System.err.println("Issuers doesnt match");
            System.exit(1);
        }
        
        // 7. Serial number
        if(!token.getCertID().getIssuerSerial().getSerialNumber().equals(SERIAL)) {
            System.err.println("Serial number doesnt match");
            System.exit(1);
        }
        
        System.out.println("Sent TimeStampReq OK, Got TimeStampResp OK");
    }
    
    /**
     * It builds and encodes a signed request but sends nothing; the declared exceptions reach
     * main.
     */
    public static void sendIaikTimestampRequest() throws MalformedURLException, NullPointerException, 
            NoSuchAlgorithmException, CMSParsingException, NotWindowsOSException, KeyStoreException, CMSException {
        
        new HTTPTSPTimeStampProcessor("http://203.0.113.5");
        
        byte[] hashedData = MessageImprint.calculateHash("test".getBytes(), AlgorithmID.sha1);
        MessageImprint msg = new MessageImprint(AlgorithmID.sha1, hashedData);
        TimeStampReq tsr = new TimeStampReq(msg);
        
        tsr.setTSAPolicyID(new ObjectID("1.2.616.1.113560.10.2.1.0"));
        // Unlike the other method, the TSA certificate is requested here.
        tsr.setCertReq(true);
        tsr.setNonce(new BigInteger("12345678"));
        
        SecurityProvider sp = new SecurityProvider();
        
        KeyStore ks = CertificateRetriever.getWindowsCertStore();
        SignedData sd = new SignedData(tsr.toASN1Object(), sp);
        // There is a single slot; if no store entry matches, it stays null when handed to
        // setCertificates.
        X509Certificate[] certs = new X509Certificate[1];
        
        // Each matching entry overwrites the slot, so the last match in iteration order wins.
        for(KeyStoreEntry kse : KeyStoreOperations.getTableEntries(ks)) {
            // The subject test is case-sensitive, while the issuer test lowercases first.
            if(kse.getSubjectCN().contains("Tomasz") && kse.getIssuerCN().toLowerCase().contains("certum")) {
                certs[0] = kse.getX509cert();
            }
        }
        sd.setCertificates(certs);
        
        SignerInfo signer1 = new SignerInfo();
        sd.addSignerInfo(signer1);
        
        // The encoded result is not kept; the call matters only for what it throws.
        sd.toASN1Object();
    }
    
    public static void main(String[] args) {
        try {
            sendIaikTimestampRequest();
        } catch (MalformedURLException ex) {
            Logger.getLogger(TimeStampRequestTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NullPointerException ex) {
            Logger.getLogger(TimeStampRequestTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(TimeStampRequestTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (CMSParsingException ex) {
            Logger.getLogger(TimeStampRequestTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NotWindowsOSException ex) {
            Logger.getLogger(TimeStampRequestTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (KeyStoreException ex) {
            Logger.getLogger(TimeStampRequestTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (CMSException ex) {
            Logger.getLogger(TimeStampRequestTest.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // This runs after the first call returns or fails with one of the caught types;
        // sendTimeStampRequest may itself end the JVM through System.exit.
        try {
            sendTimeStampRequest();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        
    }
}
