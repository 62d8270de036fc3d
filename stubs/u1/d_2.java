// A small stand-in for the subtitle library's plain subtitle: the cues it shows (kind is not kept).
package u1;

import java.util.List;

import t1.a_2;

public final class d_2 extends t1.d_2 {
    public d_2(int kind, List<a_2> cues) {
        super(cues);
    }
}
