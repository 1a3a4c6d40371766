package iaik.x509.extensions.qualified.structures.etsi;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.x509.extensions.qualified.structures.QCStatementInfo;

/**
 * This structure contains id-etsi-qcs-QcSSCD,
 * i.e., the statement that the
 * private key to the certified public key is stored in a
 * secure signature creation device (SSCD) according to
 * the EU directive 1999/93/EC
 * See <a href="http://www.etsi.org/">ETSI TS 101 862</a>.
 */
public class QcEuSSCD extends QCStatementInfo {

  /* statementID of this statement info */
  public static final ObjectID statementID = new ObjectID("0.4.0.1862.1.4", "QcEuSSCD", null, false);

  /* Returns the statementID.
   *
   * @return the statementID
   */
    public ObjectID getStatementID() {
      // Always returns the shared static constant, OID 0.4.0.1862.1.4, so a caller can tell this
      // statement type apart by comparing against QcEuSSCD.statementID.
      return statementID;
    }

  /*
   * Decodes this QcEuSSCD object.
   *
   * @param object the ASN.1 QcStatement object
   * @exception CodingException if the given ASN.1 cannot be decoded
   */
    public void decode(ASN1Object object) throws CodingException {
    }    

  /*
   * Encodes this QcEuSSCD statement info.
   *
   * @return ASN1Object the ASN.1 object
   */
    public ASN1Object toASN1Object() {
     // QcSSCD is an empty structure,
     // therefore toASN encodes only the ObjectID
      return null;
    }

  /*
   * Returns a string describing this QcEuSSCD object.
   *
   * @return String describing this QcEuSSCD object
   */
    public String toString() {
      // The statement has no fields of its own, so there is nothing to describe and the result is
      // always the empty string.
      return "";
    }   

}
