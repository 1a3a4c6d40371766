/*
 * Represents an XAdES OCSPIdentifier, which names an OCSP response by its responder ID, its
 * production time and an optional URI. Because it also implements DOMURIReference, the object
 * itself can be handed to a URI dereferencer to fetch the response bytes. An element is read in
 * two steps: unmarshalAttributes takes the URI and unmarshalStructures takes the child elements.
 * The node constructor then requires that a responder ID and a time were found. marshal writes the
 * URI attribute through marshalAttributes and then appends ResponderID and ProducedAt, in that
 * order.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.OCSPIdentifier;
import iaik.xml.crypto.xades.ResponderID;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.text.ParseException;
import java.util.Date;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OCSPIdentifierImpl extends XadesDOMStructure implements
    DOMURIReference, OCSPIdentifier 
{

  /**
   * Optional. It stays null when the attribute is absent, and then no URI attribute is written
   * back.
   */
  private String uri;

  private Date producedAt;
  
	/**
	 * Created from either a byte array or a string by the value constructors, or read from a
	 * ResponderID child.
	 */
	private ResponderIDImpl responderId;


  protected void unmarshalStructures(NodeList nodes, DOMCryptoContext context)
      throws MarshalException 
  {
    if (nodes == null) {
      return;
    }

    Node node;

    for (int i = 0; i < nodes.getLength(); i++) {
      node = nodes.item(i);
      // Only XAdES-namespace elements are looked at. Any child other than ResponderID or
      // ProducedAt is ignored without error.
      if ((node.getNodeType() != Node.ELEMENT_NODE)
          || (!node.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.3.2#"))) {
        continue;
      }

      if (node.getLocalName().equals("ResponderID")) {
        // The cast assumes the structure factory returns a ResponderIDImpl for this element. Any
        // other type raises ClassCastException.
        responderId = (ResponderIDImpl) DOMStructure.getInstance(node, context);
      } else if (node.getLocalName().equals("ProducedAt")) {
        try {
          // A badly formed date is turned into a MarshalException that keeps the ParseException as
          // its cause.
          producedAt = DOMUtils.getDateTimeFromElementChildren((Element) node);
        } catch (ParseException e) {
          throw new MarshalException("Failed to parse ProducedAt, "
              + e.getMessage(), e);
        }
      }

    }
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalAttributes(org.w3c.dom.NamedNodeMap,
   *      javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalAttributes(NamedNodeMap attributes,
      DOMCryptoContext context) throws MarshalException {
    // The URI is looked up with no namespace, so a namespace-qualified URI attribute is not picked
    // up.
    Attr uriAttribute = (Attr) attributes.getNamedItemNS(null, "URI");
    uri = (uriAttribute != null) ? uriAttribute.getValue() : null;
    // The URI is read before the parent handles the remaining attributes.
    super.unmarshalAttributes(attributes, context);
  }

  /**
   * @return a string representation of the OCSP identifier
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("    ResponderId : '").append(this.responderId).append("'\n");
    // The quote after a value is written without an opening quote, so this output is for reading
    // by eye only.
    buffer.append("    ProducedAt : ").append(this.producedAt).append("'\n");
    buffer.append("    URI : ").append(this.uri).append("'\n");
    return buffer.toString();
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#marshalAttributes(javax.xml.crypto.dom.DOMCryptoContext,
   *      org.w3c.dom.Element)
   */
  protected void marshalAttributes(DOMCryptoContext context, Element element)
      throws MarshalException 
  {
    // The parent writes its attributes first, and URI is added to the same element after them.
    super.marshalAttributes(context, element);
    if (this.uri != null) {
      Document document = DOMUtils.getOwnerDocument(element);
      // Created with an empty namespace to match the unqualified lookup in unmarshalAttributes, so
      // a written URI is read back.
      Attr attribute = document.createAttributeNS("", "URI");
      attribute.setValue(this.uri);
      element.setAttributeNodeNS(attribute);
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
      throws MarshalException 
  {
    Node me = super.marshal(context, parent, nextSibling);

    Document document = DOMUtils.getOwnerDocument(parent);
    String xadesPrefix = context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#",
        context.getDefaultNamespacePrefix());

    // The responder ID is first marshalled against the given parent and sibling. The appendChild
    // below then moves that node under this element, because DOM appendChild removes a node from
    // its current place.
    Node responderIdNode = responderId.marshal(context, parent, nextSibling);

    Element producedAtElement = document
        .createElementNS("http://uri.etsi.org/01903/v1.3.2#", DOMStructure.getQualifiedName(
            xadesPrefix, "ProducedAt"));

    // The date must be non-null here. Both value constructors and the node constructor make sure
    // of this.
    DOMUtils.addDateTimeToElement(producedAtElement, producedAt);

    me.appendChild(responderIdNode);
    me.appendChild(producedAtElement);

    return me;
  }

  // javadoc inherited
  public String getURI() {
    return uri;
  }
  
  // javadoc inherited
  public String getType() {
    // No Type attribute is kept, so the dereferencer always sees a null type.
    return null;
  }

  // javadoc inherited
  public ResponderID getResponderId() {
    return responderId;
  }

  // javadoc inherited
  public Date getProducedAt() {
    return producedAt;
  }

  // javadoc inherited
  public String getLocalName() {
    return "OCSPIdentifier";
  }

  /**
   * @see javax.xml.crypto.dom.DOMURIReference#getHere()
   */
  public Node getHere() {
    // Gives the dereferencer the node this reference sits on, which is null for an object built
    // from values and not yet marshalled.
    return getNode();
  }
  
  public OCSPIdentifierImpl(byte[] responderId, Date producedAt, String uri) {
    if (responderId == null) {
      throw new NullPointerException("Argument 'publicKeyHash' must not be null");
    }
    this.responderId = new ResponderIDImpl(responderId);

    if (producedAt == null) {
      throw new NullPointerException("Argument 'producedAt' must not be null");
    }
    this.producedAt = producedAt;

    this.uri = uri;
  }
  

  public OCSPIdentifierImpl(final DOMCryptoContext context, Node node)
      throws MarshalException 
  {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
    // Both required parts must have been found. A missing URI is allowed.
    if ((responderId == null) || (producedAt == null)) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }



  public OCSPIdentifierImpl(String responderId, Date producedAt, String uri) {
    if (responderId == null) {
      throw new NullPointerException("Argument 'responderId' must not be null");
    }
    this.responderId = new ResponderIDImpl(responderId);

    if (producedAt == null) {
      throw new NullPointerException("Argument 'producedAt' must not be null");
    }
    this.producedAt = producedAt;

    this.uri = uri;
  }
}
