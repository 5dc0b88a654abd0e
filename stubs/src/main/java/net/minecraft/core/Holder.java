// Stand-in for Minecraft's Holder (the game is not served by any registry).
package net.minecraft.core;

/** Holds a registry value. */
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
