// Stands in for the IAIK-CMS SignerInfo (RFC 5652): one made without a signer key, which cannot sign.
package iaik.cms;

public class SignerInfo {

    public SignerInfo() {
    }
}
