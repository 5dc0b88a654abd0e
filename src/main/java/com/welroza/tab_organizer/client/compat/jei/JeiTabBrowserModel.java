/*
 * Builds the creative-mode tab lists for a JEI tab browser from the registry's category tabs that
 * should display, ordered by CreativeTabLayoutManager. When subtab grouping is on, tabs that
 * CtlCompat marks as subtabs are left out of the root list and are returned instead by
 * getSubtabGroup as a parent followed by its subtabs, which is the list JeiCtlSubtabPanel draws.
 * getVisibleRootSlots also adds gap slots where the layout defines them. ClientConfig flags are
 * read on every call, so each result reflects the current settings.
 */
package com.welroza.tab_organizer.client.compat.jei;

import com.welroza.tab_organizer.client.compat.CtlCompat;
import com.welroza.tab_organizer.client.config.ClientConfig;
import com.welroza.tab_organizer.client.layout.CreativeTabLayoutManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

public final class JeiTabBrowserModel {
    private JeiTabBrowserModel() {
    }

    /**
     * Captures the tab's id, display name and icon at the moment map is called.
     */
    public record BrowserTab(ResourceLocation id, Component title, ItemStack icon, CreativeModeTab tab) {
    }

    /**
     * A slot with a null tab is a gap, and the single GAP instance is shared by every gap.
     */
    public record RootSlot(BrowserTab tab) {
        private static final RootSlot GAP = new RootSlot(null);

        public boolean isGap() {
            return this.tab == null;
        }
    }

    /**
     * Tabs without a registry name are skipped, and so are subtabs while grouping is on; the
     * returned list cannot be modified.
     */
    public static List<BrowserTab> getVisibleTabs() {
        final List<CreativeModeTab> source = getAllVisibleCategoryTabs();
        final List<CreativeModeTab> orderedTabs = CreativeTabLayoutManager.apply(source);
        final List<BrowserTab> result = new ArrayList<>(orderedTabs.size());
        final boolean groupSubtabs = usesCtlSubtabsInJei();

        for (final CreativeModeTab tab : orderedTabs) {
            final ResourceLocation id = CreativeModeTabRegistry.getName(tab);

            if (id == null) {
                continue;
            }

            if (groupSubtabs && CtlCompat.isSubtab(id)) {
                continue;
            }

            result.add(map(tab, id));
        }

        return List.copyOf(result);
    }

    public static List<RootSlot> getVisibleRootSlots() {
        final List<CreativeModeTab> source = getAllVisibleCategoryTabs();
        final List<BrowserTab> tabs = getVisibleTabs();

        if (!ClientConfig.SHOW_GAPS_IN_JEI.get()) {
            // With gaps turned off, each visible tab becomes its own slot in the same order.
            return tabs.stream().map(RootSlot::new).toList();
        }

        final List<CreativeModeTab> orderedTabs = CreativeTabLayoutManager.apply(source);
        final boolean groupSubtabs = usesCtlSubtabsInJei();

        // With no gaps in the layout, the same filtering as getVisibleTabs is applied, and each
        // tab is wrapped in a slot.
        if (!CreativeTabLayoutManager.hasGaps()) {
            final List<RootSlot> result = new ArrayList<>(orderedTabs.size());

            for (final CreativeModeTab tab : orderedTabs) {
                final ResourceLocation id = CreativeModeTabRegistry.getName(tab);

                if (id == null) {
                    continue;
                }

                if (groupSubtabs && CtlCompat.isSubtab(id)) {
                    continue;
                }

                result.add(new RootSlot(map(tab, id)));
            }

            return List.copyOf(result);
        }

        final List<RootSlot> result = new ArrayList<>(orderedTabs.size() + CreativeTabLayoutManager.getState().gaps().size());

        int tabIndex = 0;
        int visualIndex = 0;

        // Walk the visual slots, inserting a gap wherever the layout has one.
        while (tabIndex < orderedTabs.size()) {
            // visualIndex counts both gaps and tabs, and a gap is checked before each tab is
            // taken. Gaps at visual indexes 1 and 2 therefore give tab0, GAP, GAP, tab1. Skipped
            // tabs still use up a visual index, and gaps after the last tab are never emitted
            // because the loop stops when the tabs run out.
            if (CreativeTabLayoutManager.isGap(visualIndex)) {
                result.add(RootSlot.GAP);
                visualIndex++;
                continue;
            }

            final CreativeModeTab tab = orderedTabs.get(tabIndex++);
            final ResourceLocation id = CreativeModeTabRegistry.getName(tab);
            visualIndex++;

            if (id == null) {
                continue;
            }

            if (groupSubtabs && CtlCompat.isSubtab(id)) {
                continue;
            }

            result.add(new RootSlot(map(tab, id)));
        }

        return List.copyOf(result);
    }

    /**
     * Searches every displayed category tab, including subtabs, and returns empty if the id is not
     * among them.
     */
    public static Optional<BrowserTab> findTab(final ResourceLocation tabId) {
        for (final CreativeModeTab tab : getAllVisibleCategoryTabs()) {
            final ResourceLocation id = CreativeModeTabRegistry.getName(tab);

            if (tabId.equals(id)) {
                return Optional.of(map(tab, id));
            }
        }

        return Optional.empty();
    }

    /**
     * Returns an empty list when grouping is off, when CtlCompat has no group for the id, or when
     * the parent is not displayed. Subtabs that are not currently displayed are dropped. The rest
     * are sorted by title, ignoring case, with the id string breaking ties, and placed after the
     * parent.
     */
    public static List<BrowserTab> getSubtabGroup(final ResourceLocation tabId) {
        if (!usesCtlSubtabsInJei()) {
            return List.of();
        }

        final Optional<CtlCompat.SubtabGroupView> optionalGroup = CtlCompat.getSubtabGroup(tabId);

        if (optionalGroup.isEmpty()) {
            return List.of();
        }

        final CtlCompat.SubtabGroupView group = optionalGroup.get();
        final Optional<BrowserTab> parent = findTab(group.parentId());

        if (parent.isEmpty()) {
            return List.of();
        }

        final List<BrowserTab> subtabs = new ArrayList<>();

        for (final ResourceLocation subtabId : group.subtabs()) {
            findTab(subtabId).ifPresent(subtabs::add);
        }

        subtabs.sort(Comparator
                .comparing((BrowserTab tab) -> tab.title().getString(), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(tab -> tab.id().toString()));

        final List<BrowserTab> result = new ArrayList<>(subtabs.size() + 1);
        result.add(parent.get());
        result.addAll(subtabs);

        return List.copyOf(result);
    }

    /**
     * All three config switches must be on and the compat mod must be loaded.
     */
    public static boolean usesCtlLayoutsInJei() {
        return ClientConfig.ENABLE_JEI_TAB_BROWSER.get() &&
                ClientConfig.ENABLE_CTL_IN_JEI.get() &&
                ClientConfig.ENABLE_CTL_LAYOUTS_IN_JEI.get() &&
                CtlCompat.isLoaded();
    }

    public static boolean usesCtlSubtabsInJei() {
        return ClientConfig.ENABLE_JEI_TAB_BROWSER.get() &&
                ClientConfig.ENABLE_CTL_IN_JEI.get() &&
                ClientConfig.SHOW_CTL_SUBTABS_IN_JEI.get() &&
                CtlCompat.isLoaded() &&
                CtlCompat.areSubtabsEnabled();
    }

    /**
     * Only tabs that should display and are of CATEGORY type are kept, in the registry's sorted
     * order.
     */
    private static List<CreativeModeTab> getAllVisibleCategoryTabs() {
        return CreativeModeTabRegistry.getSortedCreativeModeTabs()
                .stream()
                .filter(CreativeModeTab::shouldDisplay)
                .filter(tab -> tab.getType() == CreativeModeTab.Type.CATEGORY)
                .toList();
    }

    private static BrowserTab map(final CreativeModeTab tab, final ResourceLocation id) {
        return new BrowserTab(
                id,
                tab.getDisplayName(),
                tab.getIconItem(),
                tab
        );
    }
}
