/* Stand-in for the renamed media engine that MediaPlayerManager is written against: a stream's ICY response headers. */
package icy;

import metadata.MetadataBundle;

public final class IcyHeaderEntry implements MetadataBundle.Entry {
    /** The icy-name, icy-genre and icy-url response headers; null when absent. */
    public final String name, genre, url;

    public IcyHeaderEntry(String name, String genre, String url) {
        this.name = name;
        this.genre = genre;
        this.url = url;
    }
}
