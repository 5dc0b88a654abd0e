// Stand-in for NeoForge's CreativeModeTabRegistry (the game is not served by any registry).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;

/** The creative tabs by id, in registration order. */
public final class CreativeModeTabRegistry {
    private static final List<CreativeModeTab> TABS = new ArrayList<>();
    private static final Map<CreativeModeTab, ResourceLocation> NAMES = new IdentityHashMap<>();

    private CreativeModeTabRegistry() {
    }

    /** Adds a tab at the end of the order; an id or tab may be registered once. */
    public static synchronized void register(ResourceLocation name, CreativeModeTab tab) {
        if (NAMES.containsValue(name) || NAMES.containsKey(tab)) {
            throw new IllegalArgumentException("Creative tab registered twice: " + name);
        }
        TABS.add(tab);
        NAMES.put(tab, name);
    }

    /** Host: forgets every tab (a fresh game). */
    public static synchronized void clear() {
        TABS.clear();
        NAMES.clear();
    }

    /** The id of a registered tab, or null. */
    public static synchronized ResourceLocation getName(CreativeModeTab tab) {
        return NAMES.get(tab);
    }

    /** The tabs in the order the creative inventory shows them. */
    public static synchronized List<CreativeModeTab> getSortedCreativeModeTabs() {
        return List.copyOf(TABS);
    }
}
