package talvirio.keyStoreHandling;

import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Wyciąga nazwę pospolitą (CN) z nazwy X.500. Gdy nazwa nie ma CN, zwraca O, potem OU, a na końcu
 * całą nazwę, więc wynik nigdy nie jest null.
 */
public class X500Parser {

    private final X500Principal principal;

    public X500Parser(X500Principal principal) {
        this.principal = principal;
    }

    public String getCN() {
        String dn = principal.getName(X500Principal.RFC2253);
        try {
            // LdapName trzyma elementy od najogólniejszego, a najbardziej szczegółowy jest ostatni.
            List<Rdn> rdns = new LdapName(dn).getRdns();
            for (String type : new String[] {"CN", "O", "OU"}) {
                for (int i = rdns.size() - 1; i >= 0; i--) {
                    Attribute value = rdns.get(i).toAttributes().get(type);
                    if (value != null) {
                        return value.get() instanceof byte[] ? Rdn.escapeValue(value.get()) : value.get().toString();
                    }
                }
            }
        } catch (NamingException e) {
            e.printStackTrace();
        }
        return dn;
    }
}
