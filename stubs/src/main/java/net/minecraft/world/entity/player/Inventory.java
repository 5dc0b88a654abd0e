// Stand-in for Minecraft's Inventory (the game is not served by any registry).
package net.minecraft.world.entity.player;

/** The player's inventory; the screens only take it. */
public class Inventory {
}
