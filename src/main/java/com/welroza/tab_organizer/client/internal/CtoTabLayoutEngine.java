/*
 * Turns a source tab list into the list to display. It first drops tabs whose registry id is in
 * the hidden set, then orders the rest by the state's mode: unchanged, alphabetical by display
 * name in either direction, or by a custom id list. Each path returns an immutable copy. If hiding
 * and ordering leave nothing while the source had tabs, the whole source list is returned instead.
 */
package com.welroza.tab_organizer.client.internal;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

/**
 * Applies the persisted presentation state to a tab collection.
 */
public final class CtoTabLayoutEngine {

    private CtoTabLayoutEngine() {
    }

    public static List<CreativeModeTab> apply(List<CreativeModeTab> source, TabLayoutState state) {
        List<CreativeModeTab> visibleTabs = applyVisibility(source, state.hiddenTabs());

        List<CreativeModeTab> result = switch (state.orderMode()) {
            case DEFAULT -> List.copyOf(visibleTabs);
            case ALPHABETICAL -> applyAlphabeticalOrder(visibleTabs, false);
            case REVERSED_ALPHABETICAL -> applyAlphabeticalOrder(visibleTabs, true);
            case CUSTOM -> applyCustomOrder(visibleTabs, state.customOrder());
        };

        // Defensive fallback: never turn valid creative tabs into an invisible GUI.
        return result.isEmpty() && !source.isEmpty() ? List.copyOf(source) : result;
    }

    /**
     * A tab with no registry id cannot match the hidden set, so it is always kept.
     */
    private static List<CreativeModeTab> applyVisibility(List<CreativeModeTab> source, Set<ResourceLocation> hiddenTabs) {
        if (hiddenTabs.isEmpty()) {
            return List.copyOf(source);
        }

        List<CreativeModeTab> result = new ArrayList<>(source.size());

        for (CreativeModeTab tab : source) {
            ResourceLocation id = getId(tab);

            if (id == null || !hiddenTabs.contains(id)) {
                result.add(tab);
            }
        }

        return List.copyOf(result);
    }

    /**
     * reversed() also reverses the id tie-break, so reverse order is the exact mirror of forward
     * order.
     */
    private static List<CreativeModeTab> applyAlphabeticalOrder(List<CreativeModeTab> source, boolean reversed) {
        List<CreativeModeTab> result = new ArrayList<>(source);
        Comparator<CreativeModeTab> comparator = createAlphabeticalComparator();
        result.sort(reversed ? comparator.reversed() : comparator);
        return List.copyOf(result);
    }

    /**
     * Ids absent from source are skipped, and a repeated id is placed only once because it is
     * removed from the map. Unlisted tabs, including those without an id, follow in source order.
     */
    private static List<CreativeModeTab> applyCustomOrder(List<CreativeModeTab> source, List<ResourceLocation> customOrder) {
        if (customOrder.isEmpty()) {
            return List.copyOf(source);
        }

        // Maps id to tab for every tab that has an id; a custom id is placed when remove() finds
        // it, and the later pass places whatever is left.
        Map<ResourceLocation, CreativeModeTab> remaining = new LinkedHashMap<>();

        for (CreativeModeTab tab : source) {
            ResourceLocation id = getId(tab);
            if (id != null) {
                remaining.put(id, tab);
            }
        }

        List<CreativeModeTab> result = new ArrayList<>(source.size());

        for (ResourceLocation id : customOrder) {
            CreativeModeTab tab = remaining.remove(id);
            if (tab != null) {
                result.add(tab);
            }
        }

        // remove() returning non-null means the tab was not already placed by the custom list, so
        // each id is added only once.
        for (CreativeModeTab tab : source) {
            ResourceLocation id = getId(tab);
            if (id == null || remaining.remove(id) != null) {
                result.add(tab);
            }
        }

        return List.copyOf(result);
    }

    /**
     * PRIMARY strength ignores case and accent differences in names; tabs with equal names are
     * ordered by id string, and a tab without an id compares as "" and sorts first among them.
     */
    private static Comparator<CreativeModeTab> createAlphabeticalComparator() {
        Collator collator = Collator.getInstance(getGameLocale());
        collator.setStrength(Collator.PRIMARY);

        return Comparator
                .comparing((CreativeModeTab tab) -> tab.getDisplayName().getString(), collator)
                .thenComparing(CtoTabLayoutEngine::getStableId);
    }

    /**
     * Turns the game's underscore language code into a BCP 47 tag, for example "en_us" becomes
     * "en-us".
     */
    private static Locale getGameLocale() {
        String languageCode = Minecraft.getInstance().getLanguageManager().getSelected();
        return Locale.forLanguageTag(languageCode.replace('_', '-'));
    }

    private static String getStableId(CreativeModeTab tab) {
        ResourceLocation id = getId(tab);
        return id == null ? "" : id.toString();
    }

    private static ResourceLocation getId(CreativeModeTab tab) {
        return CreativeModeTabRegistry.getName(tab);
    }
}
