package app.model;

/**
 * One stream of a station.
 */
public final class StreamInfo {
    public String name;
    public String url;
}
