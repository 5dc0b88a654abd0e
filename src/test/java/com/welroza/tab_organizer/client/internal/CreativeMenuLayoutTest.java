/*
 * Tests that the creative menu's tab order follows the saved layout. menu() opens the creative
 * inventory and reads its visible tabs. organizer() clicks the organizer button at (404, 123).
 * saveAndGoBack() scrolls the right panel down, presses Save and then Back. The first test edits
 * the layout by clicks (restore, move, hide, order mode) and checks the menu after each save,
 * including that the hidden tab stays listed but dimmed in the organizer. The second test sets
 * layout states directly and checks alphabetical sorting, custom-order cleanup and a layout that
 * hides every tab.
 */
package com.welroza.tab_organizer.client.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welroza.tab_organizer.GameTestSupport;
import com.welroza.tab_organizer.client.service.TabOrganizerBypass;

import host.Client;
import host.Host;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

import org.junit.jupiter.api.Test;

/**
 * Job 3: the creative menu shows the saved layout, through the registry mixin. Organizer at GUI size
 * 640 x 360: cell (col, 0) of page 1 centred at (35 + 28 col, 89); order mode (485, 75), restore
 * default (485, 221), move right (509, 117), hide (485, 146); with the right panel scrolled to its
 * end, Save (554, 333); Back (37, 22).
 */
class CreativeMenuLayoutTest extends GameTestSupport {
    /**
     * Registration order, deliberately not alphabetical, so that every mode gives a different
     * order.
     */
    private static final List<String> REGISTERED = List.of("t:delta", "t:bravo", "t:echo", "t:alpha", "t:charlie", "t:foxtrot");

    private static List<String> menu() {
        CreativeModeInventoryScreen creative = new CreativeModeInventoryScreen(new Inventory());
        Minecraft.getInstance().setScreen(creative);
        Client.frame();
        // Visible tabs are only known after a frame has been drawn on the new screen.
        return ids(creative.visibleTabs()).stream().map(Object::toString).toList();
    }

    private static void organizer() {
        Client.click(404, 123);
        Client.frame();
    }

    private static void saveAndGoBack() {
        // Ten notches scroll the right panel to its end, where Save sits.
        Client.wheel(485, 200, -10);
        Client.click(554, 333);
        Client.click(37, 22);
    }

    /** Brightness of the icon's lower-left corner in the organizer's cell (col, 0) of page 1. */
    private static int iconShade(BufferedImage image, int col) {
        // Coordinates are doubled to go from GUI units to image pixels: the cell's left edge 21 +
        // 28 col plus 7, and y 72 + 9 + 14 = 95. The low byte of the ARGB value, the blue channel,
        // serves as brightness.
        return image.getRGB((21 + 28 * col + 7) * 2, (72 + 9 + 14) * 2) & 0xFF;
    }

    @Test
    void layoutSavedInTheOrganizerIsTheCreativeMenusTabOrder() {
        boot("tab_organizer");
        REGISTERED.forEach(id -> tab(id, 2));
        Host.loadMods();
        assertEquals(REGISTERED, menu());

        organizer();
        // Restore default first, so the clicks below start from registry order.
        Client.click(485, 221);
        Client.click(63, 89);
        // Bravo, selected in column 1, moves one place right, past echo.
        Client.click(509, 117);
        Client.click(147, 89);
        // Charlie, now in column 4, is hidden.
        Client.click(485, 146);
        saveAndGoBack();
        assertEquals(List.of("t:delta", "t:echo", "t:bravo", "t:alpha", "t:foxtrot"), menu());

        organizer();
        Client.move(147, 89);
        BufferedImage image = Client.frame().image();
        // The tooltip under column 4 names charlie and marks it Hidden.
        assertEquals(List.of(List.of("charlie", "Hidden")), Client.frame().tooltips(), "the hidden tab stays listed");
        assertTrue(iconShade(image, 4) < iconShade(image, 3), "the hidden tab is dimmed");
        assertEquals(REGISTERED, ids(TabOrganizerBypass.run(CreativeModeTabRegistry::getSortedCreativeModeTabs)).stream()
                .map(Object::toString).toList(), "the bypass gives the registry's own order, hidden tabs included");

        Client.click(485, 75);
        // From the saved mode, two presses select alphabetical, and one more (below) selects
        // reversed.
        Client.click(485, 75);
        saveAndGoBack();
        // Alphabetical order still leaves out hidden charlie.
        assertEquals(List.of("t:alpha", "t:bravo", "t:delta", "t:echo", "t:foxtrot"), menu());

        organizer();
        Client.click(485, 75);
        saveAndGoBack();
        assertEquals(List.of("t:foxtrot", "t:echo", "t:delta", "t:bravo", "t:alpha"), menu());
    }

    @Test
    void menuOrderRules() {
        boot("tab_organizer");
        // tab() names each tab by its path, so b:mango and a:mango share the name "mango".
        tab("b:mango", 1);
        tab("a:mango", 1);
        tab("c:kiwi", 1);
        // Zucchini is capitalised and has no items, which shows that case does not change its
        // place.
        CreativeModeTabRegistry.register(id("c:zucchini"),
                new CreativeModeTab(Component.literal("Zucchini"), ItemStack.EMPTY, CreativeModeTab.Type.CATEGORY, List.of()));
        Host.loadMods();
        List<String> registered = List.of("b:mango", "a:mango", "c:kiwi", "c:zucchini");

        // Collator order ignores case; equal names fall back to the id.
        CtoTabLayoutManager.setState(TabLayoutState.defaults().withOrderMode(TabOrderMode.ALPHABETICAL));
        // kiwi < mango < Zucchini ignoring case, and the two mangos are ordered by id, a before b.
        assertEquals(List.of("c:kiwi", "a:mango", "b:mango", "c:zucchini"), sorted());

        // Unknown ids are skipped, a repeated id placed once, unlisted tabs follow in registry order.
        CtoTabLayoutManager.setState(new TabLayoutState(TabOrderMode.CUSTOM,
                List.of(id("x:gone"), id("c:zucchini"), id("c:kiwi"), id("c:zucchini")), Set.of(), Set.of(1)));
        // x:gone is dropped and the second zucchini ignored, then the unlisted mangos follow in
        // registry order, b before a.
        assertEquals(List.of("c:zucchini", "c:kiwi", "b:mango", "a:mango"), sorted());

        // A layout hiding every tab leaves the menu showing them all.
        CtoTabLayoutManager.setState(TabLayoutState.defaults().withOrderMode(TabOrderMode.REVERSED_ALPHABETICAL)
                .withHiddenTabs(Set.copyOf(ids(TabOrganizerBypass.run(CreativeModeTabRegistry::getSortedCreativeModeTabs)))));
        // Although the mode is reversed alphabetical, the result is the plain registry order.
        assertEquals(registered, sorted());
    }

    private static List<String> sorted() {
        return ids(CreativeModeTabRegistry.getSortedCreativeModeTabs()).stream().map(Object::toString).toList();
    }
}
