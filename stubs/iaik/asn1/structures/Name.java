// Stands in for the IAIK-JCE distinguished name: the name as an RFC 2253 string (JDK X500Principal).
package iaik.asn1.structures;

import javax.security.auth.x500.X500Principal;

public class Name {

    private final String name;

    public Name(byte[] der) {
        this.name = new X500Principal(der).getName();
    }

    public Name(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
