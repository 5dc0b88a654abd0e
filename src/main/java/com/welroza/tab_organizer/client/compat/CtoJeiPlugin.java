/*
 * Hands the JEI runtime to JeiBrowserAdapter when JEI makes it available, and clears it when JEI
 * withdraws it.
 */
package com.welroza.tab_organizer.client.compat;

import com.welroza.tab_organizer.CreativeTabOrganizer;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

@JeiPlugin
public final class CtoJeiPlugin implements IModPlugin {
    @NotNull
    @Override
    public ResourceLocation getPluginUid() {
        return CreativeTabOrganizer.id("jei");
    }

    @Override
    public void onRuntimeAvailable(@NotNull IJeiRuntime jeiRuntime) {
        JeiBrowserAdapter.setRuntime(jeiRuntime);
    }

    @Override
    public void onRuntimeUnavailable() {
        // With no runtime, the adapter's lookups return empty streams and the browser is
        // configured as disabled.
        JeiBrowserAdapter.setRuntime(null);
    }
}
