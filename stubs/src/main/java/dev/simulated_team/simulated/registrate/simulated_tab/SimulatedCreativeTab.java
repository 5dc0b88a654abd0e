// Stand-in for Simulated's creative tab class SimulatedCreativeTab, reduced to its sprite playing state (Simulated is not served by any registry).
package dev.simulated_team.simulated.registrate.simulated_tab;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Keeps which section-header sprites are playing their animation.
 */
public final class SimulatedCreativeTab {
    private static final Set<ResourceLocation> PLAYING = new HashSet<>();

    private SimulatedCreativeTab() {
    }

    /**
     * Starts or stops the animation of a sprite.
     */
    public static void setPlaying(ResourceLocation sprite, boolean playing) {
        Objects.requireNonNull(sprite, "sprite");
        if (playing) {
            PLAYING.add(sprite);
        } else {
            PLAYING.remove(sprite);
        }
    }

    /**
     * Whether the sprite's animation was last set playing.
     */
    public static boolean isPlaying(ResourceLocation sprite) {
        return PLAYING.contains(sprite);
    }
}
