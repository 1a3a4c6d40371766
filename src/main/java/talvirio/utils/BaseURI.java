package talvirio.utils;

import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

/**
 * Builds URIs for files: absolute ones from the canonical path, relative ones from the path as
 * given.
 */
public class BaseURI {

    /**
     * Get a URI from the passed file object. The file is made canonical
     * before it is converted.
     *
     * @param f  the file which is converted to an URI
     * @throws URIException on error creating the URI
     */
    public static URI file2AbsoluteURI(File f) throws URIException {
        Object temp = null;
        Method m = null;
        try {
            f = f.getCanonicalFile();
            temp = f;
        } catch (IOException ex) {
            throw new URIException(ex);
        }
        try {
            // File.toURI is looked up by reflection. Only a missing toURI leads to the hand-built
            // URI below; any other failure, including a missing normalize, ends in URIException.
            m = temp.getClass().getMethod("toURI", null);
            try {
                temp = m.invoke(temp, null);
                m = temp.getClass().getMethod("normalize", null);
                try {
                    temp = m.invoke(temp, null);
                } catch (Exception ex) {
                    throw new URIException(ex);
                }
            } catch (Exception ex) {
                throw new URIException(ex);
            }
        } catch (NoSuchMethodException ex0) {
            String path = f.getPath().trim();
            // On Windows the separator becomes a slash and a directory gets a trailing slash, so
            // "C:\docs" becomes "C:/docs/".
            if (File.separatorChar == '\\') {
                path = path.replace('\\', '/');
            }
            if (f.isDirectory()) {
                path = path + '/';
            }
            temp = new URI("file", null, path, null, null);
        }
        // fall back to the URL-encoded form for names the URI parser rejects
        try {
            return (new URI(temp.toString()));
        } catch (URIException eriex) {
            try {
                // Escapes the whole string, slashes and colon included.
                return (new URI(URLEncoder.encode(temp.toString(), "UTF-8")));
            } catch (java.io.UnsupportedEncodingException ueex) {
                // Every Java runtime must support UTF-8, so this branch is not expected to run.
                return (new URI(temp.toString()));
            }
        }
    }

    /**
     * Get a URI from the passed file object. The object must point to
     * a relative file.
     *
     * @param f  the relative file which is converted to an URI
     * @throws URIException on error creating the URI
     */
    static URI file2RelativeURI(File f) throws URIException, java.io.UnsupportedEncodingException {
        URI temp = null;

        // Absolute files are rejected. The null scheme below yields a relative reference.
        if (f.isAbsolute()) {
            throw new URIException("absolute file not supported");
        }

        String path = f.getPath().trim();
        if (File.separatorChar == '\\') {
            path = path.replace('\\', '/');
        }
        if (f.isDirectory()) {
            path = path + '/';
        }
        temp = new URI(null, null, path, null, null);
        // fall back to the URL-encoded form for names the URI parser rejects
        try {
            return (new URI(temp.toString()));
        } catch (URIException eriex) {
            return (new URI(URLEncoder.encode(temp.toString(), "UTF-8")));
        }
    }
}
