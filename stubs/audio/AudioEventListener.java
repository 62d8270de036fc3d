/* Stand-in for the renamed media engine that MediaPlayerManager is written against: audio output events. */
package audio;

public interface AudioEventListener {
    void onAudioSessionChanged();

    void onVolumeChanged();

    void onSkipSilenceChanged(boolean skipSilence);
}
