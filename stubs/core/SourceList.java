/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the player's list of sources. */
package core;

import source.MaskingSource;
import source.Source;

public final class SourceList {
    /** One source of the list, wrapped until prepared, with its uid. */
    public static final class Holder {
        public final MaskingSource maskingSource;
        public final Object uid = new Object();

        public Holder(Source source, boolean lazyPreparation) {
            this.maskingSource = new MaskingSource(source, lazyPreparation);
        }
    }
}
