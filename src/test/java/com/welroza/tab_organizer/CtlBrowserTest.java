package com.welroza.tab_organizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welroza.tab_layouts.api.CtlApiExtensions;
import com.welroza.tab_layouts.api.CtlApiExtensions.Page;
import com.welroza.tab_layouts.api.CtlApiExtensions.Section;
import com.welroza.tab_organizer.client.config.ClientConfig;

import host.Client;
import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.Test;

/**
 * CTL in the browser beside the survival inventory. Each test uses its own namespace, since the
 * browser keeps CTL pages and collapsed sections per tab for the whole run. Root tiles: shelf
 * (510, 53), plain (536, 53), kit (562, 53). Shelf view: CTL previous page (470, 320) and next
 * (624, 320); on its second page the header "Head one" (540, 83), on its third the only header
 * (540, 60). Kit view: Back (432, 15), side panel entry k centred at (438, 46 + 24 k).
 */
class CtlBrowserTest extends GameTestSupport {
    /**
     * Tabs shelf (8 items, CTL controls it: an overview page, a page with two entries and two
     * sections, a page with one section), plain (3 items), kit (2 items) and its subtabs sa .. sj
     * (one item each, declared to CTL in reverse); a level is loaded.
     */
    private static void start(String ns, String... mods) {
        boot(mods);
        tab(ns + ":shelf", 8);
        tab(ns + ":plain", 3);
        tab(ns + ":kit", 2);
        List<ResourceLocation> subtabs = new ArrayList<>();
        for (char c = 'j'; c >= 'a'; c--) {
            tab(ns + ":s" + c, 1);
            subtabs.add(id(ns + ":s" + c));
        }
        CtlApiExtensions.controlTab(id(ns + ":shelf"), shelfPages(ns, true));
        CtlApiExtensions.addSubtabGroup(id(ns + ":kit"), subtabs.toArray(ResourceLocation[]::new));
        Host.loadMods();
        Minecraft.getInstance().level = new ClientLevel(RegistryAccess.EMPTY);
        Minecraft.getInstance().setScreen(new InventoryScreen(new Inventory()));
        Client.frame();
    }

    /** The shelf's pages, or only its third page. */
    private static Page[] shelfPages(String ns, boolean all) {
        String shelf = ns + ":shelf";
        Page third = new Page(id(ns + ":b"), Component.literal("Page B"), null, List.of(),
                List.of(new Section(id(ns + ":s3"), Component.literal("Head three"), List.of(item(shelf, 7), item(shelf, 8)))));
        if (!all) {
            return new Page[] {third};
        }
        return new Page[] {
                Page.overview(id(ns + ":o"), Component.literal("Front"), Component.literal("Shelf banner")),
                new Page(id(ns + ":a"), Component.literal("Page A"), null, List.of(item(shelf, 1), item(shelf, 2)),
                        List.of(new Section(id(ns + ":s1"), Component.literal("Head one"), List.of(item(shelf, 3), item(shelf, 4))),
                                new Section(id(ns + ":s2"), Component.literal("Head two"), List.of(item(shelf, 5), item(shelf, 6))))),
                third};
    }

    /** The names of the items drawn, e.g. "shelf/i1" (the browser draws copies of the tab's stacks). */
    private static List<String> names(GuiGraphics frame) {
        return frame.items().stream().map(stack -> stack.getHoverName().getString()).toList();
    }

    private static List<String> names(String path, int... numbers) {
        return IntStream.of(numbers).mapToObj(i -> path + "/i" + i).toList();
    }

    @Test
    void showsCtlPagesWithTheirBannerEntriesAndCollapsibleSections() {
        start("a", "tab_organizer", "jei", "tab_layouts");
        Client.click(510, 53);
        GuiGraphics frame = Client.frame();
        assertTrue(frame.texts().containsAll(List.of("Front", "Shelf banner", "Pages", "1 / 3")), frame.texts()::toString);
        assertEquals(List.of(), frame.items());

        Client.click(624, 320);
        frame = Client.frame();
        assertTrue(frame.texts().containsAll(List.of("Page A", "Head one", "Head two", "2 / 3")), frame.texts()::toString);
        assertEquals(names("shelf", 1, 2, 3, 4, 5, 6), names(frame));
        Client.click(540, 83);
        assertEquals(names("shelf", 1, 2, 5, 6), names(Client.frame()));
        Client.click(540, 83);
        assertEquals(names("shelf", 1, 2, 3, 4, 5, 6), names(Client.frame()));

        // A page with one section does not collapse it.
        Client.click(624, 320);
        assertEquals(names("shelf", 7, 8), names(Client.frame()));
        Client.click(540, 60);
        assertEquals(names("shelf", 7, 8), names(Client.frame()));

        ClientConfig.ENABLE_CTL_IN_JEI.set(false);
        frame = Client.frame();
        assertEquals(names("shelf", 1, 2, 3, 4, 5, 6, 7, 8), names(frame));
        assertFalse(frame.texts().contains("Pages"));
    }

    @Test
    void listsSubtabsBesideTheirParentAndSwitchesAndScrollsThem() {
        start("e", "tab_organizer", "jei", "tab_layouts");
        assertEquals(List.of("shelf/i1", "plain/i1", "kit/i1"), names(Client.frame()));

        Client.click(562, 53);
        List<String> drawn = names(Client.frame());
        assertEquals(List.of("kit/i1", "sa/i1", "sb/i1", "sc/i1", "sd/i1", "se/i1", "sf/i1", "sg/i1", "sh/i1", "kit/i1", "kit/i2"), drawn);
        Client.wheel(438, 100, -1);
        assertEquals(List.of("sa/i1", "sb/i1", "sc/i1", "sd/i1", "se/i1", "sf/i1", "sg/i1", "sh/i1", "si/i1"), names(Client.frame()).subList(0, 9));
        Client.click(438, 94);
        GuiGraphics frame = Client.frame();
        assertTrue(frame.texts().contains("sc"), frame.texts()::toString);
        assertEquals("sc/i1", names(frame).getLast());

        // With CTL's own subtab option off, the subtabs are root tabs again.
        Client.click(432, 15);
        CtlApiExtensions.setSubtabsEnabled(false);
        assertEquals(13, Client.frame().items().size());

        // A group short enough to fit is listed whole, without scrolling.
        CtlApiExtensions.setSubtabsEnabled(true);
        CtlApiExtensions.addSubtabGroup(id("e:kit"), id("e:sa"), id("e:sb"));
        Client.frame();
        Client.click(562, 53);
        assertEquals(List.of("kit/i1", "sa/i1", "sb/i1", "kit/i1", "kit/i2"), names(Client.frame()));
    }

    @Test
    void absentCtlOrAnUncontrolledTabGivesThePlainGrid() {
        // CTL's API declares the layouts, but the mod is not loaded: no pages, no grouped subtabs.
        start("c", "tab_organizer", "jei");
        assertEquals(13, Client.frame().items().size());
        Client.click(510, 53);
        GuiGraphics frame = Client.frame();
        assertEquals(names("shelf", 1, 2, 3, 4, 5, 6, 7, 8), names(frame));
        assertFalse(frame.texts().contains("Pages"));

        start("d", "tab_organizer", "jei", "tab_layouts");
        Client.click(536, 53);
        frame = Client.frame();
        assertEquals(names("plain", 1, 2, 3), names(frame));
        assertFalse(frame.texts().contains("Pages"));
    }

    @Test
    void ctlPageButtonsStayWithinThePagesCtlGives() {
        start("b", "tab_organizer", "jei", "tab_layouts");
        Client.click(510, 53);
        Client.frame();
        List<?> sounds = List.copyOf(Minecraft.getInstance().getSoundManager().played);
        Client.click(470, 320);
        assertTrue(Client.frame().texts().contains("1 / 3"));
        assertEquals(sounds, Minecraft.getInstance().getSoundManager().played);
        for (int i = 0; i < 3; i++) {
            Client.click(624, 320);
        }
        assertTrue(Client.frame().texts().contains("3 / 3"));

        // CTL now gives the shelf one page: the browser shows it, and stays there once CTL gives
        // three pages again.
        CtlApiExtensions.controlTab(id("b:shelf"), shelfPages("b", false));
        GuiGraphics frame = Client.frame();
        assertEquals(names("shelf", 7, 8), names(frame));
        assertFalse(frame.texts().contains("Pages"));
        CtlApiExtensions.controlTab(id("b:shelf"), shelfPages("b", true));
        assertTrue(Client.frame().texts().contains("1 / 3"));
    }
}
