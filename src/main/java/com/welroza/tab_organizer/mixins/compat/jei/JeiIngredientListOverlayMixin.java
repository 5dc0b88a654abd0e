/*
 * Hands JEI's ingredient list overlay over to JeiBrowserAdapter while its browser is active.
 * Drawing, tooltips and ingredient lookups are answered by the adapter, and JEI's own code is
 * cancelled. While the browser is inactive, each of these hooks returns without effect, so JEI
 * behaves normally. Input is different: the adapter's handler is always placed ahead of JEI's,
 * whatever the state. Foreground rendering needs the grid area that the accessor exposes.
 */
package com.welroza.tab_organizer.mixins.compat.jei;

import com.welroza.tab_organizer.client.compat.JeiBrowserAdapter;

import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.input.IClickableIngredientInternal;
import mezz.jei.gui.input.IDraggableIngredientInternal;
import mezz.jei.gui.input.IUserInputHandler;
import mezz.jei.gui.input.handlers.CombinedInputHandler;
import mezz.jei.gui.overlay.ingredients.IIngredientListOverlayContents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "mezz.jei.gui.overlay.IngredientListOverlay", remap = false)
public abstract class JeiIngredientListOverlayMixin {
    /**
     * JEI's overlay contents. The browser can replace drawing only when this object is the grid
     * class that carries the accessor.
     */
    @Shadow
    @Final
    private IIngredientListOverlayContents contents;

    @Inject(method = "drawForeground", at = @At("HEAD"), cancellable = true)
    private void tabOrganizer$drawForeground(
            final Minecraft minecraft,
            final GuiGraphics guiGraphics,
            final int mouseX,
            final int mouseY,
            final float partialTicks,
            final CallbackInfo ci
    ) {
        if (!JeiBrowserAdapter.isBrowserActive()) {
            return;
        }

        // If contents is another implementation, the pattern match fails and nothing is cancelled,
        // so JEI draws its own foreground even while the browser is active.
        if (this.contents instanceof JeiIngredientGridWithNavigationAccessor accessor) {
            ImmutableRect2i availableArea = accessor.tabOrganizer$getAvailableArea();
            // A null area means the grid's bounds have not been set yet. Returning without
            // cancelling lets JEI draw rather than rendering the browser with no bounds.
            if (availableArea == null) {
                return;
            }

            JeiBrowserAdapter.render(minecraft, guiGraphics, this.contents.getBackgroundArea(), availableArea, mouseX, mouseY);
            // Cancelling only after the browser has rendered keeps JEI's grid from being drawn
            // over it.
            ci.cancel();
        }
    }

    @Inject(method = "drawTooltips", at = @At("HEAD"), cancellable = true)
    private void tabOrganizer$drawTooltips(
            final Minecraft minecraft,
            final GuiGraphics guiGraphics,
            final int mouseX,
            final int mouseY,
            final CallbackInfo ci
    ) {
        if (!JeiBrowserAdapter.isBrowserActive()) {
            return;
        }

        JeiBrowserAdapter.renderTooltips(minecraft, guiGraphics, mouseX, mouseY);
        ci.cancel();
    }

    @Inject(method = "drawOnForeground", at = @At("HEAD"), cancellable = true)
    private void tabOrganizer$drawOnForeground(
            final GuiGraphics guiGraphics,
            final int mouseX,
            final int mouseY,
            final CallbackInfo ci
    ) {
        // While the browser is active this pass is dropped entirely, and nothing is drawn in its
        // place.
        if (JeiBrowserAdapter.isBrowserActive()) {
            ci.cancel();
        }
    }

    @Inject(method = "createInputHandler", at = @At("RETURN"), cancellable = true)
    private void tabOrganizer$createInputHandler(final CallbackInfoReturnable<IUserInputHandler> cir) {
        IUserInputHandler original = cir.getReturnValue();
        cir.setReturnValue(new CombinedInputHandler("CTO JEI Browser", JeiBrowserAdapter.inputHandler(), original));
    }

    /**
     * The descriptor picks the overload taking two doubles and returning a Stream.
     */
    @Inject(method = "getIngredientUnderMouse(DD)Ljava/util/stream/Stream;", at = @At("HEAD"), cancellable = true)
    private void tabOrganizer$getIngredientUnderMouse(
            final double mouseX,
            final double mouseY,
            final CallbackInfoReturnable<Stream<IClickableIngredientInternal<?>>> cir
    ) {
        if (!JeiBrowserAdapter.isBrowserActive()) {
            return;
        }

        // Setting a return value on a cancellable callback ends the method here, so JEI's own hit
        // test never runs.
        cir.setReturnValue(JeiBrowserAdapter.getIngredientUnderMouse(mouseX, mouseY));
    }

    @Inject(method = "getDraggableIngredientUnderMouse", at = @At("HEAD"), cancellable = true)
    private void tabOrganizer$getDraggableIngredientUnderMouse(
            final double mouseX,
            final double mouseY,
            final CallbackInfoReturnable<Stream<IDraggableIngredientInternal<?>>> cir
    ) {
        if (!JeiBrowserAdapter.isBrowserActive()) {
            return;
        }

        // Same replacement as the clickable lookup, for drag-and-drop sources.
        cir.setReturnValue(JeiBrowserAdapter.getDraggableIngredientUnderMouse(mouseX, mouseY));
    }

    @Inject(method = "getVisibleIngredients", at = @At("HEAD"), cancellable = true)
    private <T> void tabOrganizer$getVisibleIngredients(
            final IIngredientType<T> ingredientType,
            final CallbackInfoReturnable<List<T>> cir
    ) {
        if (!JeiBrowserAdapter.isBrowserActive()) {
            return;
        }

        // The adapter returns a Stream; toList collects it into the List that JEI's signature
        // requires.
        cir.setReturnValue(JeiBrowserAdapter.getVisibleIngredients(ingredientType).toList());
    }
}
