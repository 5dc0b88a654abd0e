// Stand-in for FML's ModList (which mod ids are loaded in this game).
package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * The ids of the loaded mods. The host fills it at boot.
 */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new TreeSet<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        synchronized (loaded) {
            return loaded.contains(modId);
        }
    }

    /**
     * Host: replaces the set of loaded mod ids.
     */
    public static void setLoadedMods(Collection<String> modIds) {
        synchronized (INSTANCE.loaded) {
            INSTANCE.loaded.clear();
            INSTANCE.loaded.addAll(modIds);
        }
    }

    /**
     * Host: adds one loaded mod id (e.g. one found by the {@code @Mod} scan).
     */
    public static void addLoadedMod(String modId) {
        synchronized (INSTANCE.loaded) {
            INSTANCE.loaded.add(modId);
        }
    }
}
