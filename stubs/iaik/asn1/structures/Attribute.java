// Stands in for the IAIK-JCE attribute class: only the registry of attribute classes by OID.
package iaik.asn1.structures;

import java.util.HashMap;
import java.util.Map;

import iaik.asn1.ObjectID;

public class Attribute {

    private static final Map<ObjectID, Class> REGISTERED = new HashMap<>();

    public static synchronized void register(ObjectID type, Class implementation) {
        REGISTERED.put(type, implementation);
    }
}
