// Stands in for the IAIK-JCE exception for an X.509 extension that cannot be initialized (checked).
package iaik.x509;

public class X509ExtensionInitException extends X509ExtensionException {
}
