/* Stand-in for the renamed media engine that MediaPlayerManager is written against: a DRM session manager. */
package drm;

public interface DrmManager {
    /** No DRM, what every item without a drm config gets. */
    DrmManager NONE = new DrmManager() {
    };
}
