// Stand-in for Minecraft's GuiGraphics (the game is not served by any registry).
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Draws one frame onto an image of the window's pixel size with Java2D. Coordinates are GUI
 * coordinates, moved by the pose's translation (z ignored) and scaled by the GUI scale. Records
 * the strings, tooltips and items drawn, for the host and tests.
 */
public class GuiGraphics {
    private static final Map<ResourceLocation, Optional<BufferedImage>> TEXTURES = new HashMap<>();

    private final BufferedImage image;
    private final Graphics2D g;
    private final int scale;
    private final int guiWidth;
    private final int guiHeight;
    private final java.awt.Font textFont;
    private final java.awt.Font labelFont;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<String> texts = new ArrayList<>();
    private final List<List<String>> tooltips = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    private final List<Runnable> deferredTooltips = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        Window window = minecraft.getWindow();
        this.image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        this.scale = (int) Math.round(window.getGuiScale());
        this.guiWidth = window.getGuiScaledWidth();
        this.guiHeight = window.getGuiScaledHeight();
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        this.textFont = fitFont(Font.CHAR_WIDTH * scale);
        this.labelFont = fitFont(5 * scale);
    }

    /** A monospaced font whose characters are {@code advance} pixels wide. */
    private java.awt.Font fitFont(int advance) {
        java.awt.Font base = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 20);
        float width = (float) base.getStringBounds("M", g.getFontRenderContext()).getWidth();
        return base.deriveFont(20f * advance / width);
    }

    // ---- host / test side ----

    public BufferedImage image() {
        return image;
    }

    /** Every string drawn this frame, tooltip lines included, in order. */
    public List<String> texts() {
        return texts;
    }

    /** The lines of every tooltip drawn this frame. */
    public List<List<String>> tooltips() {
        return tooltips;
    }

    /** Every item stack drawn this frame, in order. */
    public List<ItemStack> items() {
        return items;
    }

    /** Draws the widget tooltips deferred this frame (see {@link #renderDeferredTooltip}). */
    public void flush() {
        deferredTooltips.forEach(Runnable::run);
        deferredTooltips.clear();
    }

    // ---- transform and clipping ----

    public PoseStack pose() {
        return pose;
    }

    private int px(float guiX) {
        Matrix4f m = pose.last().pose();
        return Math.round((guiX + m.m30()) * scale);
    }

    private int py(float guiY) {
        Matrix4f m = pose.last().pose();
        return Math.round((guiY + m.m31()) * scale);
    }

    /** Clips drawing to the box (min inclusive, max exclusive), within any enclosing clip. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        Rectangle box = new Rectangle(px(minX), py(minY), Math.max(0, px(maxX) - px(minX)), Math.max(0, py(maxY) - py(minY)));
        if (!scissors.isEmpty()) {
            box = box.intersection(scissors.peek());
            if (box.width < 0 || box.height < 0) {
                box = new Rectangle(box.x, box.y, 0, 0);
            }
        }
        scissors.push(box);
        g.setClip(box);
    }

    /** Ends the innermost clip. */
    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
        g.setClip(scissors.peek());
    }

    // ---- shapes ----

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        int x0 = px(Math.min(minX, maxX));
        int y0 = py(Math.min(minY, maxY));
        int x1 = px(Math.max(minX, maxX));
        int y1 = py(Math.max(minY, maxY));
        g.setColor(new Color(color, true));
        g.fillRect(x0, y0, x1 - x0, y1 - y0);
    }

    private void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * Draws the region (u, v, uWidth, vHeight) of a texture into the box; the texture is read from
     * {@code assets/<ns>/<path>} on the class path, and a missing one is drawn as an outlined box.
     */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        Optional<BufferedImage> source = texture(texture);
        if (source.isEmpty()) {
            outline(x, y, width, height, 0xFFFFFFFF);
            return;
        }
        BufferedImage tex = source.get();
        float sx = tex.getWidth() / (float) textureWidth;
        float sy = tex.getHeight() / (float) textureHeight;
        g.drawImage(tex, px(x), py(y), px(x + width), py(y + height),
                Math.round(u * sx), Math.round(v * sy), Math.round((u + uWidth) * sx), Math.round((v + vHeight) * sy), null);
    }

    /** Draws a sprite as an outlined box. */
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        outline(x, y, width, height, 0xFFFFFFFF);
    }

    private static Optional<BufferedImage> texture(ResourceLocation id) {
        synchronized (TEXTURES) {
            return TEXTURES.computeIfAbsent(id, key -> {
                String name = "assets/" + key.getNamespace() + "/" + key.getPath();
                try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream(name)) {
                    return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    // ---- text ----

    /** Draws text with its top-left corner at (x, y); returns the x after it. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        String string = text.getString();
        texts.add(string);
        drawText(string, x, y, color, shadow);
        return x + font.width(string) + (shadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    private void drawText(String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        if (shadow) {
            int shadowColor = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            glyphs(text, textFont, x + 1, y + 1, Font.CHAR_WIDTH, shadowColor);
        }
        glyphs(text, textFont, x, y, Font.CHAR_WIDTH, color);
    }

    /** Draws each character in its own cell, so the text keeps the font's fixed width. */
    private void glyphs(String text, java.awt.Font font, float x, int y, int cellWidth, int color) {
        g.setFont(font);
        g.setColor(new Color(color, true));
        int baseline = py(y + 7);
        int[] codePoints = text.codePoints().toArray();
        for (int i = 0; i < codePoints.length; i++) {
            g.drawString(new String(codePoints, i, 1), px(x + i * cellWidth), baseline);
        }
    }

    // ---- items ----

    /** Draws a stack as a grey square labelled with the start of its item id's path. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        items.add(stack);
        fill(x, y, x + 16, y + 16, 0xFF6F6F6F);
        outline(x, y, 16, 16, 0xFFB0B0B0);
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String path = id == null ? "?" : id.getPath().substring(id.getPath().lastIndexOf('/') + 1);
        String label = path.length() > 3 ? path.substring(0, 3) : path;
        glyphs(label, labelFont, x + 8 - label.length() * 5 / 2f, y + 1, 5, 0xFFFFFFFF);
    }

    /** Draws the stack's count at its bottom-right corner when it is more than one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty() || stack.getCount() <= 1) {
            return;
        }
        String count = String.valueOf(stack.getCount());
        texts.add(count);
        drawText(count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    // ---- tooltips ----

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(text), mouseX, mouseY);
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        if (!stack.isEmpty()) {
            renderComponentTooltip(font, List.of(stack.getHoverName()), mouseX, mouseY);
        }
    }

    /**
     * A widget's tooltip, recorded now and drawn at {@link #flush()} above the whole frame, as the
     * game defers widget tooltips until the screen has drawn everything.
     */
    public void renderDeferredTooltip(Font font, Component text, int mouseX, int mouseY) {
        List<String> strings = List.of(text.getString());
        tooltips.add(strings);
        texts.addAll(strings);
        deferredTooltips.add(() -> paintTooltip(font, strings, mouseX, mouseY, false));
    }

    /** Draws the lines in a dark box beside the mouse, kept on the screen and never clipped. */
    public void renderComponentTooltip(Font font, List<? extends Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        List<String> strings = lines.stream().map(Component::getString).toList();
        tooltips.add(strings);
        paintTooltip(font, strings, mouseX, mouseY, true);
    }

    private void paintTooltip(Font font, List<String> strings, int mouseX, int mouseY, boolean record) {
        int width = strings.stream().mapToInt(font::width).max().orElse(0);
        int height = 8 + (strings.size() - 1) * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width + 4 > guiWidth) {
            x = Math.max(4, mouseX - 16 - width);
        }
        y = Math.max(4, Math.min(y, guiHeight - height - 4));
        // Tooltips float over everything, so no scissor clips them.
        Shape clip = g.getClip();
        g.setClip(null);
        fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
        outline(x - 3, y - 3, width + 6, height + 6, 0xFF5000FF);
        for (int i = 0; i < strings.size(); i++) {
            if (record) {
                texts.add(strings.get(i));
            }
            drawText(strings.get(i), x, y + i * 10, 0xFFFFFFFF, true);
        }
        g.setClip(clip);
    }
}
