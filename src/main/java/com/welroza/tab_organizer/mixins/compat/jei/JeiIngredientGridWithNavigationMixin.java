/*
 * Copies the area JEI passes to the ingredient grid's updateBounds into JeiBrowserAdapter, so the
 * browser lays itself out in the same region. The hook runs at HEAD and leaves JEI's own bounds
 * logic untouched. With require = 0, a missing method just leaves the hook unapplied.
 */
package com.welroza.tab_organizer.mixins.compat.jei;

import com.welroza.tab_organizer.client.compat.JeiBrowserAdapter;

import java.util.Set;

import mezz.jei.common.util.ImmutablePoint2i;
import mezz.jei.common.util.ImmutableRect2i;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "mezz.jei.gui.overlay.ingredients.IngredientGridWithNavigation", remap = false)
public abstract class JeiIngredientGridWithNavigationMixin {
    @Inject(method = "updateBounds", at = @At("HEAD"), require = 0)
    private void tabOrganizer$captureAvailableArea(
            final ImmutableRect2i availableArea,
            final Set<ImmutableRect2i> guiExclusionAreas,
            final @Nullable ImmutablePoint2i mouseExclusionPoint,
            final CallbackInfo ci
    ) {
        // Only the available area is stored; the exclusion areas and mouse point are ignored.
        JeiBrowserAdapter.setAvailableArea(availableArea);
    }
}
