package app.nowplaying;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.radio.RadioActivity;
import app.radio.RadioSession;
import app.model.Station;
import app.model.StationInfo;

/**
 * Maps a station id to an ordered list of sources. FetchTask tries them in this order.
 */
public final class SourceRegistry {

    public HashMap sourcesByStation = new HashMap();
    public RadioMetadataSource fallbackSource;

    public StationInfo currentResult;
    public Station currentRequest;

    public SourceRegistry(RadioActivity context, RadioSession listener) {
        addSource("smoothjazz", new ScrapedMetadataSource(listener, 2));
        addSource("ondacorta", new ScrapedMetadataSource(listener, 1));
        addSource("rockcristiano", new CentovaMetadataSource(listener));

        // Each station gets its own instance, because the instance holds its own event stream and
        // last track.
        addSource("imagina", new CuePointSource(listener));
        addSource("concierto", new CuePointSource(listener));
        addSource("activa", new CuePointSource(listener));
        addSource("rockandpop", new CuePointSource(listener));
        addSource("fmdos", new CuePointSource(listener));
        addSource("disney", new CuePointSource(listener));
        addSource("futuro", new CuePointSource(listener));
        addSource("40principales", new CuePointSource(listener));

        // 20-minute stale limit. The other WebradSource entries use the default of 15.
        addSource("beethoven", new WebradSource(listener, "beethoven", 20));
        addSource("elconquistador", new WebradSource(listener, "el-conquistador"));
        addSource("festival", new WebradSource(listener, "festival-valparaiso"));
        addSource("portales", new WebradSource(listener, "portales-santiago"));

        addSource("adnradio", new CuePointSource(listener));

        addSource("ritoque", new WebradSource(listener, "ritoque-valparaiso"));

        addSource("vinafm", new WebradSource(listener, "vina"));
        addSource("ucv", new WebradSource(listener, "ucv"));
        addSource("uchile", new WebradSource(listener, "universidad-chile"));

        addSource("pudahuel", new CuePointSource(listener));

        addSource("duna", new RadioMetadataSource(listener, "duna", 0));
        addSource("elvis", new RadioMetadataSource(listener, "6340", 1));

        addSource("agricultura", new AgriculturaSource());

        addSource("extasy", new ScrapedMetadataSource(listener, 0));

        addSource("progrock", new RadioMetadataSource(listener, "236478", 2));

        addSource("rainwave", new RainwaveSource("5", 1));
        addSource("rainwave_games", new RainwaveSource("1", 1));
        addSource("rainwave_chiptune", new RainwaveSource("4", 1));
        addSource("rainwave_remix", new RainwaveSource("2", 1));
        addSource("rainwave_covers", new RainwaveSource("3", 1));

        addSource("kohina", new NowPlayingSource(0));

        addSource("modfm", new NowPlayingSource(1));

        // "play" registers two sources, so the loop below adds no fallback to it.
        addSource("play", new RadioMetadataSource(context, listener));
        addSource("play", new RainwaveSource("YOUR_MEDIASTREAM_CLIENT_ID", 0));

        addSource("energeek", new TitleSplitMetadataSource(context, listener));

        // Must be assigned before the loop. It also serves stations that have no entry at all.
        fallbackSource = new RadioMetadataSource(context, listener);
        // stations with a single dedicated source also get the fallback
        for (Object sources_ : sourcesByStation.values()) {
            List sources = (List) sources_;
            // The fallback is appended last, so the dedicated source is always tried first. One
            // fallback instance is shared by all these stations.
            if (sources.size() < 2) {
                sources.add(fallbackSource);
            }
        }
    }

    /**
     * A repeated key appends to the existing list rather than replacing it.
     */
    public void addSource(String key, MetadataSource source_) {
        List sources = (List) sourcesByStation.get(key);
        if (sources == null) {
            sources = new ArrayList();
            sourcesByStation.put(key, sources);
        }
        sources.add(source_);
    }
}
