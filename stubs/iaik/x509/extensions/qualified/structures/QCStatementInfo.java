// Stands in for the IAIK-JCE base of the statement information in a QCStatement (RFC 3739).
package iaik.x509.extensions.qualified.structures;

public abstract class QCStatementInfo {
}
