/*
 * Keeps an editable working copy of the creative tab layout (order mode, custom order, hidden tabs
 * and gap slots) next to the last saved copy, and lets the screen list, select, drag, move, hide
 * and page through tabs before committing. initialize loads both states once; refreshTabs then
 * lists baseTabs in registry order and builds the displayed tabs list from the working state. Each
 * edit replaces workingState with a new state, and custom-order edits also reorder tabs and write
 * that order back through syncCustomOrder. Gaps are empty visual slots placed between tabs: a
 * visual index counts tabs and gaps, while a tab index counts tabs only, and the conversion
 * methods map between the two. save hands the working state to the layout manager and storage and
 * makes it the new baseline for hasUnsavedChanges.
 */
package com.welroza.tab_organizer.client.screen;

import com.welroza.tab_organizer.client.layout.CreativeTabLayoutEngine;
import com.welroza.tab_organizer.client.layout.CreativeTabLayoutManager;
import com.welroza.tab_organizer.client.layout.CreativeTabLayoutStorage;
import com.welroza.tab_organizer.client.layout.TabEntry;
import com.welroza.tab_organizer.client.layout.TabLayoutState;
import com.welroza.tab_organizer.client.layout.TabOrderMode;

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

/**
 * Explicit controller state for the Tab Organizer screen.
 *
 * <p>Holds the tab list, the selection, drag state and the unsaved working
 * layout that the screen edits.</p>
 */
public final class TabOrganizerController {
	/** Enables artificial tabs for UI stress testing. */
	private static final boolean DEBUG_TABS = false;
	/**
	 * Total number of entries the debug filler pads the list up to; read only when DEBUG_TABS is
	 * on.
	 */
	private static final int DEBUG_TAB_COUNT = 500;
	private static final String DEBUG_NAMESPACE = "tab_organizer_debug";

	/**
	 * Editable tabs in registry sorted order, with vanilla tabs left out unless the manager
	 * handles them. This is the reference order used by resets and page-modification checks, and a
	 * tab's position here is what indexInBase returns.
	 */
	private final List<TabEntry> baseTabs = new ArrayList<>();
	/**
	 * Tabs in displayed order after the working state is applied. tabs() returns this list itself,
	 * so callers see later reorders.
	 */
	private final List<TabEntry> tabs = new ArrayList<>();
	/**
	 * Last loaded or saved state, which hasUnsavedChanges compares the working state against.
	 */
	private TabLayoutState originalState;
	private TabLayoutState workingState;
	/**
	 * Multi-selection kept in insertion order; selectedTabId is the primary entry and, when
	 * non-null, is expected to be one of these ids.
	 */
	private final LinkedHashSet<ResourceLocation> selectedTabIds = new LinkedHashSet<>();
	@Nullable
	private ResourceLocation selectedTabId;
	private boolean initialized;
	/**
	 * Last applied vanilla-management value, so setManageVanillaTabs only reacts to a real change.
	 */
	private boolean manageVanillaTabsSnapshot;
	private boolean dragging;
	/**
	 * Display index of the primary dragged tab, or -1 when no drag is active.
	 */
	private int dragCurrentIndex = -1;

	/**
	 * Loads the current layout state on first use and refreshes the tab list.
	 */
	public void initialize() {
		// State is loaded only on the first call, so later calls refresh the list without
		// discarding unsaved edits.
		if (!this.initialized) {
			this.originalState = CreativeTabLayoutManager.getState();
			this.workingState = this.originalState;
			this.manageVanillaTabsSnapshot = CreativeTabLayoutManager.managesVanillaTabs();
			this.initialized = true;
		}
		this.refreshTabs();
	}

	/** Rediscovers the registered tabs and keeps the working state intact. */
	public void refreshTabs() {
		// Order matters: rebuildTabs reads baseTabs, and normalizeSelection checks ids against the
		// rebuilt tabs.
		this.discoverEditableTabs();
		this.rebuildTabs();
		this.normalizeSelection();
	}

	/** Changes the ordering mode temporarily (Save persists it). */
	public void setOrderMode(final TabOrderMode orderMode) {
		if (orderMode == null || orderMode == this.orderMode()) {
			return;
		}

		// Entering custom mode with no stored custom order seeds it from the currently displayed
		// order, keeping hidden tabs and gaps as they are.
		if (orderMode == TabOrderMode.CUSTOM && this.workingState.customOrder().isEmpty()) {
			this.workingState = new TabLayoutState(
					TabOrderMode.CUSTOM,
					this.extractCurrentIds(),
					this.workingState.hiddenTabs(),
					this.workingState.gaps()
			);
		} else {
			this.workingState = this.workingState.withOrderMode(orderMode);
		}
		// Selection is carried over by id, because rebuilding replaces the entries in tabs.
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

	public boolean isSelected(final ResourceLocation tabId) {
		return this.selectedTabIds.contains(tabId);
	}

	public int selectedCount() {
		return this.selectedTabIds.size();
	}

	public boolean hasMultipleSelection() {
		return this.selectedCount() > 1;
	}

	public int selectedHiddenCount() {
		var hiddenCount = 0;
		for (final var selectedId : this.selectedTabIds) {
			if (this.isHidden(selectedId)) {
				hiddenCount++;
			}
		}
		return hiddenCount;
	}

	public boolean areAllSelectedHidden() {
		// False for an empty selection. toggleSelectedHidden uses this to choose between showing
		// and hiding.
		return !this.selectedTabIds.isEmpty() && this.selectedHiddenCount() == this.selectedTabIds.size();
	}

	@Nullable
	public TabEntry selectedTab() {
		final var selectedIndex = this.selectedIndex();
		return selectedIndex >= 0 ? this.tabs.get(selectedIndex) : null;
	}

	public int selectedIndex() {
		// Linear search by id; also -1 when the primary id is no longer listed.
		if (this.selectedTabId == null) {
			return -1;
		}

		for (var index = 0; index < this.tabs.size(); index++) {
			if (this.tabs.get(index).id().equals(this.selectedTabId)) {
				return index;
			}
		}
		return -1;
	}

	public int selectedPage(final int itemsPerPage) {
		final var selectedIndex = this.selectedIndex();
		// The page comes from the visual index, so gaps count. For example, with a gap at slot 3
		// and 10 per page, tab index 9 sits at visual 10, which is page 1.
		return selectedIndex < 0 ? 0 : this.visualIndexForTabIndex(selectedIndex) / itemsPerPage;
	}

	public int pageCount(final int itemsPerPage) {
		// Ceiling division with a floor of one page, even for an empty list. For example, 23 slots
		// at 10 per page gives (23 + 9) / 10 = 3.
		return Math.max(1, (this.visualSize() + itemsPerPage - 1) / itemsPerPage);
	}

	public int visualSize() {
		// Gaps add slots only in custom mode, because normalizedGaps is empty otherwise.
		return this.tabs.size() + this.normalizedGaps().size();
	}

	public boolean isGap(final int visualIndex) {
		return this.normalizedGaps().contains(visualIndex);
	}

	@Nullable
	public TabEntry tabAtVisualIndex(final int visualIndex) {
		final var tabIndex = this.tabIndexAtVisualIndex(visualIndex);
		return tabIndex >= 0 ? this.tabs.get(tabIndex) : null;
	}

	public int tabIndexAtVisualIndex(final int visualIndex) {
		if (visualIndex < 0 || visualIndex >= this.visualSize() || this.isGap(visualIndex)) {
			return -1;
		}

		// Subtracts one for each gap before the slot; the break relies on gaps being ascending.
		// With gaps [2, 5], visual 6 maps to tab 4.
		var tabIndex = visualIndex;
		for (final var gap : this.normalizedGaps()) {
			if (gap < visualIndex) {
				tabIndex--;
			} else {
				break;
			}
		}
		return tabIndex;
	}

	public int visualIndexForTabIndex(final int tabIndex) {
		if (tabIndex < 0 || tabIndex >= this.tabs.size()) {
			return -1;
		}

		// Inverse mapping: each gap at or before the running index pushes it right. With gaps [2,
		// 5], tab 4 becomes 5 after gap 2, then 6 after gap 5.
		var visualIndex = tabIndex;
		for (final var gap : this.normalizedGaps()) {
			if (gap <= visualIndex) {
				visualIndex++;
			} else {
				break;
			}
		}
		return visualIndex;
	}

	public int tabInsertionIndexForVisual(final int visualInsertionIndex) {
		// Counts the non-gap slots before the insertion point. With a gap at 2, visual insertion 4
		// counts slots 0, 1 and 3, giving tab insertion index 3.
		final var visualIndex = Math.clamp(visualInsertionIndex, 0, this.visualSize());
		var index = 0;
		for (var position = 0; position < visualIndex; position++) {
			if (!this.isGap(position)) {
				index++;
			}
		}
		return Math.clamp(index, 0, this.tabs.size());
	}

	public boolean canAddGap() {
		// Gaps exist only in custom mode and are inserted relative to the primary selected tab.
		if (this.workingState.orderMode() != TabOrderMode.CUSTOM || this.selectedTabId == null) {
			return false;
		}
		final var visualIndex = this.visualIndexForTabIndex(this.selectedIndex());
		// Refuses a gap that would leave some page holding only gap slots.
		return visualIndex >= 0 && !this.wouldCreateEmptyPage(visualIndex);
	}

	public void addGapBeforeSelected() {
		if (!this.canAddGap()) {
			return;
		}
		final var visualIndex = this.visualIndexForTabIndex(this.selectedIndex());
		if (visualIndex < 0) {
			return;
		}

		final var gaps = new LinkedHashSet<Integer>();
		for (final var gap : this.normalizedGaps()) {
			// Inserting a slot pushes every gap at or after it one slot right. Gaps {3, 7} with an
			// insert at 5 become {3, 8} plus the new 5. The set is unordered, and normalizedGaps
			// sorts it.
			gaps.add(gap >= visualIndex ? gap + 1 : gap);
		}
		gaps.add(visualIndex);
		this.workingState = this.workingState.withGaps(gaps);
	}

	public void removeGap(final int visualIndex) {
		if (!this.isGap(visualIndex)) {
			return;
		}

		final var gaps = new LinkedHashSet<Integer>();
		for (final var gap : this.normalizedGaps()) {
			if (gap == visualIndex) {
				continue;
			}
			// Removing a slot pulls later gaps one slot left: {2, 5, 8} without 5 becomes {2, 7}.
			gaps.add(gap > visualIndex ? gap - 1 : gap);
		}
		this.workingState = this.workingState.withGaps(gaps);
	}

	public boolean isDragging() {
		return this.dragging;
	}

	public int dragCurrentIndex() {
		return this.dragCurrentIndex;
	}

	public boolean isHidden(final ResourceLocation tabId) {
		return this.workingState.hiddenTabs().contains(tabId);
	}

	public boolean hasUnsavedChanges() {
		// Fields are compared one by one. The custom order counts only in custom mode, so a stored
		// order that differs under another mode is not reported as a change.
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
		// The selection moves as one block anchored at its first selected tab.
		return this.workingState.orderMode() == TabOrderMode.CUSTOM && this.firstSelectedIndex() > 0;
	}

	public boolean canMoveRight() {
		final var firstSelectedIndex = this.firstSelectedIndex();
		// Moving right requires the block to still fit after a shift. With 10 tabs and 3 selected,
		// first index 6 allows it, while 7 does not.
		return this.workingState.orderMode() == TabOrderMode.CUSTOM
				&& firstSelectedIndex >= 0
				&& firstSelectedIndex < this.tabs.size() - this.selectedTabIds.size();
	}

	public boolean canToggleSelectedHidden() {
		if (this.selectedTabIds.isEmpty()) {
			return false;
		}
		if (this.areAllSelectedHidden()) {
			return true;
		}
		// Without vanilla management there is no minimum visible count, so any hide is allowed.
		if (!CreativeTabLayoutManager.managesVanillaTabs()) {
			return true;
		}

		// When vanilla tabs are managed, never hide the last visible tab.
		final var selectedVisibleCount = this.selectedTabIds.size() - this.selectedHiddenCount();
		// With 5 visible tabs, hiding 2 visible selected tabs leaves 3, which is allowed; hiding
		// all 5 leaves 0, which is refused.
		return this.visibleTabCount() - selectedVisibleCount >= 1;
	}

	public void resetPage(final int page, final int itemsPerPage) {
		if (this.workingState.orderMode() != TabOrderMode.CUSTOM || this.tabs.isEmpty() || page < 0 || itemsPerPage <= 0) {
			return;
		}

		// The page covers visual slots from visualStart up to, but not including, visualEnd.
		final var visualStart = page * itemsPerPage;
		final var visualEnd = visualStart + itemsPerPage;
		// The tab range is computed from the gap layout before any gaps are removed, so it covers
		// exactly the tabs shown on that page.
		final var start = this.tabInsertionIndexForVisual(visualStart);
		var end = this.tabInsertionIndexForVisual(Math.min(visualEnd, this.visualSize()));
		final var gaps = new LinkedHashSet<Integer>();
		var removedGaps = 0;
		for (final var gap : this.normalizedGaps()) {
			if (gap >= visualStart && gap < visualEnd) {
				removedGaps++;
			} else {
				// Gaps inside the page are dropped, and later gaps shift left by the number
				// dropped. On page 1 at 10 per page, gaps {4, 12, 15, 23} become {4, 21}.
				gaps.add(gap >= visualEnd ? gap - removedGaps : gap);
			}
		}
		if (removedGaps > 0) {
			this.workingState = this.workingState.withGaps(gaps);
		}
		// A page past the last tab (only trailing gaps) just loses those gaps.
		if (start >= this.tabs.size()) {
			return;
		}
		end = Math.min(this.tabs.size(), end);

		final var pageTabs = new ArrayList<>(this.tabs.subList(start, end));
		// Only tabs already on this page are reordered by their registry base position. Tabs from
		// other pages are not pulled in, and unknown ids sort last with MAX_VALUE.
		pageTabs.sort(Comparator.comparingInt(tab -> this.indexInBase(tab.id())));
		for (var index = 0; index < pageTabs.size(); index++) {
			this.tabs.set(start + index, pageTabs.get(index));
		}

		// Writes the reordered list back as the custom order.
		this.syncCustomOrder();
	}

	public boolean isSelectedPageModified(final int itemsPerPage) {
		return this.isPageModified(this.selectedPage(itemsPerPage), itemsPerPage);
	}

	public void moveSelectedByAmount(final int deltaX) {
		if (this.workingState.orderMode() != TabOrderMode.CUSTOM || deltaX == 0 || this.selectedTabIds.isEmpty()) {
			return;
		}

		// Moved tabs keep their current relative display order.
		final var movedTabs = this.selectedTabsInOrder();
		final var firstSelectedIndex = this.firstSelectedIndex();
		final var maxStart = this.tabs.size() - movedTabs.size();
		// Clamped so the whole block fits. With 10 tabs, 3 selected, first index 2 and delta +9,
		// the start becomes 7.
		final var targetStart = Math.clamp(firstSelectedIndex + deltaX, 0, maxStart);
		// Only a contiguous block already at the target is a no-op. A scattered selection with an
		// unchanged start is still gathered into one block.
		if (targetStart == firstSelectedIndex && this.selectionIsContiguous()) {
			return;
		}

		// Every selected tab is removed first, so targetStart indexes the shortened list.
		this.tabs.removeIf(tab -> this.selectedTabIds.contains(tab.id()));
		this.tabs.addAll(targetStart, movedTabs);
		this.syncCustomOrder();
	}

	/** Resets the order to the original registry state and clears gaps, but preserves hidden tabs. */
	public void resetAllToBaseOrder() {
		// Reset always switches to custom mode with the base order as the custom order.
		this.workingState = new TabLayoutState(
				TabOrderMode.CUSTOM,
				this.extractBaseIds(),
				this.workingState.hiddenTabs(),
				Set.of()
		);
		this.rebuildTabsKeepingSelection();
	}

	public void resetSelectedPage(final int itemsPerPage) {
		this.resetPage(this.selectedPage(itemsPerPage), itemsPerPage);
	}

	public void toggleSelectedHidden() {
		if (!this.canToggleSelectedHidden()) {
			return;
		}

		// A copy is edited, then installed with withHiddenTabs.
		final var hiddenTabs = new LinkedHashSet<>(this.workingState.hiddenTabs());
		// When every selected tab is hidden, all of them are shown; a mixed or fully visible
		// selection is hidden instead.
		final var showAll = this.areAllSelectedHidden();
		for (final var selectedId : this.selectedTabIds) {
			if (showAll) {
				hiddenTabs.remove(selectedId);
			} else {
				hiddenTabs.add(selectedId);
			}
		}
		this.workingState = this.workingState.withHiddenTabs(hiddenTabs);
	}

	/**
	 * A page counts as modified if it holds a gap or any tab differs from the base tab at the same
	 * index. Because positions are compared, a change on an earlier page that shifts tabs also
	 * marks later pages.
	 */
	public boolean isPageModified(final int page, final int itemsPerPage) {
		if (this.workingState.orderMode() != TabOrderMode.CUSTOM || this.tabs.isEmpty() || page < 0 || itemsPerPage <= 0) {
			return false;
		}

		final var visualStart = page * itemsPerPage;
		final var visualEnd = visualStart + itemsPerPage;
		for (final var gap : this.normalizedGaps()) {
			if (gap >= visualStart && gap < visualEnd) {
				return true;
			}
		}

		final var start = this.tabInsertionIndexForVisual(visualStart);
		final var end = this.tabInsertionIndexForVisual(Math.min(visualEnd, this.visualSize()));
		if (start >= this.tabs.size()) {
			return false;
		}

		for (var index = start; index < end; index++) {
			// A display index beyond the base list has no base tab to match, so it counts as a
			// change.
			if (index >= this.baseTabs.size() || !this.tabs.get(index).id().equals(this.baseTabs.get(index).id())) {
				return true;
			}
		}
		return false;
	}

	public void selectOnly(final int index) {
		if (index < 0 || index >= this.tabs.size()) {
			return;
		}

		final var tabId = this.tabs.get(index).id();
		this.selectedTabIds.clear();
		this.selectedTabIds.add(tabId);
		this.selectedTabId = tabId;
	}

	public void toggleSelection(final int index) {
		if (index < 0 || index >= this.tabs.size()) {
			return;
		}

		final var tabId = this.tabs.get(index).id();
		if (this.selectedTabIds.contains(tabId)) {
			// The last selected tab cannot be deselected, so this never empties the selection.
			if (this.selectedTabIds.size() == 1) {
				return;
			}
			this.selectedTabIds.remove(tabId);
			if (tabId.equals(this.selectedTabId)) {
				// When the primary is deselected, the first remaining selected tab in display
				// order becomes primary.
				this.selectedTabId = this.firstSelectedId();
			}
		} else {
			this.selectedTabIds.add(tabId);
			this.selectedTabId = tabId;
		}
	}

	public void startDrag(final int tabIndex) {
		if (this.workingState.orderMode() != TabOrderMode.CUSTOM || tabIndex < 0 || tabIndex >= this.tabs.size()) {
			return;
		}

		final var tabId = this.tabs.get(tabIndex).id();
		// Dragging an unselected tab replaces the selection; dragging a selected tab keeps the
		// whole multi-selection.
		if (!this.isSelected(tabId)) {
			this.selectOnly(tabIndex);
		}
		this.selectedTabId = tabId;
		this.dragging = true;
		this.dragCurrentIndex = tabIndex;
	}

	public boolean isDraggingTab(final ResourceLocation tabId) {
		return this.dragging && this.selectedTabIds.contains(tabId);
	}

	public void applyDragInsertion(final int insertionIndex) {
		if (!this.dragging || this.selectedTabIds.isEmpty()) {
			return;
		}

		final var movedTabs = this.selectedTabsInOrder();
		// insertionIndex refers to the list before removal, so selected tabs before it are
		// subtracted. For A B C D E with B and D selected, insertion 4 becomes 2 in [A, C, E],
		// giving A C B D E.
		var targetIndex = insertionIndex;
		for (var index = 0; index < Math.min(insertionIndex, this.tabs.size()); index++) {
			if (this.selectedTabIds.contains(this.tabs.get(index).id())) {
				targetIndex--;
			}
		}

		this.tabs.removeIf(tab -> this.selectedTabIds.contains(tab.id()));
		targetIndex = Math.clamp(targetIndex, 0, this.tabs.size());
		this.tabs.addAll(targetIndex, movedTabs);
		// Follows the primary tab to its new index after the move.
		this.dragCurrentIndex = this.indexOfId(this.selectedTabId);
		this.syncCustomOrder();
	}

	public void endDrag() {
		this.dragging = false;
		this.dragCurrentIndex = -1;
	}

	public void save() {
		if (this.workingState.orderMode() == TabOrderMode.CUSTOM) {
			// The custom order is refreshed from the displayed list before it is persisted.
			this.workingState = this.workingState.withCustomOrder(this.extractCurrentIds());
		}
		CreativeTabLayoutManager.setState(this.workingState);
		CreativeTabLayoutStorage.save(this.workingState);
		// The saved state becomes the new baseline, so hasUnsavedChanges reports false until the
		// next edit.
		this.originalState = this.workingState;
	}

	/**
	 * Switches vanilla management while the screen remains open.
	 */
	public void setManageVanillaTabs(final boolean manageVanillaTabs) {
		if (this.manageVanillaTabsSnapshot == manageVanillaTabs) {
			return;
		}

		// Both states are adapted the same way so they remain comparable.
		this.originalState = this.adaptStateForVanilla(this.originalState, manageVanillaTabs);
		this.workingState = this.adaptStateForVanilla(this.workingState, manageVanillaTabs);
		if (!manageVanillaTabs) {
			// Vanilla tabs leave the list, so they are dropped from the selection, and the primary
			// falls back to a remaining tab.
			this.selectedTabIds.removeIf(TabOrganizerController::isVanilla);
			if (this.selectedTabId != null && isVanilla(this.selectedTabId)) {
				this.selectedTabId = this.firstSelectedId();
			}
		} else if (this.workingState.orderMode() == TabOrderMode.CUSTOM) {
			// When vanilla tabs are turned on in custom mode, the first vanilla tab that has items
			// becomes the only selection.
			final var vanillaTabId = this.findFirstVanillaTabId();
			if (vanillaTabId != null) {
				this.selectedTabIds.clear();
				this.selectedTabIds.add(vanillaTabId);
				this.selectedTabId = vanillaTabId;
			}
		}
		this.manageVanillaTabsSnapshot = manageVanillaTabs;
		// discoverEditableTabs reads the manager's flag, not this parameter, to decide whether
		// vanilla tabs are listed.
		this.refreshTabs();
	}

	private TabLayoutState adaptStateForVanilla(
			final TabLayoutState state,
			final boolean manageVanillaTabs
	) {
		if (!manageVanillaTabs) {
			return CreativeTabLayoutEngine.removeVanillaEntries(state);
		}
		if (state.orderMode() != TabOrderMode.CUSTOM) {
			return state;
		}

		final var tabs = CreativeModeTabRegistry.getSortedCreativeModeTabs();
		final var customOrder = CreativeTabLayoutEngine.buildCustomOrderWithVanilla(tabs, state.customOrder());
		// Gaps are cleared together with installing the merged order that includes vanilla
		// entries.
		return state.withCustomOrder(customOrder).withGaps(Set.of());
	}

	private void discoverEditableTabs() {
		final var allTabs = CreativeModeTabRegistry.getSortedCreativeModeTabs();
		final var includeVanilla = CreativeTabLayoutManager.managesVanillaTabs();
		this.baseTabs.clear();
		for (var index = 0; index < allTabs.size(); index++) {
			final var tab = allTabs.get(index);
			final var tabId = CreativeModeTabRegistry.getName(tab);
			// Tabs without a registry name are skipped. The stored index is the position in the
			// full sorted registry list, counting any vanilla tabs that were left out.
			if (tabId != null && (includeVanilla || !isVanilla(tabId))) {
				this.baseTabs.add(new TabEntry(tabId, tab, index));
			}
		}
	}

	private void rebuildTabs() {
		final var tabs = new ArrayList<CreativeModeTab>(this.baseTabs.size());
		for (final var entry : this.baseTabs) {
			tabs.add(entry.tab());
		}

		// The preview passes an empty hidden set, so hidden tabs still appear in the editor list
		// where they can be selected and unhidden.
		final var previewState = new TabLayoutState(
				this.workingState.orderMode(),
				this.workingState.customOrder(),
				Set.of(),
				this.workingState.gaps()
		);
		final var orderedTabs = CreativeTabLayoutEngine.apply(tabs, previewState, true);
		if (DEBUG_TABS) {
			this.addDebugTabs();
			this.applyDebugOrder();
		}
		this.tabs.clear();
		for (final var tab : orderedTabs) {
			final var tabId = CreativeModeTabRegistry.getName(tab);
			if (tabId != null) {
				// Each entry's index is its position in baseTabs, with MAX_VALUE for ids not found
				// there.
				this.tabs.add(new TabEntry(tabId, tab, this.indexInBase(tabId)));
			}
		}
	}

	private void addDebugTabs() {
		// Pads up to DEBUG_TAB_COUNT by cycling the existing entries under new debug ids. With 20
		// real tabs, tab_20 reuses tab 0 and tab_21 reuses tab 1.
		if (this.tabs.isEmpty() || this.tabs.size() >= DEBUG_TAB_COUNT) {
			return;
		}

		final var originalTabs = List.copyOf(this.tabs);
		final var originalTabCount = originalTabs.size();
		for (var index = this.tabs.size(); index < DEBUG_TAB_COUNT; index++) {
			final var sourceTab = originalTabs.get(index % originalTabCount);
			final var id = ResourceLocation.fromNamespaceAndPath(DEBUG_NAMESPACE, "tab_" + index);
			this.tabs.add(new TabEntry(id, sourceTab.tab(), index));
		}
	}

	private void applyDebugOrder() {
		switch (this.workingState.orderMode()) {
			// Recreates each ordering mode directly on the entries, including the padded ones.
			case DEFAULT -> this.tabs.sort(Comparator.comparingInt(TabEntry::originalIndex));
			case ALPHABETICAL -> this.tabs.sort(this.createDebugAlphabeticalComparator());
			case REVERSED_ALPHABETICAL -> this.tabs.sort(this.createDebugAlphabeticalComparator().reversed());
			case CUSTOM -> this.applyDebugCustomOrder();
		}
	}

	private Comparator<TabEntry> createDebugAlphabeticalComparator() {
		final var collator = Collator.getInstance(this.getGameLocale());
		// Primary strength ignores case and accent differences; the id string breaks ties, so
		// equal names still get a fixed order.
		collator.setStrength(Collator.PRIMARY);
		return Comparator
				.comparing(TabEntry::displayName, collator)
				.thenComparing(tab -> tab.id().toString());
	}

	private Locale getGameLocale() {
		final var languageCode = Minecraft.getInstance().getLanguageManager().getSelected();
		// Game language codes use underscores while language tags use hyphens, so en_us becomes
		// en-us.
		return Locale.forLanguageTag(languageCode.replace('_', '-'));
	}

	private void applyDebugCustomOrder() {
		final var customOrder = this.workingState.customOrder();
		if (customOrder.isEmpty()) {
			return;
		}

		// Ids from the custom order come first, in that order, and the rest follow in their
		// existing order. Ids that are not listed are skipped.
		final Map<ResourceLocation, TabEntry> remaining = new LinkedHashMap<>();
		for (final var entry : this.tabs) {
			remaining.put(entry.id(), entry);
		}

		final var ordered = new ArrayList<TabEntry>(this.tabs.size());
		for (final var tabId : customOrder) {
			final var entry = remaining.remove(tabId);
			if (entry != null) {
				ordered.add(entry);
			}
		}
		ordered.addAll(remaining.values());
		this.tabs.clear();
		this.tabs.addAll(ordered);
	}

	private void rebuildTabsKeepingSelection() {
		// The selection is copied before the rebuild, because rebuilding replaces the entries.
		final var selectedIds = new LinkedHashSet<>(this.selectedTabIds);
		final var primaryId = this.selectedTabId;
		this.rebuildTabs();

		this.selectedTabIds.clear();
		for (final var selectedId : selectedIds) {
			if (this.containsTabId(selectedId)) {
				this.selectedTabIds.add(selectedId);
			}
		}
		// The primary survives if its tab is still listed; otherwise the first selected tab in
		// display order takes over.
		if (primaryId != null && this.selectedTabIds.contains(primaryId)) {
			this.selectedTabId = primaryId;
		} else {
			this.selectedTabId = this.firstSelectedId();
		}
		this.normalizeSelection();
	}

	private void normalizeSelection() {
		// Drops ids that are no longer listed.
		this.selectedTabIds.removeIf(selectedId -> !this.containsTabId(selectedId));
		if (this.selectedTabId != null && this.selectedTabIds.contains(this.selectedTabId)) {
			return;
		}
		// An empty selection falls back to the first tab, so the selection is never empty while
		// tabs exist.
		if (this.selectedTabIds.isEmpty() && !this.tabs.isEmpty()) {
			final var firstTabId = this.tabs.getFirst().id();
			this.selectedTabIds.add(firstTabId);
			this.selectedTabId = firstTabId;
		} else {
			this.selectedTabId = this.firstSelectedId();
		}
	}

	private boolean containsTabId(final ResourceLocation tabId) {
		for (final var tab : this.tabs) {
			if (tab.id().equals(tabId)) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	private ResourceLocation firstSelectedId() {
		for (final var tab : this.tabs) {
			if (this.selectedTabIds.contains(tab.id())) {
				return tab.id();
			}
		}
		return null;
	}

	private int firstSelectedIndex() {
		for (var index = 0; index < this.tabs.size(); index++) {
			if (this.selectedTabIds.contains(this.tabs.get(index).id())) {
				return index;
			}
		}
		return -1;
	}

	private int indexOfId(@Nullable final ResourceLocation tabId) {
		if (tabId == null) {
			return -1;
		}
		for (var index = 0; index < this.tabs.size(); index++) {
			if (this.tabs.get(index).id().equals(tabId)) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Follows display order, not the order in which tabs were selected.
	 */
	private List<TabEntry> selectedTabsInOrder() {
		final var selectedTabs = new ArrayList<TabEntry>(this.selectedTabIds.size());
		for (final var tab : this.tabs) {
			if (this.selectedTabIds.contains(tab.id())) {
				selectedTabs.add(tab);
			}
		}
		return selectedTabs;
	}

	private boolean selectionIsContiguous() {
		final var first = this.firstSelectedIndex();
		if (first < 0) {
			return false;
		}

		// The selection is contiguous when the selectedCount slots starting at the first selected
		// index are all selected.
		for (var index = 0; index < this.selectedTabIds.size(); index++) {
			if (!this.selectedTabIds.contains(this.tabs.get(first + index).id())) {
				return false;
			}
		}
		return true;
	}

	private int visibleTabCount() {
		var visibleCount = 0;
		for (final var tab : this.tabs) {
			if (!this.isHidden(tab.id())) {
				visibleCount++;
			}
		}
		return visibleCount;
	}

	public boolean isOrderModified() {
		if (this.workingState.orderMode() != TabOrderMode.CUSTOM) {
			return false;
		}
		// Outside custom mode nothing counts as modified; in custom mode any gap or any difference
		// from the base order does.
		return !this.workingState.gaps().isEmpty() || !this.extractCurrentIds().equals(this.extractBaseIds());
	}

	private boolean wouldCreateEmptyPage(final int insertionIndex) {
		final Set<Integer> hypotheticalGaps = new LinkedHashSet<>();
		for (final var gap : this.normalizedGaps()) {
			// Applies the same shift as addGapBeforeSelected, but on a copy.
			hypotheticalGaps.add(gap >= insertionIndex ? gap + 1 : gap);
		}
		hypotheticalGaps.add(insertionIndex);

		// Pages hold 10 visual slots each.
		final var visualSize = this.tabs.size() + hypotheticalGaps.size();
		// Checks every page-sized chunk of the hypothetical layout. For example, a page whose
		// slots 10 to 12 would all be gaps makes this return true.
		for (var start = 0; start < visualSize; start += TabOrganizerLayout.PAGE_SIZE) {
			final var end = Math.min(start + TabOrganizerLayout.PAGE_SIZE, visualSize);
			var hasTab = false;
			for (var index = start; index < end; index++) {
				if (!hypotheticalGaps.contains(index)) {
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

	private List<Integer> normalizedGaps() {
		if (this.workingState.orderMode() != TabOrderMode.CUSTOM) {
			return List.of();
		}

		// Gaps outside the custom mode are ignored. Out-of-range gaps are filtered out, and the
		// rest are sorted ascending, which the early-breaking loops above rely on.
		final var visualSize = this.tabs.size() + this.workingState.gaps().size();
		return this.workingState.gaps()
				.stream()
				.filter(index -> index >= 0 && index < visualSize)
				.sorted()
				.toList();
	}

	private int indexInBase(final ResourceLocation tabId) {
		for (var index = 0; index < this.baseTabs.size(); index++) {
			if (this.baseTabs.get(index).id().equals(tabId)) {
				return index;
			}
		}
		// Unknown ids get MAX_VALUE, so sorting by this value puts them last.
		return Integer.MAX_VALUE;
	}

	/**
	 * Always forces custom mode, since any manual reorder turns the list into a custom order.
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
		final var ids = new ArrayList<ResourceLocation>(this.tabs.size());
		for (final var tab : this.tabs) {
			ids.add(tab.id());
		}
		// Returns an unmodifiable list, so states built from it cannot be changed through the id
		// list.
		return List.copyOf(ids);
	}

	private List<ResourceLocation> extractBaseIds() {
		final var ids = new ArrayList<ResourceLocation>(this.baseTabs.size());
		for (final var tab : this.baseTabs) {
			ids.add(tab.id());
		}
		return List.copyOf(ids);
	}

	@Nullable
	private ResourceLocation findFirstVanillaTabId() {
		for (final var tab : CreativeModeTabRegistry.getSortedCreativeModeTabs()) {
			final var id = CreativeModeTabRegistry.getName(tab);
			// The candidate must be in the vanilla namespace and must have items.
			if (id != null && isVanilla(id) && tab.hasAnyItems()) {
				return id;
			}
		}
		return null;
	}

	private static boolean isVanilla(final ResourceLocation id) {
		// A tab counts as vanilla when its id namespace is exactly "minecraft".
		return "minecraft".equals(id.getNamespace());
	}

}
