/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the shuffle order of the playlist (the stand-in keeps list order). */
package source;

public final class ShuffleOrder {
    public final int length;

    public ShuffleOrder(int length) {
        this.length = length;
    }

    public ShuffleOrder cloneAndRemove(int count) {
        return new ShuffleOrder(length - count);
    }

    public ShuffleOrder cloneAndInsert(int count) {
        return new ShuffleOrder(length + count);
    }
}
