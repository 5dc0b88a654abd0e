/*
 * An immutable integer rectangle for mouse hit tests and overlap checks, which can be copied
 * shifted sideways.
 */
package com.welroza.tab_organizer.client.browser;

public record BrowserRect(int x, int y, int width, int height) {

    public static final BrowserRect EMPTY = new BrowserRect(0, 0, 0, 0);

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
        // A zero or negative width or height makes it empty, as with EMPTY.
        return width <= 0 || height <= 0;
    }

    public boolean contains(double mouseX, double mouseY) {
        // The right and bottom edges are excluded: with x 10 and width 5, 14.9 is inside but 15 is
        // not.
        return !isEmpty()
               && mouseX >= x
               && mouseX < x + width
               && mouseY >= y
               && mouseY < y + height;
    }

    public boolean intersects(BrowserRect other) {
        // Strict comparisons mean rectangles that only share an edge do not intersect.
        return x < other.x + other.width
               && x + width > other.x
               && y < other.y + other.height
               && y + height > other.y;
    }

    public BrowserRect offsetX(int offset) {
        // Returns this same instance when shifting would change nothing visible.
        if (isEmpty() || offset == 0) {
            return this;
        }

        return new BrowserRect(
                x + offset,
                y,
                width,
                height
        );
    }
}
