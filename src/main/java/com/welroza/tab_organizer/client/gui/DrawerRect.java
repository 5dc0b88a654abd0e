package com.welroza.tab_organizer.client.gui;

public record DrawerRect(int x, int y, int width, int height) {

    public static final DrawerRect EMPTY = new DrawerRect(0, 0, 0, 0);

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    /**
     * Right and bottom edges are exclusive, so adjacent rects never both claim a point. An empty
     * rect contains nothing.
     */
    public boolean contains(double mouseX, double mouseY) {
        return !isEmpty()
               && mouseX >= x
               && mouseX < x + width
               && mouseY >= y
               && mouseY < y + height;
    }

    /**
     * Returns this unchanged for an empty rect or a zero offset.
     */
    public DrawerRect offsetX(int offset) {
        if (isEmpty() || offset == 0) {
            return this;
        }

        return new DrawerRect(
                x + offset,
                y,
                width,
                height
        );
    }
}
