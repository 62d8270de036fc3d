/* Stand-in for the renamed media engine that MediaPlayerManager is written against: a source wrapped with a placeholder timeline until prepared. */
package source;

public final class MaskingSource {
    /** The placeholder one-window timeline of a source not yet prepared. */
    public static final class MaskingTimeline {
    }

    public final Source source;
    public final MaskingTimeline timeline = new MaskingTimeline();

    public MaskingSource(Source source, boolean lazyPreparation) {
        this.source = source;
    }
}
