// A small stand-in for the subtitle library's decoder base: a subclass turns length bytes of data
// into a subtitle in h().
package t1;

public abstract class b_2 {

    public abstract d_2 h(byte[] data, int length, boolean reset);
}
