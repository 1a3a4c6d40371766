// Stand-in for the IAIK XML security toolkit's ds:KeyInfo structure: wraps the JDK's own KeyInfo.
package iaik.xml.crypto.dsig.keyinfo;

import iaik.xml.crypto.dom.XmldsigDOMStructure;
import iaik.xml.crypto.utils.JdkXmlDsig;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KeyInfoImpl extends XmldsigDOMStructure implements KeyInfo {

    protected KeyInfo keyInfo_;

    public KeyInfoImpl(KeyInfo keyInfo) {
        keyInfo_ = keyInfo;
    }

    public KeyInfoImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        keyInfo_ = JdkXmlDsig.keyInfoFactory().unmarshalKeyInfo(new javax.xml.crypto.dom.DOMStructure(node));
        unmarshalElement(context, (Element) node);
        unmarshalIDAttribute(node.getAttributes(), context, "Id");
        state_ = 1;
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        node_ = marshalKeyInfo(keyInfo_, context, parent, nextSibling);
        node_.setUserData(USER_DATA, this, null);
        state_ = Math.max(state_, 1);
        return node_;
    }

    public void marshal(XMLStructure parent, XMLCryptoContext context) throws MarshalException {
        keyInfo_.marshal(parent, context);
    }

    public String getLocalName() {
        return "KeyInfo";
    }

    public List getContent() {
        return keyInfo_.getContent();
    }

    public String getId() {
        return keyInfo_.getId();
    }
}
