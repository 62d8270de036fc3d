/* Stand-in for the renamed media engine that MediaPlayerManager is written against: a parser keeping only some streams (never made: no item carries stream keys). */
package playlist;

import java.util.List;

public final class FilteringParserFactory implements ParserFactory {
    public FilteringParserFactory(ParserFactory parent, List streamKeys) {
    }
}
