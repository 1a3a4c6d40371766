// Stand-in for the XAdES toolkit's interface of xades:SignatureTimeStamp (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

public interface SignatureTimeStamp extends XAdESTimeStamp {
}
