/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the internal player's message handler. */
package util;

public interface MessageHandler {
}
