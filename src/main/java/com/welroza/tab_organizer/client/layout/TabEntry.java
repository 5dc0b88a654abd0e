/*
 * Bundles a creative tab with its registry id and an index. Display name, icon and item check are
 * read straight from the tab.
 */
package com.welroza.tab_organizer.client.layout;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public record TabEntry(ResourceLocation id, CreativeModeTab tab, int originalIndex) {

    public String displayName() {
        return tab.getDisplayName().getString();
    }

    public ItemStack icon() {
        return tab.getIconItem();
    }

    public boolean hasAnyItems() {
        return tab.hasAnyItems();
    }
}
