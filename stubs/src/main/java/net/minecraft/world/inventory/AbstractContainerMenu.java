// Stand-in for Minecraft's AbstractContainerMenu (the game is not served by any registry).
package net.minecraft.world.inventory;

/** The menu behind a container screen. */
public abstract class AbstractContainerMenu {
}
