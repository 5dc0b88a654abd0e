// Stands in for Creative Tab Layouts' API (the mod is not served by any registry).
package com.welroza.tab_layouts.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * CTL's query API as the tab organizer calls it: plain JDK answers (Boolean, int[] {width, height},
 * lists of ids, pages and sections as maps). The host declares the layouts with {@link #controlTab},
 * {@link #addSubtabGroup} and {@link #setSubtabsEnabled}; {@link #reset} forgets them.
 */
public final class CtlApiExtensions {
    public static final int HEADER_WIDTH = 96;
    public static final int HEADER_HEIGHT = 16;
    public static final int BANNER_WIDTH = 128;
    public static final int BANNER_HEIGHT = 40;

    /** A section of a page: a header, then the items with these ids. */
    public record Section(ResourceLocation id, Component title, List<ResourceLocation> itemIds) {}

    /**
     * A page of a controlled tab. With a banner it is an overview page, which shows the banner
     * only; otherwise it shows the items with the entry ids, then its sections.
     */
    public record Page(ResourceLocation id, Component title, @Nullable Component banner,
            List<ResourceLocation> entryIds, List<Section> sections) {
        public static Page overview(ResourceLocation id, Component title, Component banner) {
            return new Page(id, title, banner, List.of(), List.of());
        }
    }

    private static final Map<ResourceLocation, List<Page>> LAYOUTS = new LinkedHashMap<>();
    /** Parent id to its subtab ids. */
    private static final Map<ResourceLocation, List<ResourceLocation>> SUBTAB_GROUPS = new LinkedHashMap<>();
    private static boolean subtabsEnabled = true;

    private CtlApiExtensions() {
    }

    /** Host: forgets every declaration; subtabs are on again. */
    public static void reset() {
        LAYOUTS.clear();
        SUBTAB_GROUPS.clear();
        subtabsEnabled = true;
    }

    /** Host: CTL controls the tab and shows these pages, in order. */
    public static void controlTab(ResourceLocation tabId, Page... pages) {
        LAYOUTS.put(tabId, List.of(pages));
    }

    /** Host: the subtabs are grouped under the parent tab. */
    public static void addSubtabGroup(ResourceLocation parentId, ResourceLocation... subtabIds) {
        SUBTAB_GROUPS.put(parentId, List.of(subtabIds));
    }

    /** Host: CTL's own subtab option. */
    public static void setSubtabsEnabled(boolean enabled) {
        subtabsEnabled = enabled;
    }

    public static boolean isTabControlled(ResourceLocation tabId) {
        return LAYOUTS.containsKey(tabId);
    }

    public static boolean areSubtabsEnabled() {
        return subtabsEnabled;
    }

    public static boolean isSubtab(ResourceLocation tabId) {
        return SUBTAB_GROUPS.values().stream().anyMatch(subtabs -> subtabs.contains(tabId));
    }

    /** The ids of the group holding the tab as parent or subtab, parent first; empty when none. */
    public static List<ResourceLocation> getSubtabGroup(ResourceLocation tabId) {
        for (var group : SUBTAB_GROUPS.entrySet()) {
            if (group.getKey().equals(tabId) || group.getValue().contains(tabId)) {
                List<ResourceLocation> ids = new ArrayList<>(List.of(group.getKey()));
                ids.addAll(group.getValue());
                return ids;
            }
        }
        return List.of();
    }

    /**
     * The tab's pages with the given items put where their ids are declared, in declared order.
     * Each page is a map with "id", "title", "overview" (Boolean), "entries" (List of ItemStack)
     * and "sections"; each section one with "id", "title" and "items". Items whose id no page
     * declares are left out; an uncontrolled tab has no pages.
     */
    public static List<Map<String, Object>> getTabView(ResourceLocation tabId, RegistryAccess registryAccess, List<ItemStack> items) {
        Map<ResourceLocation, List<ItemStack>> stacksById = new HashMap<>();
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                stacksById.computeIfAbsent(BuiltInRegistries.ITEM.getKey(stack.getItem()), id -> new ArrayList<>()).add(stack);
            }
        }
        List<Map<String, Object>> pages = new ArrayList<>();
        for (Page page : LAYOUTS.getOrDefault(tabId, List.of())) {
            List<Map<String, Object>> sections = new ArrayList<>();
            for (Section section : page.sections()) {
                sections.add(Map.of("id", section.id(), "title", section.title(), "items", collect(stacksById, section.itemIds())));
            }
            pages.add(Map.of("id", page.id(), "title", page.title(), "overview", page.banner() != null,
                    "entries", collect(stacksById, page.entryIds()), "sections", sections));
        }
        return pages;
    }

    public static int[] getPreferredHeaderSize() {
        return new int[] {HEADER_WIDTH, HEADER_HEIGHT};
    }

    public static int[] getPreferredBannerSize() {
        return new int[] {BANNER_WIDTH, BANNER_HEIGHT};
    }

    /** Draws the declared section's header (a bar with its title); false when it is not declared. */
    public static boolean renderSectionHeader(GuiGraphics graphics, ResourceLocation tabId, int pageIndex, ResourceLocation sectionId,
            int x, int y, int width, int height, boolean hovered, int mouseX, int mouseY, boolean selected) {
        Page page = page(tabId, pageIndex);
        Section section = page == null ? null
                : page.sections().stream().filter(candidate -> candidate.id().equals(sectionId)).findFirst().orElse(null);
        if (section == null) {
            return false;
        }
        graphics.fill(x, y, x + width, y + height, hovered || selected ? 0xFF4A5A7A : 0xFF30384A);
        graphics.drawString(Minecraft.getInstance().font, section.title(), x + 4, y + (height - 8) / 2, 0xFFFFFFFF, false);
        return true;
    }

    /** Draws an overview page's banner (a panel with its text); false for other pages. */
    public static boolean renderPageBanner(GuiGraphics graphics, ResourceLocation tabId, int pageIndex,
            int x, int y, int width, int height, boolean hovered, int mouseX, int mouseY, boolean selected) {
        Page page = page(tabId, pageIndex);
        if (page == null || page.banner() == null) {
            return false;
        }
        graphics.fill(x, y, x + width, y + height, hovered || selected ? 0xFF5A4A2A : 0xFF3A2E1A);
        graphics.drawCenteredString(Minecraft.getInstance().font, page.banner(), x + width / 2, y + (height - 8) / 2, 0xFFFFD870);
        return true;
    }

    private static List<ItemStack> collect(Map<ResourceLocation, List<ItemStack>> stacksById, List<ResourceLocation> ids) {
        return ids.stream().flatMap(id -> stacksById.getOrDefault(id, List.of()).stream()).toList();
    }

    @Nullable
    private static Page page(ResourceLocation tabId, int pageIndex) {
        List<Page> pages = LAYOUTS.getOrDefault(tabId, List.of());
        return pageIndex >= 0 && pageIndex < pages.size() ? pages.get(pageIndex) : null;
    }
}
