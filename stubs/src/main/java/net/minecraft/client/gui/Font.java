// Stand-in for Minecraft's Font (the game is not served by any registry).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** A monospaced font: every char is 6 GUI px wide, lines are 9 px apart. */
public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}
