// Stand-in for the XAdES toolkit's HTTPTSPTimeStampProcessor: RFC 3161 over HTTP POST to a TSA URL.
package iaik.xml.crypto.xades.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HTTPTSPTimeStampProcessor extends TSPTimeStampProcessor {

    private final URL url;

    public HTTPTSPTimeStampProcessor(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    protected byte[] send(byte[] request) throws IOException {
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/timestamp-query");
        try (OutputStream out = con.getOutputStream()) {
            out.write(request);
        }
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("TSA " + url + " answered HTTP " + con.getResponseCode());
        }
        try (InputStream in = con.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
