/* Stand-in for the renamed media engine that MediaPlayerManager is written against: load error handling; every error goes to onPlayerError. */
package upstream;

public final class ErrorPolicy {
}
