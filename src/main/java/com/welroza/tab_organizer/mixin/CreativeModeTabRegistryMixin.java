package com.welroza.tab_organizer.mixin;

import com.welroza.tab_organizer.client.internal.CtoTabLayoutManager;
import com.welroza.tab_organizer.client.service.TabOrganizerBypass;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into NeoForge's CreativeModeTabRegistry to reorder tabs based on the saved layout
 */
@Mixin(CreativeModeTabRegistry.class)
public abstract class CreativeModeTabRegistryMixin {

    /**
     * Inject at the return of getSortedCreativeModeTabs to reorder the list.
     * This reorders both vanilla and mod tabs based on the layout that CtoTabLayoutManager holds.
     */
    @Inject(method = "getSortedCreativeModeTabs",
            at = @At("RETURN"),
            cancellable = true,
            remap = false)
    private static void taborderer$reorderTabs(CallbackInfoReturnable<List<CreativeModeTab>> cir) {
        // Skip reordering while the bypass is active
        if (TabOrganizerBypass.isEnabled()) {
            // While the bypass is active, the list keeps the order NeoForge produced.
            return;
        }

        List<CreativeModeTab> original = cir.getReturnValue();
        List<CreativeModeTab> reordered = CtoTabLayoutManager.apply(original);
        // Replacing the return value is why the injection is marked cancellable.
        cir.setReturnValue(reordered);
    }
}
