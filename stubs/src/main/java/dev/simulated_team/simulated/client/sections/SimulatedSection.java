// Stand-in for Simulated's creative-tab section SimulatedSection (Simulated is not served by any registry).
package dev.simulated_team.simulated.client.sections;

import foundry.veil.api.client.color.Colorc;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * One section of the Simulated creative tab: its title, the header sprite and whether the sprite
 * animates while hovered.
 */
public record SimulatedSection(Title title, ResourceLocation sprite, boolean animateOnHover) {
    public SimulatedSection {
        Objects.requireNonNull(title, "title");
        Objects.requireNonNull(sprite, "sprite");
    }

    /**
     * The header title: its text, its text colour, an optional second text colour and the colour
     * of the box behind the text.
     */
    public record Title(Component text, Colorc color, Optional<Colorc> secondaryColor, Colorc background) {
        public Title {
            Objects.requireNonNull(text, "text");
            Objects.requireNonNull(color, "color");
            Objects.requireNonNull(secondaryColor, "secondaryColor");
            Objects.requireNonNull(background, "background");
        }
    }
}
