// Stand-in for Minecraft's Screen (the game is not served by any registry).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** A full-window screen holding widgets; routes mouse and key events to them. */
public abstract class Screen {
    protected final Component title;
    protected Font font;
    @Nullable
    protected Minecraft minecraft;
    public int width;
    public int height;

    private final List<AbstractWidget> widgets = new ArrayList<>();
    @Nullable
    private AbstractWidget clicked;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Opens the screen at the given GUI size: sets the fields and builds the widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    /** Adds the screen's widgets; called by {@link #init(Minecraft, int, int)}. */
    protected void init() {
    }

    public void rebuildWidgets() {
        clearWidgets();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void removeWidget(AbstractWidget widget) {
        widgets.remove(widget);
        if (clicked == widget) {
            clicked = null;
        }
    }

    public void clearWidgets() {
        widgets.clear();
        clicked = null;
    }

    public List<AbstractWidget> children() {
        return Collections.unmodifiableList(widgets);
    }

    /** Draws the background, then every widget in the order added. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : List.copyOf(widgets)) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Darkens the whole screen. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF202028);
    }

    /** Gives the click to the first widget that takes it, and remembers that widget. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                clicked = widget;
                return true;
            }
        }
        return false;
    }

    /** Releases go to the widget that took the click. */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        AbstractWidget widget = clicked;
        clicked = null;
        return widget != null && widget.mouseReleased(mouseX, mouseY, button);
    }

    /** Drags go to the widget that took the click. */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return clicked != null && clicked.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /** The wheel goes to the first widget that takes it. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    /** Escape closes the screen when {@link #shouldCloseOnEsc()}. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(null);
        }
    }

    /** Called when the screen is closed or replaced. */
    public void removed() {
    }

    public void tick() {
    }

    public static boolean hasShiftDown() {
        return InputConstants.isKeyDown(InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(InputConstants.KEY_RSHIFT);
    }

    public static boolean hasControlDown() {
        return InputConstants.isKeyDown(InputConstants.KEY_LCONTROL) || InputConstants.isKeyDown(InputConstants.KEY_RCONTROL);
    }
}
