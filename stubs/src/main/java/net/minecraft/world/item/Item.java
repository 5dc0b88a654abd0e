// Stand-in for Minecraft's Item (the game is not served by any registry).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/** An item type; its id comes from BuiltInRegistries.ITEM. */
public class Item {
    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }
}
