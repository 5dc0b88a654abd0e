// Stand-in for JEI's ImmutableRect2i (JEI is not served by any registry).
package mezz.jei.common.util;

/** A rectangle in GUI coordinates; a value (equals/hashCode by its four numbers). */
public final class ImmutableRect2i {
    public static final ImmutableRect2i EMPTY = new ImmutableRect2i(0, 0, 0, 0);

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public ImmutableRect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    /** True when the point lies inside (left/top edges included, right/bottom excluded). */
    public boolean contains(double pointX, double pointY) {
        return pointX >= x && pointY >= y && pointX < x + width && pointY < y + height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImmutableRect2i r && r.x == x && r.y == y && r.width == width && r.height == height;
    }

    @Override
    public int hashCode() {
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }

    @Override
    public String toString() {
        return "ImmutableRect2i[x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "]";
    }
}
