// Stand-in for Minecraft's Options (the game is not served by any registry).
package net.minecraft.client;

/** The game options; callers only pass it on. */
public class Options {
}
