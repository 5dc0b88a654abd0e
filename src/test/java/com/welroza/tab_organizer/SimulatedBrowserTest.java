/*
 * Tests the Simulated mod's creative tab in the browser beside the survival inventory. An
 * eight-item tab is made Simulated's tab, three sections are registered, and items 2 to 6 are
 * mapped to sections, one of them to a section that does not exist. Opening the tab shows the
 * unmapped items first and then each non-empty section under its header. Hovering a header plays
 * its sprite only when that section animates on hover, and moving off the header stops it.
 */
package com.welroza.tab_organizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.simulated_team.simulated.client.sections.SimulatedSection;
import dev.simulated_team.simulated.index.SimResourceManagers;
import dev.simulated_team.simulated.registrate.SimulatedRegistrate;
import dev.simulated_team.simulated.registrate.simulated_tab.SimulatedCreativeTab;
import dev.simulated_team.simulated.service.SimTabService;

import foundry.veil.api.client.color.Color;

import host.Client;
import host.Host;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.Test;

/**
 * The Simulated tab in the browser beside the survival inventory: its tile (510, 53); in its view
 * the "Frames" header (540, 64) and the "Motors" header (540, 108).
 */
class SimulatedBrowserTest extends GameTestSupport {
    /**
     * Registers a Simulated section with a white title on a dark background, a sprite id formed by
     * adding "_sprite" to the section id, and a flag for animating that sprite on hover.
     */
    private static void section(String id, String title, boolean animateOnHover) {
        SimResourceManagers.SIMULATED_SECTION.register(id(id), new SimulatedSection(
                new SimulatedSection.Title(Component.literal(title), new Color(0xFFFFFFFF), Optional.empty(), new Color(0xFF202020)),
                id(id + "_sprite"), animateOnHover));
    }

    @Test
    void showsTheSimulatedTabInItsSectionsWithTheirHeaders() {
        boot("tab_organizer", "jei", "simulated");
        SimTabService.INSTANCE.setCreativeTab(tab("sim:main", 8));
        // Motors is registered before Frames, yet Frames is shown first in the view below.
        section("sim:b_motors", "Motors", false);
        section("sim:a_frames", "Frames", true);
        // No item maps to this section, so it must show no header.
        section("sim:c_empty", "Empty", false);
        SimulatedRegistrate.ITEM_TO_SECTION.put(item("sim:main", 2), id("sim:a_frames"));
        SimulatedRegistrate.ITEM_TO_SECTION.put(item("sim:main", 3), id("sim:a_frames"));
        SimulatedRegistrate.ITEM_TO_SECTION.put(item("sim:main", 4), id("sim:b_motors"));
        SimulatedRegistrate.ITEM_TO_SECTION.put(item("sim:main", 5), id("sim:b_motors"));
        // A section that is not registered: its item counts as unmapped.
        SimulatedRegistrate.ITEM_TO_SECTION.put(item("sim:main", 6), id("sim:gone"));
        Host.loadMods();
        Minecraft.getInstance().setScreen(new InventoryScreen(new Inventory()));
        // The first frame draws the root view, which makes the tile clickable.
        Client.frame();

        Client.click(510, 53);
        GuiGraphics frame = Client.frame();
        // Unmapped items come first in tab order (i1, i6 with its missing section, i7, i8), then
        // Frames (i2, i3), then Motors (i4, i5).
        assertEquals(List.of("main/i1", "main/i6", "main/i7", "main/i8", "main/i2", "main/i3", "main/i4", "main/i5"),
                frame.items().stream().map(stack -> stack.getHoverName().getString()).toList());
        // Only the three section titles are kept, and distinct() keeps each once in the order it
        // is first drawn.
        List<String> headers = frame.texts().stream().filter(List.of("Frames", "Motors", "Empty")::contains).distinct().toList();
        assertEquals(List.of("Frames", "Motors"), headers);

        Client.move(540, 64);
        Client.frame();
        // The Frames section animates on hover, so hovering its header starts its sprite.
        assertTrue(SimulatedCreativeTab.isPlaying(id("sim:a_frames_sprite")));
        Client.move(540, 108);
        Client.frame();
        // Leaving the Frames header stops its sprite, and Motors never animates because it was
        // registered with animateOnHover false.
        assertFalse(SimulatedCreativeTab.isPlaying(id("sim:a_frames_sprite")));
        assertFalse(SimulatedCreativeTab.isPlaying(id("sim:b_motors_sprite")));
    }
}
