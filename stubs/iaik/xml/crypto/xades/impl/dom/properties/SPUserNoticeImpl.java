// Stand-in for the XAdES toolkit's SPUserNoticeImpl: xades:SPUserNotice (ETSI TS 101 903 v1.3.2, 7.2.3),
// NoticeRef and ExplicitText; made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.NoticeRef;
import iaik.xml.crypto.xades.SPUserNotice;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Marshalling appends the NoticeRef, when set, before ExplicitText; reading takes ExplicitText
 * from its child and the NoticeRef from the child structures it is handed.
 */
public class SPUserNoticeImpl extends XadesDOMStructure implements SPUserNotice {

    private String explicitText_;

    private NoticeRefImpl noticeRef_;

    public SPUserNoticeImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public SPUserNoticeImpl(String explicitText, NoticeRef noticeRef) {
        explicitText_ = explicitText;
        noticeRef_ = (NoticeRefImpl) noticeRef;
    }

    public String getLocalName() {
        return "SPUserNotice";
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node node = super.marshal(context, parent, nextSibling);
        if (noticeRef_ != null) {
            noticeRef_.marshal(context, node, null);
        }
        appendText(context, node, "ExplicitText", explicitText_);
        return node;
    }

    protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
        super.unmarshalElement(context, element);
        explicitText_ = childText(element, "ExplicitText");
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        if (child instanceof NoticeRefImpl) {
            noticeRef_ = (NoticeRefImpl) child;
        }
    }
}
