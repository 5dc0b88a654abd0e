// Stand-in for Minecraft's InventoryMenu (the game is not served by any registry).
package net.minecraft.world.inventory;

/** The survival inventory's menu. */
public class InventoryMenu extends AbstractContainerMenu {
}
