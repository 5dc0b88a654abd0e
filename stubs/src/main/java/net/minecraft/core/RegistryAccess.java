// Stand-in for Minecraft's RegistryAccess (the game is not served by any registry).
package net.minecraft.core;

/** Access to the dynamic registries; callers only pass it on. */
public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
