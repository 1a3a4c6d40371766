// Stands in for the IAIK-CMS engine that en- or decrypts what is read through it (nothing here calls its members).
package iaik.cms;

public interface InputStreamCipherEngine {
}
