package com.welroza.tab_organizer.mixins.compat.jei;

import com.welroza.tab_organizer.client.browser.TabBrowserController;

import java.util.List;

import mezz.jei.gui.filter.IFilterTextSource;
import mezz.jei.gui.overlay.elements.IElement;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Captures the raw JEI search text whenever JEI's ingredient filter collects its elements
 * and hands it to the controller. The JEI target is referenced by name only.
 */
@Pseudo // Inert without JEI. Targeted: mezz.jei.gui.ingredients.IngredientFilter#getElements()
@Mixin(targets = "mezz.jei.gui.ingredients.IngredientFilter", remap = false)
public abstract class JeiIngredientFilterMixin {

    /**
     * Shadowed by name from JEI's filter, so the field must exist there with this type.
     */
    @Shadow @Final private IFilterTextSource filterTextSource;

    /**
     * Runs at HEAD, so the controller gets the current text on every call before the filter builds
     * its element list.
     */
    @Inject(method = "getElements", at = @At("HEAD"))
    private void tabOrganizer$captureFilterText(CallbackInfoReturnable<List<IElement<?>>> cir) {
        TabBrowserController.setFilterText(filterTextSource.getFilterText());
    }
}
