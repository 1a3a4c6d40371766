// Stand-in for the IAIK XML security toolkit's base of the XML-Encryption structures (only loaded by name).
package iaik.xml.crypto.dom;

public abstract class XencDOMStructure extends DOMStructure {
}
