/*
 * Immutable snapshot of the tab layout. Each with-method returns a new state with one component
 * replaced and the other three carried over.
 */
package com.welroza.tab_organizer.client.internal;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record TabLayoutState(
        TabOrderMode orderMode,
        List<ResourceLocation> customOrder,
        Set<ResourceLocation> hiddenTabs,
        Set<Integer> gaps
) {
    /**
     * Rejects null components and stores unmodifiable copies, so later changes to a caller's
     * collections don't leak in. List.copyOf and Set.copyOf also throw on null elements, and
     * Set.copyOf drops duplicates.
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

    /**
     * Used as the fallback whenever nothing valid is stored.
     */
    public static TabLayoutState defaults() {
        return new TabLayoutState(
                TabOrderMode.DEFAULT,
                List.of(),
                Set.of(),
                Set.of()
        );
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
