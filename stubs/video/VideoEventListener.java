/* Stand-in for the renamed media engine that MediaPlayerManager is written against: video events (an audio stream has none). */
package video;

public interface VideoEventListener {
    void onRenderedFirstFrame();

    void onSurfaceSizeChanged(int width, int height);

    void onVideoSizeChanged(VideoDimensions dimensions);
}
