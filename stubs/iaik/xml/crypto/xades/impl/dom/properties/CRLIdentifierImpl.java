// Stand-in for the XAdES toolkit's CRLIdentifierImpl: xades:CRLIdentifier (ETSI TS 101 903 v1.3.2, 7.4.2),
// Issuer, IssueTime, optional Number and URI attribute; made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.CRLIdentifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CRLIdentifierImpl extends XadesDOMStructure implements CRLIdentifier {

    private String issuer_;

    private Date issueTime_;

    private BigInteger number_;

    private String uri_;

    public CRLIdentifierImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public CRLIdentifierImpl(String issuer, Date issueTime, BigInteger number, String uri) {
        if (issuer == null || issueTime == null) {
            throw new NullPointerException("Arguments 'issuer' and 'issueTime' must not be null");
        }
        issuer_ = issuer;
        issueTime_ = issueTime;
        number_ = number;
        uri_ = uri;
    }

    public String getLocalName() {
        return "CRLIdentifier";
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Element node = (Element) super.marshal(context, parent, nextSibling);
        setAttribute(node, "URI", uri_);
        appendText(context, node, "Issuer", issuer_);
        Element time = newElement(context, node, XADES_NS, "IssueTime");
        DOMUtils.addDateTimeToElement(time, issueTime_);
        node.appendChild(time);
        appendText(context, node, "Number", number_ != null ? number_.toString() : null);
        return node;
    }

    protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
        super.unmarshalElement(context, element);
        issuer_ = childText(element, "Issuer");
        String number = childText(element, "Number");
        number_ = number != null ? new BigInteger(number) : null;
        uri_ = attribute(element.getAttributes(), "URI");
        Node time = element.getElementsByTagNameNS(XADES_NS, "IssueTime").item(0);
        try {
            issueTime_ = time != null ? DOMUtils.getDateTimeFromElementChildren((Element) time) : null;
        } catch (ParseException e) {
            throw new MarshalException("Bad IssueTime", e);
        }
    }
}
