// Stand-in for JEI's ImmutablePoint2i (JEI is not served by any registry).
package mezz.jei.common.util;

/** A point in GUI coordinates. */
public final class ImmutablePoint2i {
    private final int x;
    private final int y;

    public ImmutablePoint2i(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
