package app.player;

/**
 * The listener MediaPlayerManager reports to; RadioActivity.ImageCallback is the one it sets.
 */
public interface ImageListener {
}
