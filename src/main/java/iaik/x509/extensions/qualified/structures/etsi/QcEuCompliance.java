package iaik.x509.extensions.qualified.structures.etsi;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.x509.extensions.qualified.structures.QCStatementInfo;

/**
 * This structure contains id-etsi-qcs-QcCompliance,
 * i.e., the statement that the certificate is issued as a 
 * qualified certificate according to
 * the EU directive 1999/93/EC.
 * See <a href="http://www.etsi.org/">ETSI TS 101 862</a>.
 */
public class QcEuCompliance extends QCStatementInfo {

  /* statementID of this statement info */
  public static final ObjectID statementID = new ObjectID("0.4.0.1862.1.1", "QcEuCompliance", null, false);

  /* Returns the statementID.
   *
   * @return the statementID
   */
    public ObjectID getStatementID() {
      // Always returns the shared static constant, OID 0.4.0.1862.1.1, so a caller can tell this
      // statement type apart by comparing against QcEuCompliance.statementID.
      return statementID;
    }

  /* Decodes this QcEuCompliance object.
   *
   * @param object the ASN.1 QcStatement object
   * @exception CodingException if the given ASN.1 cannot be decoded
   */
    public void decode(ASN1Object object) throws CodingException {
    }    
 
  /* Encodes this QcEuCompliance statement info.
   *
   * @return ASN1Object the ASN.1 object
   */
    public ASN1Object toASN1Object() {
     // QcCompliance is an empty structure,
     // therefore toASN encodes only the ObjectID
      return null;
    }

  /* Returns a string describing this QcEuCompliance object.
   *
   * @return String describing this QcEuCompliance object
   */
    public String toString() {
      // The statement has no fields of its own, so there is nothing to describe and the result is
      // always the empty string.
      return "";
    }   

}
