/*
 * Backs an editor for creative mode tabs, letting tabs be reordered, hidden and spaced with gaps
 * before the layout is saved. The first initialize call snapshots the current layout from
 * CtoTabLayoutManager into originalState and workingState. refreshTabs then reads the registry
 * order into baseTabs, builds the displayed order in tabs through CtoTabLayoutEngine, and repairs
 * the selection. Edits replace workingState through its with methods, and custom-order edits
 * reorder tabs and then copy the ids back through syncCustomOrder. Gaps are stored as visual slot
 * indices interleaved with tabs, and most paging math converts between visual and tab indices.
 * save pushes workingState to the manager and to storage and makes it the new original.
 */
package com.welroza.tab_organizer.client.screen;

import com.welroza.tab_organizer.client.internal.CtoLayouts;
import com.welroza.tab_organizer.client.internal.CtoTabLayoutEngine;
import com.welroza.tab_organizer.client.internal.CtoTabLayoutManager;
import com.welroza.tab_organizer.client.internal.CtoTabLayoutStorage;
import com.welroza.tab_organizer.client.internal.TabEntry;
import com.welroza.tab_organizer.client.internal.TabLayoutState;
import com.welroza.tab_organizer.client.internal.TabOrderMode;
import com.welroza.tab_organizer.client.service.TabOrganizerBypass;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

import org.jetbrains.annotations.Nullable;

public final class CtoController {
    private static final boolean DEBUG_TABS = false;
    /**
     * Target length for addDebugTabs, which pads the tab list with copies until it holds this many
     * entries.
     */
    private static final int DEBUG_TAB_COUNT = 500;
    private static final String DEBUG_NAMESPACE = "tab_organizer_debug";

    /**
     * Registry order, each entry carrying its position in the registry list; reset and
     * page-modified checks compare against it.
     */
    private final List<TabEntry> baseTabs = new ArrayList<>();
    /**
     * Order shown in the editor, with hidden tabs still included.
     */
    private final List<TabEntry> tabs = new ArrayList<>();
    /**
     * Layout as last loaded or saved, compared against workingState by hasUnsavedChanges.
     */
    private TabLayoutState originalState;
    private TabLayoutState workingState;
    /**
     * Insertion-ordered selection; normalizeSelection keeps every id in it present in tabs.
     */
    private final LinkedHashSet<ResourceLocation> selectedTabIds = new LinkedHashSet<>();
    /**
     * Primary selection, kept as a member of selectedTabIds where one exists.
     */
    @Nullable private ResourceLocation selectedTabId;
    /**
     * Stops later initialize calls from re-reading the manager state, so unsaved edits survive a
     * refresh.
     */
    private boolean initialized;

    private boolean dragging;
    /**
     * Stays -1 while no drag is in progress.
     */
    private int dragCurrentIndex = -1;

    public void initialize() {
        if (!this.initialized) {
            this.originalState = CtoTabLayoutManager.getState();
            this.workingState = this.originalState;
            this.initialized = true;
        }

        this.refreshTabs();
    }

    public void refreshTabs() {
        this.discoverEditableTabs();
        this.rebuildTabs();
        this.normalizeSelection();
    }

    /**
     * Switching to CUSTOM with no stored custom order seeds it from the ids as currently
     * displayed, so custom editing starts from the order the user already sees. Otherwise only the
     * mode changes and any earlier custom order is kept.
     */
    public void setOrderMode(TabOrderMode mode) {
        if (mode == null || mode == this.orderMode()) {
            return;
        }

        if (mode == TabOrderMode.CUSTOM && this.workingState.customOrder().isEmpty()) {
            this.workingState = new TabLayoutState(
                    TabOrderMode.CUSTOM,
                    this.extractCurrentIds(),
                    this.workingState.hiddenTabs(),
                    this.workingState.gaps());
        } else {
            this.workingState = this.workingState.withOrderMode(mode);
        }

        this.rebuildTabsKeepingSelection();
    }

    public List<TabEntry> tabs() {
        return this.tabs;
    }

    public TabLayoutState workingState() {
        return this.workingState;
    }

    public TabOrderMode orderMode() {
        return this.workingState.orderMode();
    }

    @Nullable
    public ResourceLocation selectedTabId() {
        return this.selectedTabId;
    }

    public boolean isSelected(ResourceLocation id) {
        return this.selectedTabIds.contains(id);
    }

    public int selectedCount() {
        return this.selectedTabIds.size();
    }

    public boolean hasMultipleSelection() {
        return this.selectedCount() > 1;
    }

    public int selectedHiddenCount() {
        int hidden = 0;

        for (ResourceLocation id : this.selectedTabIds) {
            if (this.isHidden(id)) {
                hidden++;
            }
        }

        return hidden;
    }

    /**
     * False for an empty selection, even though the hidden count then matches the size.
     */
    public boolean areAllSelectedHidden() {
        return !this.selectedTabIds.isEmpty()
                && this.selectedHiddenCount() == this.selectedTabIds.size();
    }

    @Nullable
    public TabEntry selectedTab() {
        int index = this.selectedIndex();
        return index >= 0 ? this.tabs.get(index) : null;
    }

    public int selectedIndex() {
        if (this.selectedTabId == null) {
            return -1;
        }

        for (int index = 0; index < this.tabs.size(); index++) {
            if (this.tabs.get(index).id().equals(this.selectedTabId)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Uses the visual index so gaps push tabs onto later pages; with pageSize 10 and one gap at
     * visual 3, tab index 9 sits at visual 10, which is page 1. pageSize must be positive.
     */
    public int selectedPage(int pageSize) {
        int index = this.selectedIndex();
        return index < 0 ? 0 : this.visualIndexForTabIndex(index) / pageSize;
    }

    /**
     * Ceiling division with a floor of one page, so an empty list still has page 0; 23 slots at
     * size 10 give 3 pages.
     */
    public int pageCount(int pageSize) {
        return Math.max(1, (this.visualSize() + pageSize - 1) / pageSize);
    }

    /**
     * Only gaps that normalizedGaps keeps are counted, so outside CUSTOM mode this equals the tab
     * count.
     */
    public int visualSize() {
        return this.tabs.size() + this.normalizedGaps().size();
    }

    public boolean isGap(int visualIndex) {
        return this.normalizedGaps().contains(visualIndex);
    }

    @Nullable
    public TabEntry tabAtVisualIndex(int visualIndex) {
        int tabIndex = this.tabIndexAtVisualIndex(visualIndex);
        return tabIndex >= 0 ? this.tabs.get(tabIndex) : null;
    }

    /**
     * Subtracts the number of gaps lying before the slot; with gaps [2, 5], visual 6 has two gaps
     * before it and maps to tab 4. Gap slots and out-of-range slots give -1.
     */
    public int tabIndexAtVisualIndex(int visualIndex) {
        if (visualIndex < 0 || visualIndex >= this.visualSize() || this.isGap(visualIndex)) {
            return -1;
        }

        int gapsBefore = 0;
        // Relies on normalizedGaps being sorted ascending so the loop can stop at the first gap at
        // or past the slot.
        for (int gap : this.normalizedGaps()) {
            if (gap >= visualIndex) {
                break;
            }

            gapsBefore++;
        }

        return visualIndex - gapsBefore;
    }

    /**
     * Starts at the tab index and bumps it once for every sorted gap at or before the running
     * value; with gaps [2, 5], tab 3 becomes 4 after the gap at 2, and 5 is then past it.
     */
    public int visualIndexForTabIndex(int tabIndex) {
        if (tabIndex < 0 || tabIndex >= this.tabs.size()) {
            return -1;
        }

        int visualIndex = tabIndex;
        for (int gap : this.normalizedGaps()) {
            if (gap > visualIndex) {
                break;
            }

            visualIndex++;
        }

        return visualIndex;
    }

    /**
     * Counts the tab slots before the clamped visual position; with a gap at 2, visual 4 has slots
     * 0, 1 and 3 before it, giving tab index 3.
     */
    public int tabInsertionIndexForVisual(int visualInsertionIndex) {
        int clamped = Math.clamp(visualInsertionIndex, 0, this.visualSize());
        int tabsBefore = 0;

        for (int visualIndex = 0; visualIndex < clamped; visualIndex++) {
            if (!this.isGap(visualIndex)) {
                tabsBefore++;
            }
        }

        return Math.clamp(tabsBefore, 0, this.tabs.size());
    }

    /**
     * Allowed only in CUSTOM mode with a primary selection, and refused when the shifted gap
     * layout would leave some page made only of gaps.
     */
    public boolean canAddGap() {
        if (this.workingState.orderMode() != TabOrderMode.CUSTOM || this.selectedTabId == null) {
            return false;
        }

        int selectedVisualIndex = this.visualIndexForTabIndex(this.selectedIndex());
        return selectedVisualIndex >= 0 && !this.wouldCreateEmptyPage(selectedVisualIndex);
    }

    /**
     * Every gap at or after the selected tab's slot moves one slot right and the new gap takes
     * that slot, so the selected tab shifts right by one; gaps {4} with the tab at visual 2 become
     * {5, 2}. The set is stored unsorted and normalizedGaps sorts it on read.
     */
    public void addGapBeforeSelected() {
        if (!this.canAddGap()) {
            return;
        }

        int selectedVisualIndex = this.visualIndexForTabIndex(this.selectedIndex());

        if (selectedVisualIndex < 0) {
            return;
        }

        Set<Integer> shifted = new LinkedHashSet<>();
        for (int gap : this.normalizedGaps()) {
            shifted.add(gap >= selectedVisualIndex ? gap + 1 : gap);
        }

        shifted.add(selectedVisualIndex);
        this.workingState = this.workingState.withGaps(shifted);
    }

    /**
     * Later gaps move one slot left to close the hole left by the removed one.
     */
    public void removeGap(int visualIndex) {
        if (!this.isGap(visualIndex)) {
            return;
        }

        Set<Integer> shifted = new LinkedHashSet<>();
        for (int gap : this.normalizedGaps()) {
            if (gap == visualIndex) {
                continue;
            }

            shifted.add(gap > visualIndex ? gap - 1 : gap);
        }

        this.workingState = this.workingState.withGaps(shifted);
    }

    public boolean isDragging() {
        return this.dragging;
    }

    public int dragCurrentIndex() {
        return this.dragCurrentIndex;
    }

    public boolean isHidden(ResourceLocation id) {
        return this.workingState.hiddenTabs().contains(id);
    }

    /**
     * Gaps and hidden tabs are compared in every mode, but a changed custom order only counts
     * while the working mode is CUSTOM.
     */
    public boolean hasUnsavedChanges() {
        if (this.workingState.orderMode() != this.originalState.orderMode()) {
            return true;
        }

        if (!this.workingState.hiddenTabs().equals(this.originalState.hiddenTabs())) {
            return true;
        }

        if (!this.workingState.gaps().equals(this.originalState.gaps())) {
            return true;
        }

        return this.workingState.orderMode() == TabOrderMode.CUSTOM
                && !this.workingState.customOrder().equals(this.originalState.customOrder());
    }

    public boolean canMoveLeft() {
        return this.workingState.orderMode() == TabOrderMode.CUSTOM
                && this.firstSelectedIndex() > 0;
    }

    /**
     * The selection, taken as a block starting at the first selected tab, can still move right if
     * it does not already end at the last tab; with 10 tabs and 3 selected, first index 6 passes
     * and 7 does not.
     */
    public boolean canMoveRight() {
        int first = this.firstSelectedIndex();

        return this.workingState.orderMode() == TabOrderMode.CUSTOM
                && first >= 0
                && first < this.tabs.size() - this.selectedTabIds.size();
    }

    /**
     * Unhiding is always allowed when every selected tab is hidden; otherwise hiding the selection
     * must leave at least one visible tab, so selecting all 5 visible tabs of a list blocks
     * hiding.
     */
    public boolean canToggleSelectedHidden() {
        if (this.selectedTabIds.isEmpty()) {
            return false;
        }

        if (this.areAllSelectedHidden()) {
            return true;
        }

        int selectedVisible = this.selectedTabIds.size() - this.selectedHiddenCount();
        return this.visibleTabCount() - selectedVisible >= 1;
    }

    /**
     * Removes the gaps on the page, then puts the tabs on that page back into registry order among
     * themselves; tabs from other pages are not pulled in.
     */
    public void resetPage(int pageNumber, int pageSize) {
        if (this.workingState.orderMode() != TabOrderMode.CUSTOM
                || this.tabs.isEmpty()
                || pageNumber < 0
                || pageSize <= 0) {
            return;
        }

        int visualStart = pageNumber * pageSize;
        int visualEnd = visualStart + pageSize;
        // The tab range is taken from the layout before gaps are removed, so it covers the tabs
        // that were shown on this page.
        int start = this.tabInsertionIndexForVisual(visualStart);
        int end = this.tabInsertionIndexForVisual(Math.min(visualEnd, this.visualSize()));

        Set<Integer> gaps = new LinkedHashSet<>();
        int removed = 0;

        for (int gap : this.normalizedGaps()) {
            if (gap >= visualStart && gap < visualEnd) {
                removed++;
                continue;
            }

            // Later gaps shift left by the number removed; for page 1 of size 10, gaps {3, 12, 25}
            // become {3, 24}.
            gaps.add(gap >= visualEnd ? gap - removed : gap);
        }

        if (removed > 0) {
            this.workingState = this.workingState.withGaps(gaps);
        }

        // Happens when the page held only gaps.
        if (start >= this.tabs.size()) {
            return;
        }

        end = Math.min(this.tabs.size(), end);

        // Copied because subList is a view of tabs, which the loop below overwrites.
        List<TabEntry> pageTabs = new ArrayList<>(this.tabs.subList(start, end));

        pageTabs.sort(
                Comparator.comparingInt(entry -> this.indexInBase(entry.id()))
        );

        for (int index = 0; index < pageTabs.size(); index++) {
            this.tabs.set(start + index, pageTabs.get(index));
        }

        this.syncCustomOrder();
    }

    public boolean isSelectedPageModified(int pageSize) {
        return this.isPageModified(this.selectedPage(pageSize), pageSize);
    }

    /**
     * Removes the selected tabs and reinserts them in display order as one block starting at first
     * + delta, clamped to the list. With 8 tabs, selection {1, 4} and delta 1, the target is 2 and
     * the two tabs end up at 2 and 3, so a scattered selection is gathered even when the target
     * equals its first index.
     */
    public void moveSelectedByAmount(int delta) {
        if (this.workingState.orderMode() != TabOrderMode.CUSTOM
                || delta == 0
                || this.selectedTabIds.isEmpty()) {
            return;
        }

        List<TabEntry> selected = this.selectedTabsInOrder();
        int first = this.firstSelectedIndex();
        int maxStart = this.tabs.size() - selected.size();
        int target = Math.clamp(first + delta, 0, maxStart);

        if (target == first && this.selectionIsContiguous()) {
            return;
        }

        this.tabs.removeIf(entry -> this.selectedTabIds.contains(entry.id()));
        this.tabs.addAll(target, selected);
        this.syncCustomOrder();
    }

    /**
     * Switches to CUSTOM with the registry order and drops all gaps, while keeping the hidden set.
     */
    public void resetAllToBaseOrder() {
        this.workingState = new TabLayoutState(
                TabOrderMode.CUSTOM,
                this.extractBaseIds(),
                this.workingState.hiddenTabs(),
                Set.of()
        );
        this.rebuildTabsKeepingSelection();
    }

    public void resetSelectedPage(int pageSize) {
        this.resetPage(this.selectedPage(pageSize), pageSize);
    }

    /**
     * A mixed selection is hidden as a whole; only an all-hidden selection is shown again.
     */
    public void toggleSelectedHidden() {
        if (!this.canToggleSelectedHidden()) {
            return;
        }

        Set<ResourceLocation> hiddenTabs = new LinkedHashSet<>(this.workingState.hiddenTabs());
        boolean show = this.areAllSelectedHidden();

        for (ResourceLocation id : this.selectedTabIds) {
            if (show) {
                hiddenTabs.remove(id);
            } else {
                hiddenTabs.add(id);
            }
        }

        this.workingState = this.workingState.withHiddenTabs(hiddenTabs);
    }

    /**
     * Any gap on the page counts as a change. Tabs are then compared with baseTabs by tab index,
     * so moving a tab across pages also marks the pages whose tabs shifted in between.
     */
    public boolean isPageModified(int pageNumber, int pageSize) {
        if (this.workingState.orderMode() != TabOrderMode.CUSTOM
                || this.tabs.isEmpty()
                || pageNumber < 0
                || pageSize <= 0) {
            return false;
        }

        int visualStart = pageNumber * pageSize;
        int visualEnd = visualStart + pageSize;

        for (int gap : this.normalizedGaps()) {
            if (gap >= visualStart && gap < visualEnd) {
                return true;
            }
        }

        int start = this.tabInsertionIndexForVisual(visualStart);
        int end = this.tabInsertionIndexForVisual(Math.min(visualEnd, this.visualSize()));

        if (start >= this.tabs.size()) {
            return false;
        }

        for (int index = start; index < end; index++) {
            // Tabs past the end of baseTabs, such as padded debug entries, have no registry
            // counterpart.
            if (index >= this.baseTabs.size()) {
                return true;
            }

            if (!this.tabs.get(index).id().equals(this.baseTabs.get(index).id())) {
                return true;
            }
        }

        return false;
    }

    public void selectOnly(int index) {
        if (index < 0 || index >= this.tabs.size()) {
            return;
        }

        ResourceLocation id = this.tabs.get(index).id();

        this.selectedTabIds.clear();
        this.selectedTabIds.add(id);
        this.selectedTabId = id;
    }

    /**
     * The last selected tab cannot be deselected. When the primary is removed, the first remaining
     * selected tab in display order becomes primary; a newly added tab becomes primary.
     */
    public void toggleSelection(int index) {
        if (index < 0 || index >= this.tabs.size()) {
            return;
        }

        ResourceLocation id = this.tabs.get(index).id();

        if (this.selectedTabIds.contains(id)) {
            if (this.selectedTabIds.size() == 1) {
                return;
            }

            this.selectedTabIds.remove(id);

            if (id.equals(this.selectedTabId)) {
                this.selectedTabId = this.firstSelectedId();
            }
        } else {
            this.selectedTabIds.add(id);
            this.selectedTabId = id;
        }
    }

    /**
     * Dragging an unselected tab replaces the selection with it, while dragging a selected tab
     * moves the whole selection and makes the dragged one primary.
     */
    public void startDrag(int index) {
        if (this.workingState.orderMode() != TabOrderMode.CUSTOM
                || index < 0
                || index >= this.tabs.size()) {
            return;
        }

        ResourceLocation id = this.tabs.get(index).id();

        if (!this.isSelected(id)) {
            this.selectOnly(index);
        }

        this.selectedTabId = id;
        this.dragging = true;
        this.dragCurrentIndex = index;
    }

    public boolean isDraggingTab(ResourceLocation id) {
        return this.dragging && this.selectedTabIds.contains(id);
    }

    /**
     * insertionIndex counts positions in the list that still holds the selected tabs, so the
     * selected tabs before it are subtracted to get the position after removal. With A B C D E,
     * {B} selected and insertion 4, the result is index 3, giving A C D B E. Only startDrag sets
     * dragging, and it requires CUSTOM mode.
     */
    public void applyDragInsertion(int insertionIndex) {
        if (!this.dragging || this.selectedTabIds.isEmpty()) {
            return;
        }

        List<TabEntry> selected = this.selectedTabsInOrder();

        int selectedBeforeInsertion = 0;
        for (int index = 0; index < Math.min(insertionIndex, this.tabs.size()); index++) {
            if (this.selectedTabIds.contains(this.tabs.get(index).id())) {
                selectedBeforeInsertion++;
            }
        }

        int normalized = insertionIndex - selectedBeforeInsertion;

        this.tabs.removeIf(entry -> this.selectedTabIds.contains(entry.id()));
        normalized = Math.clamp(normalized, 0, this.tabs.size());
        this.tabs.addAll(normalized, selected);

        // Tracks where the primary tab landed so the screen can follow it.
        this.dragCurrentIndex = this.indexOfId(this.selectedTabId);
        this.syncCustomOrder();
    }

    public void endDrag() {
        this.dragging = false;
        this.dragCurrentIndex = -1;
    }

    /**
     * Refreshes the custom order from the displayed order before publishing, then stores the state
     * and makes it the new original, so hasUnsavedChanges turns false.
     */
    public void save() {
        if (this.workingState.orderMode() == TabOrderMode.CUSTOM) {
            this.workingState = this.workingState.withCustomOrder(this.extractCurrentIds());
        }

        CtoTabLayoutManager.setState(this.workingState);
        CtoTabLayoutStorage.save(this.workingState);
        this.originalState = this.workingState;
    }

    /**
     * Tabs without a registry name are skipped, but each entry keeps its position in the registry
     * list, so those indices can skip numbers.
     */
    private void discoverEditableTabs() {
        List<CreativeModeTab> source = TabOrganizerBypass.run(CreativeModeTabRegistry::getSortedCreativeModeTabs);
        this.baseTabs.clear();

        for (int index = 0; index < source.size(); index++) {
            CreativeModeTab tab = source.get(index);
            ResourceLocation id = CreativeModeTabRegistry.getName(tab);

            if (id != null) {
                this.baseTabs.add(new TabEntry(id, tab, index));
            }
        }
    }
    /**
     * Entries receive their position in baseTabs, or Integer.MAX_VALUE when absent, as the index
     * field.
     */
    private void rebuildTabs() {
        List<CreativeModeTab> source = new ArrayList<>(this.baseTabs.size());

        for (TabEntry entry : this.baseTabs) {
            source.add(entry.tab());
        }

        // Hidden tabs stay listed in the editor, so the preview ignores them.
        TabLayoutState preview = new TabLayoutState(
                this.workingState.orderMode(),
                this.workingState.customOrder(),
                Set.of(),
                this.workingState.gaps()
        );

        List<CreativeModeTab> ordered = CtoTabLayoutEngine.apply(source, preview);

        this.tabs.clear();

        for (CreativeModeTab tab : ordered) {
            ResourceLocation id = CreativeModeTabRegistry.getName(tab);

            if (id != null) {
                this.tabs.add(new TabEntry(id, tab, this.indexInBase(id)));
            }
        }
    }
    /**
     * Ids no longer present are dropped, and the primary is kept when it survived, else the first
     * selected tab in display order takes over.
     */
    private void rebuildTabsKeepingSelection() {
        LinkedHashSet<ResourceLocation> selection = new LinkedHashSet<>(this.selectedTabIds);
        ResourceLocation primary = this.selectedTabId;

        this.rebuildTabs();

        this.selectedTabIds.clear();

        for (ResourceLocation id : selection) {
            if (this.containsTabId(id)) {
                this.selectedTabIds.add(id);
            }
        }

        if (primary != null && this.selectedTabIds.contains(primary)) {
            this.selectedTabId = primary;
        } else {
            this.selectedTabId = this.firstSelectedId();
        }

        this.normalizeSelection();
    }
    /**
     * An empty selection falls back to the first tab; with no tabs the selection stays empty and
     * the primary becomes null.
     */
    private void normalizeSelection() {
        this.selectedTabIds.removeIf(id -> !this.containsTabId(id));

        if (this.selectedTabId != null && this.selectedTabIds.contains(this.selectedTabId)) {
            return;
        }

        if (this.selectedTabIds.isEmpty() && !this.tabs.isEmpty()) {
            ResourceLocation id = this.tabs.getFirst().id();
            this.selectedTabIds.add(id);
            this.selectedTabId = id;
            return;
        }

        this.selectedTabId = this.firstSelectedId();
    }
    private boolean containsTabId(ResourceLocation id) {
        for (TabEntry entry : this.tabs) {
            if (entry.id().equals(id)) {
                return true;
            }
        }

        return false;
    }
    @Nullable
    private ResourceLocation firstSelectedId() {
        for (TabEntry entry : this.tabs) {
            if (this.selectedTabIds.contains(entry.id())) {
                return entry.id();
            }
        }

        return null;
    }
    private int firstSelectedIndex() {
        for (int index = 0; index < this.tabs.size(); index++) {
            if (this.selectedTabIds.contains(this.tabs.get(index).id())) {
                return index;
            }
        }

        return -1;
    }
    private int indexOfId(@Nullable ResourceLocation id) {
        if (id == null) {
            return -1;
        }

        for (int index = 0; index < this.tabs.size(); index++) {
            if (this.tabs.get(index).id().equals(id)) {
                return index;
            }
        }

        return -1;
    }
    private List<TabEntry> selectedTabsInOrder() {
        List<TabEntry> selected = new ArrayList<>(this.selectedTabIds.size());

        for (TabEntry entry : this.tabs) {
            if (this.selectedTabIds.contains(entry.id())) {
                selected.add(entry);
            }
        }

        return selected;
    }
    /**
     * Checks that the selected-count slots starting at the first selected tab are all selected.
     */
    private boolean selectionIsContiguous() {
        int first = this.firstSelectedIndex();

        if (first < 0) {
            return false;
        }

        for (int index = 0; index < this.selectedTabIds.size(); index++) {
            if (!this.selectedTabIds.contains(this.tabs.get(first + index).id())) {
                return false;
            }
        }

        return true;
    }
    private int visibleTabCount() {
        int visible = 0;

        for (TabEntry entry : this.tabs) {
            if (!this.isHidden(entry.id())) {
                visible++;
            }
        }

        return visible;
    }
    /**
     * Any gap or any difference from the registry order counts as modified; non-custom modes never
     * do.
     */
    public boolean isOrderModified() {
        if (this.workingState.orderMode() != TabOrderMode.CUSTOM) {
            return false;
        }

        return !this.workingState.gaps().isEmpty()
                || !this.extractCurrentIds().equals(this.extractBaseIds());
    }
    /**
     * Simulates the shift done by addGapBeforeSelected on a copy of the gaps, so nothing changes
     * in workingState.
     */
    private boolean wouldCreateEmptyPage(int insertionIndex) {
        Set<Integer> hypothetical = new LinkedHashSet<>();

        for (int gap : this.normalizedGaps()) {
            hypothetical.add(gap >= insertionIndex ? gap + 1 : gap);
        }

        hypothetical.add(insertionIndex);

        int visualSize = this.tabs.size() + hypothetical.size();

        // Checks pages of 10 slots for one made up only of gaps.
        for (int pageStart = 0; pageStart < visualSize; pageStart += CtoLayouts.PAGE_SIZE) {
            int pageEnd = Math.min(pageStart + CtoLayouts.PAGE_SIZE, visualSize);

            boolean hasTab = false;

            for (int visualIndex = pageStart; visualIndex < pageEnd; visualIndex++) {
                if (!hypothetical.contains(visualIndex)) {
                    hasTab = true;
                    break;
                }
            }

            if (!hasTab) {
                return true;
            }
        }

        return false;
    }
    /**
     * Outside CUSTOM mode no gaps apply. Indices outside zero up to tabs plus stored gaps are
     * dropped, and the result is sorted ascending, which the early breaks in the index conversions
     * depend on.
     */
    private List<Integer> normalizedGaps() {
        if (this.workingState.orderMode() != TabOrderMode.CUSTOM) {
            return List.of();
        }

        int max = this.tabs.size() + this.workingState.gaps().size();

        return this.workingState.gaps().stream()
                .filter(index -> index >= 0 && index < max)
                .sorted()
                .toList();
    }
    /**
     * Integer.MAX_VALUE for ids absent from baseTabs, so sorting by it places them last.
     */
    private int indexInBase(ResourceLocation id) {
        for (int index = 0; index < this.baseTabs.size(); index++) {
            if (this.baseTabs.get(index).id().equals(id)) {
                return index;
            }
        }

        return Integer.MAX_VALUE;
    }
    /**
     * Always forces CUSTOM mode, since any manual reordering implies a custom order.
     */
    private void syncCustomOrder() {
        this.workingState = new TabLayoutState(
                TabOrderMode.CUSTOM,
                this.extractCurrentIds(),
                this.workingState.hiddenTabs(),
                this.workingState.gaps()
        );
    }

    private List<ResourceLocation> extractCurrentIds() {
        List<ResourceLocation> result = new ArrayList<>(this.tabs.size());

        for (TabEntry entry : this.tabs) {
            result.add(entry.id());
        }

        // Unmodifiable snapshot, so later edits to tabs do not alter a stored order.
        return List.copyOf(result);
    }
    private List<ResourceLocation> extractBaseIds() {
        List<ResourceLocation> result = new ArrayList<>(this.baseTabs.size());

        for (TabEntry entry : this.baseTabs) {
            result.add(entry.id());
        }

        return List.copyOf(result);
    }
    /**
     * Pads the list by cycling through the existing tabs; with 40 tabs, entry 41 reuses tab 41 %
     * 40 = 1 under id tab_41 and index 41.
     */
    private void addDebugTabs() {
        if (this.tabs.isEmpty() || this.tabs.size() >= DEBUG_TAB_COUNT) {
            return;
        }

        List<TabEntry> originals = List.copyOf(this.tabs);
        int originalCount = originals.size();

        for (int index = this.tabs.size(); index < DEBUG_TAB_COUNT; index++) {
            TabEntry source = originals.get(index % originalCount);

            ResourceLocation debugId = ResourceLocation.fromNamespaceAndPath(
                    DEBUG_NAMESPACE,
                    "tab_" + index
            );

            this.tabs.add(new TabEntry(
                    debugId,
                    source.tab(),
                    index
            ));
        }
    }
    /**
     * Orders the padded list directly by mode, without going through CtoTabLayoutEngine.
     */
    private void applyDebugOrder() {
        switch (this.workingState.orderMode()) {
            case DEFAULT -> this.tabs.sort(Comparator.comparingInt(TabEntry::originalIndex));

            case ALPHABETICAL -> this.tabs.sort(this.createDebugAlphabeticalComparator());

            case REVERSED_ALPHABETICAL -> this.tabs.sort(this.createDebugAlphabeticalComparator().reversed());

            case CUSTOM -> this.applyDebugCustomOrder();
        }
    }
    /**
     * PRIMARY strength ignores case and accent differences, and ties fall back to the id string so
     * the order is total.
     */
    private Comparator<TabEntry> createDebugAlphabeticalComparator() {
        Collator collator = Collator.getInstance(this.getGameLocale());
        collator.setStrength(Collator.PRIMARY);

        return Comparator.comparing(TabEntry::displayName, collator)
                .thenComparing(entry -> entry.id().toString());
    }
    private Locale getGameLocale() {
        String languageCode = Minecraft.getInstance().getLanguageManager().getSelected();
        // Language codes use underscores, while language tags need hyphens.
        return Locale.forLanguageTag(languageCode.replace('_', '-'));
    }
    /**
     * Ids from the custom order come first in that order, unknown ids are skipped, and tabs not
     * listed follow in their current order.
     */
    private void applyDebugCustomOrder() {
        if (this.workingState.customOrder().isEmpty()) {
            return;
        }

        Map<ResourceLocation, TabEntry> remaining = new LinkedHashMap<>();

        for (TabEntry entry : this.tabs) {
            remaining.put(entry.id(), entry);
        }

        List<TabEntry> ordered = new ArrayList<>(this.tabs.size());

        for (ResourceLocation id : this.workingState.customOrder()) {
            TabEntry entry = remaining.remove(id);

            if (entry != null) {
                ordered.add(entry);
            }
        }

        ordered.addAll(remaining.values());

        this.tabs.clear();
        this.tabs.addAll(ordered);
    }
}
