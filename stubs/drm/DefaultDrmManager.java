/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the DRM manager of an item with a drm config. */
package drm;

public final class DefaultDrmManager implements DrmManager {
}
