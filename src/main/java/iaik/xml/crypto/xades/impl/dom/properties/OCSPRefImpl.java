/*
 * Represents an XAdES OCSPRef, which points to an OCSP response through an OCSPIdentifier and can
 * hold a digest of that response. On unmarshal, putChildStructure sorts the child structures into
 * the two fields. The value constructors either accept a finished DigestAlgAndValue or create an
 * empty one from a digest method, and they may keep a stream of response bytes. marshal fills in a
 * missing digest value, using the kept stream when there is one. Without it, the bytes come from
 * dereferencing the identifier's URI through getDigestInputData. getChildStructures puts the
 * identifier before the digest.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.ocsp.BasicOCSPResponse;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.ResponseBytes;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.OCSPIdentifier;
import iaik.xml.crypto.xades.OCSPRef;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

public class OCSPRefImpl extends XadesDOMStructure implements OCSPRef
{
  /**
   * Response bytes given directly, either by the caller or by encoding an OCSPResponse. When
   * present they are digested in preference to dereferencing the URI.
   */
  private InputStream digestStream;

  private DigestAlgAndValueImpl digestAlgAndValue;

  private OCSPIdentifierImpl ocspIdentifier;

  protected void putChildStructure(final DOMStructure child)
    throws MarshalException
  {
    super.putChildStructure(child);
    if (child instanceof OCSPIdentifierImpl) {
      this.ocspIdentifier = (OCSPIdentifierImpl) child;
    } else if (child instanceof DigestAlgAndValueImpl) {
      this.digestAlgAndValue = (DigestAlgAndValueImpl) child;
    }
  }

  // javadoc inherited
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
    throws MarshalException
  {

    Node me = super.marshal(context, parent, nextSibling);

    // Calculate and append digest, when there is one
    if (digestAlgAndValue != null && digestAlgAndValue.getDigestValue() == null) {
      try {
        InputStream digestInputStream = digestStream;
        if (digestInputStream == null)
        {
          Data data = getDigestInputData(context);
          // Only octet data can be digested here. A dereferencer that returns a node set makes
          // marshal fail.
          if (data instanceof OctetStreamData) {
            digestInputStream = ((OctetStreamData) data).getOctetStream();
          } else {
            throw new MarshalException("Failed to calculate OCSP response digest."
              + " Digest input must be octets.");
          }
        }
        digestAlgAndValue.calculateAndAppendDigestValue(context, digestInputStream);
      } catch (XMLSignatureException e) {
        throw new MarshalException("Failed to calculate OCSP response digest.", e);
      }
      catch (IOException e) {
        throw new MarshalException("Failed to calculate OCSP response digest.", e);
      }
    }
    return me;
  }

  // javadoc inherited
  public OCSPIdentifier getOCSPIdentifier() {
    return this.ocspIdentifier;
  }

  // javadoc inherited
  public String getLocalName() {
    return "OCSPRef";
  }

  // javadoc inherited
  public Data getDigestInputData(XMLCryptoContext context)
    throws XMLSignatureException
  {
    URIDereferencer deref = (context.getURIDereferencer() != null) ?
      context.getURIDereferencer() : new URIDereferencerImpl();

    if (deref == null) {
      throw new XMLSignatureException("No URIDereferencer set in provider");
    }
    Data data;
    try {
      // The identifier is passed as the URI reference, so its URI, its null type and its here-node
      // decide what is fetched.
      data = deref.dereference(this.ocspIdentifier, context);
    } catch (URIReferenceException use) {
      throw new XMLSignatureException("Failed to dereference URI '" + ocspIdentifier.getURI() + "'. ",
        use);
    }
    return data;
  }

  // javadoc inherited
  public DigestAlgAndValue getDigestAlgAndValue() {
    return this.digestAlgAndValue;
  }

  protected List getChildStructures()
  {
    final List structures = super.getChildStructures();

    // The identifier is always listed first, and the digest is listed only when present, which
    // sets the child element order on output.
    structures.add(ocspIdentifier);
    if (digestAlgAndValue != null) {
      structures.add(digestAlgAndValue);
    }
    return structures;
  }

  public OCSPRefImpl(DOMCryptoContext context, Node node)
    throws MarshalException
  {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  public OCSPRefImpl(final OCSPIdentifierImpl ocspIdentifier,
    final DigestAlgAndValueImpl digestAlgAndValue)
  {
    if (ocspIdentifier == null) {
      throw new NullPointerException("Argument 'ocspIdentifier' must not be null");
    }
    this.ocspIdentifier = ocspIdentifier;
    this.digestAlgAndValue = digestAlgAndValue;
  }

  public OCSPRefImpl(final OCSPIdentifierImpl ocspIdentifier,
    final DigestMethodImpl digestMethod, final InputStream digestInputStream)
  {
    if (ocspIdentifier == null) {
      throw new NullPointerException("Argument 'ocspIdentifier' must not be null");
    }
    if (digestMethod == null) {
      throw new NullPointerException("Argument 'digestMethod' must not be null.");
    }
    this.digestAlgAndValue = new DigestAlgAndValueImpl(digestMethod);
    this.ocspIdentifier = ocspIdentifier;
    // The stream may be null. In that case marshal falls back to dereferencing the identifier's
    // URI.
    this.digestStream = digestInputStream;
  }

  public OCSPRefImpl(final OCSPResponse ocspResponse,
      final DigestMethodImpl digestMethod, final String uri) {

    // Without a digest method no DigestAlgAndValue is created, so marshal writes no digest. This
    // field is set before the response checks that follow.
    if (digestMethod != null) {
      this.digestAlgAndValue = new DigestAlgAndValueImpl(digestMethod);
    }

    if (ocspResponse == null) {
      throw new NullPointerException("Argument 'ocspResponse' must not be null");
    }
    // Only a successful response of the basic type is accepted. Any other status or type is
    // rejected with IllegalArgumentException.
    if (ocspResponse.getResponseStatus() != OCSPResponse.successful) {
      throw new IllegalArgumentException(
          "Argument 'ocspResponse', response status must be 'successful'");
    }
    ResponseBytes responseBytes = ocspResponse.getResponseBytes();
    if (responseBytes.getResponseType().equals(BasicOCSPResponse.responseType)) {
      BasicOCSPResponse basicResponse = (BasicOCSPResponse) responseBytes
          .getResponse();

      // The identifier uses the responder's name in string form, and the production time is taken
      // from the basic response.
      String responderID = basicResponse.getResponderID().getName().getName();
      Date producedAt = basicResponse.getProducedAt();

      this.ocspIdentifier = new OCSPIdentifierImpl(responderID, producedAt, uri);
      // The digest covers the full encoding of the outer OCSPResponse and not only the basic
      // response inside it.
      this.digestStream = new ByteArrayInputStream(ocspResponse.getEncoded());
    } else {
      throw new IllegalArgumentException(
          "Argument 'ocspResponse', response type must be 'BasicOCSPResponse'");
    }
  }
}
