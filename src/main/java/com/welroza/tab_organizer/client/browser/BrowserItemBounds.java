/*
 * Pairs an item stack with its on-screen rectangle, and the compact constructor rejects null for
 * either component.
 */
package com.welroza.tab_organizer.client.browser;

import java.util.Objects;

import net.minecraft.world.item.ItemStack;

public record BrowserItemBounds(ItemStack stack, BrowserRect bounds) {
    public BrowserItemBounds {
        Objects.requireNonNull(stack, "stack");
        Objects.requireNonNull(bounds, "bounds");
    }
}
