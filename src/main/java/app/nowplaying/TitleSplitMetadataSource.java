/*
 * A type 3 stream-title source that drops everything up to the first " | " before splitting, so
 * "Show | A - B" gives artist "A" and title "B".
 */
package app.nowplaying;

import app.radio.RadioActivity;
import app.radio.RadioSession;

public final class TitleSplitMetadataSource extends RadioMetadataSource {

    public TitleSplitMetadataSource(RadioActivity activity, RadioSession radioSession) {
        super(activity, radioSession);
    }

    @Override
    public final String cleanTitle(String title) {
        int i = title.indexOf(" | ");
        return i < 0 ? title : title.substring(i + 3);
    }
}
