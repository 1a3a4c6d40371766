// Stand-in for the XAdES toolkit's interface of xades:IndividualDataObjectsTimeStamp (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

public interface IndividualDataObjectsTimeStamp extends XAdESTimeStamp {
}
