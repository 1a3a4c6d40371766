/*
 * Groups reference entries under an OtherRefs element. During parsing, each child structure that
 * is an AnyType is collected into otherRefs_. getOtherRefs exposes that list read-only, and
 * getChildStructures appends it to the base list for marshalling. The list constructor requires a
 * non-empty list and keeps that list object itself.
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

public class OtherRefsImpl extends XadesDOMStructure
{
    protected List otherRefs_ = new ArrayList();

    protected void putChildStructure(DOMStructure childStructure)
            throws MarshalException
    {
        super.putChildStructure(childStructure);
        // Children that are not AnyType are registered with the base but not listed as references.
        if (childStructure instanceof AnyType) {
            otherRefs_.add(childStructure);
        }
    }

    public List getOtherRefs()
    {
        // Callers get a read-only view. Changes made later to the list passed into the constructor
        // still show through it.
        return Collections.unmodifiableList(this.otherRefs_);
    };

    public String getLocalName()
    {
        return "OtherRefs";
    }

    protected List getChildStructures()
    {
        List localList = super.getChildStructures();
        localList.addAll(otherRefs_);
        return localList;
    }

    public OtherRefsImpl(DOMCryptoContext context, Node node) throws MarshalException
    {
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }

        unmarshal(context);
    }

    public OtherRefsImpl(List otherRefs)
    {
        if (otherRefs == null) {
            throw new NullPointerException("Argument 'otherRefs' must not be null");
        }

        // An empty list is refused, so an instance built from values always has at least one
        // entry.
        if (otherRefs.isEmpty()) {
            throw new IllegalArgumentException(
                    "Argument 'otherRefs' must not be empty");
        }

        this.otherRefs_ = otherRefs;
    }

}
