/*
 * Pairs a creative tab with its id and its position in the original tab list, and forwards name,
 * icon and item checks to the tab.
 */
package com.welroza.tab_organizer.client.internal;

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
