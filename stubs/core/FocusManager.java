/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the audio focus manager. */
package core;

public final class FocusManager {
    /** The stand-in takes no audio focus: the command is always 1, play when ready. */
    public int updateAudioFocus(int playbackState, boolean playWhenReady) {
        return 1;
    }
}
