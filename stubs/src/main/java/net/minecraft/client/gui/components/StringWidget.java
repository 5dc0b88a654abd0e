// Stand-in for Minecraft's StringWidget (the game is not served by any registry).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A line of text in a box, centred unless aligned left; takes no clicks. */
public class StringWidget extends AbstractWidget {
    private final Font font;
    private boolean alignLeft;

    public StringWidget(Component message, Font font) {
        this(font.width(message), font.lineHeight, message, font);
    }

    public StringWidget(int width, int height, Component message, Font font) {
        super(0, 0, width, height, message);
        this.font = font;
        this.active = false;
    }

    public StringWidget alignLeft() {
        alignLeft = true;
        return this;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int textWidth = font.width(getMessage());
        int x = alignLeft ? getX() : getX() + (getWidth() - textWidth) / 2;
        int y = getY() + (getHeight() - font.lineHeight + 1) / 2;
        graphics.enableScissor(getX(), getY(), getX() + getWidth(), getY() + getHeight());
        graphics.drawString(font, getMessage(), x, y, 0xFFFFFF, true);
        graphics.disableScissor();
    }
}
