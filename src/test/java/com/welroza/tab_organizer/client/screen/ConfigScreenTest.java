/*
 * Tests for the mod's config screen, driven by clicks through Client and Host. Each check reads
 * the screen's drawn text with frame() and the config file on disk with saved(). Both are compared
 * with lists built by states(). LABELS, KEYS and the row constants share one row order, and
 * toggle() turns that row index into screen coordinates. The tests cover: each toggle is written
 * to disk at once; JEI and CTL rows appear only with those mods; child rows ignore clicks while
 * their parent is off; turning the browser off and on resets it; and the screen opens from the
 * organizer.
 */
package com.welroza.tab_organizer.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.welroza.tab_organizer.CreativeTabOrganizer;
import com.welroza.tab_organizer.GameTestSupport;

import host.Client;
import host.Host;
import host.JeiHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import mezz.jei.api.constants.VanillaTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.Test;

/** Job 6: the config screen, opened from the mod list and from the organizer. */
class ConfigScreenTest extends GameTestSupport {
    /**
     * LABELS and KEYS are in the same row order, so index i names the same option in both;
     * shown(), saved() and states() all depend on that match.
     */
    private static final List<String> LABELS = List.of("Creative inventory button", "Organizer config button",
            "Survival inventory button", "JEI tab browser", "Gaps in JEI", "CTL in JEI", "CTL layouts in JEI",
            "CTL subtabs in JEI");
    private static final List<String> KEYS = List.of("show_creative_menu_button", "show_organizer_config_button",
            "show_survival_menu_button", "enable_jei_tab_browser", "show_gaps_in_jei", "enable_ctl_in_jei",
            "enable_ctl_layouts_in_jei", "show_ctl_subtabs_in_jei");
    /**
     * Row indexes into LABELS and KEYS; CTL + 1 and CTL + 2 are the two CTL rows below "CTL in
     * JEI".
     */
    private static final int BROWSER = 3;
    private static final int GAPS = 4;
    private static final int CTL = 5;

    /** The labels of the rows drawn, in order. */
    private static List<String> labels() {
        // Keeps only drawn texts that are row labels, in drawing order, so titles and button
        // captions drop out.
        return frame().stream().filter(LABELS::contains).toList();
    }

    /** What each row's toggle shows ("ON" / "OFF"), in row order. */
    private static List<String> shown() {
        List<String> texts = frame();
        List<String> states = new ArrayList<>();
        // Takes the text drawn right after each label as its toggle state; the i + 1 bound skips a
        // label drawn last, with nothing after it.
        for (int i = 0; i + 1 < texts.size(); i++) {
            if (LABELS.contains(texts.get(i))) {
                states.add(texts.get(i + 1));
            }
        }
        return states;
    }

    private static List<String> frame() {
        // Moves the pointer to the top-left corner before each frame, so every reading is taken
        // from the same pointer position.
        Client.move(0, 0);
        return Client.frame().texts();
    }

    /** Clicks the middle of a row's toggle (50 px wide at width/2 + 45; rows 25 px apart from y 37, 20 high). */
    private static void toggle(int row) {
        // Worked numbers: x = width/2 + 45 + 50/2 = width/2 + 70, and y = 37 + 25·row + 20/2 = 47
        // + 25·row, so row 3 is clicked at y 122.
        Client.click(Minecraft.getInstance().screen.width / 2 + 70, 47 + 25 * row);
    }

    private static void done() {
        Screen screen = Minecraft.getInstance().screen;
        // Clicks horizontally centred, 17 px above the screen's bottom edge, where the Done button
        // is expected.
        Client.click(screen.width / 2, screen.height - 17);
    }

    /** The values in config/tab_organizer-client.toml, in row order. */
    private static List<String> saved() {
        try {
            List<String> lines = Files.readAllLines(GAME_DIR.resolve("config/tab_organizer-client.toml"));
            // For each key, the first line starting with "key = " gives the rest of that line;
            // "show_gaps_in_jei = false" yields "false". An absent key gives "missing", so the
            // assertion reports it instead of throwing.
            return KEYS.stream().map(key -> lines.stream().filter(line -> line.startsWith(key + " = "))
                    .map(line -> line.substring(key.length() + 3)).findFirst().orElse("missing")).toList();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Example: states("true", "false", 3, 4) gives eight "true" entries except rows 3 and 4, which
     * are "false"; a repeated row changes nothing.
     */
    private static List<String> states(String on, String off, int... offRows) {
        List<String> states = new ArrayList<>(Collections.nCopies(LABELS.size(), on));
        for (int row : offRows) {
            states.set(row, off);
        }
        return states;
    }

    @Test
    void eachToggleFlipsItsOptionAndSavesAtOnceThenDoneReturnsToTheInventory() {
        boot("jei", "tab_layouts");
        tab("minecraft:building_blocks", 3);
        Host.loadMods();
        Screen inventory = new CreativeModeInventoryScreen(new Inventory());
        Minecraft.getInstance().setScreen(inventory);
        // Opened over the creative screen, so the final check can show that Done returns to this
        // exact screen object.
        Host.openModConfig(CreativeTabOrganizer.MOD_ID);

        assertEquals(LABELS, labels());
        // Bottom up, so no row is greyed by a parent switched off before it.
        for (int row = LABELS.size() - 1; row >= 0; row--) {
            toggle(row);
            // Going bottom up, after row r is clicked every row from r to the last is off; row 5
            // gives {5, 6, 7}.
            int[] offRows = IntStream.range(row, LABELS.size()).toArray();
            // The file is read straight after each click, before Done, which proves every toggle
            // is saved at once.
            assertEquals(states("true", "false", offRows), saved());
            assertEquals(states("ON", "OFF", offRows), shown());
        }
        done();
        assertSame(inventory, Minecraft.getInstance().screen);
    }

    @Test
    void jeiRowsOnlyWithJeiAndCtlRowsOnlyWithCtlToo() {
        boot();
        Host.loadMods();
        Host.openModConfig(CreativeTabOrganizer.MOD_ID);
        // With neither mod, or with tab_layouts alone, only the first three rows appear; JEI alone
        // adds the two JEI rows but no CTL rows.
        assertEquals(LABELS.subList(0, 3), labels());

        boot("tab_layouts");
        Host.loadMods();
        Host.openModConfig(CreativeTabOrganizer.MOD_ID);
        assertEquals(LABELS.subList(0, 3), labels());

        boot("jei");
        Host.loadMods();
        Host.openModConfig(CreativeTabOrganizer.MOD_ID);
        assertEquals(LABELS.subList(0, 5), labels());
    }

    @Test
    void dependentRowsStayGreyWhileTheirParentIsOff() {
        boot("jei", "tab_layouts");
        Host.loadMods();
        Host.openModConfig(CreativeTabOrganizer.MOD_ID);

        // With the browser off, the clicks on rows GAPS onward must change nothing, so only
        // BROWSER is expected off.
        toggle(BROWSER);
        for (int row = GAPS; row < LABELS.size(); row++) {
            toggle(row);
        }
        assertEquals(states("true", "false", BROWSER), saved());
        assertEquals(states("ON", "OFF", BROWSER), shown());

        // Browser back on; clicking CTL turns it off and greys CTL + 1 and CTL + 2, so their
        // clicks are ignored. GAPS is still active and goes off, so only CTL and GAPS end up
        // false.
        toggle(BROWSER);
        toggle(CTL);
        toggle(CTL + 1);
        toggle(CTL + 2);
        toggle(GAPS);
        assertEquals(states("true", "false", CTL, GAPS), saved());
    }

    @Test
    void switchingTheBrowserOffResetsIt() {
        boot("jei");
        tab("minecraft:building_blocks", 3);
        Host.loadMods();
        Minecraft.getInstance().setScreen(new CreativeModeInventoryScreen(new Inventory()));
        Client.frame();
        // The first tab tile of the browser's root page, top left of JEI's panel.
        Client.click(505, 52);
        Client.frame();
        assertFalse(JeiHost.overlay().getVisibleIngredients(VanillaTypes.ITEM_STACK).isEmpty(), "the tab's items are shown");

        Host.openModConfig(CreativeTabOrganizer.MOD_ID);
        // Off and then on again leaves the option unchanged; the empty overlay at the end shows
        // the browser still went back to its root page.
        toggle(BROWSER);
        toggle(BROWSER);
        Client.key(InputConstants.KEY_ESCAPE);
        Client.frame();
        assertTrue(JeiHost.overlay().getVisibleIngredients(VanillaTypes.ITEM_STACK).isEmpty(), "back on the root page");
    }

    @Test
    void opensFromTheOrganizerWhoseConfigButtonFollowsItsOption() {
        boot();
        tab("minecraft:building_blocks", 3);
        Host.loadMods();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new CreativeModeInventoryScreen(new Inventory()));
        // Same gear spot that OrganizerButtonTest uses on the creative inventory; the click opens
        // the organizer.
        Client.click(404, 123);
        Screen organizer = minecraft.screen;
        assertTrue(frame().contains("⚙"));

        Client.click(617, 23);
        assertInstanceOf(TabOrganizerConfigScreen.class, minecraft.screen);
        // Row 1 is "Organizer config button"; turning it off must hide the ⚙ once Done returns to
        // the organizer.
        toggle(1);
        done();
        assertSame(organizer, minecraft.screen);
        assertFalse(frame().contains("⚙"));
    }
}
