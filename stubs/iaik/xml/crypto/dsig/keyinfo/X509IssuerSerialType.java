// Stand-in for the IAIK XML security toolkit's X509IssuerSerial structure (ds:X509IssuerName and
// ds:X509SerialNumber children; the element's own namespace comes from getNamespace()).
package iaik.xml.crypto.dsig.keyinfo;

import iaik.xml.crypto.dom.XmldsigDOMStructure;

import java.math.BigInteger;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class X509IssuerSerialType extends XmldsigDOMStructure implements X509IssuerSerial {

    protected String issuerName_;
    protected BigInteger serialNumber_;

    public X509IssuerSerialType(String issuerName, BigInteger serialNumber) {
        if (issuerName == null || serialNumber == null) {
            throw new NullPointerException("Issuer name and serial number must not be null.");
        }
        issuerName_ = issuerName;
        serialNumber_ = serialNumber;
    }

    public X509IssuerSerialType(Node node) {
        super(node);
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        Element name = childElement(node_, "X509IssuerName");
        Element serial = childElement(node_, "X509SerialNumber");
        if (name == null || serial == null) {
            throw new MarshalException("X509IssuerName or X509SerialNumber is missing.");
        }
        issuerName_ = name.getTextContent().trim();
        try {
            serialNumber_ = new BigInteger(serial.getTextContent().trim());
        } catch (NumberFormatException e) {
            throw new MarshalException("Invalid X509SerialNumber", e);
        }
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node elem = super.marshal(context, parent, nextSibling);
        appendDsElement(context, elem, "X509IssuerName").setTextContent(issuerName_);
        appendDsElement(context, elem, "X509SerialNumber").setTextContent(serialNumber_.toString());
        return elem;
    }

    public String getLocalName() {
        return "X509IssuerSerial";
    }

    public String getIssuerName() {
        return issuerName_;
    }

    public BigInteger getSerialNumber() {
        return serialNumber_;
    }
}
