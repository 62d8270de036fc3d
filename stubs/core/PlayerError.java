/* Stand-in for the renamed media engine that MediaPlayerManager is written against: why playback failed. */
package core;

public final class PlayerError extends Exception {
    public PlayerError(Throwable cause) {
        super(cause);
    }
}
