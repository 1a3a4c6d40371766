// Stand-in for the XAdES toolkit's interface of the xades:Identifier element (ETSI TS 101 903 v1.3.2, 7.1.2).
package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

public interface Identifier extends XMLStructure {
    String getURI();
    Qualifier getQualifier();

    /** Values of the Qualifier attribute. */
    enum Qualifier {
        OID_AS_URI("OIDAsURI"), OID_AS_URN("OIDAsURN");

        private final String value;

        Qualifier(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }
}
