/*
 * Reads and writes an XAdES NoticeRef element, which pairs an organization text with a list of
 * integer notice numbers. The node constructor fills both fields through unmarshal, which calls
 * unmarshalStructures on the child nodes. The other constructor stores the values it is given.
 * marshal lets the parent create the element and then appends Organization followed by
 * NoticeNumbers. Both fields are required at that point.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.NoticeRef;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NoticeRefImpl extends XadesDOMStructure implements NoticeRef {

  private String organization;

  /**
   * Starts as an empty list so unmarshal can add to it directly. The value constructor replaces it
   * with the caller's list, which may be null.
   */
  private List noticeNumbers = new ArrayList();

  protected void unmarshalStructures(NodeList nodes, DOMCryptoContext context)
      throws MarshalException {
    if (nodes == null) {
      return;
    }

    Node node;
    Node iNode;

    for (int i = 0; i < nodes.getLength(); i++) {
      node = nodes.item(i);
      // Text, comments and child elements from other namespaces are skipped. Only XAdES-namespace
      // Organization and NoticeNumbers are read.
      if ((node.getNodeType() != Node.ELEMENT_NODE)
          || (!node.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.3.2#"))) {
        continue;
      }

      if (node.getLocalName().equals("Organization")) {
        organization = DOMUtils.getAllTextFromChildren((Element) node);
      }

      if (node.getLocalName().equals("NoticeNumbers")) {
        NodeList noticeNumberList = ((Element) node).getChildNodes();
        int length = noticeNumberList.getLength();
        for (int j = 0; j < length; j++) {
          iNode = noticeNumberList.item(j);

          // Here the namespace of the int children is not checked, only their local name. Text
          // that does not parse as an integer makes new Integer throw NumberFormatException.
          if (iNode.getNodeType() == Node.ELEMENT_NODE
              && iNode.getLocalName().equals("int")) {
            Integer number = new Integer(DOMUtils
                .getAllTextFromChildren((Element) iNode));
            noticeNumbers.add(number);
          }
        }
      }

    }
  }

  /**
   * @param context the context to marshal to
   * @param parent the parent element to marshal to
   * @param nextSibling the sibiling to marshal points to
   * @return the marshaled node
   * @throws MarshalException on Error
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {

    Node me = super.marshal(context, parent, nextSibling);

    Document document = me.getOwnerDocument();
    String xadesPrefix = context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#",
        context.getDefaultNamespacePrefix());

    Element orgElement;
    // Organization is required, so a null value stops marshalling with MarshalException before
    // anything is added.
    if (organization == null) {
      throw new MarshalException("'Organization' must not be null");
    } else {
      orgElement = document.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
          DOMStructure.getQualifiedName(xadesPrefix, "Organization"));

      DOMUtils.addTextToElement(orgElement, organization);
      me.appendChild(orgElement);
    }

    Element currentElement;
    Element noticeNumbersElement;
    // A null or empty list is refused, so a NoticeNumbers element written by marshal always holds
    // at least one int.
    if (noticeNumbers == null || noticeNumbers.isEmpty()) {
      throw new MarshalException("'NoticeNumbers' must not be null or empty!");
    } else {
      noticeNumbersElement = document.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
          DOMStructure.getQualifiedName(xadesPrefix, "NoticeNumbers"));

      Iterator iter = noticeNumbers.iterator();
      Object obj;

      while (iter.hasNext()) {
        obj = iter.next();
        // Every entry must be an Integer. For the list [3, 7] the output is NoticeNumbers with int
        // "3" then int "7". Any other type, a String included, throws MarshalException.
        if (obj instanceof Integer) {

          currentElement = document.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
              DOMStructure.getQualifiedName(xadesPrefix, "int"));

          DOMUtils.addTextToElement(currentElement, ((Integer) obj).toString());
          noticeNumbersElement.appendChild(currentElement);
        } else {
          throw new MarshalException("Wrong entries supplied in 'NoticeNumbers'");
        }
      }

      me.appendChild(noticeNumbersElement);
    }

    return me;
  }

  // javadoc inherited
  public String getOrganization() {
    return organization;
  }

  // javadoc inherited
  public List getNoticeNumbers() {
    // Returns the stored list itself, so changes made through it show up in the next marshal.
    return noticeNumbers;
  }

  public String getLocalName() {
    return "NoticeRef";
  }

  public NoticeRefImpl(DOMCryptoContext context, Node node)
      throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  public NoticeRefImpl(String organization, List noticeNumbers) {
    this.organization = organization;
    // The list reference is kept as passed and not copied, and neither argument is checked until
    // marshal.
    this.noticeNumbers = noticeNumbers;
  }
}
