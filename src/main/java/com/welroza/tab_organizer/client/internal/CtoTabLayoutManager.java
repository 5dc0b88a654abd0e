/*
 * Holds one client-wide TabLayoutState in a static field and passes it with each tab list to
 * CtoTabLayoutEngine. initialize() loads the stored state, may prepend vanilla tabs to a custom
 * order, and saves when the load was legacy or the migration changed something. Legacy data is
 * deleted only after a successful save. Until initialize() or setState() runs, the state is
 * TabLayoutState.defaults(), and gap queries return false unless the order mode is CUSTOM.
 */
package com.welroza.tab_organizer.client.internal;

import com.welroza.tab_organizer.client.service.TabOrganizerBypass;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

/**
 * Loads the client layout data and exposes it to the rest of the client.
 */
public final class CtoTabLayoutManager {

    private static TabLayoutState state = TabLayoutState.defaults();

    private CtoTabLayoutManager() {
    }

    public static List<CreativeModeTab> apply(List<CreativeModeTab> source) {
        return CtoTabLayoutEngine.apply(source, state);
    }

    public static boolean hasGaps() {
        return state.orderMode() == TabOrderMode.CUSTOM
                && !state.gaps().isEmpty();
    }

    public static boolean isGap(int visualIndex) {
        return state.orderMode() == TabOrderMode.CUSTOM
                && state.gaps().contains(visualIndex);
    }

    /**
     * Returns the current layout state.
     */
    public static TabLayoutState getState() {
        return state;
    }

    public static void initialize() {
        CtoTabLayoutStorage.LoadResult loaded = CtoTabLayoutStorage.load();
        state = loaded.layout();

        // The migration runs on the loaded state before any save, so whatever is written already
        // includes the prepended vanilla ids.
        boolean migrated = migrateLegacyVanillaLayout();

        // Legacy data is saved in the current format first, and deleteLegacy runs only if that
        // save returns true, so a failed save leaves the old data in place.
        if (loaded.legacy()) {
            if (CtoTabLayoutStorage.save(state)) {
                CtoTabLayoutStorage.deleteLegacy();
            }
        } else if (migrated) {
            CtoTabLayoutStorage.save(state);
        }
    }

    public static void setState(TabLayoutState state) {
        CtoTabLayoutManager.state = Objects.requireNonNull(state);
    }

    /**
     * A custom order without any vanilla tab ids gets the vanilla tabs prepended in
     * registry order, with the gap indices shifted to match.
     */
    private static boolean migrateLegacyVanillaLayout() {
        if (state.orderMode() != TabOrderMode.CUSTOM) {
            return false;
        }

        // Skips the migration once any vanilla id is in the custom order, which stops it from
        // prepending the vanilla tabs a second time.
        if (state.customOrder().stream().anyMatch(CtoTabLayoutManager::isVanilla)) {
            return false;
        }

        List<ResourceLocation> vanillaTabs = new ArrayList<>();

        for (CreativeModeTab tab : TabOrganizerBypass.run(CreativeModeTabRegistry::getSortedCreativeModeTabs)) {
            ResourceLocation id = CreativeModeTabRegistry.getName(tab);

            if (id != null && isVanilla(id)) {
                vanillaTabs.add(id);
            }
        }

        if (vanillaTabs.isEmpty()) {
            return false;
        }

        List<ResourceLocation> customOrder = new ArrayList<>(vanillaTabs.size() + state.customOrder().size());
        customOrder.addAll(vanillaTabs);
        customOrder.addAll(state.customOrder());

        // Gap indices shift by the number of prepended ids; with 3 vanilla tabs, gap 0 becomes 3.
        // LinkedHashSet keeps the original gap order.
        Set<Integer> gaps = new LinkedHashSet<>();
        for (int gap : state.gaps()) {
            gaps.add(gap + vanillaTabs.size());
        }

        state = new TabLayoutState(
                state.orderMode(),
                customOrder,
                state.hiddenTabs(),
                gaps
        );

        return true;
    }

    /**
     * An id counts as vanilla exactly when its namespace is "minecraft".
     */
    private static boolean isVanilla(ResourceLocation id) {
        return "minecraft".equals(id.getNamespace());
    }
}
