/*
 * Drives the tab browser in JEI's panel through mouse, wheel and search input. start() boots with
 * JEI, optionally writes tabs.json, registers tabs t:a0, t:a1 and so on with the given item
 * counts, loads the mods and opens the survival inventory. The helpers build the expected icons
 * and item slices and return the tooltips under a point. The tests cover paging root tiles,
 * scrolling and jumping through a tab's items, what JEI's overlay reports, search, gap slots and
 * whether they are shown, the press and release split, and switching the browser off.
 */
package com.welroza.tab_organizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welroza.tab_organizer.client.config.ClientConfig;

import host.Client;
import host.Host;
import host.JeiHost;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.gui.overlay.IngredientListOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * The browser in JEI's panel beside the survival inventory (which draws no items itself). Root
 * tiles: 5 columns x 2 rows per group, 4 groups a page; tile k of a page is centred at
 * (510 + 26 col, 53 + 60 group + 26 row). Next page (621, 22), previous (503, 22). Item view:
 * 9 columns, cell (col, row) centred at (469 + 18 col, 42 + 18 row), Back (465, 15).
 */
class TabBrowserTest extends GameTestSupport {
    /** Boots with JEI, registers the tabs, loads the mods and opens the survival inventory. */
    private static List<CreativeModeTab> start(String layoutJson, int... itemCounts) throws Exception {
        // The layout file is written after boot() because boot() deletes the whole game directory.
        boot("tab_organizer", "jei");
        if (layoutJson != null) {
            Files.createDirectories(GAME_DIR.resolve("creative_tab_organizer"));
            Files.writeString(GAME_DIR.resolve("creative_tab_organizer/tabs.json"), layoutJson);
        }
        List<CreativeModeTab> tabs = new ArrayList<>();
        for (int i = 0; i < itemCounts.length; i++) {
            // Tab i is t:a<i>, so its tooltip reads "a<i>" and its items "a<i>/i1" onward.
            tabs.add(tab("t:a" + i, itemCounts[i]));
        }
        Host.loadMods();
        Minecraft.getInstance().setScreen(new InventoryScreen(new Inventory()));
        return tabs;
    }

    private static List<ItemStack> icons(List<CreativeModeTab> tabs) {
        // Each tab's icon is its first item, as set by tab().
        return tabs.stream().map(CreativeModeTab::getIconItem).toList();
    }

    private static List<ItemStack> items(CreativeModeTab tab, int from, int to) {
        // The display items are copied into a list so that a slice from index from (inclusive) to
        // index to (exclusive) can be taken.
        return List.copyOf(tab.getDisplayItems()).subList(from, to);
    }

    private static List<List<String>> hover(double x, double y) {
        Client.move(x, y);
        // A move only takes effect on the next frame, which is drawn here before its tooltips are
        // read.
        return Client.frame().tooltips();
    }

    @Test
    void browsesPagesOfTabsAndATabsItemsInJeisPanel() throws Exception {
        // There are 41 tabs and a page holds 5 x 2 x 4 = 40 tiles, so tab 40 alone goes to page 2,
        // while tab 0's 200 items leave room to scroll.
        int[] counts = new int[41];
        Arrays.fill(counts, 1);
        counts[0] = 200;
        List<CreativeModeTab> tabs = start(null, counts);
        IngredientListOverlay overlay = JeiHost.overlay();

        GuiGraphics frame = Client.frame();
        assertEquals(icons(tabs.subList(0, 40)), frame.items());
        assertTrue(frame.texts().contains("1 / 2"));
        // (536, 53) is column 1, row 0, group 0, which is tile 1, tab a1.
        assertEquals(List.of(List.of("a1")), hover(536, 53));
        Client.click(621, 22);
        assertEquals(icons(tabs.subList(40, 41)), Client.frame().items());
        Client.click(503, 22);
        assertEquals(icons(tabs.subList(0, 40)), Client.frame().items());

        CreativeModeTab big = tabs.getFirst();
        Client.click(510, 53);
        // The item view shows 9 columns x 15 rows = 135 items.
        assertEquals(items(big, 0, 135), Client.frame().items());
        Client.wheel(469, 42, -1);
        // One wheel notch down moves one row of 9 items, giving items 9 to 143.
        assertEquals(items(big, 9, 144), Client.frame().items());
        ItemStack hovered = items(big, 10, 11).getFirst();
        // (487, 42) is cell (1, 0), index 9 + 1 = 10, and items are named from i1, so it shows
        // "a0/i11".
        assertEquals(List.of(List.of("a0/i11")), hover(487, 42));
        assertEquals(List.of(hovered), overlay.getIngredientUnderMouse(487, 42).map(i -> i.getTypedIngredient().getIngredient()).toList());
        assertEquals(List.of(hovered), overlay.getDraggableIngredientUnderMouse(487, 42).map(i -> i.getTypedIngredient().getIngredient()).toList());
        // JEI's visible ingredients are exactly the drawn window of items.
        assertEquals(items(big, 9, 144), overlay.getVisibleIngredients(VanillaTypes.ITEM_STACK));
        Client.click(625, 302);
        // After this click the view starts at item 72 (row 8) and runs to item 199, 128 items,
        // fewer than the 135 cells.
        assertEquals(items(big, 72, 200), Client.frame().items());

        assertEquals(List.of(List.of("Back")), hover(465, 15));
        Client.click(465, 15);
        assertEquals(icons(tabs.subList(0, 40)), Client.frame().items());

        JeiHost.setSearchText("a0/i20");
        // The search matches by name: both "a0/i20" and "a0/i200" contain the text.
        assertEquals(List.of("a0/i20", "a0/i200"), Client.frame().items().stream().map(s -> s.getHoverName().getString()).toList());
        JeiHost.setSearchText("");
        // Clearing the search returns to the root tiles, not to the tab that was open before.
        assertEquals(icons(tabs.subList(0, 40)), Client.frame().items());
    }

    /** 40 tabs and a gap make 41 slots: Next must reach the last tab on page 2. */
    @Test
    void gapSlotsTakeCellsAndPagesOnlyWhileShown() throws Exception {
        int[] counts = new int[40];
        Arrays.fill(counts, 1);
        // A custom mode with only a gap at slot 1 keeps registry order but shifts every tab after
        // the first one cell along.
        List<CreativeModeTab> tabs = start("{\"orderMode\": \"CUSTOM\", \"gaps\": [1]}", counts);

        // Slot 1 is the gap, so nothing there has a tooltip.
        assertEquals(List.of(), hover(536, 53));
        // Tab a1 now sits in slot 2, column 2 at x = 510 + 52 = 562.
        assertEquals(List.of(List.of("a1")), hover(562, 53));
        assertTrue(Client.frame().texts().contains("1 / 2"));
        Client.click(621, 22);
        // 40 tabs plus 1 gap make 41 slots, so the last tab, a39, is alone on page 2.
        assertEquals(icons(tabs.subList(39, 40)), Client.frame().items());

        ClientConfig.SHOW_GAPS_IN_JEI.set(false);
        // With gaps hidden, the 40 tabs fit on one page and a1 returns to slot 1.
        assertEquals(icons(tabs), Client.frame().items());
        assertEquals(List.of(List.of("a1")), hover(536, 53));
    }

    /** JEI's press is a simulated input (the release acts); blank text keeps the browser. */
    @Test
    void aPressOnlyAsksAndJeisListReturnsForTextOrTheOptionOff() throws Exception {
        List<CreativeModeTab> tabs = start(null, 3, 1);
        assertEquals(icons(tabs), Client.frame().items());
        // A press alone does nothing, so the root tiles stay.
        Client.press(510, 53, 0);
        assertEquals(icons(tabs), Client.frame().items());
        Client.release(510, 53);
        // The release on the tile is what opens it, showing tab 0's three items.
        assertEquals(items(tabs.getFirst(), 0, 3), Client.frame().items());
        Client.press(465, 15, 0);
        assertEquals(items(tabs.getFirst(), 0, 3), Client.frame().items());
        Client.release(465, 15);

        // Whitespace-only search text counts as no search, so the browser stays and shows the root
        // tiles after the Back release.
        JeiHost.setSearchText("  ");
        assertEquals(icons(tabs), Client.frame().items());
        // With the browser option off, JEI's own ingredient list is drawn instead.
        ClientConfig.ENABLE_JEI_TAB_BROWSER.set(false);
        // JEI's list: every registered item (the item registry outlives a boot)
        assertTrue(Client.frame().items().stream().map(s -> s.getHoverName().getString()).toList()
                .containsAll(List.of("a0/i1", "a0/i2", "a0/i3", "a1/i1")));
    }
}
