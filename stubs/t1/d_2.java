// A small stand-in for the subtitle library's subtitle: the cues a decoder made.
package t1;

import java.util.List;

public abstract class d_2 {
    public final List<a_2> cues;

    protected d_2(List<a_2> cues) {
        this.cues = cues;
    }
}
