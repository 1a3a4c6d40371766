// Stands in for the IAIK-CMS algorithm identifiers: the zlib compression algorithm (RFC 3274).
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

public class CMSAlgorithmID {

    public static AlgorithmID zlib_compress = new AlgorithmID("1.2.840.113549.1.9.16.3.8");
}
