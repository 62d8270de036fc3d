/* Stand-in for the renamed media engine that MediaPlayerManager is written against: time conversions. */
package core;

public final class TimeUnits {
    /** The unset time, kept as is by the conversions. */
    public static final long UNSET = -9223372036854775807L;

    public static long msToUs(long ms) {
        return ms == UNSET ? ms : ms * 1000;
    }
}
