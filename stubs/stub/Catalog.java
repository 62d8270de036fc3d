/*
 * The stand-in servers' shared data: the backend's stations and tags, and each station's playlist,
 * whose current track follows the clock.
 */
package stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Catalog {

    public static final class Tag {
        public final String id, en, es;
        public final boolean main;

        Tag(String id, String en, String es, boolean main) {
            this.id = id;
            this.en = en;
            this.es = es;
            this.main = main;
        }
    }

    public static final class Station {
        public final int id;
        public final String code, name, longName, website;
        public final boolean local;
        public final List<String> tags;
        /** name, url pairs */
        public final String[][] streams;

        Station(int id, String code, String name, String longName, boolean local, String tags, String[]... streams) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.longName = longName;
            this.website = "http://radio.example/stations/" + code;
            this.local = local;
            this.tags = Arrays.asList(tags.split(","));
            this.streams = streams;
        }
    }

    public static final class Track {
        public final String artist, title, album;

        Track(String artist, String title, String album) {
            this.artist = artist;
            this.title = title;
            this.album = album;
        }
    }

    public static final List<Tag> tags = Arrays.asList(
            new Tag("pop", "Pop", "Pop", true),
            new Tag("rock", "Rock", "Rock", true),
            new Tag("jazz", "Jazz", "Jazz", false),
            new Tag("electronic", "Electronic", "Electrónica", false),
            new Tag("news", "News", "Noticias", false));

    public static final List<Station> stations = new ArrayList<>();

    static String[] mp3(String code, String name) {
        return new String[]{name, "http://streams.example/" + code + "/" + name.toLowerCase().replace(' ', '_') + ".mp3"};
    }

    static void add(String code, String name, boolean local, String tags, String[]... streams) {
        stations.add(new Station(stations.size() + 1, code, name, "{s} " + (local ? "Chile" : "Online"), local, tags,
                streams.length > 0 ? streams : new String[][]{mp3(code, "High"), mp3(code, "Low")}));
    }

    static {
        add("imagina", "Imagina", true, "pop", new String[]{"AAC", "stw:IMAGINA"});
        add("elvis", "Elvis Radio", false, "rock", new String[]{"Live", "https://listen.openstream.co/6340"});
        add("andina", "Andina", true, "news", new String[]{"HLS", "http://streams.example/andina/live.m3u8"});
        add("costa", "Costa", true, "pop");
        add("valle", "Valle", true, "news,pop", mp3("valle", "Main"));
        add("smoothjazz", "Smooth Jazz", false, "jazz");
        add("ondacorta", "Onda Corta", true, "rock", mp3("ondacorta", "Main"));
        add("extasy", "Extasy", false, "electronic");
        add("rockcristiano", "Rock Cristiano", false, "rock", mp3("rockcristiano", "Main"));
        add("beethoven", "Beethoven", true, "jazz", mp3("beethoven", "Main"));
        add("duna", "Duna", true, "pop");
        add("progrock", "Prog Rock", false, "rock", mp3("progrock", "Main"));
        add("agricultura", "Agricultura", true, "news", mp3("agricultura", "Main"));
        add("rainwave", "Rainwave", false, "electronic", mp3("rainwave", "Main"));
        add("play", "Play", true, "pop", mp3("play", "Main"));
        add("kohina", "Kohina", false, "electronic", mp3("kohina", "Main"));
        add("modfm", "Mod FM", false, "electronic");
        add("energeek", "Energeek", false, "electronic", mp3("energeek", "Main"));
    }

    public static final List<Track> pool = Arrays.asList(
            new Track("Los Andes", "Cordillera", "Altura"),
            new Track("Marea Alta", "Puerto Viejo", "Costera"),
            new Track("The Night Owls", "Midnight Drive", "Late Hours"),
            new Track("Ana Tijoux", "Sol de Invierno", "Estaciones"),
            new Track("Blue Quartet", "Slow River", "Currents"),
            new Track("Pixel Choir", "Eight Bit Sunrise", "Chips"),
            new Track("Hollow Pines", "Northern Lights", "Tundra"),
            new Track("Rita Vega", "Calle Luna", "Barrio"));

    /** How long each track plays, and a shift the tests may set to move the clock. */
    public static long trackMillis = 60000;
    public static long clockOffset;

    public static long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public static Station station(String code) {
        for (Station s : stations) if (s.code.equals(code)) return s;
        return null;
    }

    /** The track playing now on the station with this code (any text serves as a code). */
    public static Track current(String code) {
        return track(code, 0);
    }

    /** The track `delta` places from the current one (-1 the previous, 1 the next). */
    public static Track track(String code, int delta) {
        long slot = now() / trackMillis + delta;
        // The track comes only from the code's hash and the shared clock, not from anything a
        // station broadcasts. Two stations whose hashes agree modulo the pool size (8) therefore
        // play the same track at the same moment.
        int base = Math.abs(code.hashCode()) % pool.size();
        return pool.get((int) ((base + slot) % pool.size()));
    }

    /** When the track `delta` places from the current one started, in epoch milliseconds. */
    public static long start(int delta) {
        return (now() / trackMillis + delta) * trackMillis;
    }
}
