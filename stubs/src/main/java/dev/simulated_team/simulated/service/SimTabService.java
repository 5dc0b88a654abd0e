// Stand-in for Simulated's creative-tab service SimTabService (Simulated is not served by any registry).
package dev.simulated_team.simulated.service;

import net.minecraft.world.item.CreativeModeTab;

import org.jetbrains.annotations.Nullable;

/**
 * Names the Simulated creative tab.
 */
public final class SimTabService {
    public static final SimTabService INSTANCE = new SimTabService();

    @Nullable
    private CreativeModeTab creativeTab;

    private SimTabService() {
    }

    /**
     * The Simulated creative tab, or null before one is set.
     */
    @Nullable
    public CreativeModeTab getCreativeTab() {
        return creativeTab;
    }

    /**
     * Sets the tab that is the Simulated creative tab (null for none).
     */
    public void setCreativeTab(@Nullable CreativeModeTab tab) {
        this.creativeTab = tab;
    }
}
