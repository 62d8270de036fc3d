/*
 * A request preset to POST that also carries a body as text, as a byte stream, and its length.
 */
package app.http;

import java.io.ByteArrayInputStream;

public final class PostRequest extends HttpRequest {
    public ByteArrayInputStream inputStream;
    public int bodyLength;
    public String body;

    public PostRequest(String url) {
        super(url);
        this.method = "POST";
    }
}
