/*
 * Filters and reorders creative-mode tab lists by a TabLayoutState. All helpers are static and
 * keep no state. Tab ids come from the NeoForge registry and may be null. When vanilla tabs are
 * managed, the whole list is hidden-filtered and then ordered by the state's mode. Otherwise tabs
 * in the "minecraft" namespace stay at the front in source order, and only the remaining tabs get
 * that treatment. If filtering would empty a non-empty list, the source is returned instead.
 */
package com.welroza.tab_organizer.client.layout;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

public final class CreativeTabLayoutEngine {

    private CreativeTabLayoutEngine() {
    }

    /**
     * With the source [A, B, C] and all three hidden, the managed result is empty, so a copy of
     * [A, B, C] in source order is returned rather than an empty tab list.
     */
    public static List<CreativeModeTab> apply(List<CreativeModeTab> source, TabLayoutState state, boolean manageVanillaTabs) {
        if (manageVanillaTabs) {
            var result = applyManaged(source, state);
            return result.isEmpty() && !source.isEmpty() ? List.copyOf(source) : result;
        }

        var vanillaTabs = new ArrayList<CreativeModeTab>();
        var modTabs = new ArrayList<CreativeModeTab>();

        for (var tab : source) {
            var id = getId(tab);
            // A tab without a registry id counts as a mod tab, so it goes through hiding and
            // ordering, though it can never match a hidden id.
            if (id != null && isVanilla(id))
                vanillaTabs.add(tab);
            else
                modTabs.add(tab);
        }

        var result = new ArrayList<CreativeModeTab>(source.size());
        // Vanilla tabs ignore the hidden set and the order mode here; they always keep their
        // source positions ahead of every mod tab.
        result.addAll(vanillaTabs);
        result.addAll(applyManaged(modTabs, state));

        return result.isEmpty() && !source.isEmpty() ? List.copyOf(source) : List.copyOf(result);
    }

    /**
     * Only the order mode survives unchanged. Vanilla ids are filtered from the custom order and
     * hidden set, and gaps are dropped entirely, since the new state is built with an empty gap
     * set.
     */
    public static TabLayoutState removeVanillaEntries(TabLayoutState state) {
        var customOrder = state.customOrder().stream()
                .filter(id -> !isVanilla(id))
                .toList();
        var hiddenTabs = new LinkedHashSet<ResourceLocation>();
        for (var id : state.hiddenTabs())
            if (!isVanilla(id))
                hiddenTabs.add(id);
        return new TabLayoutState(state.orderMode(), customOrder, hiddenTabs, Set.of());
    }

    /**
     * Vanilla ids come first in source order, then mod ids in their current custom order, then
     * unlisted mod ids in source order. For example, source [minecraft:a, m:x, m:y, minecraft:b]
     * with current order [m:y, gone:z] gives [minecraft:a, minecraft:b, m:y, m:x]. Stale ids such
     * as gone:z are dropped.
     */
    public static List<ResourceLocation> buildCustomOrderWithVanilla(List<CreativeModeTab> source, List<ResourceLocation> currentCustomOrder) {
        var remainingMods = new LinkedHashMap<ResourceLocation, CreativeModeTab>();
        var result = new ArrayList<ResourceLocation>(source.size());

        for (var tab : source) {
            var id = getId(tab);
            if (id == null)
                continue;

            if (isVanilla(id))
                result.add(id);
            else
                remainingMods.put(id, tab);
        }

        for (var id : currentCustomOrder) {
            // Removing from the map means an id repeated in the current order is added only once,
            // and an id absent from the source is skipped.
            if (remainingMods.remove(id) != null)
                result.add(id);
        }

        result.addAll(remainingMods.keySet());

        return List.copyOf(result);
    }

    private static List<CreativeModeTab> applyManaged(List<CreativeModeTab> source, TabLayoutState state) {
        // Hiding runs before ordering, so alphabetical and custom orders only ever see the visible
        // tabs.
        var visibleTabs = applyVisibility(source, state.hiddenTabs());
        return switch (state.orderMode()) {
            case DEFAULT -> List.copyOf(visibleTabs);
            case ALPHABETICAL -> applyAlphabeticalOrder(visibleTabs, false);
            case REVERSED_ALPHABETICAL -> applyAlphabeticalOrder(visibleTabs, true);
            case CUSTOM -> applyCustomOrder(visibleTabs, state.customOrder());
        };
    }

    /**
     * A tab whose id is null is always kept, because there is no id to look up in the hidden set.
     */
    private static List<CreativeModeTab> applyVisibility(List<CreativeModeTab> source, Set<ResourceLocation> hiddenTabs) {
        if (hiddenTabs.isEmpty())
            return List.copyOf(source);

        var result = new ArrayList<CreativeModeTab>(source.size());
        for (var tab : source) {
            var id = getId(tab);
            if (id != null && hiddenTabs.contains(id))
                continue;

            result.add(tab);
        }
        return List.copyOf(result);
    }

    private static List<CreativeModeTab> applyAlphabeticalOrder(List<CreativeModeTab> source, boolean reversed) {
        var result = new ArrayList<>(source);
        var comparator = createAlphabeticalComparator();
        result.sort(reversed ? comparator.reversed() : comparator);
        return List.copyOf(result);
    }

    /**
     * Tabs named in the custom order come first, in that order, followed by every other tab in
     * source order. For example, source [A, B, C] with custom order [C, A] yields [C, A, B].
     */
    private static List<CreativeModeTab> applyCustomOrder(List<CreativeModeTab> source, List<ResourceLocation> customOrder) {
        if (customOrder.isEmpty())
            return List.copyOf(source);

        var remaining = new LinkedHashMap<ResourceLocation, CreativeModeTab>();
        for (var tab : source) {
            var id = getId(tab);
            if (id != null)
                remaining.put(id, tab);
        }

        var result = new ArrayList<CreativeModeTab>(source.size());
        for (var id : customOrder) {
            var tab = remaining.remove(id);
            if (tab != null)
                result.add(tab);
        }
        for (var tab : source) {
            var id = getId(tab);
            // remove returns the tab only the first time, so a tab already placed from the custom
            // order is not added again; tabs without an id are always appended here.
            if (id == null || remaining.remove(id) != null)
                result.add(tab);
        }

        return List.copyOf(result);
    }

    /**
     * Primary strength ignores case and accent differences, so such names compare equal and the id
     * string decides the tie. When reversed, the tie-break is reversed as well.
     */
    private static Comparator<CreativeModeTab> createAlphabeticalComparator() {
        var collator = Collator.getInstance(getGameLocale());
        collator.setStrength(Collator.PRIMARY);
        return Comparator
                .comparing((CreativeModeTab tab) -> tab.getDisplayName().getString(), collator)
                .thenComparing(CreativeTabLayoutEngine::getStableId);
    }

    private static Locale getGameLocale() {
        var languageCode = Minecraft.getInstance().getLanguageManager().getSelected();
        // Minecraft language codes use underscores, so "en_us" is turned into the tag "en-us"
        // before being parsed.
        return Locale.forLanguageTag(languageCode.replace('_', '-'));
    }

    private static String getStableId(CreativeModeTab tab) {
        var id = getId(tab);
        return id == null ? "" : id.toString();
    }

    private static ResourceLocation getId(CreativeModeTab tab) {
        return CreativeModeTabRegistry.getName(tab);
    }

    private static boolean isVanilla(ResourceLocation id) {
        return "minecraft".equals(id.getNamespace());
    }
}
