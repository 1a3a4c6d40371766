// Stand-in for the IAIK XML security toolkit's URI class: a wrapper of java.net.URI.
package iaik.xml.crypto.utils;

import java.net.URISyntaxException;

public class URI {

    private final java.net.URI uri_;

    public URI(String uri) throws URIException {
        try {
            uri_ = new java.net.URI(uri);
        } catch (URISyntaxException e) {
            throw new URIException(e);
        }
    }

    public URI(String scheme, String authority, String path, String query, String fragment) throws URIException {
        try {
            uri_ = new java.net.URI(scheme, authority, path, query, fragment);
        } catch (URISyntaxException e) {
            throw new URIException(e);
        }
    }

    /** True for a same-document reference: no scheme, authority, path or query. */
    public boolean isReference() {
        return uri_.getScheme() == null && uri_.getRawAuthority() == null
            && (uri_.getRawPath() == null || uri_.getRawPath().length() == 0) && uri_.getRawQuery() == null;
    }

    public String toString() {
        return uri_.toString();
    }
}
