// Stand-in for Minecraft's DefaultedRegistry (the game is not served by any registry).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * A registry of values by id. Registering an id again replaces its value (the host boots several
 * games in one process).
 */
public class DefaultedRegistry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public synchronized T register(ResourceLocation id, T value) {
        T old = byId.put(id, value);
        if (old != null) {
            byValue.remove(old);
        }
        byValue.put(value, id);
        return value;
    }

    /** The id of a value, or null when it is not registered. */
    public synchronized ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    /** The value of an id, or null when it is not registered. */
    public synchronized T get(ResourceLocation id) {
        return byId.get(id);
    }

    /** The values in registration order. */
    @Override
    public synchronized Iterator<T> iterator() {
        return List.copyOf(byId.values()).iterator();
    }
}
