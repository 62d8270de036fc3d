/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the item to play. */
package core;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public final class MediaSpec {
    /** What the item plays: its uri and stream keys; tag and drmConfig stay null here. */
    public static final class Properties {
        public final Uri uri;
        public final List streamKeys;
        public final Object tag = null;
        public final Object drmConfig = null;

        Properties(Uri uri, List streamKeys) {
            this.uri = uri;
            this.streamKeys = streamKeys;
        }
    }

    public static final class Builder {
        public Uri uri;
        public List streamKeys = Collections.emptyList();

        public MediaSpec build() {
            return new MediaSpec(new Properties(uri, streamKeys));
        }
    }

    public final Properties properties;

    MediaSpec(Properties properties) {
        this.properties = properties;
    }

    public Builder buildUpon() {
        Builder builder = new Builder();
        builder.uri = properties.uri;
        builder.streamKeys = properties.streamKeys;
        return builder;
    }
}
