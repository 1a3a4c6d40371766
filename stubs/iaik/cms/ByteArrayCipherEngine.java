// Stands in for the IAIK-CMS engine that en- or decrypts a byte array in one step (nothing here calls its members).
package iaik.cms;

public interface ByteArrayCipherEngine {
}
