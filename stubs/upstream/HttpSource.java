/* Stand-in for the renamed media engine that MediaPlayerManager is written against: opens stream urls over HTTP. */
package upstream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpSource {
    public static final class Factory {
        public int connectTimeoutMs;
        public int readTimeoutMs;
        public boolean allowCrossProtocolRedirects;

        /** Opens url asking for ICY metadata; throws for a reply other than 2xx. */
        public HttpURLConnection open(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            connection.setRequestProperty("Icy-MetaData", "1");
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // Same-protocol redirects are followed by the connection; a 3xx left here changes
            // protocol.
            if (code / 100 == 3 && location != null && allowCrossProtocolRedirects) {
                connection.disconnect();
                return open(new URL(new URL(url), location).toString());
            }
            if (code / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            return connection;
        }
    }
}
