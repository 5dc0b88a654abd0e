/*
 * Tests how the mod loads its client config, its config screen and its saved layout, including the
 * move from the legacy layout file to tabs.json. Each case boots, registers tabs, writes a layout
 * file and only then loads the mods, because loading is what reads the file. It then checks the
 * layout manager's state, the files left on disk and the registry's sorted tab list. Migration
 * prepends the vanilla tabs only to custom orders that contain none of them, and the legacy file
 * is kept when the new file cannot be written.
 */
package com.welroza.tab_organizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welroza.tab_organizer.client.internal.CtoTabLayoutManager;
import com.welroza.tab_organizer.client.internal.TabOrderMode;
import com.welroza.tab_organizer.client.screen.TabOrganizerConfigScreen;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

import org.junit.jupiter.api.Test;

/** Job 1: loading the mod, its config, its config screen and its layout (with the legacy migration). */
class LoadTest extends GameTestSupport {
    /**
     * TABS is where the mod reads and saves the layout, and LEGACY is the old location, which a
     * successful migration deletes.
     */
    private static final Path TABS = GAME_DIR.resolve("creative_tab_organizer/tabs.json");
    private static final Path LEGACY = GAME_DIR.resolve("config/tab_organizer-layout.json");

    /** Boots with two vanilla and two other tabs and the given layout file, then loads the mod. */
    private static void start(Path file, String json) throws Exception {
        boot("tab_organizer");
        // Vanilla and gadgets tabs are registered interleaved, so the expected orders show the
        // prepended vanilla tabs kept in registry order: building_blocks, then combat.
        tab("minecraft:building_blocks", 1);
        tab("gadgets:tools", 1);
        tab("minecraft:combat", 1);
        tab("gadgets:parts", 1);
        // The directory is created because boot() has just emptied the game directory.
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        Host.loadMods();
    }

    private static List<ResourceLocation> order() {
        return CtoTabLayoutManager.getState().customOrder();
    }

    @Test
    void loadsConfigScreenAndLegacyLayout() throws Exception {
        // The legacy layout has a custom order of two gadgets tabs, hides combat and puts a gap at
        // slot 1.
        start(LEGACY, "{\"orderMode\":\"CUSTOM\",\"customOrder\":[\"gadgets:parts\",\"gadgets:tools\"],"
                + "\"hiddenTabs\":[\"minecraft:combat\"],\"gaps\":[1]}");

        String config = Files.readString(GAME_DIR.resolve("config/tab_organizer-client.toml"));
        assertTrue(config.contains("show_creative_menu_button = true") && config.contains("show_ctl_subtabs_in_jei = true"), config);
        assertInstanceOf(TabOrganizerConfigScreen.class, Host.openModConfig(CreativeTabOrganizer.MOD_ID));

        assertFalse(Files.exists(LEGACY));
        assertTrue(Files.readString(TABS).contains("\"gadgets:parts\""));
        // The vanilla tabs are read with the bypass, so the hidden one is prepended too.
        assertEquals(List.of(id("minecraft:building_blocks"), id("minecraft:combat"), id("gadgets:parts"), id("gadgets:tools")), order());
        // The gap moves with the tabs: two vanilla tabs were prepended, so slot 1 becomes 1 + 2 =
        // 3.
        assertEquals(Set.of(3), CtoTabLayoutManager.getState().gaps());
        // The registry's sorted list follows the custom order without the hidden combat tab.
        assertEquals(List.of(id("minecraft:building_blocks"), id("gadgets:parts"), id("gadgets:tools")),
                ids(CreativeModeTabRegistry.getSortedCreativeModeTabs()));
    }

    @Test
    void legacyFileStaysWhenTheNewFileCannotBeWritten() throws Exception {
        boot("tab_organizer");
        // A plain file where the creative_tab_organizer directory should be makes tabs.json
        // impossible to write.
        Files.writeString(GAME_DIR.resolve("creative_tab_organizer"), "a file where the directory should be");
        Files.writeString(LEGACY, "{\"orderMode\":\"ALPHABETICAL\"}");
        Host.loadMods();
        assertTrue(Files.exists(LEGACY));
        // The layout read from the legacy file is still applied even though it could not be moved.
        assertEquals(TabOrderMode.ALPHABETICAL, CtoTabLayoutManager.getState().orderMode());
    }

    @Test
    void migrationOnlyPrependsToCustomOrdersWithoutVanillaTabs() throws Exception {
        // From tabs.json too, and the migrated layout is saved there.
        start(TABS, "{\"orderMode\":\"CUSTOM\",\"customOrder\":[\"gadgets:parts\"]}");
        // The order holds no vanilla tab, so both are prepended in registry order.
        assertEquals(List.of(id("minecraft:building_blocks"), id("minecraft:combat"), id("gadgets:parts")), order());
        // The migrated layout is written back to tabs.json, which now names combat.
        assertTrue(Files.readString(TABS).contains("\"minecraft:combat\""));

        start(TABS, "{\"orderMode\":\"CUSTOM\",\"customOrder\":[\"gadgets:parts\",\"minecraft:combat\"]}");
        // Combat is already in the order, so nothing is prepended, not even building_blocks.
        assertEquals(List.of(id("gadgets:parts"), id("minecraft:combat")), order());

        start(TABS, "{\"orderMode\":\"ALPHABETICAL\",\"customOrder\":[\"gadgets:parts\"]}");
        // Outside CUSTOM mode the stored custom order is left untouched.
        assertEquals(List.of(id("gadgets:parts")), order());
    }
}
