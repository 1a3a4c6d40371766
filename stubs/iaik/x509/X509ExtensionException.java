// Stands in for the IAIK-JCE X.509 extension exception (checked).
package iaik.x509;

public class X509ExtensionException extends Exception {
}
