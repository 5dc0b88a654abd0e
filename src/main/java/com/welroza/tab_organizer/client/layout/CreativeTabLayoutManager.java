/*
 * Holds the active layout state and the vanilla-management flag in static fields shared by every
 * caller, and forwards apply to the engine. Until initialize runs, both keep their defaults;
 * initialize loads the stored state and persists it again only if vanilla entries had to be
 * stripped. setState only swaps the state in memory, while setManageVanillaTabs migrates the state
 * and writes it to disk.
 */
package com.welroza.tab_organizer.client.layout;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

public final class CreativeTabLayoutManager {

    private static TabLayoutState state = TabLayoutState.defaults();
    private static boolean manageVanillaTabs;

    private CreativeTabLayoutManager() {
    }

    public static List<CreativeModeTab> apply(List<CreativeModeTab> source) {
        return CreativeTabLayoutEngine.apply(source, state, manageVanillaTabs);
    }

    /**
     * Stored gaps only take effect in CUSTOM mode; in every other mode both gap queries report
     * nothing.
     */
    public static boolean hasGaps() {
        return state.orderMode() == TabOrderMode.CUSTOM && !state.gaps().isEmpty();
    }

    public static boolean isGap(int visualIndex) {
        return state.orderMode() == TabOrderMode.CUSTOM && state.gaps().contains(visualIndex);
    }

    public static TabLayoutState getState() {
        return state;
    }

    public static boolean managesVanillaTabs() {
        return manageVanillaTabs;
    }

    public static void initialize(boolean manageVanillaTabs) {
        state = CreativeTabLayoutStorage.load();
        CreativeTabLayoutManager.manageVanillaTabs = manageVanillaTabs;

        if (!manageVanillaTabs) {
            var sanitized = CreativeTabLayoutEngine.removeVanillaEntries(state);
            if (!sanitized.equals(state)) {
                state = sanitized;
                CreativeTabLayoutStorage.save(state);
            }
        }
    }

    public static void setState(TabLayoutState state) {
        CreativeTabLayoutManager.state = Objects.requireNonNull(state);
    }

    /**
     * Calling with the current value does nothing. Turning management off strips vanilla ids and
     * gaps. Turning it on in CUSTOM mode rebuilds the custom order with vanilla tabs first and
     * clears gaps, because the visual positions they mark change once vanilla tabs join the
     * managed list. Other modes are left as they are.
     */
    public static void setManageVanillaTabs(boolean manageVanillaTabs) {
        if (CreativeTabLayoutManager.manageVanillaTabs == manageVanillaTabs)
            return;

        var source = CreativeModeTabRegistry.getSortedCreativeModeTabs();
        if (!manageVanillaTabs)
            state = CreativeTabLayoutEngine.removeVanillaEntries(state);
        else if (state.orderMode() == TabOrderMode.CUSTOM) {
            var customOrder = CreativeTabLayoutEngine.buildCustomOrderWithVanilla(source, state.customOrder());
            state = state.withCustomOrder(customOrder).withGaps(Set.of());
        }

        CreativeTabLayoutManager.manageVanillaTabs = manageVanillaTabs;
        CreativeTabLayoutStorage.save(state);
    }
}
