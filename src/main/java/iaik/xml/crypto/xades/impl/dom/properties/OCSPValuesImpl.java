/*
 * Holds an XAdES OCSPValues element, which is a sequence of encapsulated OCSP values. The values
 * are gathered while unmarshalling or passed in, and they are given back read-only.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class OCSPValuesImpl extends XadesDOMStructure {

  private List ocspValues;

  /**
   * @param child the child structure to set
   */
  protected void putChildStructure(final DOMStructure child) throws MarshalException {
    super.putChildStructure(child);

    // Children of any other type are handed to the parent only and do not appear in getOCSPValues.
    if (child instanceof EncapsulatedOCSPValueImpl) { // multiple ...
      this.ocspValues.add(child);
    }
  }

  public List getOCSPValues() {
    return Collections.unmodifiableList(this.ocspValues);
  }

  // javadoc inherited
  public String getLocalName() {
    return "OCSPValues";
  }

  protected List getChildStructures() {
    final List structures = super.getChildStructures();

    structures.addAll(ocspValues);
    return structures;
  }

  public OCSPValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // Created before unmarshal because putChildStructure adds each value read to this list.
    ocspValues = new ArrayList();
    unmarshal(context);
  }

  public OCSPValuesImpl(final List ocspValues) {
    // A null list becomes an empty one, so getChildStructures and getOCSPValues never meet null.
    // An empty list is accepted here, unlike in OCSPRefsImpl.
    if (ocspValues != null) {
      this.ocspValues = ocspValues;
    } else {
      this.ocspValues = new ArrayList();
    }
  }
}
