// Stand-in for the XAdES toolkit's SigningTimeImpl: xades:SigningTime (ETSI TS 101 903 v1.3.2, 7.2.1).
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.text.ParseException;
import java.util.Date;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SigningTimeImpl extends XadesDOMStructure implements SigningTime {

    private Date signingTime_;

    public SigningTimeImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public SigningTimeImpl(Date signingTime) {
        if (signingTime == null) {
            throw new NullPointerException("Argument 'signingTime' must not be null");
        }
        signingTime_ = signingTime;
    }

    public String getLocalName() {
        return "SigningTime";
    }

    protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling)
            throws MarshalException {
        Element e = super.marshalElement(context, parent, nextSibling);
        DOMUtils.addDateTimeToElement(e, signingTime_);
        return e;
    }

    protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
        super.unmarshalElement(context, element);
        try {
            signingTime_ = DOMUtils.getDateTimeFromElementChildren(element);
        } catch (ParseException e) {
            throw new MarshalException("Bad SigningTime: " + e.getMessage(), e);
        }
    }
}
