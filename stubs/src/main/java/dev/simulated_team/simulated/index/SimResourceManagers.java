// Stand-in for Simulated's resource-manager index SimResourceManagers (Simulated is not served by any registry).
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.client.sections.SimulatedSection;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the registered Simulated sections.
 */
public final class SimResourceManagers {
    public static final SectionManager<SimulatedSection> SIMULATED_SECTION = new SectionManager<>();

    private SimResourceManagers() {
    }

    /**
     * Entries by id, handed out sorted by id.
     */
    public static final class SectionManager<T> {
        private final Map<ResourceLocation, T> entries = new TreeMap<>();

        /**
         * Registers an entry under an id, replacing any entry already under that id.
         */
        public void register(ResourceLocation id, T entry) {
            entries.put(Objects.requireNonNull(id, "id"), Objects.requireNonNull(entry, "entry"));
        }

        /**
         * The id the entry was registered under, or null when that instance is not registered.
         */
        @Nullable
        public ResourceLocation getId(T entry) {
            for (Map.Entry<ResourceLocation, T> registered : entries.entrySet()) {
                if (registered.getValue() == entry) {
                    return registered.getKey();
                }
            }
            return null;
        }

        /**
         * Every registered entry, sorted by id.
         */
        public List<T> sortedEntries() {
            return List.copyOf(entries.values());
        }
    }
}
