/*
 * Maps station codes to ordered lists of metadata sources and holds the state FetchTask shares.
 * FetchTask tries a code's sources in list order until one gives a result, and uses fallbackSource
 * alone for codes with no list. currentRequest is compared by reference to drop lookups for a
 * station no longer requested, and currentResult keeps the latest lookup outcome.
 */
package app.nowplaying;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.radio.RadioActivity;
import app.radio.RadioSession;
import app.model.Station;
import app.model.StationInfo;

public final class SourceRegistry {

    /**
     * Each list keeps the order in which sources were added, which is the order they are tried.
     */
    public HashMap<String, List<MetadataSource>> sourcesByStation = new HashMap<>();
    public RadioMetadataSource fallbackSource;

    public StationInfo currentResult;
    public Station currentRequest;

    public SourceRegistry(RadioActivity context, RadioSession session) {
        addSource("smoothjazz", new ScrapedMetadataSource(session, 2));
        addSource("ondacorta", new ScrapedMetadataSource(session, 1));
        addSource("rockcristiano", new CentovaMetadataSource(session));

        addSource("imagina", new CuePointSource(session));
        addSource("concierto", new CuePointSource(session));
        addSource("activa", new CuePointSource(session));
        addSource("rockandpop", new CuePointSource(session));
        addSource("fmdos", new CuePointSource(session));
        addSource("disney", new CuePointSource(session));
        addSource("futuro", new CuePointSource(session));
        addSource("40principales", new CuePointSource(session));

        // Tracks on this station count as current for 20 minutes after play, not the default 15.
        addSource("beethoven", new WebradSource(session, "beethoven", 20));
        addSource("elconquistador", new WebradSource(session, "el-conquistador"));
        addSource("festival", new WebradSource(session, "festival-valparaiso"));
        addSource("portales", new WebradSource(session, "portales-santiago"));

        addSource("adnradio", new CuePointSource(session));

        addSource("ritoque", new WebradSource(session, "ritoque-valparaiso"));

        addSource("vinafm", new WebradSource(session, "vina"));
        addSource("ucv", new WebradSource(session, "ucv"));
        addSource("uchile", new WebradSource(session, "universidad-chile"));

        addSource("pudahuel", new CuePointSource(session));

        addSource("duna", new RadioMetadataSource(session, "duna", 0));
        addSource("elvis", new RadioMetadataSource(session, "6340", 1));

        addSource("agricultura", new AgriculturaSource());

        addSource("extasy", new ScrapedMetadataSource(session, 0));

        addSource("progrock", new RadioMetadataSource(session, "236478", 2));

        // Mode 1 reads Rainwave's bootstrap data, and the id is the Rainwave station number.
        addSource("rainwave", new RainwaveSource("5", 1));
        addSource("rainwave_games", new RainwaveSource("1", 1));
        addSource("rainwave_chiptune", new RainwaveSource("4", 1));
        addSource("rainwave_remix", new RainwaveSource("2", 1));
        addSource("rainwave_covers", new RainwaveSource("3", 1));

        // Kind 0 reads the JSON stats endpoint; kind 1 below scrapes the HTML page.
        addSource("kohina", new NowPlayingSource(0));

        addSource("modfm", new NowPlayingSource(1));

        // Only "play" gets two sources, so it is the only list left without the fallback; its
        // RadioMetadataSource is tried before the GraphQL lookup.
        addSource("play", new RadioMetadataSource(context, session));
        addSource("play", new RainwaveSource("YOUR_MEDIASTREAM_CLIENT_ID", 0));

        addSource("energeek", new TitleSplitMetadataSource(context, session));

        // A single shared instance, separate from the one under "play"; it is appended to lists
        // and also used alone for unknown codes.
        fallbackSource = new RadioMetadataSource(context, session);
        // stations with a single dedicated source also get the fallback
        for (List<MetadataSource> sources : sourcesByStation.values()) {
            if (sources.size() < 2) {
                sources.add(fallbackSource);
            }
        }
    }

    /**
     * Appends to the code's list, creating it on first use; repeated codes accumulate sources.
     */
    public void addSource(String key, MetadataSource source) {
        List<MetadataSource> sources = sourcesByStation.get(key);
        if (sources == null) {
            sources = new ArrayList<>();
            sourcesByStation.put(key, sources);
        }
        sources.add(source);
    }
}
