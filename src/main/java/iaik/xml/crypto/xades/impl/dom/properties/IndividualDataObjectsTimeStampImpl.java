/*
 * Builds the input that a time-stamp over chosen signed data objects is computed on, and checks
 * the include list that such a time-stamp needs. Both construction paths end in the parent
 * time-stamp type, which holds the includes in includes_. The programmatic path first passes the
 * caller's includes through checkIncludes. Later, buildInput walks those includes in order and
 * joins their dereferenced data into one stream. It throws when there are no includes, because
 * this property has no implicit input to fall back on.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.Include;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

public class IndividualDataObjectsTimeStampImpl extends XAdESTimeStampImpl
  implements IndividualDataObjectsTimeStamp
{
  /**
   * Shared by buildInput and checkIncludes, so an empty include list gives the same text whether
   * it is caught at construction or at time-stamp time.
   */
  private static String includeOnlyMessage = "According to XAdES ETSI TS 101 903 V1.3.2 " +
    "section 7.2.10 this property uses the explicit/include mechanism only.";

  InputStream buildInput(final DOMCryptoContext context)
    throws XMLSignatureException
  {
    // An unmarshalled element may carry no Include children, so the emptiness check is repeated
    // here and not left to the constructor alone.
    if (includes_.isEmpty()) {
      throw new XMLSignatureException(includeOnlyMessage);
    }

    Vector inputs = new Vector();
    Iterator i = includes_.iterator();

    IncludeImpl include;
    InputStream input;

    while (i.hasNext()) {
      include = (IncludeImpl) i.next();
      try {
        input = include.getIncludedData(context);
        // Includes that yield no data are left out. For includes A, null and C, the stream reads
        // all of A and then all of C.
        if (input != null) {
          inputs.add(input);
        }
      }
      catch (NoSuchAlgorithmException ex) {
        throw new XMLSignatureException("Failed to build time-stamp input. " +
          ex.getMessage(), ex);
      }
      catch (URIReferenceException ex) {
        throw new XMLSignatureException("Failed to build time-stamp input. " +
          ex.getMessage(), ex);
      }
      catch (TransformException ex) {
        throw new XMLSignatureException("Failed to build time-stamp input. " +
          ex.getMessage(), ex);
      }
    }

    // SequenceInputStream reads each collected stream to its end before moving on, so the bytes
    // follow the order of includes_. Nothing is read until the caller consumes the stream.
    return new SequenceInputStream(inputs.elements());
  }

  // javadoc inherited
  public String getLocalName() {
    return "IndividualDataObjectsTimeStamp";
  }

  // every include must be present and refer to referenced data
  private static List checkIncludes(final List includes) {
    // A null list and an empty list are both rejected with IllegalArgumentException, using the
    // include-only text.
    if ((includes == null) || includes.isEmpty()) {
      throw new IllegalArgumentException(includeOnlyMessage);
    }

    Iterator i = includes.iterator();

    while (i.hasNext()) {
      // Checking stops at the first include whose referencedData() is false, and that include
      // makes the whole list fail.
      if (((Include) i.next()).referencedData()) {
        continue;
      }
      throw new IllegalArgumentException(
        "Value of \"referencedData\" attribute must be \"true\" in Includes" +
        " of IndividualDataObjectsTimeStamp.");
    }

    return includes;
  }

  public IndividualDataObjectsTimeStampImpl(final DOMCryptoContext context,
    Node node)
    throws MarshalException
  {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  public IndividualDataObjectsTimeStampImpl(final List includes,
    final CanonicalizationMethodImpl canonicalizationMethod, final String id,
    final String encoding)
  {
    // checkIncludes runs inside the super call, so a bad list fails before any parent state is
    // built.
    super(checkIncludes(includes), canonicalizationMethod, id, encoding);
  }
}
