package blur;

/**
 * How BlurUtils blurs: the box radius, and the size of the blurred bitmap.
 */
public final class BlurParams {
    public int radius;
    public int width;
    public int height;
}
