/* Stand-in for the renamed media engine that MediaPlayerManager is written against: subtitle cues (the streams have none). */
package text;

import java.util.List;

public interface CueListener {
    void onCues(List cues);
}
