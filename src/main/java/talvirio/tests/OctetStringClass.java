package talvirio.tests;

public class OctetStringClass {

    /**
     * Buduje dwa wyrownane wiersze: wartosci kolejnych bajtow napisu
     * oraz odpowiadajace im znaki.
     */
    public static void main(String[] args) {
        String octet = "\u0004?\u00f30?\u01110?\u00ed\u00a0?\u0119\u00a0?\u00e7\u2020?\u00b1ldap:///CN=SampleCA,CN=srv01,CN=CDP,CN=Public%20Key%20Services,CN=Services,CN=Configuration,DC=corp,DC=example?certificateRevocationList?base?objectClass=cRLDistributionPoint\u20201http://srv01.corp.example/CertEnroll/SampleCA.crl";
        byte[] array = octet.getBytes();
        StringBuffer sb = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();

        int size = 0;
        for (int i = 0; i < array.length; i++) {
            size = sb.length();
            sb.append((short) (char) array[i]);

            for (int j = 0; j < sb.length() - size - 1; j++) {
                sb2.append(" ");
            }
            sb.append(" ");
            sb2.append((char) array[i]);
            sb2.append(" ");

        }
        Byte by = new Byte("-128");
    }
}
