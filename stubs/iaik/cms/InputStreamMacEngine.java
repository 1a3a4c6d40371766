// Stands in for the IAIK-CMS engine that computes a MAC over what is read through it (nothing here calls its
// members).
package iaik.cms;

public interface InputStreamMacEngine {
}
