/*
 * Resolves links on the listen.openstream.co host by fetching the link, parsing the response body
 * as JSON and returning its streamUrl value. Any other link yields null, and any failure
 * propagates through sneakyThrow unchanged.
 */
package app.resolver.providers;

import app.util.HttpClient;

import java.io.IOException;

import app.json.JsonObject;

import app.radio.Resolver;

public final class OpenStreamResolver implements Resolver {
    @Override
    public String resolve(String link) throws IOException {
        try {
            if (link.startsWith("https://listen.openstream.co/")) {
                String streamJson = new String((HttpClient.get(link))).trim();

                JsonObject streamObj = new JsonObject(streamJson);
                // A response without streamUrl raises a plain Exception, which the catch below
                // rethrows as is, undeclared.
                if (streamObj.has("streamUrl")) {
                    return streamObj.getString("streamUrl");
                } else {
                    throw new Exception("Invalid response from OpenStream. No streamUrl found");
                }
            } else {
                return null;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
