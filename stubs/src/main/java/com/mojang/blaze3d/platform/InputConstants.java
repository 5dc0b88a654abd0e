// Stand-in for Mojang's InputConstants (the game is not served by any registry).
package com.mojang.blaze3d.platform;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Key codes, input keys and the keys the host holds down. */
public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_RCONTROL = 345;

    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {
    }

    /** Host: marks a key as held or released. */
    public static void setKeyDown(int key, boolean down) {
        if (down) {
            HELD.add(key);
        } else {
            HELD.remove(key);
        }
    }

    public static boolean isKeyDown(int key) {
        return HELD.contains(key);
    }

    /** A key of one input type (keyboard key, scan code or mouse button). */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private static final Map<Type, Map<Integer, Key>> KEYS = new EnumMap<>(Type.class);

        /** Returns the one Key of this type for the given code. */
        public Key getOrCreate(int value) {
            synchronized (KEYS) {
                return KEYS.computeIfAbsent(this, t -> new HashMap<>())
                        .computeIfAbsent(value, v -> new Key(this, v));
            }
        }
    }
}
