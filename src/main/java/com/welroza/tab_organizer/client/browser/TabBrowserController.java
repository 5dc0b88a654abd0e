/*
 * Holds the static state of a creative tab browser and routes mouse input to it, while drawing and
 * tooltips are delegated to TabBrowserRenderer. The rectangle and bounds-list fields act as hit
 * areas: the click, scroll and hover methods test the mouse against them and change the
 * navigation, page and scroll fields. A null selectedTabId means the root grid of tabs is shown,
 * with previous/next paging; otherwise the item view of one tab is shown, with back, subtab, CTL
 * page, section and scrollbar targets. Every public query and input method first checks
 * isBrowserActive, which needs enabled options and a blank filter.
 */
package com.welroza.tab_organizer.client.browser;

import com.welroza.tab_organizer.client.compat.AeronauticsCompat;
import com.welroza.tab_organizer.client.compat.CtlCompat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class TabBrowserController {
    /**
     * Pairs a root tab with the rectangle that selects it when clicked.
     */
    record TabBounds(TabBrowserModel.BrowserTab tab, BrowserRect bounds) {}
    /**
     * Identifies one collapsible CTL section; record equality on all three ids is what lets
     * collapsedSections find the same section again.
     */
    record SectionKey(ResourceLocation tabId, ResourceLocation pageId, ResourceLocation sectionId) {}
    record SectionBounds(SectionKey key, BrowserRect bounds) {}
    record SubtabBounds(TabBrowserModel.BrowserTab tab, BrowserRect bounds) {}

    /**
     * Never null; any non-blank text turns the browser off so the normal search view takes over.
     */
    static String filterText = "";
    /**
     * Zero-based root grid page, kept between 0 and getRootPageCount minus one by the click
     * handler.
     */
    static int page;
    /**
     * The scroll fields are reset to 0 whenever a tab is entered, left or switched, so each item
     * view opens at the top.
     */
    static int itemScrollRow;
    static int ctlContentScrollY;
    static int ctlContentHeight;
    static int subtabScrollOffset;
    /**
     * Last CTL page per tab id; it is read through getSelectedCtlPage, which clamps it to the
     * tab's current page count.
     */
    static final Map<ResourceLocation, Integer> ctlSelectedPages = new HashMap<>();
    /**
     * Holds collapsed sections; a click toggles membership, and onBrowserDisabled leaves this set
     * and ctlSelectedPages untouched.
     */
    static final Set<SectionKey> collapsedSections = new HashSet<>();
    @Nullable
    static ResourceLocation selectedTabId;
    static TabBrowserOptions options = TabBrowserOptions.DISABLED;
    /**
     * An empty list or BrowserRect.EMPTY means there is no hit area of that kind.
     */
    static List<TabBounds> tabBounds = List.of();
    static List<BrowserItemBounds> itemBounds = List.of();
    static List<SectionBounds> sectionBounds = List.of();
    static List<SubtabBounds> subtabBounds = List.of();
    static BrowserRect previousButton = BrowserRect.EMPTY;
    static BrowserRect nextButton = BrowserRect.EMPTY;
    static BrowserRect backButton = BrowserRect.EMPTY;
    static BrowserRect itemContentArea = BrowserRect.EMPTY;
    static BrowserRect ctlPreviousPageButton = BrowserRect.EMPTY;
    static BrowserRect ctlNextPageButton = BrowserRect.EMPTY;
    static BrowserRect subtabPanelBounds = BrowserRect.EMPTY;
    static BrowserRect normalScrollbarBounds = BrowserRect.EMPTY;
    static BrowserRect ctlScrollbarBounds = BrowserRect.EMPTY;
    static BrowserRect subtabScrollbarBounds = BrowserRect.EMPTY;

    private TabBrowserController() {
    }

    /**
     * Null falls back to DISABLED, so options is never null when isBrowserActive reads it.
     */
    public static void configure(TabBrowserOptions options) {
        TabBrowserController.options = options == null ? TabBrowserOptions.DISABLED : options;
    }

    public static void render(Minecraft minecraft, GuiGraphics graphics, BrowserRect backgroundArea,
            BrowserRect contentArea, int mouseX, int mouseY) {
        TabBrowserRenderer.render(minecraft, graphics, backgroundArea, contentArea, mouseX, mouseY);
    }

    public static void renderTooltips(Minecraft minecraft, GuiGraphics graphics, int mouseX, int mouseY) {
        TabBrowserRenderer.renderTooltips(minecraft, graphics, mouseX, mouseY);
    }

    public static Stream<BrowserItemBounds> getVisibleItemBounds() {
        // Item bounds only count in the item view, so rectangles left from an earlier item view
        // are never reported while the root grid is shown.
        if (!isBrowserActive() || selectedTabId == null) {
            return Stream.empty();
        }
        return itemBounds.stream();
    }

    public static boolean isBrowserActive() {
        return options.enabled() && filterText.isBlank();
    }

    public static void setFilterText(String filterText) {
        TabBrowserController.filterText = filterText == null ? "" : filterText;
    }

    /**
     * Scrolls only the active browser area and returns true when the wheel event has been consumed.
     */
    public static boolean handleMouseScrolled(double mouseX, double mouseY, double scrollDeltaY) {
        if (!isBrowserActive()) {
            return false;
        }
        if (selectedTabId == null) {
            return false;
        }
        // A zero delta is left unconsumed so other handlers still see the event.
        if (scrollDeltaY == 0) {
            return false;
        }
        TabBrowserModel.BrowserTab selectedTab = findSelectedTab();
        if (selectedTab == null) {
            return false;
        }
        // The subtab panel gets the wheel first; only if it does not consume it does the item area
        // scroll.
        var subtabs = CtlSubtabPanel.groupFor(selectedTab.id());
        if (CtlSubtabPanel.scroll(mouseX, mouseY, scrollDeltaY, subtabs)) {
            return true;
        }
        // Outside the item content area the wheel is passed on, so it does not scroll the browser.
        if (!itemContentArea.contains(mouseX, mouseY)) {
            return false;
        }
        return TabBrowserRenderer.scrollSelectedTab(selectedTab, scrollDeltaY);
    }

    public static boolean handleMouseClick(double mouseX, double mouseY, boolean simulate) {
        if (!isBrowserActive()) {
            return false;
        }
        // In simulate mode only a hit test is done and no state changes, which lets callers ask
        // whether a click would be used.
        if (simulate) {
            return isClickable(mouseX, mouseY);
        }
        if (selectedTabId != null) {
            if (backButton.contains(mouseX, mouseY)) {
                // Leaving the item view resets scrolling but keeps page, so the root grid reopens
                // on the same page.
                selectedTabId = null;
                itemScrollRow = 0;
                ctlContentScrollY = 0;
                playSoundClick();
                return true;
            }
            TabBrowserModel.BrowserTab selectedTab = findSelectedTab();
            if (selectedTab == null) {
                return false;
            }
            // Scrollbars are checked before the subtab entries and CTL buttons, so a scrollbar
            // wins wherever hit areas overlap.
            if (CtlSubtabPanel.clickScrollbar(mouseX, mouseY, CtlSubtabPanel.groupFor(selectedTab.id()))) {
                return true;
            }
            if (TabBrowserRenderer.clickSelectedTabScrollbar(selectedTab, mouseX, mouseY)) {
                return true;
            }

            for (var bounds : subtabBounds) {
                if (!bounds.bounds().contains(mouseX, mouseY)) {
                    continue;
                }
                // Picking a subtab makes it the selected tab; the subtab list still shows because
                // CtlSubtabPanel.groupFor is called with the selected tab's id.
                selectedTabId = bounds.tab().id();
                itemScrollRow = 0;
                ctlContentScrollY = 0;
                return true;
            }

            Optional<CtlCompat.TabView> ctlTabView = getCtlTabView(Minecraft.getInstance(), selectedTab);
            // Without a CTL view there are no page buttons or sections, so the click is not
            // consumed.
            if (ctlTabView.isEmpty()) {
                return false;
            }
            CtlCompat.TabView tabView = ctlTabView.get();
            int selectedPage = getSelectedCtlPage(tabView);
            // A click on previous while on page 0 is not consumed here and falls through to the
            // later checks.
            if (ctlPreviousPageButton.contains(mouseX, mouseY) && selectedPage > 0) {
                ctlSelectedPages.put(tabView.id(), selectedPage - 1);
                ctlContentScrollY = 0;
                playSoundClick();
                return true;
            }
            // With pageCount 3 the pages are 0 to 2, so next works on pages 0 and 1 only.
            if (ctlNextPageButton.contains(mouseX, mouseY) && selectedPage + 1 < tabView.pageCount()) {
                ctlSelectedPages.put(tabView.id(), selectedPage + 1);
                ctlContentScrollY = 0;
                playSoundClick();
                return true;
            }
            for (var bounds : sectionBounds) {
                if (!bounds.bounds().contains(mouseX, mouseY)) {
                    continue;
                }
                // Set.add returns false when the key is already present, so this toggles the
                // section between collapsed and expanded.
                if (!collapsedSections.add(bounds.key())) {
                    collapsedSections.remove(bounds.key());
                }
                ctlContentScrollY = Math.clamp(ctlContentHeight - itemContentArea.height(), 0, ctlContentScrollY);
                return true;
            }
            return false;
        }

        List<TabBrowserModel.RootSlot> tabs = TabBrowserModel.getVisibleRootSlots(options);
        // The page count comes from the slot count, so gap slots take room on root pages just like
        // tabs.
        int pageCount = TabBrowserRenderer.getRootPageCount(tabs.size());
        if (previousButton.contains(mouseX, mouseY) && page > 0) {
            page--;
            playSoundClick();
            return true;
        }
        if (nextButton.contains(mouseX, mouseY) && page + 1 < pageCount) {
            page++;
            playSoundClick();
            return true;
        }
        for (TabBounds bounds : tabBounds) {
            if (!bounds.bounds().contains(mouseX, mouseY)) {
                continue;
            }
            selectedTabId = bounds.tab().id();
            itemScrollRow = 0;
            ctlContentScrollY = 0;
            return true;
        }
        return false;
    }

    /**
     * Can yield more than one entry if item rectangles overlap; the stream is empty when inactive
     * or on the root grid.
     */
    public static Stream<BrowserItemBounds> getItemUnderMouse(double mouseX, double mouseY) {
        if (!isBrowserActive() || selectedTabId == null) {
            return Stream.empty();
        }
        return itemBounds.stream().filter(bounds -> bounds.bounds().contains(mouseX, mouseY));
    }

    /**
     * Returns the ItemStacks currently rendered in the browser's item list.
     */
    public static Stream<ItemStack> getVisibleItems() {
        if (!isBrowserActive() || selectedTabId == null) {
            return Stream.empty();
        }
        return itemBounds.stream().map(BrowserItemBounds::stack);
    }

    /**
     * Drops navigation, scroll and every hit area so rectangles from the last drawn frame cannot
     * catch clicks after the browser turns off; filter text and options are kept.
     */
    public static void onBrowserDisabled() {
        selectedTabId = null;
        page = 0;
        itemScrollRow = 0;
        ctlContentScrollY = 0;
        ctlContentHeight = 0;
        subtabScrollOffset = 0;
        clearAllInteractionBounds();
    }

    static TabBrowserOptions options() {
        return options;
    }

    /**
     * Yields a view only when CTL layouts are enabled, CTL controls this tab and a level is loaded
     * to supply registry access; empty views are filtered out so callers fall back to the plain
     * layout.
     */
    static Optional<CtlCompat.TabView> getCtlTabView(Minecraft minecraft, TabBrowserModel.BrowserTab tab) {
        if (!options.useCtlLayouts()) {
            return Optional.empty();
        }
        if (!CtlCompat.isTabControlled(tab.id()) || minecraft.level == null) {
            return Optional.empty();
        }
        // Each display stack is copied, so CtlCompat works on copies rather than the tab's own
        // stacks.
        List<ItemStack> originalItems = tab.tab().getDisplayItems().stream().map(ItemStack::copy).toList();
        return CtlCompat.getTabView(tab.id(), minecraft.level.registryAccess(), originalItems)
                .filter(view -> !view.isEmpty());
    }

    /**
     * Clamps the stored page to 0..pageCount-1 and writes it back, e.g. a stored 5 with 3 pages
     * becomes 2, and a page count of 0 gives 0.
     */
    static int getSelectedCtlPage(CtlCompat.TabView tabView) {
        int selectedPage = ctlSelectedPages.getOrDefault(tabView.id(), 0);
        selectedPage = Math.clamp(selectedPage, 0, Math.max(0, tabView.pageCount() - 1));
        ctlSelectedPages.put(tabView.id(), selectedPage);
        return selectedPage;
    }

    /**
     * Empty stacks are removed so they never take up item slots.
     */
    static List<ItemStack> getDisplayItems(TabBrowserModel.BrowserTab tab) {
        return tab.tab().getDisplayItems().stream()
                .filter(stack -> !stack.isEmpty())
                .toList();
    }

    /**
     * Side-effect-free hit test for simulated clicks; unlike the real click path it counts all
     * three scrollbar areas directly and does not need a CTL view for the page buttons.
     */
    static boolean isClickable(double mouseX, double mouseY) {
        if (selectedTabId != null) {
            if (backButton.contains(mouseX, mouseY)) {
                return true;
            }
            if (ctlPreviousPageButton.contains(mouseX, mouseY) || ctlNextPageButton.contains(mouseX, mouseY)) {
                return true;
            }
            if (normalScrollbarBounds.contains(mouseX, mouseY)) {
                return true;
            }
            if (ctlScrollbarBounds.contains(mouseX, mouseY)) {
                return true;
            }
            if (subtabScrollbarBounds.contains(mouseX, mouseY)) {
                return true;
            }
            for (var bounds : subtabBounds) {
                if (bounds.bounds().contains(mouseX, mouseY)) {
                    return true;
                }
            }
            for (var bounds : sectionBounds) {
                if (bounds.bounds().contains(mouseX, mouseY)) {
                    return true;
                }
            }
            return false;
        }
        if (previousButton.contains(mouseX, mouseY) || nextButton.contains(mouseX, mouseY)) {
            return true;
        }
        for (TabBounds bounds : tabBounds) {
            if (bounds.bounds().contains(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    static TabBrowserModel.BrowserTab findSelectedTab() {
        if (selectedTabId == null) {
            return null;
        }
        return TabBrowserModel.findTab(selectedTabId).orElse(null);
    }

    static void clearRootInteractionBounds() {
        previousButton = BrowserRect.EMPTY;
        nextButton = BrowserRect.EMPTY;
        tabBounds = List.of();
    }

    /**
     * Also clears the CTL areas, because they only exist inside the item view.
     */
    static void clearItemsInteractionBounds() {
        backButton = BrowserRect.EMPTY;
        itemContentArea = BrowserRect.EMPTY;
        normalScrollbarBounds = BrowserRect.EMPTY;
        ctlScrollbarBounds = BrowserRect.EMPTY;
        itemBounds = List.of();
        clearCtlInteractionBounds();
    }

    /**
     * Resets the subtab scroll offset as well, so a rebuilt subtab list starts at its first entry.
     */
    static void clearSubtabInteractionBounds() {
        subtabPanelBounds = BrowserRect.EMPTY;
        subtabScrollbarBounds = BrowserRect.EMPTY;
        subtabBounds = List.of();
        subtabScrollOffset = 0;
    }

    static void clearCtlInteractionBounds() {
        ctlPreviousPageButton = BrowserRect.EMPTY;
        ctlNextPageButton = BrowserRect.EMPTY;
        ctlScrollbarBounds = BrowserRect.EMPTY;
        sectionBounds = List.of();
        ctlContentHeight = 0;
    }

    static void clearAllInteractionBounds() {
        clearRootInteractionBounds();
        clearItemsInteractionBounds();
        clearSubtabInteractionBounds();
    }

    /**
     * Yields a view only when the aeronautics compat is loaded and the tab is one of its simulated
     * tabs; empty views are dropped.
     */
    static Optional<AeronauticsCompat.TabView> getAeronauticsTabView(TabBrowserModel.BrowserTab tab) {
        if (!AeronauticsCompat.isLoaded()) {
            return Optional.empty();
        }
        if (!AeronauticsCompat.isSimulatedTab(tab.tab())) {
            return Optional.empty();
        }
        return AeronauticsCompat.getTabView(tab.tab()).filter(view -> !view.isEmpty());
    }

    /**
     * Plays the standard UI button click at pitch 1.0.
     */
    private static void playSoundClick() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }
}
