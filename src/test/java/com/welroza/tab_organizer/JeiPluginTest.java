/*
 * Checks that the tab browser's JEI adapter only answers while JEI's runtime is running. The test
 * boots with JEI, shows one three-item tab as a tile beside the survival inventory, opens that tab
 * and confirms that the adapter is active and finds the item under the mouse. After JEI's runtime
 * stops, the adapter turns inactive and its hover, drag and visible-ingredient queries all come
 * back empty.
 */
package com.welroza.tab_organizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welroza.tab_organizer.client.compat.JeiBrowserAdapter;

import host.Client;
import host.Host;
import host.JeiHost;

import java.util.List;

import mezz.jei.api.constants.VanillaTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;

import org.junit.jupiter.api.Test;

class JeiPluginTest extends GameTestSupport {
    /** JEI finds the plugin, whose runtime turns the browser on; without it the browser answers nothing. */
    @Test
    void theBrowserLivesOnJeisRuntime() {
        // JEI must be among the booted mods, or the plugin is never found and the browser stays
        // off.
        boot("tab_organizer", "jei");
        CreativeModeTab tab = tab("t:a", 3);
        Host.loadMods();
        Minecraft.getInstance().setScreen(new InventoryScreen(new Inventory()));
        // The root view draws a single tile, the tab's icon, which is its first item because tab()
        // uses the first stack as the icon.
        assertEquals(List.of(tab.getIconItem()), Client.frame().items());
        Client.click(510, 53); // the tab's tile (see TabBrowserTest), then its first item
        Client.move(469, 42);
        Client.frame();
        assertTrue(JeiBrowserAdapter.isBrowserActive());
        // (469, 42) is item cell (0, 0), so exactly one ingredient, the tab's first item, is
        // reported there.
        assertEquals(1, JeiBrowserAdapter.getIngredientUnderMouse(469, 42).count());

        JeiHost.stop();
        // Stopping the runtime alone turns the browser off, with no change to the screen or the
        // mouse.
        assertFalse(JeiBrowserAdapter.isBrowserActive());
        assertEquals(0, JeiBrowserAdapter.getIngredientUnderMouse(469, 42).count());
        assertEquals(0, JeiBrowserAdapter.getDraggableIngredientUnderMouse(469, 42).count());
        assertEquals(0, JeiBrowserAdapter.getVisibleIngredients(VanillaTypes.ITEM_STACK).count());
    }
}
