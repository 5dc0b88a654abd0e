/*
 * Tests for the gear button on the creative and survival inventories. The first test checks that a
 * left click on either gear opens the organizer, and that Escape returns to that inventory. The
 * second switches each inventory's ClientConfig option separately and checks that only the
 * matching gear hides. A click on a hidden gear, or a right click on a shown one, is not consumed.
 * gearShown() treats the gear as present only when its tooltip shows at the given point.
 */
package com.welroza.tab_organizer.client.screen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.welroza.tab_organizer.GameTestSupport;
import com.welroza.tab_organizer.client.config.ClientConfig;

import host.Client;
import host.Host;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.Test;

/** Job 2: the gear in the top-right corner of the creative and the survival inventory. */
class OrganizerButtonTest extends GameTestSupport {
    // Inside the gear of each centred panel at GUI size 640 x 360 (creative 195 x 136, survival 176 x 166).
    private static final int CREATIVE_X = 404;
    /**
     * Worked numbers: the creative panel's left edge is (640 − 195)/2 = 222 and its top is (360 −
     * 136)/2 = 112, so 404, 123 is 13 px inside its right edge (417) and 11 px below its top. The
     * survival panel spans 232 to 408 across and starts at 97 down, so 394, 107 is 14 px in and 10
     * px down.
     */
    private static final int CREATIVE_Y = 123;
    private static final int SURVIVAL_X = 394;
    private static final int SURVIVAL_Y = 107;
    private static final List<String> TOOLTIP = List.of("Open Tab Organizer");

    private static void open(Screen screen) {
        Minecraft.getInstance().setScreen(screen);
    }

    private static boolean gearShown(int x, int y) {
        // Hovers the point and draws a frame; a matching tooltip confirms both the gear's
        // visibility and its position.
        Client.move(x, y);
        return Client.frame().tooltips().contains(TOOLTIP);
    }

    @Test
    void gearOpensTheOrganizerFromBothInventoriesAndEscapeReturns() {
        boot();
        tab("minecraft:building_blocks", 3);
        Host.loadMods();
        opensTheOrganizer(new CreativeModeInventoryScreen(new Inventory()), CREATIVE_X, CREATIVE_Y);
        opensTheOrganizer(new InventoryScreen(new Inventory()), SURVIVAL_X, SURVIVAL_Y);
    }

    private static void opensTheOrganizer(Screen inventory, int x, int y) {
        Minecraft minecraft = Minecraft.getInstance();
        open(inventory);
        assertTrue(gearShown(x, y));
        Client.click(x, y);
        assertInstanceOf(TabOrganizerScreen.class, minecraft.screen);
        Client.key(InputConstants.KEY_ESCAPE);
        assertSame(inventory, minecraft.screen, "the organizer's parent is the inventory");
    }

    @Test
    void eachGearFollowsItsOwnOptionAndOnlyTheLeftButtonOpens() {
        boot();
        tab("minecraft:building_blocks", 3);
        Host.loadMods();
        Screen creative = new CreativeModeInventoryScreen(new Inventory());
        Screen survival = new InventoryScreen(new Inventory());

        ClientConfig.SHOW_CREATIVE_MENU_BUTTON.set(false);
        open(creative);
        assertFalse(gearShown(CREATIVE_X, CREATIVE_Y));
        // mouseClicked is called directly so its return value can be checked; false means the
        // click was not consumed and no screen was opened.
        assertFalse(creative.mouseClicked(CREATIVE_X, CREATIVE_Y, 0), "the click falls through to the inventory");
        assertSame(creative, Minecraft.getInstance().screen);
        open(survival);
        // The survival gear stays shown because only the creative option was switched off.
        assertTrue(gearShown(SURVIVAL_X, SURVIVAL_Y));

        ClientConfig.SHOW_CREATIVE_MENU_BUTTON.set(true);
        ClientConfig.SHOW_SURVIVAL_MENU_BUTTON.set(false);
        // The survival screen stays open while its option changes, so the gear's absence shows the
        // option is checked on each frame, not only when the screen opens.
        assertFalse(gearShown(SURVIVAL_X, SURVIVAL_Y));
        assertFalse(survival.mouseClicked(SURVIVAL_X, SURVIVAL_Y, 0));
        assertSame(survival, Minecraft.getInstance().screen);
        open(creative);
        assertTrue(gearShown(CREATIVE_X, CREATIVE_Y));
        // Button 1 is a right click; the gear is shown but must not consume it.
        assertFalse(creative.mouseClicked(CREATIVE_X, CREATIVE_Y, 1), "a right click falls through");
        assertSame(creative, Minecraft.getInstance().screen);
    }
}
