/*
 * Exposes the ingredient grid's private availableArea field so the overlay mixin can read the
 * bounds JEI last gave the grid.
 */
package com.welroza.tab_organizer.mixins.compat.jei;

import mezz.jei.common.util.ImmutableRect2i;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "mezz.jei.gui.overlay.ingredients.IngredientGridWithNavigation", remap = false)
public interface JeiIngredientGridWithNavigationAccessor {
    /**
     * Returns null until the field is set, so callers must check for null before using it.
     */
    @Accessor("availableArea")
    @Nullable
    ImmutableRect2i tabOrganizer$getAvailableArea();
}
