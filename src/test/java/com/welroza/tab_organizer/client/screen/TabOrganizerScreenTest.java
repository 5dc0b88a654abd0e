package com.welroza.tab_organizer.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.welroza.tab_organizer.GameTestSupport;
import com.welroza.tab_organizer.client.internal.CtoLayouts;

import host.Client;
import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.Test;

/** Job 4: the organizer screen, driven through the host as a player would. */
class TabOrganizerScreenTest extends GameTestSupport {
    private static final Path TABS_JSON = GAME_DIR.resolve("creative_tab_organizer/tabs.json");

    /** Registers minecraft:a, minecraft:b, ... (named "a", "b", ...) and loads the mod. */
    private static CreativeModeInventoryScreen start(String... names) {
        boot();
        for (String name : names) {
            tab("minecraft:" + name, 1);
        }
        Host.loadMods();
        CreativeModeInventoryScreen creative = new CreativeModeInventoryScreen(new Inventory());
        Minecraft.getInstance().setScreen(creative);
        return creative;
    }

    private static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    private static AbstractWidget button(String text) {
        return screen().children().stream().filter(w -> w.getMessage().getString().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + text));
    }

    /** Clicks the button, scrolling the right panel to its top or its bottom when it is out of view. */
    private static void press(String text) {
        CtoLayouts l = CtoLayouts.create(screen().width, screen().height);
        for (int wheel : new int[] {10, -10}) {
            if (!button(text).visible) {
                Client.wheel(l.controlsX() + 10, l.rightY + 20, wheel);
            }
        }
        AbstractWidget button = button(text);
        assertTrue(button.visible && button.active, text);
        Client.click(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0);
    }

    /** The middle of grid slot v (x shifted by dx), the canvas unscrolled. */
    private static double[] slot(int v, int dx) {
        CtoLayouts l = CtoLayouts.create(screen().width, screen().height);
        return new double[] {l.cellX(v / 10, v % 10) + 14 + dx, l.cellY(v / 10, v % 10, 0) + 17};
    }

    private static void clickSlot(int v, boolean ctrl) {
        double[] at = slot(v, 0);
        Client.hold(InputConstants.KEY_LCONTROL, ctrl);
        Client.click(at[0], at[1]);
        Client.hold(InputConstants.KEY_LCONTROL, false);
    }

    /** The tab names in the order the grid draws their icons (the selected-tab card's icon last). */
    private static List<String> grid() {
        List<String> drawn = Client.frame().items().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().split("/")[0]).toList();
        return drawn.subList(0, drawn.size() - 1);
    }

    private static List<String> names(String spaced) {
        return Arrays.asList(spaced.split(" "));
    }

    private static String json(String spaced) {
        return names(spaced).stream().map(n -> "\"minecraft:" + n + "\"").toList().toString().replace(" ", "");
    }

    @Test
    void editsShownSavedAndAppliedToTheCreativeMenu() throws Exception {
        CreativeModeInventoryScreen creative = start("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l");
        Client.click(404, 123);
        assertInstanceOf(TabOrganizerScreen.class, screen(), "the gear opens the organizer");

        press("Default");
        press("Alphabetical (A-Z)");
        press("Alphabetical (Z-A)");
        assertTrue(button("Custom").active);
        assertEquals(names("l k j i h g f e d c b a"), grid());
        press("Restore default order");
        assertEquals(names("a b c d e f g h i j k l"), grid());

        // Drag a onto the right half of c: it lands after c.
        double[] from = slot(0, 0);
        double[] to = slot(2, 8);
        Client.press(from[0], from[1], 0);
        Client.drag(to[0], to[1]);
        Client.release(to[0], to[1]);
        assertEquals(names("b c a d e f g h i j k l"), grid());

        // Select d and, with Ctrl, f; move them right as one block.
        clickSlot(3, false);
        clickSlot(5, true);
        press(">");
        assertEquals(names("b c a e d f g h i j k l"), grid());

        // Move l left onto page 2's first slot, then reset that page only.
        clickSlot(11, false);
        press("<");
        assertEquals(names("b c a e d f g h i j l k"), grid());
        press("Reset page");
        assertEquals(names("b c a e d f g h i j k l"), grid());
        assertFalse(button("Reset page").active);

        clickSlot(7, false);
        press("Hide selected");
        assertTrue(button("Show selected").active);

        // Gaps before g and before b, then a click on the gap before b removes it.
        clickSlot(6, false);
        press("Add gap before selected");
        clickSlot(0, false);
        press("Add gap before selected");
        clickSlot(0, false);
        Client.move(slot(6, 0)[0], slot(6, 0)[1]);
        assertTrue(Client.frame().tooltips().contains(List.of("Empty slot", "Click to remove this gap")));
        Client.move(slot(0, 0)[0], slot(0, 0)[1]);
        assertEquals(List.of(List.of("b")), Client.frame().tooltips());

        assertTrue(Client.frame().texts().contains("Unsaved changes"));
        press("Save");
        assertTrue(Client.frame().texts().contains("No unsaved changes"));
        JsonObject saved = JsonParser.parseString(Files.readString(TABS_JSON)).getAsJsonObject();
        assertEquals("CUSTOM", saved.get("orderMode").getAsString());
        assertEquals(json("b c a e d f g h i j k l"), saved.get("customOrder").toString());
        assertEquals(json("h"), saved.get("hiddenTabs").toString());
        assertEquals("[6]", saved.get("gaps").toString());

        press("Back");
        assertSame(creative, screen());
        assertEquals(names("b c a e d f g i j k l"), creative.visibleTabs().stream().map(t -> t.getDisplayName().getString()).toList());
    }

    @Test
    void buttonsFollowTheModelAndLeavingWithoutSaveKeepsTheSavedLayout() {
        CreativeModeInventoryScreen creative = start("a", "b", "c");
        Minecraft.getInstance().setScreen(new TabOrganizerScreen(creative));

        // "<", ">", "Add gap before selected", "Reset page" and "Save" are active when the model allows them.
        List<String> checked = List.of("<", ">", "Add gap before selected", "Reset page", "Save");
        assertEquals(List.of(false, false, false, false, false), checked.stream().map(t -> button(t).active).toList());
        press("Restore default order");
        assertEquals(List.of(false, true, true, false, true), checked.stream().map(t -> button(t).active).toList());

        // Hiding stops at the last visible tab; a mixed selection with it cannot be hidden either.
        press("Hide selected");
        clickSlot(1, false);
        press("Hide selected");
        clickSlot(2, false);
        assertFalse(button("Hide selected").active);
        clickSlot(0, false);
        clickSlot(1, true);
        assertTrue(button("Show selected").active);
        clickSlot(2, true);
        assertFalse(button("Hide selected").active);

        // Cancel and Escape both return to the creative menu with nothing saved.
        press("Cancel");
        assertSame(creative, screen());
        Minecraft.getInstance().setScreen(new TabOrganizerScreen(creative));
        press("Default");
        Client.key(InputConstants.KEY_ESCAPE);
        assertSame(creative, screen());
        assertFalse(Files.exists(TABS_JSON));
        assertEquals(names("a b c"), creative.visibleTabs().stream().map(t -> t.getDisplayName().getString()).toList());
    }
}
