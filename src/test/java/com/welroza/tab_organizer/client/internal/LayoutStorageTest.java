/*
 * Tests reading and writing the layout file. start() writes the file if one is given, puts
 * SOME_LAYOUT in memory and loads the mod, so a result equal to the defaults shows that loading
 * replaced the stale state. The cases cover a layout saved in the organizer and read at the next
 * boot, defaults for a missing, empty or malformed file, skipping of bad entries, and a save that
 * replaces tabs.json through a temporary file or leaves it alone.
 */
package com.welroza.tab_organizer.client.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.welroza.tab_organizer.GameTestSupport;

import host.Client;
import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.Test;

/** Job 5: the layout file, {@code creative_tab_organizer/tabs.json} under the game directory. */
class LayoutStorageTest extends GameTestSupport {
    private static final Path TABS = GAME_DIR.resolve("creative_tab_organizer/tabs.json");
    /**
     * A save writes this file first, and none may remain after a successful save.
     */
    private static final Path TEMP = GAME_DIR.resolve("creative_tab_organizer/tabs.json.tmp");
    /**
     * SOME_LAYOUT differs from the defaults in every field, and its gaps are given out of order.
     */
    private static final TabLayoutState SOME_LAYOUT = new TabLayoutState(TabOrderMode.CUSTOM,
            List.of(id("t:b"), id("t:a")), Set.of(id("t:c")), Set.of(4, 1));

    /** Boots with the file (none when json is null) and a stale layout in memory, then loads the mod. */
    private static TabLayoutState start(String json) throws Exception {
        boot("tab_organizer");
        if (json != null) {
            Files.createDirectories(TABS.getParent());
            Files.writeString(TABS, json);
        }
        CtoTabLayoutManager.setState(SOME_LAYOUT);
        Host.loadMods();
        return CtoTabLayoutManager.getState();
    }

    private static CreativeModeInventoryScreen creative() {
        CreativeModeInventoryScreen creative = new CreativeModeInventoryScreen(new Inventory());
        Minecraft.getInstance().setScreen(creative);
        Client.frame();
        return creative;
    }

    @Test
    void layoutSavedInTheOrganizerIsThereAtTheNextStart() throws Exception {
        boot("tab_organizer");
        List.of("t:delta", "t:bravo", "t:alpha").forEach(id -> tab(id, 1));
        Host.loadMods();
        creative();
        Client.click(404, 123);
        Client.click(485, 75);
        // After one order-mode press the layout is alphabetical, so column 0 holds t:alpha, which
        // the next click hides.
        Client.click(35, 89);
        Client.click(485, 146);
        Client.wheel(485, 200, -10);
        Client.click(554, 333);

        // Parsed JSON trees are compared, so key order and spacing do not matter, and the custom
        // order is saved empty.
        assertEquals(JsonParser.parseString("{\"orderMode\":\"ALPHABETICAL\",\"customOrder\":[],\"hiddenTabs\":[\"t:alpha\"],"
                + "\"gaps\":[]}"), JsonParser.parseString(Files.readString(TABS)));
        assertFalse(Files.exists(TEMP));

        // Host.boot is called directly instead of boot() so that the saved file survives into the
        // next start.
        Host.boot(GAME_DIR, List.of("tab_organizer"));
        List.of("t:delta", "t:bravo", "t:alpha").forEach(id -> tab(id, 1));
        Host.loadMods();
        // Alphabetical order with alpha hidden leaves bravo, then delta.
        assertEquals(List.of(id("t:bravo"), id("t:delta")), ids(creative().visibleTabs()));
    }

    @Test
    void missingEmptyOrMalformedFileGivesTheDefaults() throws Exception {
        // null stands for no file at all, then an empty file, then truncated JSON.
        for (String json : new String[] {null, "", "{\"orderMode\":\"CUSTOM\",\"customOrder\":[\"t:a\","}) {
            assertEquals(TabLayoutState.defaults(), start(json), String.valueOf(json));
        }
    }

    @Test
    void badIdsNegativeGapsAndUnknownValuesAreSkipped() throws Exception {
        // SIDEWAYS is unknown and falls back to DEFAULT, "Bad Id" and "t:UP" are not valid ids,
        // and the gaps lose -1 and null and keep 3 once.
        assertEquals(new TabLayoutState(TabOrderMode.DEFAULT, List.of(id("t:b"), id("t:a")), Set.of(id("t:c")), Set.of(3, 0)),
                start("{\"orderMode\":\"SIDEWAYS\",\"customOrder\":[\"t:b\",\"Bad Id\",\"t:a\"],"
                        + "\"hiddenTabs\":[\"t:c\",\"t:UP\"],\"gaps\":[3,-1,null,3,0]}"));
        // A null list counts as empty; the rest of the file still loads.
        assertEquals(TabLayoutState.defaults().withOrderMode(TabOrderMode.ALPHABETICAL).withHiddenTabs(Set.of(id("t:c"))),
                start("{\"orderMode\":\"ALPHABETICAL\",\"customOrder\":null,\"hiddenTabs\":[\"t:c\"],\"gaps\":null}"));
    }

    @Test
    void saveReplacesTheFileWholeOrNotAtAll() throws Exception {
        boot("tab_organizer");
        // The save works right after boot() has emptied the game directory.
        assertTrue(CtoTabLayoutStorage.save(SOME_LAYOUT));
        assertEquals(new CtoTabLayoutStorage.LoadResult(SOME_LAYOUT, false), CtoTabLayoutStorage.load());
        assertFalse(Files.exists(TEMP));

        // The temporary file cannot be written: tabs.json keeps the last layout.
        Files.createDirectory(TEMP);
        assertFalse(CtoTabLayoutStorage.save(TabLayoutState.defaults()));
        // tabs.json still holds the earlier layout, so no partial file was written.
        assertEquals(SOME_LAYOUT, CtoTabLayoutStorage.load().layout());
    }
}
