/* Stand-in for the renamed media engine that MediaPlayerManager is written against: a stream's ICY title. */
package icy;

import metadata.MetadataBundle;

public final class IcyInfoEntry implements MetadataBundle.Entry {
    /** StreamTitle and StreamUrl of one ICY metadata block; url is null when absent. */
    public final String title, url;

    public IcyInfoEntry(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
