/*
 * Builds the browser's view of creative tabs from the NeoForge registry on each call, with nothing
 * cached. Only displayed category tabs are used, ordered by CtoTabLayoutManager and wrapped as
 * BrowserTab records with id, title, icon and the tab itself. Root slots may add gap placeholders
 * from the layout. With subtab grouping on, CTL subtabs are left out of the root list and are
 * reached through getSubtabGroup, which returns the parent followed by its sorted subtabs.
 */
package com.welroza.tab_organizer.client.browser;

import com.welroza.tab_organizer.client.compat.CtlCompat;
import com.welroza.tab_organizer.client.internal.CtoTabLayoutManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

import org.jetbrains.annotations.Nullable;

public final class TabBrowserModel {
    private TabBrowserModel() {
    }

    /**
     * Root creative tabs for the browser, in the order applied by CtoTabLayoutManager. CTL subtabs are skipped
     * when subtab grouping is enabled.
     */
    public static List<BrowserTab> getVisibleTabs(TabBrowserOptions options) {
        List<CreativeModeTab> source = getAllVisibleCategoryTabs();
        List<CreativeModeTab> orderedTabs = CtoTabLayoutManager.apply(source);
        List<BrowserTab> result = new ArrayList<>(orderedTabs.size());
        boolean groupSubtabs = options.useCtlSubtabs();
        for (CreativeModeTab tab : orderedTabs) {
            ResourceLocation id = CreativeModeTabRegistry.getName(tab);
            // Tabs without a registry name are skipped, as are CTL subtabs when they are grouped
            // under their parent.
            if (id == null || (groupSubtabs && CtlCompat.isSubtab(id))) {
                continue;
            }
            result.add(map(tab, id));
        }
        return List.copyOf(result);
    }

    public static List<RootSlot> getVisibleRootSlots(TabBrowserOptions options) {
        List<CreativeModeTab> source = getAllVisibleCategoryTabs();
        List<BrowserTab> tabs = getVisibleTabs(options);
        // With gaps turned off the slots are just the visible tabs, one slot each.
        if (!options.showGaps()) {
            return tabs.stream().map(RootSlot::new).toList();
        }

        List<CreativeModeTab> orderedTabs = CtoTabLayoutManager.apply(source);
        boolean groupSubtabs = options.useCtlSubtabs();
        // Gaps are on but the layout defines none, so the result matches the tab list without gap
        // slots.
        if (!CtoTabLayoutManager.hasGaps()) {
            List<RootSlot> result = new ArrayList<>(orderedTabs.size());
            for (CreativeModeTab tab : orderedTabs) {
                ResourceLocation id = CreativeModeTabRegistry.getName(tab);
                if (id == null || (groupSubtabs && CtlCompat.isSubtab(id))) {
                    continue;
                }
                result.add(new RootSlot(map(tab, id)));
            }
            return List.copyOf(result);
        }

        // visualIndex counts every layout position, gaps and skipped tabs included, while tabIndex
        // counts tabs only; with a gap at position 1, tab 0 sits at 0, the gap at 1 and tab 1 at
        // 2.
        List<RootSlot> result = new ArrayList<>(orderedTabs.size() + CtoTabLayoutManager.getState().gaps().size());
        int tabIndex = 0;
        int visualIndex = 0;
        while (tabIndex < orderedTabs.size()) {
            if (CtoTabLayoutManager.isGap(visualIndex)) {
                result.add(RootSlot.GAP);
                visualIndex++;
                continue;
            }
            CreativeModeTab tab = orderedTabs.get(tabIndex++);
            ResourceLocation id = CreativeModeTabRegistry.getName(tab);
            // A skipped tab still advances visualIndex, so it keeps its layout position and later
            // gaps stay aligned.
            visualIndex++;
            if (id == null || (groupSubtabs && CtlCompat.isSubtab(id))) {
                continue;
            }
            result.add(new RootSlot(map(tab, id)));
        }
        return List.copyOf(result);
    }

    /**
     * Searches every displayed category tab, subtabs included, so subtabs hidden from the root
     * list can still be selected.
     */
    public static Optional<BrowserTab> findTab(ResourceLocation tabId) {
        for (CreativeModeTab tab : getAllVisibleCategoryTabs()) {
            ResourceLocation id = CreativeModeTabRegistry.getName(tab);
            if (tabId.equals(id)) {
                return Optional.of(map(tab, id));
            }
        }
        return Optional.empty();
    }

    /**
     * Returns an empty list when subtabs are off, the tab has no CTL group, or the parent is not
     * displayed; subtabs that are not displayed are dropped.
     */
    public static List<BrowserTab> getSubtabGroup(ResourceLocation tabId, TabBrowserOptions options) {
        if (!options.useCtlSubtabs()) {
            return List.of();
        }

        var optionalGroup = CtlCompat.getSubtabGroup(tabId);
        if (optionalGroup.isEmpty()) {
            return List.of();
        }

        CtlCompat.SubtabGroupView group = optionalGroup.get();
        var parent = findTab(group.parentId());
        if (parent.isEmpty()) {
            return List.of();
        }

        List<BrowserTab> subtabs = new ArrayList<>();
        for (ResourceLocation subtabId : group.subtabs()) {
            findTab(subtabId).ifPresent(subtabs::add);
        }
        // Subtabs are ordered by title ignoring case, with ties broken by id string so the order
        // is stable.
        subtabs.sort(Comparator
                .comparing((BrowserTab tab) -> tab.title().getString(), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(tab -> tab.id().toString()));

        List<BrowserTab> result = new ArrayList<>(subtabs.size() + 1);
        result.add(parent.get());
        result.addAll(subtabs);
        return List.copyOf(result);
    }

    /**
     * Keeps registry order, displayed tabs only and category type only, which drops the
     * non-category tab types.
     */
    private static List<CreativeModeTab> getAllVisibleCategoryTabs() {
        return CreativeModeTabRegistry.getSortedCreativeModeTabs().stream()
                .filter(CreativeModeTab::shouldDisplay)
                .filter(tab -> tab.getType() == CreativeModeTab.Type.CATEGORY)
                .toList();
    }

    private static BrowserTab map(CreativeModeTab tab, ResourceLocation id) {
        return new BrowserTab(id, tab.getDisplayName(), tab.getIconItem(), tab);
    }

    public record BrowserTab(ResourceLocation id, Component title, ItemStack icon, CreativeModeTab tab) {}

    public record RootSlot(@Nullable BrowserTab tab) {
        /**
         * Shared placeholder for an empty root position; isGap is true because its tab is null.
         */
        private static final RootSlot GAP = new RootSlot(null);

        public boolean isGap() {
            return tab == null;
        }
    }
}
