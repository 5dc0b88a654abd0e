// Stand-in for Simulated's registrate SimulatedRegistrate, reduced to its item-to-section map (Simulated is not served by any registry).
package dev.simulated_team.simulated.registrate;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds which section each item of the Simulated creative tab belongs to.
 */
public final class SimulatedRegistrate {
    /**
     * Item id to section id. The map object never changes (readers may keep it), only its entries.
     */
    public static final Map<ResourceLocation, ResourceLocation> ITEM_TO_SECTION = new HashMap<>();

    private SimulatedRegistrate() {
    }
}
