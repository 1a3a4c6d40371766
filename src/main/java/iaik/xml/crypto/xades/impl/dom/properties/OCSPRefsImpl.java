/*
 * Holds an XAdES OCSPRefs element, which is a sequence of OCSPRef children. The children are
 * collected during unmarshal or passed in as a list, and they are given back read-only and in list
 * order.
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

public class OCSPRefsImpl extends XadesDOMStructure {

  private List ocspRefs;

  /**
   * @param child the child structure to set
   */
  protected void putChildStructure(final DOMStructure child) throws MarshalException {
    super.putChildStructure(child);

    // Children of other types are passed to the parent but not kept in the list.
    if (child instanceof OCSPRefImpl) { // multiple ...
      this.ocspRefs.add(child);
    }
  }

  public List getOCSPRefs() {
    // A read-only view, so a caller cannot add or remove references through it.
    return Collections.unmodifiableList(this.ocspRefs);
  }

  // javadoc inherited
  public String getLocalName() {
    return "OCSPRefs";
  }

  protected List getChildStructures() {
    final List structures = super.getChildStructures();

    structures.addAll(ocspRefs);
    return structures;
  }

  public OCSPRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // The list must exist before unmarshal, because putChildStructure adds to it as each child is
    // read.
    ocspRefs = new ArrayList();
    unmarshal(context);
  }

  public OCSPRefsImpl(final List ocspRefs) {
    if (ocspRefs == null) {
      throw new NullPointerException("Argument 'ocspRefs' must not be null");
    }
    // Unlike OCSPValuesImpl, this constructor refuses an empty list, so a built OCSPRefs always
    // has at least one reference.
    if (ocspRefs.isEmpty()) {
      throw new IllegalArgumentException("Argument 'ocspRefs' must not be empty");
    }
    this.ocspRefs = ocspRefs;
  }
}
