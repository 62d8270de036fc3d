/* Stand-in for the renamed media engine that MediaPlayerManager is written against: makes DRM managers. */
package drm;

import core.MediaSpec;

import util.Platform;

public final class DrmManagers {
    public static DefaultDrmManager create(Object drmConfig) {
        return new DefaultDrmManager();
    }

    /** The manager for an item: none without a drm config. */
    public DrmManager get(MediaSpec item) {
        return item.properties.drmConfig == null || Platform.sdkInt < 18 ? DrmManager.NONE : create(item.properties.drmConfig);
    }
}
