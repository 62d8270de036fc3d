// A small stand-in for the subtitle library's plain subtitle: a kind and the cues it shows.
package u1;

import java.util.List;

import t1.a_2;

public final class d_2 extends t1.d_2 {
    public final int kind;

    public d_2(int kind, List<a_2> cues) {
        super(cues);
        this.kind = kind;
    }
}
