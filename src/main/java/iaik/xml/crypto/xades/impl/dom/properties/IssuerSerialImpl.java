/*
 * Represents an XAdES IssuerSerial. It reuses the parent's issuer-name and serial-number handling
 * and overrides only the element namespace and local name.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.keyinfo.X509IssuerSerialType;
import iaik.xml.crypto.xades.IssuerSerial;

import java.math.BigInteger;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class IssuerSerialImpl extends X509IssuerSerialType
  implements IssuerSerial
{
  // javadoc inherited
  public String getNamespace() {
    // Overrides the parent's namespace, so the element is written and matched in the XAdES
    // namespace.
    return "http://uri.etsi.org/01903/v1.3.2#";
  }

  // javadoc inherited
  public String getLocalName() {
    return "IssuerSerial";
  }

  public IssuerSerialImpl(final DOMCryptoContext context, Node node)
    throws MarshalException
  {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
    // Both values must be found during unmarshal. An element that lacks either is rejected with
    // MarshalException and not kept half-filled.
    if ((issuerName_ == null) || (serialNumber_ == null)) {
      throw new MarshalException("The content of element '" + node +
        "' is not complete.");
    }
  }

  public IssuerSerialImpl(final String issuerDN, final BigInteger serialNumber) {
    super(issuerDN, serialNumber);
  }
}
