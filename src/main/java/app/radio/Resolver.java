package app.radio;

import java.io.IOException;

import app.net.HttpException;

/**
 * Turns a station's stream link into a playable url, or returns null when the link is not its kind.
 */
public interface Resolver {
    String resolve(String link) throws IOException, HttpException;
}
