// Stand-in for Minecraft's OptionsList (the game is not served by any registry).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A scrolling list of rows of two widgets, filling the screen's width between a top and a bottom
 * edge. Rows are 25 px apart; the left widget sits at {@code width/2-155}, the right one at
 * {@code width/2+5}.
 */
public class OptionsList extends AbstractWidget {
    private static final int ROW_HEIGHT = 25;

    private final List<AbstractWidget[]> rows = new ArrayList<>();
    private double scroll;
    private AbstractWidget dragged;

    public OptionsList(int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
    }

    public void addSmall(AbstractWidget left, AbstractWidget right) {
        rows.add(new AbstractWidget[] {left, right});
        layOut();
    }

    private int maxScroll() {
        return Math.max(0, rows.size() * ROW_HEIGHT + 8 - height);
    }

    /** Puts every row's widgets in place for the current scroll. */
    private void layOut() {
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        int centre = getX() + width / 2;
        for (int i = 0; i < rows.size(); i++) {
            int rowY = getY() + 4 + i * ROW_HEIGHT - (int) scroll;
            AbstractWidget[] row = rows.get(i);
            row[0].setX(centre - 155);
            row[0].setY(rowY);
            if (row[1] != null) {
                row[1].setX(centre + 5);
                row[1].setY(rowY);
            }
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        layOut();
        // A flat translucent fill stands in for the list's background, and no scrollbar is ever
        // drawn or dragged in this stub. Minecraft's list shows a scrollbar once its rows
        // overflow.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0x80000000);
        graphics.enableScissor(getX(), getY(), getX() + width, getY() + height);
        boolean inside = isWithin(mouseX, mouseY);
        for (AbstractWidget[] row : rows) {
            for (AbstractWidget widget : row) {
                if (widget != null) {
                    // Outside the list no row is hovered.
                    widget.render(graphics, inside ? mouseX : -1, inside ? mouseY : -1, partialTick);
                }
            }
        }
        graphics.disableScissor();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || !isWithin(mouseX, mouseY)) {
            return false;
        }
        for (AbstractWidget[] row : rows) {
            for (AbstractWidget widget : row) {
                if (widget != null && widget.mouseClicked(mouseX, mouseY, button)) {
                    dragged = widget;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        AbstractWidget widget = dragged;
        dragged = null;
        return widget != null && widget.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return dragged != null && dragged.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible || !isWithin(mouseX, mouseY)) {
            return false;
        }
        scroll -= scrollY * ROW_HEIGHT / 2.0;
        layOut();
        return true;
    }
}
