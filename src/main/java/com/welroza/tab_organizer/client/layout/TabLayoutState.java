/*
 * Immutable snapshot of the layout: order mode, custom id order, hidden ids and gap indices. Each
 * with method returns a new instance with one component replaced.
 */
package com.welroza.tab_organizer.client.layout;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record TabLayoutState(TabOrderMode orderMode, List<ResourceLocation> customOrder, Set<ResourceLocation> hiddenTabs, Set<Integer> gaps) {

    /**
     * Nulls are rejected and every collection is copied into an unmodifiable one, so later changes
     * to a caller's collection cannot leak in. Set.copyOf does not preserve the iteration order of
     * the sets it is given.
     */
    public TabLayoutState {
        Objects.requireNonNull(orderMode, "Order mode cannot be null");
        Objects.requireNonNull(customOrder, "Custom order cannot be null");
        Objects.requireNonNull(hiddenTabs, "Hidden tabs cannot be null");
        Objects.requireNonNull(gaps, "Gaps cannot be null");

        customOrder = List.copyOf(customOrder);
        hiddenTabs = Set.copyOf(hiddenTabs);
        gaps = Set.copyOf(gaps);
    }

    public static TabLayoutState defaults() {
        return new TabLayoutState(TabOrderMode.DEFAULT, List.of(), Set.of(), Set.of());
    }

    public TabLayoutState withOrderMode(TabOrderMode orderMode) {
        return new TabLayoutState(orderMode, customOrder, hiddenTabs, gaps);
    }

    public TabLayoutState withCustomOrder(List<ResourceLocation> customOrder) {
        return new TabLayoutState(orderMode, customOrder, hiddenTabs, gaps);
    }

    public TabLayoutState withHiddenTabs(Set<ResourceLocation> hiddenTabs) {
        return new TabLayoutState(orderMode, customOrder, hiddenTabs, gaps);
    }

    public TabLayoutState withGaps(Set<Integer> gaps) {
        return new TabLayoutState(orderMode, customOrder, hiddenTabs, gaps);
    }
}
