/*
 * Draws the tab browser inside the JEI overlay area, either as a paged grid of root tabs or as the
 * contents of one selected tab. A selected tab is shown as a plain scrolling item grid, a paged
 * CTL view with a banner page and collapsible sections, or an Aeronautics view of sectioned items.
 * render picks the mode from JeiContentsController.selectedTabId, fits columns and frames to the
 * available width and height, and draws every panel with fills. Each pass writes hit rectangles,
 * scroll positions and content heights into static fields of JeiContentsController, and updates
 * this class's rootTabsPerPage and currentItemColumns. renderTooltips, clickSelectedTabScrollbar,
 * scrollSelectedTab and getRootPageCount read those values, so they follow the layout of the most
 * recent render call.
 */
package com.welroza.tab_organizer.client.compat.jei;

import com.welroza.tab_organizer.client.compat.AeronauticsCompat;
import com.welroza.tab_organizer.client.compat.CtlCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.overlay.elements.IngredientElement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * GUI renderer for {@link JeiContentsController}. CTL and Aeronautics tabs render their own
 * content into the same pixel-style frame used by ordinary item tabs.
 */
public final class JeiContentsRenderer {
    /**
     * Holds only static members, so the private constructor keeps it from being instantiated.
     */
    private JeiContentsRenderer() {
    }
    // Vertical offset of the root category block.
    private static final int ROOT_BLOCK_OFFSET_Y = -22;

    /**
     * With two rows per group, one group holds at most 5 * 2 = 10 tabs, and at most five groups
     * fit on a page, for 50 tabs.
     */
    private static final int ROOT_MAX_TAB_COLUMNS = 5;
    private static final int ROOT_TAB_ROWS = 2;
    private static final int ROOT_MAX_GROUP_COUNT = 5;
    /**
     * A 24px cell around a 16px icon leaves (24 - 16) / 2 = 4px of padding on each side of the
     * icon.
     */
    private static final int ROOT_TAB_CELL_SIZE = 24;
    private static final int ROOT_TAB_ICON_SIZE = 16;
    private static final int ROOT_TAB_GAP = 2;
    // Pixel panel constants. These keep the GUI visually consistent while using fills instead of textures.
    private static final int ROOT_GROUP_BORDER_SIZE = 1;
    private static final int ROOT_GROUP_CONTENT_GAP = 2;
    private static final int ROOT_GROUP_INSET = 3;
    private static final int ROOT_GROUP_GAP_Y = 4;
    private static final int ROOT_FRAME_PADDING = 3;
    private static final int ROOT_HEADER_HEIGHT = 16;
    private static final int ROOT_NARROW_HEADER_GAP_Y = 2;
    /**
     * 16 + 2 + 16 = 34: the page-number row plus one row holding both nav buttons side by side,
     * used when the root grid has two columns.
     */
    private static final int ROOT_NARROW_HEADER_HEIGHT = ROOT_HEADER_HEIGHT + ROOT_NARROW_HEADER_GAP_Y + ROOT_HEADER_HEIGHT;
    /**
     * 16 + 2 + 16 + 2 + 16 = 52: the page-number row plus the previous and next buttons stacked on
     * separate rows, used for a one-column root grid.
     */
    private static final int ROOT_SINGLE_HEADER_HEIGHT = ROOT_HEADER_HEIGHT + ROOT_NARROW_HEADER_GAP_Y + ROOT_HEADER_HEIGHT + ROOT_NARROW_HEADER_GAP_Y + ROOT_HEADER_HEIGHT;
    private static final int ROOT_HEADER_SEPARATOR_GAP = 2;
    private static final int ROOT_HEADER_SEPARATOR_HEIGHT = 3;
    /**
     * The vertical end caps of a separator are as thick as a group border, one pixel.
     */
    private static final int ROOT_HEADER_SEPARATOR_END_SIZE = ROOT_GROUP_BORDER_SIZE;
    private static final int ROOT_NAV_BUTTON_SIZE = ROOT_HEADER_HEIGHT;
    private static final int ROOT_PAGE_TEXT_OFFSET_Y = 4;
    /**
     * Z layers for the root view. Frame, group panels, cells and icons are pushed forward in that
     * order so each draws over the previous one, and arrow text sits at z + 1 above its button.
     */
    private static final int ROOT_FRAME_Z = 0;
    private static final int ROOT_CONTENT_Z = 10;
    private static final int ROOT_CELL_Z = 20;
    private static final int ROOT_ICON_Z = 30;
    // Horizontal offset of the right edge the GUI is anchored to.
    private static final int CONTENT_RIGHT_EDGE_OFFSET_X = 0;
    // This allows the whole opened-category block to move vertically.
    private static final int SELECTED_BLOCK_OFFSET_Y = 0;
    /**
     * Item grids use between one and nine columns; the column pickers count down from the maximum
     * and stop at the first count that fits.
     */
    private static final int ITEMS_MIN_COLUMNS = 1;
    private static final int ITEMS_MAX_COLUMNS = 9;
    /**
     * An 18px cell with a 1px icon offset centres a 16px item render in the cell.
     */
    private static final int ITEMS_CELL_SIZE = 18;
    private static final int ITEMS_CELL_GAP_X = 0;
    private static final int ITEMS_CELL_GAP_Y = 0;
    private static final int ITEMS_ICON_OFFSET_X = 1;
    private static final int ITEMS_ICON_OFFSET_Y = 1;
    private static final int ITEMS_SCROLL_STEP_ROWS = 1;
    private static final int SUBTAB_PANEL_OFFSET_Y = 2;
    private static final int ITEMS_FRAME_PADDING = 3;
    private static final int ITEMS_HEADER_HEIGHT = 16;
    private static final int ITEMS_HEADER_SEPARATOR_GAP = 2;
    private static final int ITEMS_HEADER_SEPARATOR_HEIGHT = 3;
    private static final int ITEMS_SEPARATOR_CONTENT_GAP = 2;
    private static final int ITEMS_HEADER_TITLE_OFFSET_Y = 4;
    private static final int ITEMS_HEADER_TITLE_GAP_LEFT = 5;
    private static final int ITEMS_HEADER_TITLE_PADDING_RIGHT = 3;
    private static final int ITEMS_BACK_BUTTON_SIZE = 16;
    private static final int ITEMS_SCROLLBAR_WIDTH = 2;
    private static final int ITEMS_SCROLLBAR_GAP = 2;
    private static final int ITEMS_SCROLLBAR_MIN_THUMB_HEIGHT = 10;
    private static final int PIXEL_PANEL_BORDER_SIZE = 1;
    /**
     * Caps the plain item grid at 15 rows even when the background is taller.
     */
    private static final int NORMAL_ITEMS_MAX_VISIBLE_ROWS = 15;
    private static final int NORMAL_CONTAINER_BORDER = 1;
    private static final int NORMAL_GRID_PADDING_LEFT = 2;
    private static final int NORMAL_GRID_PADDING_RIGHT = 2;
    private static final int NORMAL_GRID_PADDING_TOP = 2;
    private static final int NORMAL_GRID_PADDING_BOTTOM = 2;
    /**
     * Evaluates to 1 while CONTENT_RIGHT_EDGE_OFFSET_X is 0; it is the space between the grid's
     * right padding and the scrollbar.
     */
    private static final int NORMAL_SCROLLBAR_GAP = CONTENT_RIGHT_EDGE_OFFSET_X + 1;
    private static final int NORMAL_SCROLLBAR_RIGHT_PADDING = 1;
    /**
     * Extra width the normal column picker may use past the responsive width; currently 0, so the
     * frame has to fit inside it.
     */
    private static final int NORMAL_RESPONSIVE_OVERFLOW_X = CONTENT_RIGHT_EDGE_OFFSET_X;
    // Scroll distance per wheel step in the CTL and Aeronautics viewports.
    private static final int CTL_SCROLL_STEP_PX = 18;
    private static final int CTL_RESPONSIVE_OVERFLOW_X = CONTENT_RIGHT_EDGE_OFFSET_X;
    private static final int CTL_PAGE_TITLE_HEIGHT = 12;
    private static final int CTL_PAGE_TITLE_GAP_Y = 2;
    private static final int CTL_PAGE_TITLE_TEXT_OFFSET_Y = 2;
    private static final int CTL_PAGE_FOOTER_HEIGHT = 16;
    private static final int CTL_PAGE_FOOTER_GAP_Y = 4;
    private static final int CTL_PAGE_BUTTON_SIZE = 16;
    private static final int CTL_PAGE_TEXT_OFFSET_Y = 4;
    private static final int CTL_CONTENT_PADDING_Y = 2;
    private static final int CTL_BLOCK_GAP_Y = 3;
    private static final int CTL_BLOCK_PADDING_X = ROOT_GROUP_BORDER_SIZE;
    private static final int CTL_BLOCK_PADDING_Y = ROOT_GROUP_BORDER_SIZE;
    private static final int CTL_SECTION_HEADER_GAP_Y = 2;
    private static final int CTL_HEADER_FALLBACK_HEIGHT = 18;
    private static final int CTL_HEADER_TEXT_PADDING_X = 5;
    private static final int CTL_HEADER_TEXT_OFFSET_Y = 5;
    private static final int CTL_COLLAPSE_INDICATOR_WIDTH = 12;
    private static final int CTL_BANNER_PADDING = 2;
    private static final int CTL_BANNER_FALLBACK_HEIGHT = 54;
    /**
     * A panel narrower or shorter than 4px is skipped by drawPixelPanel, because the default
     * corner cut of 2px is needed on both sides.
     */
    private static final int PIXEL_PANEL_MIN_SIZE = PIXEL_PANEL_BORDER_SIZE * 4;
    private static final int PIXEL_PANEL_CORNER_SIZE = PIXEL_PANEL_BORDER_SIZE * 2;
    // Marquee timing: pause, scroll, pause, scroll back.
    private static final long MARQUEE_PAUSE_MS = 900;
    private static final long MARQUEE_STEP_MS = 70;
    /**
     * Section headers use a shorter pause and a faster step than text marquees.
     */
    private static final long CTL_HEADER_MARQUEE_PAUSE_MS = 700;
    private static final long CTL_HEADER_MARQUEE_STEP_MS = 60;
    /**
     * Rewritten by every renderRoot pass with the number of tabs that fit on one page.
     * getRootPageCount divides by it, so before the first root render it holds the full 50-tab
     * capacity.
     */
    private static int rootTabsPerPage = ROOT_MAX_TAB_COLUMNS * ROOT_TAB_ROWS * ROOT_MAX_GROUP_COUNT;
    /**
     * Set while rendering a selected tab. The scroll and click handlers use it to turn the item
     * count into rows, so they work with the column count of the last frame.
     */
    private static int currentItemColumns = ITEMS_MAX_COLUMNS;
    /**
     * ARGB colour values, as GuiGraphics.fill and the string-drawing calls take them.
     */
    private static final int FRAME_BACKGROUND = 0x8014171C;
    private static final int FRAME_BORDER = 0xCC59616D;
    private static final int INNER_BACKGROUND = 0x60181C22;
    private static final int INNER_BORDER = 0xA0454C57;
    private static final int CELL_BACKGROUND = 0x70181B20;
    private static final int CELL_HOVER_BACKGROUND = 0xB02B313A;
    private static final int CELL_BORDER = 0xC0353B45;
    private static final int CELL_HOVER_BORDER = 0xFF7B8796;
    private static final int BUTTON_BACKGROUND = 0xA020252C;
    private static final int BUTTON_HOVER_BACKGROUND = 0xD0353D48;
    private static final int BUTTON_BORDER = 0xFF59616D;
    private static final int BUTTON_DISABLED_BORDER = 0xFF30353C;
    private static final int SCROLLBAR_TRACK_BACKGROUND = 0xFF343B45;
    private static final int SCROLLBAR_THUMB_BACKGROUND = 0xFF697482;
    private static final int TEXT_PRIMARY = 0xFFF2F2F2;
    private static final int TEXT_SECONDARY = 0xFFA5ACB7;
    private static final int TEXT_DISABLED = 0xFF616873;
    private static final int PAGE_COUNTER_BACKGROUND = 0x33000000;
    /**
     * Horizontal padding inside the CTL page counter, and the gap between the "pages" label and
     * the page number when both are drawn separately.
     */
    private static final int PAGE_COUNTER_PADDING_X = 4;
    private static final int PAGE_COUNTER_TEXT_GAP = 6;

    /**
     * Entry point for one frame. Chooses root or selected-tab mode and passes along the right edge
     * the frame is anchored to and the width available to its left.
     */
    public static void render(
            Minecraft minecraft,
            GuiGraphics graphics,
            ImmutableRect2i backgroundArea,
            ImmutableRect2i contentArea,
            int mouseX,
            int mouseY
    ) {
        // With no background area nothing is drawn, and every hit rectangle is cleared so clicks
        // and tooltips cannot reach controls from an earlier frame.
        if (backgroundArea.isEmpty()) {
            JeiContentsController.clearAllInteractionBounds();
            return;
        }

        // The usable width runs from the left edge of the layout area to the right edge of the background.
        ImmutableRect2i layoutArea = contentArea.isEmpty() ? backgroundArea : contentArea;

        // Example: a background at x = 300 with width 150 anchors at 450; with a content area
        // starting at x = 320 the responsive width is 130. The width is clamped to at least 1, so
        // the column pickers never see zero or a negative value.
        int rightAnchorX = backgroundArea.getX() + backgroundArea.getWidth() + CONTENT_RIGHT_EDGE_OFFSET_X;
        int responsiveWidth = Math.max(1, rightAnchorX - layoutArea.getX());

        // A non-null selected id means a tab is open. If the tab no longer exists,
        // renderSelectedTab resets the id, and the next frame falls through to the root view.
        if (JeiContentsController.selectedTabId != null) {
            renderSelectedTab(minecraft, graphics, backgroundArea, layoutArea, rightAnchorX, responsiveWidth, mouseX, mouseY);
        } else {
            renderRoot(minecraft, graphics, backgroundArea, layoutArea, rightAnchorX, responsiveWidth, mouseX, mouseY);
        }
    }

    /**
     * Uses only the bounds stored by the last render, so it has to run after render in the same
     * frame. It stops at the first hit.
     */
    public static void renderTooltips(Minecraft minecraft, GuiGraphics graphics, int mouseX, int mouseY) {
        if (!JeiContentsController.isBrowserActive()) {
            return;
        }

        if (JeiContentsController.selectedTabId != null) {
            // The subtab panel draws its own tooltip first. It does not end this method, so the
            // back button and item checks still run afterwards.
            JeiCtlSubtabPanel.renderTooltip(minecraft, graphics, mouseX, mouseY);

            if (JeiContentsController.backButton.contains(mouseX, mouseY)) {
                graphics.renderComponentTooltip(minecraft.font, List.of(Component.translatable("gui.back")), mouseX, mouseY);
                return;
            }

            // Item bounds hold only cells that were drawn inside the viewport and turned into a
            // JEI ingredient, so clipped or unconvertible stacks show no tooltip.
            for (JeiContentsController.ItemBounds bounds : JeiContentsController.itemBounds) {
                if (bounds.bounds().contains(mouseX, mouseY)) {
                    graphics.renderTooltip(minecraft.font, bounds.stack(), mouseX, mouseY);
                    return;
                }
            }

            return;
        }

        // In root mode only tab bounds are checked; gap slots have no bounds and show nothing.
        for (JeiContentsController.TabBounds tab : JeiContentsController.tabBounds) {
            if (tab.bounds().contains(mouseX, mouseY)) {
                graphics.renderComponentTooltip(minecraft.font, List.of(tab.tab().title()), mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Lays out the root tabs as up to five bordered groups of two rows each. As many groups as fit
     * vertically are shown, and the rest goes onto further pages.
     */
    private static void renderRoot(
            Minecraft minecraft,
            GuiGraphics graphics,
            ImmutableRect2i backgroundArea,
            ImmutableRect2i layoutArea,
            int rightAnchorX,
            int responsiveWidth,
            int mouseX,
            int mouseY
    ) {
        List<JeiTabBrowserModel.RootSlot> slots = JeiTabBrowserModel.getVisibleRootSlots();

        int columns = getRootColumns(responsiveWidth);
        // For 5 columns: grid 5 * 24 + 4 * 2 = 128, plus 2 * 2 content gap and 2 * 1 border gives
        // a group width of 134 and a frame width of 140. Two rows give a group height of 50 + 4 +
        // 2 = 56.
        int groupWidth = getGridSize(columns, ROOT_TAB_CELL_SIZE, ROOT_TAB_GAP) + ROOT_GROUP_CONTENT_GAP * 2 + ROOT_GROUP_BORDER_SIZE * 2;
        int groupHeight = getGridSize(ROOT_TAB_ROWS, ROOT_TAB_CELL_SIZE, ROOT_TAB_GAP) + ROOT_GROUP_CONTENT_GAP * 2 + ROOT_GROUP_BORDER_SIZE * 2;
        int frameWidth = groupWidth + ROOT_FRAME_PADDING * 2;
        // getRootColumns never returns fewer than one column, so even a single 36px-wide frame can
        // be too wide; that case falls through to the "Not enough space" panel.
        boolean hasEnoughRootSpace = responsiveWidth >= frameWidth;

        // A narrow grid cannot fit the nav buttons beside the page number, so the header grows to
        // the stacked layouts that renderRootHeader draws for one and two columns.
        int rootHeaderHeight = columns == 1 ? ROOT_SINGLE_HEADER_HEIGHT : columns <= 2 ? ROOT_NARROW_HEADER_HEIGHT : ROOT_HEADER_HEIGHT;
        int headerBlockHeight = rootHeaderHeight + ROOT_HEADER_SEPARATOR_GAP + ROOT_HEADER_SEPARATOR_HEIGHT + ROOT_GROUP_INSET;
        // Minimum height for one group: with a 16px header the header block is 16 + 2 + 3 + 3 =
        // 24, so the frame needs 3 + 24 + 56 + 3 = 86px.
        int minimumFrameHeight = ROOT_FRAME_PADDING + headerBlockHeight + groupHeight + ROOT_FRAME_PADDING;

        if (!hasEnoughRootSpace || backgroundArea.getHeight() < minimumFrameHeight) {
            // Root bounds are cleared before the fallback panel is drawn, so tabs from an earlier,
            // wider frame stop reacting to clicks.
            JeiContentsController.clearRootInteractionBounds();
            drawPixelPanel(graphics, backgroundArea.getX(), backgroundArea.getY(), backgroundArea.getWidth(), backgroundArea.getHeight(), ROOT_FRAME_Z, FRAME_BACKGROUND, FRAME_BORDER);
            graphics.drawCenteredString(
                    minecraft.font,
                    Component.literal("Not enough space"),
                    backgroundArea.getX() + backgroundArea.getWidth() / 2,
                    backgroundArea.getY() + backgroundArea.getHeight() / 2,
                    TEXT_SECONDARY
            );
            return;
        }

        int availableGroupHeight = backgroundArea.getHeight() - ROOT_FRAME_PADDING - headerBlockHeight - ROOT_FRAME_PADDING;
        // Adding one gap to the available height accounts for the last group having no gap below
        // it. Example: height 300 with 5 columns leaves 300 - 3 - 24 - 3 = 270, and (270 + 4) /
        // (56 + 4) = 4 groups, clamped to the range 1 to 5.
        int maxVisibleGroups = Math.clamp((availableGroupHeight + ROOT_GROUP_GAP_Y) / (groupHeight + ROOT_GROUP_GAP_Y), 1, ROOT_MAX_GROUP_COUNT);
        int tabsPerPage = maxVisibleGroups * columns * ROOT_TAB_ROWS;
        // Stored before getRootPageCount is called, so the page count uses this frame's capacity:
        // 4 groups * 5 columns * 2 rows = 40.
        rootTabsPerPage = tabsPerPage;
        int pageCount = getRootPageCount(slots.size());
        // After a resize increases the page capacity, the current page may lie past the end; it is
        // moved to the last page, or to page 0 when the list is empty.
        if (JeiContentsController.page >= pageCount) {
            JeiContentsController.page = Math.max(0, pageCount - 1);
        }

        int pageStart = JeiContentsController.page * tabsPerPage;
        int pageEnd = Math.min(slots.size(), pageStart + tabsPerPage);
        int currentPageSize = Math.max(0, pageEnd - pageStart);
        // Ceiling division of the tabs on this page by the tabs per group, at least 1, so an empty
        // page still shows one empty group panel. Example: 23 tabs with 10 per group gives 3
        // groups.
        int groupCount = Math.max(1, (currentPageSize + columns * ROOT_TAB_ROWS - 1) / (columns * ROOT_TAB_ROWS));
        int groupsHeight = groupCount * groupHeight + Math.max(0, groupCount - 1) * ROOT_GROUP_GAP_Y;
        int maximumGroupsHeight = maxVisibleGroups * groupHeight + Math.max(0, maxVisibleGroups - 1) * ROOT_GROUP_GAP_Y;
        int maximumFrameHeight = ROOT_FRAME_PADDING + headerBlockHeight + maximumGroupsHeight + ROOT_FRAME_PADDING;
        // The frame is as tall as the groups on this page, while maximumFrameHeight, used only for
        // centring, covers a full page.
        int frameHeight = ROOT_FRAME_PADDING + headerBlockHeight + groupsHeight + ROOT_FRAME_PADDING;

        // The frame is right-aligned to the anchor, so it grows to the left as columns are added.
        int frameX = rightAnchorX - frameWidth;
        // Center the frame by reserving the maximum group height.
        // When the current page has fewer groups, the background does not move on the screen.
        int frameY = backgroundArea.getY() + (backgroundArea.getHeight() - maximumFrameHeight) / 2 + ROOT_BLOCK_OFFSET_Y;
        int groupX = frameX + ROOT_FRAME_PADDING;
        int headerY = frameY + ROOT_FRAME_PADDING;
        int headerSeparatorY = headerY + rootHeaderHeight + ROOT_HEADER_SEPARATOR_GAP;
        int groupsY = headerSeparatorY + ROOT_HEADER_SEPARATOR_HEIGHT + ROOT_GROUP_INSET;

        drawPixelPanel(graphics, frameX, frameY, frameWidth, frameHeight, ROOT_FRAME_Z, FRAME_BACKGROUND, FRAME_BORDER);

        // Also stores the previous and next button rectangles in the controller for click
        // handling.
        renderRootHeader(minecraft, graphics, groupX, headerY, groupWidth, pageCount, columns, mouseX, mouseY);
        renderPixelSeparator(graphics, groupX, headerSeparatorY, groupWidth, ROOT_CONTENT_Z, INNER_BORDER);

        List<JeiContentsController.TabBounds> visibleBounds = new ArrayList<>(tabsPerPage);
        for (int group = 0; group < groupCount; group++) {
            int currentGroupY = groupsY + group * (groupHeight + ROOT_GROUP_GAP_Y);
            drawPixelPanel(graphics, groupX, currentGroupY, groupWidth, groupHeight, ROOT_CONTENT_Z, INNER_BACKGROUND, INNER_BORDER, PIXEL_PANEL_BORDER_SIZE, PIXEL_PANEL_CORNER_SIZE);

            int gridX = groupX + ROOT_GROUP_BORDER_SIZE + ROOT_GROUP_CONTENT_GAP;
            int gridY = currentGroupY + ROOT_GROUP_BORDER_SIZE + ROOT_GROUP_CONTENT_GAP;
            // Each group takes the next columns * 2 slots. The last group on a page may be
            // shorter, and the page end bounds the group end.
            int groupStart = pageStart + group * columns * ROOT_TAB_ROWS;
            int groupEnd = Math.min(pageEnd, groupStart + columns * ROOT_TAB_ROWS);

            for (int i = groupStart; i < groupEnd; i++) {
                int local = i - groupStart;
                // Slots fill a group row by row: with 5 columns, local index 7 lands in column 2
                // of row 1.
                int column = local % columns;
                int row = local / columns;
                int x = gridX + column * (ROOT_TAB_CELL_SIZE + ROOT_TAB_GAP);
                int y = gridY + row * (ROOT_TAB_CELL_SIZE + ROOT_TAB_GAP);

                JeiTabBrowserModel.RootSlot slot = slots.get(i);
                // A gap slot keeps its cell position empty: nothing is drawn and no bounds are
                // added, so it cannot be clicked or show a tooltip.
                if (slot.isGap()) {
                    continue;
                }

                JeiTabBrowserModel.BrowserTab tab = slot.tab();
                JeiContentsController.Rect bounds = new JeiContentsController.Rect(x, y, ROOT_TAB_CELL_SIZE, ROOT_TAB_CELL_SIZE);
                boolean hovered = bounds.contains(mouseX, mouseY);

                drawPixelPanel(graphics, x, y, ROOT_TAB_CELL_SIZE, ROOT_TAB_CELL_SIZE, ROOT_CELL_Z, hovered ? CELL_HOVER_BACKGROUND : CELL_BACKGROUND, hovered ? CELL_HOVER_BORDER : CELL_BORDER);

                int iconX = x + (ROOT_TAB_CELL_SIZE - ROOT_TAB_ICON_SIZE) / 2;
                int iconY = y + (ROOT_TAB_CELL_SIZE - ROOT_TAB_ICON_SIZE) / 2;
                // The icon is drawn at ROOT_ICON_Z so it sits in front of the cell panel drawn at
                // ROOT_CELL_Z.
                renderItemAtZ(graphics, tab.icon(), iconX, iconY, ROOT_ICON_Z);
                visibleBounds.add(new JeiContentsController.TabBounds(tab, bounds));
            }
        }

        // Publishes an immutable copy of the tab bounds, then clears the item and subtab bounds so
        // hit areas from the selected-tab view do not react in root mode.
        JeiContentsController.tabBounds = List.copyOf(visibleBounds);
        JeiContentsController.clearItemsInteractionBounds();
        JeiContentsController.clearSubtabInteractionBounds();
    }

    /**
     * Lays out the open tab: a header with a back button, an optional subtab column on the left,
     * and one of three content kinds, with the frame right-anchored and sized to the column count
     * chosen for this frame.
     */
    private static void renderSelectedTab(
            Minecraft minecraft,
            GuiGraphics graphics,
            ImmutableRect2i backgroundArea,
            ImmutableRect2i layoutArea,
            int rightAnchorX,
            int responsiveWidth,
            int mouseX,
            int mouseY
    ) {
        JeiTabBrowserModel.BrowserTab selected = JeiContentsController.findSelectedTab();
        // The selected id no longer matches a tab. Selection and both scroll positions are reset
        // and all bounds cleared, and nothing is drawn until the next frame shows the root.
        if (selected == null) {
            JeiContentsController.selectedTabId = null;
            JeiContentsController.itemScrollRow = 0;
            JeiContentsController.ctlContentScrollY = 0;
            JeiContentsController.clearAllInteractionBounds();
            return;
        }

        Optional<CtlCompat.TabView> ctlView = JeiContentsController.getCtlTabView(minecraft, selected);
        // The Aeronautics view is looked up only when there is no CTL view, so at most one
        // integration is active. clickSelectedTabScrollbar and scrollSelectedTab use the same
        // order.
        Optional<AeronauticsCompat.TabView> aeronauticsView = ctlView.isEmpty()
                ? JeiContentsController.getAeronauticsTabView(selected)
                : Optional.empty();
        boolean ctlActive = ctlView.isPresent();
        boolean aeronauticsActive = aeronauticsView.isPresent();
        boolean stabilizedIntegration = ctlActive || aeronauticsActive;
        // The page footer appears only for CTL views with more than one page; its 16 + 4 = 20px
        // are taken off the frame height.
        boolean showCtlFooter = ctlView.filter(view -> view.pageCount() > 1).isPresent();
        int ctlFooterReserve = showCtlFooter ? CTL_PAGE_FOOTER_HEIGHT + CTL_PAGE_FOOTER_GAP_Y : 0;
        List<JeiTabBrowserModel.BrowserTab> subtabs = JeiCtlSubtabPanel.groupFor(selected.id());
        int normalSubtabMaximumHeight = getNormalSubtabMaximumHeight(backgroundArea.getHeight());
        int ctlSubtabMaximumHeight = getCtlViewportHeight(backgroundArea.getHeight(), ctlFooterReserve);
        // The subtab column's width depends on how tall it may be, and CTL content starts lower
        // than the normal grid, so each mode supplies its own height limit.
        int subtabMaximumHeight = ctlActive ? ctlSubtabMaximumHeight : normalSubtabMaximumHeight;
        int subtabSpace = JeiCtlSubtabPanel.getReservedWidth(subtabs.size(), subtabMaximumHeight);
        int itemResponsiveWidth = Math.max(1, responsiveWidth - subtabSpace);

        // Columns are chosen before rendering from this frame's available width and height.
        int normalItemCount = (ctlActive || aeronauticsActive) ? 0 : JeiContentsController.getDisplayItems(selected).size();
        // Each picker counts down from nine columns and keeps the first one whose frame, including
        // a scrollbar if that column count needs one, fits into the width left beside the subtab
        // column.
        currentItemColumns = ctlActive
                ? getCtlItemColumns(itemResponsiveWidth, backgroundArea.getHeight(), ctlFooterReserve, ctlView.get())
                : aeronauticsActive
                ? getAeronauticsItemColumns(itemResponsiveWidth, backgroundArea.getHeight(), aeronauticsView.get())
                : getNormalItemColumns(itemResponsiveWidth, backgroundArea.getHeight(), normalItemCount);
        // With nine 18px columns and no gaps the grid is 162px wide.
        int contentWidth = getGridSize(currentItemColumns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
        // The normal grid gets a scrollbar when its rows exceed the rows that fit the background,
        // which getNormalRowsByHeight caps at 15.
        boolean normalHasScrollbar = !stabilizedIntegration
                && getTotalItemRows(normalItemCount, currentItemColumns) > getNormalRowsByHeight(backgroundArea.getHeight());
        boolean ctlHasScrollbar = ctlActive
                ? hasCtlScrollbar(backgroundArea.getHeight(), ctlFooterReserve, ctlView.get(), currentItemColumns)
                : aeronauticsActive
                ? getAeronauticsContentHeight(aeronauticsView.get(), currentItemColumns) > getAeronauticsViewportHeight(backgroundArea.getHeight())
                : false;
        // Nine columns give 162 + 2 = 164 for an integration, whose blocks have a 1px border each
        // side, and 3 + 162 + 2 + 1 = 168 for the normal grid.
        int innerWidth = stabilizedIntegration
                ? contentWidth + CTL_BLOCK_PADDING_X * 2
                : ITEMS_FRAME_PADDING + contentWidth + NORMAL_CONTAINER_BORDER * 2 + 1;
        int scrollbarGutter = (stabilizedIntegration ? ctlHasScrollbar : normalHasScrollbar)
                ? ITEMS_SCROLLBAR_GAP + ITEMS_SCROLLBAR_WIDTH
                : 0;
        // Example: a normal nine-column grid without scrollbar gives 168 + 6 = 174px, which is
        // what getNormalFrameWidth reports for the same case; the subtab column is added to the
        // left of that.
        int innerFrameWidth = innerWidth + ITEMS_FRAME_PADDING * 2 + scrollbarGutter;
        int frameWidth = innerFrameWidth + subtabSpace;

        int frameX = rightAnchorX - frameWidth;
        // The subtab column occupies the left part of the frame, and the inner frame begins right
        // after it.
        int innerFrameX = frameX + subtabSpace;
        int innerContentX = innerFrameX + ITEMS_FRAME_PADDING;
        int frameY = backgroundArea.getY() + SELECTED_BLOCK_OFFSET_Y;
        int headerX = frameX + ITEMS_FRAME_PADDING;
        int headerY = frameY + ITEMS_FRAME_PADDING;
        int headerWidth = frameWidth - ITEMS_FRAME_PADDING * 2;
        // Vertical stack measured from frameY: header at 3, first separator at 21, CTL page title
        // or normal inner frame at 26, second separator at 40, and CTL content at 45.
        // getCtlViewportHeight repeats the same sums.
        int headerSeparatorY = headerY + ITEMS_HEADER_HEIGHT + ITEMS_HEADER_SEPARATOR_GAP;
        int ctlPageTitleY = headerSeparatorY + ITEMS_HEADER_SEPARATOR_HEIGHT + ITEMS_SEPARATOR_CONTENT_GAP;
        int secondSeparatorY = ctlPageTitleY + CTL_PAGE_TITLE_HEIGHT + CTL_PAGE_TITLE_GAP_Y;
        int innerFrameY = headerSeparatorY + ITEMS_HEADER_SEPARATOR_HEIGHT + ITEMS_SEPARATOR_CONTENT_GAP;
        int frameHeight;
        int innerFrameHeight;
        int itemsX;
        int itemsY;
        int itemsWidth;
        int itemsHeight;
        if (stabilizedIntegration) {
            // Integrations fill the whole background height except the footer reserve, so their
            // viewport is as tall as possible and scrolls internally.
            frameHeight = Math.max(PIXEL_PANEL_MIN_SIZE, backgroundArea.getHeight() - ctlFooterReserve);
            // CTL content starts below the page title and its separator; Aeronautics content
            // starts right below the first separator.
            int contentY = ctlActive
                    ? secondSeparatorY + ITEMS_HEADER_SEPARATOR_HEIGHT + ITEMS_SEPARATOR_CONTENT_GAP
                    : (headerSeparatorY + ITEMS_HEADER_SEPARATOR_HEIGHT + ITEMS_SEPARATOR_CONTENT_GAP);
            int contentBottom = frameY + frameHeight - ITEMS_FRAME_PADDING;
            // Integrations draw no inner grid panel, so its height is zero.
            innerFrameHeight = 0;
            itemsX = innerContentX;
            itemsY = contentY;
            itemsWidth = contentWidth + CTL_BLOCK_PADDING_X * 2;
            itemsHeight = Math.max(1, contentBottom - contentY);
        } else {
            // The grid is as tall as its items need, at least one row and no more than fit the
            // background, so a tab with few items gets a short frame.
            int normalVisibleRows = Math.clamp(getTotalItemRows(JeiContentsController.getDisplayItems(selected).size(), currentItemColumns), 1, getNormalRowsByHeight(backgroundArea.getHeight()));
            int actualItemsHeight = getGridSize(normalVisibleRows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y);
            // Example with 3 rows: 1 + 2 + 54 + 2 + 1 = 60px, giving a frame height of 26 + 60 + 3
            // = 89.
            innerFrameHeight = NORMAL_CONTAINER_BORDER + NORMAL_GRID_PADDING_TOP + actualItemsHeight + NORMAL_GRID_PADDING_BOTTOM + NORMAL_CONTAINER_BORDER;
            frameHeight = innerFrameY - frameY + innerFrameHeight + ITEMS_FRAME_PADDING;
            if (!subtabs.isEmpty()) {
                // Full subtab stack: padding plus one 22px button per subtab with 2px gaps.
                int subtabPanelHeight = 6 + subtabs.size() * JeiCtlSubtabPanel.ENTRY_SIZE + Math.max(0, subtabs.size() - 1) * JeiCtlSubtabPanel.ENTRY_GAP;
                // When the subtab stack is taller than the item grid the frame grows to hold it,
                // but never past the background height, where the panel clips it.
                int subtabAvailableHeight = Math.max(1, backgroundArea.getHeight() - (innerFrameY - frameY) - ITEMS_FRAME_PADDING);
                int subtabHeight = Math.min(subtabPanelHeight, subtabAvailableHeight);
                frameHeight = Math.max(frameHeight, innerFrameY - frameY + subtabHeight + ITEMS_FRAME_PADDING);
                frameHeight = Math.min(frameHeight, backgroundArea.getHeight());
            }
            // The first cell sits inside the inner frame's border and top and left padding: 1 + 2
            // pixels in from the inner frame's corner.
            itemsX = innerContentX + NORMAL_CONTAINER_BORDER + NORMAL_GRID_PADDING_LEFT;
            itemsY = innerFrameY + NORMAL_CONTAINER_BORDER + NORMAL_GRID_PADDING_TOP;
            itemsWidth = contentWidth;
            itemsHeight = actualItemsHeight;
        }
        drawPixelPanel(graphics, frameX, frameY, frameWidth, frameHeight, FRAME_BACKGROUND, FRAME_BORDER);
        renderItemsHeader(minecraft, graphics, selected, headerX, headerY, headerWidth, mouseX, mouseY);
        renderPixelSeparator(graphics, headerX, headerSeparatorY, headerWidth, ROOT_FRAME_Z, INNER_BORDER);

        // The inner frame is drawn only for the vanilla-style item grid used by ordinary item tabs.
        if (ctlActive) {
            renderCtlPageTitle(minecraft, graphics, ctlView.get(), headerX, ctlPageTitleY, headerWidth);
            renderPixelSeparator(graphics, headerX, secondSeparatorY, headerWidth, ROOT_FRAME_Z, INNER_BORDER);
        } else if (!aeronauticsActive) {
            // The inner panel's width includes the scrollbar gutter, so the normal scrollbar is
            // drawn inside the panel.
            drawPixelPanel(graphics, innerContentX, innerFrameY, innerWidth + scrollbarGutter, innerFrameHeight, INNER_BACKGROUND, INNER_BORDER);
        }
        if (!subtabs.isEmpty()) {
            int subtabX = frameX + ITEMS_FRAME_PADDING;
            int subtabY = (stabilizedIntegration ? itemsY : innerFrameY) + SUBTAB_PANEL_OFFSET_Y;
            // Limits the subtab panel to the frame, minus the bottom padding, with at least 1px.
            int subtabHeightLimit = Math.max(1, frameY + frameHeight - ITEMS_FRAME_PADDING - subtabY);
            JeiCtlSubtabPanel.render(graphics, subtabs, selected.id(), subtabX, subtabY, subtabHeightLimit, mouseX, mouseY);
        } else {
            JeiContentsController.clearSubtabInteractionBounds();
        }
        // The content rectangle is stored for the scroll and click handlers, which take the
        // viewport height from it.
        JeiContentsController.itemContentArea = new JeiContentsController.Rect(itemsX, itemsY, itemsWidth, itemsHeight);

        if (ctlActive) {
            renderCtlTab(minecraft, graphics, ctlView.get(), itemsX, itemsY, itemsWidth, itemsHeight, currentItemColumns, mouseX, mouseY);
            if (showCtlFooter) {
                // The footer is drawn just below the frame, in the space taken from the frame
                // height by ctlFooterReserve.
                int footerY = frameY + frameHeight + CTL_PAGE_FOOTER_GAP_Y;
                renderCtlFooter(minecraft, graphics, ctlView.get(), frameX, footerY, frameWidth, mouseX, mouseY);
            } else {
                // Without a footer the page buttons become empty rectangles, so stale page-button
                // clicks cannot fire.
                JeiContentsController.ctlPreviousPageButton = JeiContentsController.Rect.EMPTY;
                JeiContentsController.ctlNextPageButton = JeiContentsController.Rect.EMPTY;
            }
        } else if (aeronauticsActive) {
            // Aeronautics renders its blocks in a scrollable viewport owned by the content rect.
            renderAeronauticsTab(minecraft, graphics, aeronauticsView.get(), itemsX, itemsY, itemsWidth, itemsHeight, currentItemColumns, mouseX, mouseY);
            // Aeronautics has no pages and no row-based scrollbar, so those hit areas are cleared;
            // its pixel scrollbar bounds are set by renderAeronauticsTab.
            JeiContentsController.ctlPreviousPageButton = JeiContentsController.Rect.EMPTY;
            JeiContentsController.ctlNextPageButton = JeiContentsController.Rect.EMPTY;
            JeiContentsController.normalScrollbarBounds = JeiContentsController.Rect.EMPTY;
        } else {
            // Normal item browser.
            renderItems(graphics, selected, itemsX, itemsY, itemsWidth, itemsHeight, currentItemColumns, mouseX, mouseY);
            // The normal grid clears the CTL-only hit areas; renderItems has already set the item
            // and scrollbar bounds.
            JeiContentsController.clearCtlInteractionBounds();
        }

        // Tab bounds from root mode are cleared so the root grid stays inactive while a tab is
        // open.
        JeiContentsController.clearRootInteractionBounds();
    }


    /**
     * Fewer columns mean more rows and taller content, so whether a scrollbar is needed is checked
     * again for each count. Nine columns need 162 + 2 + 6 = 170px, or 174 with a scrollbar.
     */
    private static int getAeronauticsItemColumns(int responsiveWidth, int backgroundHeight, AeronauticsCompat.TabView view) {
        for (int columns = ITEMS_MAX_COLUMNS; columns >= ITEMS_MIN_COLUMNS; columns--) {
            int contentWidth = getGridSize(columns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
            int innerWidth = contentWidth + CTL_BLOCK_PADDING_X * 2;
            int frameWidth = innerWidth + ITEMS_FRAME_PADDING * 2;
            boolean scrollbar = getAeronauticsContentHeight(view, columns) > getAeronauticsViewportHeight(backgroundHeight);
            if (scrollbar) {
                frameWidth += ITEMS_SCROLLBAR_GAP + ITEMS_SCROLLBAR_WIDTH;
            }
            if (frameWidth <= responsiveWidth) {
                return columns;
            }
        }
        return ITEMS_MIN_COLUMNS;
    }

    /**
     * Subtracts 3 + 16 + 2 + 3 + 2 + 3 = 29px of header and padding, matching renderSelectedTab,
     * where Aeronautics content starts 26px below the frame top and ends 3px above its bottom.
     */
    private static int getAeronauticsViewportHeight(int backgroundHeight) {
        int headerSpace = ITEMS_FRAME_PADDING + ITEMS_HEADER_HEIGHT + ITEMS_HEADER_SEPARATOR_GAP + ITEMS_HEADER_SEPARATOR_HEIGHT + ITEMS_SEPARATOR_CONTENT_GAP + ITEMS_FRAME_PADDING;
        return Math.max(1, backgroundHeight - headerSpace);
    }

    /**
     * Draws the unassigned items first, then one block per section, into a scissored viewport
     * scrolled by ctlContentScrollY in pixels.
     */
    private static void renderAeronauticsTab(
            Minecraft minecraft,
            GuiGraphics graphics,
            AeronauticsCompat.TabView view,
            int contentX,
            int contentY,
            int contentWidth,
            int contentHeight,
            int columns,
            int mouseX,
            int mouseY
    ) {
        // The content height is stored for the scroll handlers and used to clamp the scroll, so a
        // shrink in content or viewport pulls the scroll back into range.
        JeiContentsController.ctlContentHeight = getAeronauticsContentHeight(view, columns);
        int maxScroll = Math.max(0, JeiContentsController.ctlContentHeight - contentHeight);
        JeiContentsController.ctlContentScrollY = Math.clamp(JeiContentsController.ctlContentScrollY, 0, maxScroll);
        JeiContentsController.Rect viewport = new JeiContentsController.Rect(contentX, contentY, contentWidth, contentHeight);
        List<JeiContentsController.ItemBounds> newItemBounds = new ArrayList<>();

        graphics.enableScissor(contentX, contentY, contentX + contentWidth, contentY + contentHeight);
        int logicalY = CTL_CONTENT_PADDING_Y;
        // Blocks are placed by a logical offset from the content top, and the origin moves up by
        // the scroll. With scroll 40, the first block at logical 2 is drawn at contentY - 38 and
        // clipped by the scissor.
        int originY = contentY - JeiContentsController.ctlContentScrollY;
        if (!view.unassignedItems().isEmpty()) {
            // Unassigned items use the same bordered grid block as CTL direct entries.
            logicalY = renderCtlItemBlock(graphics, view.unassignedItems(), contentX, originY, contentWidth, logicalY, columns, viewport, mouseX, mouseY, newItemBounds);
        }
        for (AeronauticsCompat.SectionView section : view.sections()) {
            logicalY = renderAeronauticsSection(graphics, section, contentX, originY, contentWidth, logicalY, columns, viewport, mouseX, mouseY, newItemBounds);
        }
        graphics.disableScissor();
        JeiContentsController.itemBounds = List.copyOf(newItemBounds);
        // Aeronautics headers are not collapsible, so no section bounds are kept.
        JeiContentsController.sectionBounds = List.of();

        if (maxScroll > 0) {
            // Same scrollbar lane as the CTL viewport.
            int scrollbarX = contentX + contentWidth + ITEMS_SCROLLBAR_GAP;
            // The track is inset by the content padding at top and bottom. The thumb is sized from
            // the full content height against the viewport height.
            int scrollbarTrackY = contentY + CTL_CONTENT_PADDING_Y;
            int scrollbarHeight = Math.max(1, contentHeight - CTL_CONTENT_PADDING_Y * 2);
            JeiContentsController.ctlScrollbarBounds = new JeiContentsController.Rect(scrollbarX, scrollbarTrackY, ITEMS_SCROLLBAR_WIDTH, scrollbarHeight);
            renderPixelScrollbar(graphics, scrollbarX, scrollbarTrackY, scrollbarHeight, contentHeight, JeiContentsController.ctlContentScrollY, maxScroll, JeiContentsController.ctlContentHeight);
        } else {
            JeiContentsController.ctlScrollbarBounds = JeiContentsController.Rect.EMPTY;
        }
    }

    private static int renderAeronauticsSection(
            GuiGraphics graphics,
            AeronauticsCompat.SectionView section,
            int originX,
            int originY,
            int contentWidth,
            int logicalY,
            int columns,
            JeiContentsController.Rect viewport,
            int mouseX,
            int mouseY,
            List<JeiContentsController.ItemBounds> newItemBounds
    ) {
        // The header is clipped to its bounds and scrolled as a marquee when the custom renderer is wider.
        int rowHeight = CTL_HEADER_FALLBACK_HEIGHT;
        // Example: 12 items in nine columns make 2 rows, or 36px of items, so the expanded part is
        // 38px and the block is 2 + 18 + 38 = 58px. A section without items is only the 20px
        // header block.
        int totalRows = getTotalItemRows(section.items().size(), columns);
        int expandedContentHeight = getGridSize(totalRows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y);
        int expandedHeight = totalRows == 0 ? 0 : CTL_CONTENT_PADDING_Y + expandedContentHeight;
        int blockHeight = CTL_PAGE_TITLE_GAP_Y + rowHeight + expandedHeight;
        int blockY = originY + logicalY;
        drawPixelPanel(graphics, originX, blockY, contentWidth, blockHeight, INNER_BACKGROUND, INNER_BORDER);

        int headerX = originX + ROOT_GROUP_BORDER_SIZE;
        int headerY = blockY + ROOT_GROUP_BORDER_SIZE;
        int headerWidth = Math.max(1, contentWidth - ROOT_GROUP_BORDER_SIZE * 2);
        JeiContentsController.Rect headerBounds = new JeiContentsController.Rect(headerX, headerY, headerWidth, rowHeight);
        boolean headerVisible = headerBounds.intersects(viewport);
        // The mouse must also be inside the viewport, so a header scrolled partly out of view
        // shows hover only over its visible part.
        boolean headerHovered = headerVisible && viewport.contains(mouseX, mouseY) && headerBounds.contains(mouseX, mouseY);
        if (headerVisible) {
            // The header is rendered at least 162px wide; when the visible header is narrower, the
            // marquee slides across the difference.
            int drawWidth = Math.max(headerWidth, 162);
            // Example: a 100px header and a 162px render overflow by 62px, which takes 62 * 60 =
            // 3720ms to travel each way.
            int drawX = headerX - getMarqueeOffset(drawWidth, headerWidth, CTL_HEADER_MARQUEE_PAUSE_MS, CTL_HEADER_MARQUEE_STEP_MS);
            graphics.enableScissor(headerX, headerY, headerX + headerWidth, headerY + rowHeight);
            AeronauticsCompat.renderSectionHeader(graphics, section, drawX, headerY, drawWidth, rowHeight, headerHovered, true);
            graphics.disableScissor();
            // No click bounds are registered for Aeronautics section headers.
        }
        if (totalRows > 0) {
            int itemsWidth = getGridSize(columns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
            // The grid is centred in the block, with at least the 1px block padding on the left.
            int itemsX = originX + Math.max(CTL_BLOCK_PADDING_X, (contentWidth - itemsWidth) / 2);
            int itemsY = headerY + rowHeight + CTL_PAGE_TITLE_GAP_Y;
            renderItemGrid(graphics, section.items(), itemsX, itemsY, columns, viewport, mouseX, mouseY, newItemBounds);
        }
        // Returns the logical offset of the next block, after a 3px gap.
        return logicalY + blockHeight + CTL_BLOCK_GAP_Y;
    }

    /**
     * Repeats the layout sums of renderAeronauticsTab without drawing; the two must stay in step
     * or the scroll range will not match what is drawn.
     */
    private static int getAeronauticsContentHeight(AeronauticsCompat.TabView view, int columns) {
        int height = CTL_CONTENT_PADDING_Y;
        if (!view.unassignedItems().isEmpty()) {
            int rows = getTotalItemRows(view.unassignedItems().size(), columns);
            height += CTL_BLOCK_PADDING_Y * 2 + getGridSize(rows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y) + CTL_BLOCK_GAP_Y;
        }
        for (AeronauticsCompat.SectionView section : view.sections()) {
            int rows = getTotalItemRows(section.items().size(), columns);
            int contentHeight = getGridSize(rows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y);
            int expanded = rows == 0 ? 0 : CTL_CONTENT_PADDING_Y + contentHeight;
            height += CTL_PAGE_TITLE_GAP_Y + CTL_HEADER_FALLBACK_HEIGHT + expanded + CTL_BLOCK_GAP_Y;
        }
        // Adds the bottom padding and removes the gap after the last block. Example: one 12-item
        // section in nine columns gives 2 + 61 + 2 - 3 = 62, matching the rendered end at 60 plus
        // 2 padding. An empty view comes out at the 4px minimum.
        return Math.max(PIXEL_PANEL_MIN_SIZE, height + CTL_CONTENT_PADDING_Y - CTL_BLOCK_GAP_Y);
    }

    /**
     * Places the back button at the left edge and stores its rectangle in the controller. The tab
     * title is centred in the rest of the row, or scrolled as a marquee if it is too wide.
     */
    private static void renderItemsHeader(
            Minecraft minecraft,
            GuiGraphics graphics,
            JeiTabBrowserModel.BrowserTab selected,
            int x,
            int y,
            int width,
            int mouseX,
            int mouseY
    ) {
        JeiContentsController.backButton = new JeiContentsController.Rect(x, y, ITEMS_BACK_BUTTON_SIZE, ITEMS_BACK_BUTTON_SIZE);
        renderArrowButton(graphics, JeiContentsController.backButton, mouseX, mouseY, false, true);

        int titleAreaX = x + ITEMS_BACK_BUTTON_SIZE + ITEMS_HEADER_TITLE_GAP_LEFT;
        // Example: a 200px header leaves 200 - 16 - 5 - 3 = 176px for the title.
        int titleAreaWidth = Math.max(0, width - ITEMS_BACK_BUTTON_SIZE - ITEMS_HEADER_TITLE_GAP_LEFT - ITEMS_HEADER_TITLE_PADDING_RIGHT);
        renderCenteredMarqueeText(
                minecraft,
                graphics,
                selected.title(),
                titleAreaX,
                y + ITEMS_HEADER_TITLE_OFFSET_Y,
                titleAreaWidth,
                TEXT_PRIMARY
        );
    }

    /**
     * Draws the selected CTL page into a scissored viewport. An overview page shows only its
     * banner; any other page shows a block of direct entries, if it has them, followed by one
     * block per section.
     */
    private static void renderCtlTab(
            Minecraft minecraft,
            GuiGraphics graphics,
            CtlCompat.TabView ctlView,
            int contentX,
            int contentY,
            int contentWidth,
            int contentHeight,
            int columns,
            int mouseX,
            int mouseY
    ) {
        // The page index comes from the controller, which also decides the page for the footer,
        // the page title and the scrollbar test.
        int currentPage = JeiContentsController.getSelectedCtlPage(ctlView);
        CtlCompat.PageView page = ctlView.pages().get(currentPage);
        JeiContentsController.ctlContentHeight = getCtlContentHeight(ctlView.id(), page, columns);
        int maxScroll = Math.max(0, JeiContentsController.ctlContentHeight - contentHeight);
        JeiContentsController.ctlContentScrollY = Math.clamp(JeiContentsController.ctlContentScrollY, 0, maxScroll);
        JeiContentsController.Rect viewport = new JeiContentsController.Rect(contentX, contentY, contentWidth, contentHeight);
        List<JeiContentsController.ItemBounds> newItemBounds = new ArrayList<>();
        List<JeiContentsController.SectionBounds> newSectionBounds = new ArrayList<>();

        graphics.enableScissor(contentX, contentY, contentX + contentWidth, contentY + contentHeight);
        int logicalY = CTL_CONTENT_PADDING_Y;
        int originY = contentY - JeiContentsController.ctlContentScrollY;

        if (page.isOverview()) {
            logicalY = renderCtlBanner(graphics, ctlView.id(), page, contentX, originY, contentWidth, logicalY, viewport, mouseX, mouseY);
        } else {
            if (page.hasDirectEntries()) {
                logicalY = renderCtlItemBlock(graphics, page.entries(), contentX, originY, contentWidth, logicalY, columns, viewport, mouseX, mouseY, newItemBounds);
            }

            // Sections can collapse only when the page has more than one, so a lone section is
            // always expanded and registers no header bounds.
            boolean collapsibleSections = page.sections().size() > 1;

            for (CtlCompat.SectionView section : page.sections()) {
                logicalY = renderCtlSection(
                        minecraft,
                        graphics,
                        ctlView.id(),
                        page,
                        section,
                        collapsibleSections,
                        contentX,
                        originY,
                        contentWidth,
                        logicalY,
                        columns,
                        viewport,
                        mouseX,
                        mouseY,
                        newItemBounds,
                        newSectionBounds
                );
            }
        }

        graphics.disableScissor();
        JeiContentsController.itemBounds = List.copyOf(newItemBounds);
        // Both lists are replaced as a whole each frame, so only what this pass drew can be hit.
        JeiContentsController.sectionBounds = List.copyOf(newSectionBounds);

        if (maxScroll > 0) {
            // Vertical scrollbar to the right of the CTL content viewport.
            int scrollbarX = contentX + contentWidth + ITEMS_SCROLLBAR_GAP;
            int scrollbarTrackY = contentY + CTL_CONTENT_PADDING_Y;
            int scrollbarHeight = Math.max(1, contentHeight - CTL_CONTENT_PADDING_Y * 2);
            JeiContentsController.ctlScrollbarBounds = new JeiContentsController.Rect(
                    scrollbarX,
                    scrollbarTrackY,
                    ITEMS_SCROLLBAR_WIDTH,
                    scrollbarHeight
            );
            renderPixelScrollbar(graphics, scrollbarX, scrollbarTrackY, scrollbarHeight, contentHeight, JeiContentsController.ctlContentScrollY, maxScroll, JeiContentsController.ctlContentHeight);
        } else {
            JeiContentsController.ctlScrollbarBounds = JeiContentsController.Rect.EMPTY;
        }
    }

    /**
     * Draws the banner inside a bordered block. Its height is the preferred banner size from
     * CtlCompat, or 54px when that size is empty; if the preferred width is larger than the block,
     * the banner moves as a marquee on the default timings.
     */
    private static int renderCtlBanner(
            GuiGraphics graphics,
            ResourceLocation tabId,
            CtlCompat.PageView page,
            int originX,
            int originY,
            int contentWidth,
            int logicalY,
            JeiContentsController.Rect viewport,
            int mouseX,
            int mouseY
    ) {
        CtlCompat.Size viewSize = CtlCompat.getPreferredBannerSize();
        int bannerHeight = viewSize.isEmpty() ? CTL_BANNER_FALLBACK_HEIGHT : viewSize.height();
        int blockHeight = bannerHeight + CTL_BANNER_PADDING * 2;
        int blockY = originY + logicalY;

        drawPixelPanel(graphics, originX, blockY, contentWidth, blockHeight, INNER_BACKGROUND, INNER_BORDER);

        int bannerX = originX + CTL_BANNER_PADDING;
        int bannerY = blockY + CTL_BANNER_PADDING;
        int bannerWidth = Math.max(1, contentWidth - CTL_BANNER_PADDING * 2);
        int drawWidth = viewSize.isEmpty() ? bannerWidth : Math.max(bannerWidth, viewSize.width());
        int drawX = bannerX - getMarqueeOffset(drawWidth, bannerWidth);
        JeiContentsController.Rect bannerBounds = new JeiContentsController.Rect(bannerX, bannerY, bannerWidth, bannerHeight);
        // Hover needs the mouse inside the viewport too, so a banner scrolled partly out of view
        // is not hovered through its clipped part.
        boolean hovered = viewport.contains(mouseX, mouseY) && bannerBounds.contains(mouseX, mouseY);

        graphics.enableScissor(bannerX, bannerY, bannerX + bannerWidth, bannerY + bannerHeight);
        CtlCompat.renderPageBanner(graphics, tabId, page.index(), drawX, bannerY, drawWidth, bannerHeight, hovered, mouseX, mouseY, false);
        graphics.disableScissor();

        return logicalY + blockHeight + CTL_BLOCK_GAP_Y;
    }

    /**
     * Draws a bordered block of items with no header and returns the next logical offset. It is
     * used for CTL direct entries and Aeronautics unassigned items.
     */
    private static int renderCtlItemBlock(
            GuiGraphics graphics,
            List<ItemStack> items,
            int originX,
            int originY,
            int contentWidth,
            int logicalY,
            int columns,
            JeiContentsController.Rect viewport,
            int mouseX,
            int mouseY,
            List<JeiContentsController.ItemBounds> newItemBounds
    ) {
        int totalRows = getTotalItemRows(items.size(), columns);
        int contentHeight = getGridSize(totalRows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y);
        // Example: 20 items in nine columns make 3 rows, so the block is 2 + 54 = 56px tall.
        int blockHeight = CTL_BLOCK_PADDING_Y * 2 + contentHeight;
        int blockY = originY + logicalY;
        drawPixelPanel(graphics, originX, blockY, contentWidth, blockHeight, INNER_BACKGROUND, INNER_BORDER);
        int innerItemsWidth = getGridSize(columns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
        // Centres the grid in the block; a 164px block with a 162px grid puts it 1px in from the
        // left edge.
        int itemsX = originX + Math.max(CTL_BLOCK_PADDING_X, (contentWidth - innerItemsWidth) / 2);
        int itemsY = blockY + CTL_BLOCK_PADDING_Y;
        renderItemGrid(graphics, items, itemsX, itemsY, columns, viewport, mouseX, mouseY, newItemBounds);
        return logicalY + blockHeight + CTL_BLOCK_GAP_Y;
    }

    /**
     * Draws one section block: a header, custom-rendered when CtlCompat supplies one and otherwise
     * a plain panel with the title, followed by the items unless the section is collapsed.
     */
    private static int renderCtlSection(
            Minecraft minecraft,
            GuiGraphics graphics,
            ResourceLocation tabId,
            CtlCompat.PageView page,
            CtlCompat.SectionView section,
            boolean collapsibleSections,
            int contentX,
            int originY,
            int contentWidth,
            int logicalY,
            int columns,
            JeiContentsController.Rect viewport,
            int mouseX,
            int mouseY,
            List<JeiContentsController.ItemBounds> newItemBounds,
            List<JeiContentsController.SectionBounds> newSectionBounds
    ) {
        JeiContentsController.SectionKey key = new JeiContentsController.SectionKey(tabId, page.id(), section.id());
        // A collapsed key counts only when sections are collapsible, so a key stored for a page
        // that now has one section is ignored.
        boolean collapsed = collapsibleSections && JeiContentsController.collapsedSections.contains(key);
        int headerHeight = getCtlHeaderHeight();
        int totalRows = collapsed ? 0 : getTotalItemRows(section.items().size(), columns);
        int itemContentHeight = getGridSize(totalRows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y);
        // A collapsed or empty section keeps only its header, matching the sum in
        // getCtlContentHeight.
        int itemsHeight = collapsed || totalRows == 0 ? 0 : CTL_CONTENT_PADDING_Y + itemContentHeight;
        int blockHeight = CTL_BLOCK_PADDING_Y * 2 + headerHeight + itemsHeight;
        int blockY = originY + logicalY;

        drawPixelPanel(graphics, contentX, blockY, contentWidth, blockHeight, INNER_BACKGROUND, INNER_BORDER);

        int headerX = contentX + CTL_BLOCK_PADDING_X;
        int headerY = blockY + CTL_BLOCK_PADDING_Y;
        int headerWidth = Math.max(1, contentWidth - CTL_BLOCK_PADDING_X * 2);
        JeiContentsController.Rect headerBounds = new JeiContentsController.Rect(headerX, headerY, headerWidth, headerHeight);
        boolean headerVisible = headerBounds.intersects(viewport);
        boolean headerHovered = headerVisible && headerBounds.contains(mouseX, mouseY);

        if (headerVisible) {
            Component title = section.title();
            CtlCompat.Size viewSize = CtlCompat.getPreferredHeaderSize();
            int drawWidth = viewSize.isEmpty() ? headerWidth : Math.max(headerWidth, viewSize.width());
            // A preferred header wider than the block scrolls as a marquee on the faster header
            // timings.
            int drawX = headerX - getMarqueeOffset(drawWidth, headerWidth, CTL_HEADER_MARQUEE_PAUSE_MS, CTL_HEADER_MARQUEE_STEP_MS);
            // Clip the custom CTL header to this block's header bounds.
            graphics.enableScissor(headerX, headerY, headerX + headerWidth, headerY + headerHeight);
            // The return value says whether CtlCompat drew the header; when it did not, a plain
            // panel with the title is drawn in its place.
            boolean rendered = CtlCompat.renderSectionHeader(graphics, tabId, page.index(), section.id(), drawX, headerY, drawWidth, headerHeight, headerHovered, mouseX, mouseY, false);
            graphics.disableScissor();
            if (!rendered) {
                drawPixelPanel(graphics, headerX, headerY, headerWidth, headerHeight, headerHovered ? CELL_HOVER_BACKGROUND : CELL_BACKGROUND, headerHovered ? CELL_HOVER_BORDER : CELL_BORDER);
                // When sections are collapsible, 12px on the right is kept for the collapse
                // indicator, so the title marquee never runs under it.
                int collapseIndicatorWidth = collapsibleSections ? CTL_COLLAPSE_INDICATOR_WIDTH : 0;
                int textMaxWidth = Math.max(0, headerWidth - CTL_HEADER_TEXT_PADDING_X * 2 - collapseIndicatorWidth);
                renderMarqueeText(minecraft, graphics, title, headerX + CTL_HEADER_TEXT_PADDING_X, headerY + CTL_HEADER_TEXT_OFFSET_Y, textMaxWidth, TEXT_PRIMARY);
                if (collapsibleSections && headerHovered) {
                    renderCollapseIndicator(graphics, headerBounds, collapsed);
                }
            }
            // Bounds are added only for visible collapsible headers, so a header scrolled out of
            // view cannot be clicked.
            if (collapsibleSections) {
                newSectionBounds.add(new JeiContentsController.SectionBounds(key, headerBounds));
            }
        }

        if (!collapsed && totalRows > 0) {
            int itemsWidth = getGridSize(columns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
            int itemsX = contentX + Math.max(CTL_BLOCK_PADDING_X, (contentWidth - itemsWidth) / 2);
            int itemsY = headerY + headerHeight + CTL_CONTENT_PADDING_Y;
            renderItemGrid(graphics, section.items(), itemsX, itemsY, columns, viewport, mouseX, mouseY, newItemBounds);
        }

        return logicalY + blockHeight + CTL_BLOCK_GAP_Y;
    }

    /**
     * Lays out stacks row by row from the base position. An empty stack keeps its cell blank, and
     * cells outside the viewport are skipped entirely, with no drawing and no bounds.
     */
    private static void renderItemGrid(
            GuiGraphics graphics,
            List<ItemStack> stacks,
            int itemsBaseX,
            int itemsBaseY,
            int columns,
            JeiContentsController.Rect viewport,
            int mouseX,
            int mouseY,
            List<JeiContentsController.ItemBounds> newItemBounds
    ) {
        for (int index = 0; index < stacks.size(); index++) {
            int column = index % columns;
            int row = index / columns;
            int x = itemsBaseX + column * (ITEMS_CELL_SIZE + ITEMS_CELL_GAP_X);
            int y = itemsBaseY + row * (ITEMS_CELL_SIZE + ITEMS_CELL_GAP_Y);
            ItemStack stack = stacks.get(index);

            if (stack.isEmpty()) {
                continue;
            }

            JeiContentsController.Rect bounds = new JeiContentsController.Rect(x, y, ITEMS_CELL_SIZE, ITEMS_CELL_SIZE);
            if (!bounds.intersects(viewport)) {
                continue;
            }

            boolean hovered = bounds.contains(mouseX, mouseY);
            if (hovered) {
                drawSquareHover(graphics, x, y, ITEMS_CELL_SIZE, ITEMS_CELL_SIZE, CELL_HOVER_BACKGROUND, CELL_HOVER_BORDER);
            }

            int renderX = x + ITEMS_ICON_OFFSET_X;
            int renderY = y + ITEMS_ICON_OFFSET_Y;
            graphics.renderItem(stack, renderX, renderY);
            graphics.renderItemDecorations(Minecraft.getInstance().font, stack, renderX, renderY);

            // Bounds are added only when an ingredient manager is set and the stack converts to a
            // JEI ingredient; other stacks are drawn but get no tooltip or click target.
            if (JeiContentsController.ingredientManager != null) {
                JeiContentsController.ingredientManager.createTypedIngredient(VanillaTypes.ITEM_STACK, stack, false)
                        .map(IngredientElement::new)
                        .ifPresent(element -> newItemBounds.add(new JeiContentsController.ItemBounds(stack, bounds, element)));
            }
        }
    }

    /**
     * Draws the marker 6px in from the header's right edge: a 5px bar for an expanded section, or
     * a 5-3-1 pixel triangle pointing down for a collapsed one.
     */
    private static void renderCollapseIndicator(GuiGraphics graphics, JeiContentsController.Rect headerBounds, boolean collapsed) {
        int centerX = headerBounds.x() + headerBounds.width() - 6;
        int centerY = headerBounds.y() + headerBounds.height() / 2;

        if (!collapsed) {
            graphics.fill(centerX - 2, centerY, centerX + 3, centerY + 1, TEXT_PRIMARY);
            return;
        }

        graphics.fill(centerX - 2, centerY - 2, centerX + 3, centerY - 1, TEXT_PRIMARY);
        graphics.fill(centerX - 1, centerY - 1, centerX + 2, centerY, TEXT_PRIMARY);
        graphics.fill(centerX, centerY, centerX + 1, centerY + 1, TEXT_PRIMARY);
    }

    /**
     * Centres the current page's title inside the header width, inset by the frame padding on each
     * side, and scrolls it as a marquee when it is too wide.
     */
    private static void renderCtlPageTitle(Minecraft minecraft, GuiGraphics graphics, CtlCompat.TabView ctlView, int x, int y, int width) {
        int currentPage = JeiContentsController.getSelectedCtlPage(ctlView);
        Component title = ctlView.pages().get(currentPage).title();
        renderCenteredMarqueeText(
                minecraft,
                graphics,
                title,
                x + ITEMS_FRAME_PADDING,
                y + CTL_PAGE_TITLE_TEXT_OFFSET_Y,
                width - ITEMS_FRAME_PADDING * 2,
                TEXT_SECONDARY
        );
    }

    /**
     * Puts the previous and next page buttons at the two ends of the frame width, stores them in
     * the controller, and draws the page counter between them.
     */
    private static void renderCtlFooter(Minecraft minecraft, GuiGraphics graphics, CtlCompat.TabView ctlView, int x, int y, int width, int mouseX, int mouseY) {
        int currentPage = JeiContentsController.getSelectedCtlPage(ctlView);
        JeiContentsController.ctlPreviousPageButton = new JeiContentsController.Rect(x, y, CTL_PAGE_BUTTON_SIZE, CTL_PAGE_BUTTON_SIZE);
        JeiContentsController.ctlNextPageButton = new JeiContentsController.Rect(x + width - CTL_PAGE_BUTTON_SIZE, y, CTL_PAGE_BUTTON_SIZE, CTL_PAGE_BUTTON_SIZE);

        // Label and page number are drawn separately when they fit; otherwise the combined text scrolls.
        Component pagePart = Component.translatable("screen.tab_layouts.tab_pages");
        // Shows the one-based page, so index 0 of 3 pages reads "1 / 3", with the previous button
        // disabled and the next button enabled.
        Component numberPart = Component.literal((currentPage + 1) + " / " + ctlView.pageCount());
        // The fallback marquee joins both parts with a fixed run of spaces; the fit test and the
        // split drawing use PAGE_COUNTER_TEXT_GAP instead.
        Component fullLabel = Component.empty()
                .append(pagePart)
                .append(Component.literal("      "))
                .append(numberPart);

        int fullWidth = minecraft.font.width(pagePart)
                + PAGE_COUNTER_TEXT_GAP
                + minecraft.font.width(numberPart);
        int textAreaX = JeiContentsController.ctlPreviousPageButton.x() + JeiContentsController.ctlPreviousPageButton.width();
        int textAreaWidth = Math.max(1, JeiContentsController.ctlNextPageButton.x() - textAreaX);
        // The counter background reaches 2px under each button and is drawn before them, so the
        // buttons cover its ends.
        int counterX = textAreaX - 2;
        int counterRight = JeiContentsController.ctlNextPageButton.x() + 2;
        int counterTextWidth = Math.max(1, textAreaWidth - PAGE_COUNTER_PADDING_X * 2);

        graphics.fill(counterX, y, counterRight, y + CTL_PAGE_BUTTON_SIZE, PAGE_COUNTER_BACKGROUND);
        renderArrowButton(graphics, JeiContentsController.ctlPreviousPageButton, mouseX, mouseY, false, currentPage > 0);
        renderArrowButton(graphics, JeiContentsController.ctlNextPageButton, mouseX, mouseY, true, currentPage + 1 < ctlView.pageCount());

        // Both parts are drawn separately and centred as a unit when their total width fits inside
        // the padded text area; otherwise the combined label scrolls.
        if (fullWidth <= counterTextWidth) {
            int pageX = textAreaX + Math.max(0, (textAreaWidth - fullWidth) / 2);
            int textY = y + CTL_PAGE_TEXT_OFFSET_Y;
            graphics.drawString(minecraft.font, pagePart, pageX, textY, TEXT_PRIMARY, false);
            graphics.drawString(minecraft.font, numberPart, pageX + minecraft.font.width(pagePart) + PAGE_COUNTER_TEXT_GAP, textY, TEXT_PRIMARY, false);
        } else {
            renderCenteredMarqueeText(minecraft, graphics, fullLabel, textAreaX + PAGE_COUNTER_PADDING_X, y + CTL_PAGE_TEXT_OFFSET_Y, counterTextWidth, TEXT_PRIMARY);
        }
    }

    /**
     * Pixel-based scrollbar. Example: a 100px track, a 104px viewport and 300px of content give a
     * thumb of 100 * 104 / 300 = 34px and 66px of free track; at scroll 98 of 196 the thumb moves
     * down 98 * 66 / 196 = 33px.
     */
    private static void renderPixelScrollbar(GuiGraphics graphics, int x, int y, int height, int viewportHeight, int scrollY, int maxScroll, int totalHeight) {
        graphics.fill(x, y, x + ITEMS_SCROLLBAR_WIDTH, y + height, SCROLLBAR_TRACK_BACKGROUND);

        // The thumb is at least 10px long and never longer than the track.
        int thumbHeight = Math.max(ITEMS_SCROLLBAR_MIN_THUMB_HEIGHT, height * viewportHeight / Math.max(1, totalHeight));
        thumbHeight = Math.min(height, thumbHeight);
        int scrollableTrack = height - thumbHeight;
        int thumbY = y;

        if (maxScroll > 0) {
            thumbY += scrollY * scrollableTrack / maxScroll;
        }

        graphics.fill(x, thumbY, x + ITEMS_SCROLLBAR_WIDTH, thumbY + thumbHeight, SCROLLBAR_THUMB_BACKGROUND);
    }

    /**
     * Draws only the rows in view, starting at itemScrollRow, and keeps the scroll in rows rather
     * than pixels.
     */
    private static void renderItems(
            GuiGraphics graphics,
            JeiTabBrowserModel.BrowserTab selected,
            int itemsBaseX,
            int itemsBaseY,
            int itemsWidth,
            int itemsHeight,
            int columns,
            int mouseX,
            int mouseY
    ) {
        List<ItemStack> items = JeiContentsController.getDisplayItems(selected);
        // The item height passed in is a whole number of rows, so this is the grid's own row
        // count, capped at 15.
        int visibleRows = Math.min(NORMAL_ITEMS_MAX_VISIBLE_ROWS, getVisibleItemRows(itemsHeight));
        int totalRows = getTotalItemRows(items.size(), columns);
        int maxScroll = Math.max(0, totalRows - visibleRows);

        // Clamps the stored row in case the item count or the column count fell since the last
        // frame.
        JeiContentsController.itemScrollRow = Math.clamp(JeiContentsController.itemScrollRow, 0, maxScroll);

        // Example: nine columns scrolled to row 2 with 5 visible rows draw items 18 to 62, fewer
        // when the list ends sooner.
        int firstItem = JeiContentsController.itemScrollRow * columns;
        int itemCapacity = visibleRows * columns;
        int lastItem = Math.min(items.size(), firstItem + itemCapacity);
        List<JeiContentsController.ItemBounds> newItemBounds = new ArrayList<>(Math.max(0, lastItem - firstItem));

        // Clip item rendering to the grid area, extended upwards over the top padding and border.
        graphics.enableScissor(itemsBaseX, itemsBaseY - NORMAL_CONTAINER_BORDER - NORMAL_GRID_PADDING_TOP, itemsBaseX + itemsWidth, itemsBaseY + itemsHeight);

        for (int index = firstItem; index < lastItem; index++) {
            int visibleIndex = index - firstItem;
            int column = visibleIndex % columns;
            int row = visibleIndex / columns;
            int x = itemsBaseX + column * (ITEMS_CELL_SIZE + ITEMS_CELL_GAP_X);
            int y = itemsBaseY + row * (ITEMS_CELL_SIZE + ITEMS_CELL_GAP_Y);
            ItemStack stack = items.get(index);
            JeiContentsController.Rect bounds = new JeiContentsController.Rect(x, y, ITEMS_CELL_SIZE, ITEMS_CELL_SIZE);
            boolean hovered = bounds.contains(mouseX, mouseY);

            if (hovered) {
                drawSquareHover(graphics, x, y, ITEMS_CELL_SIZE, ITEMS_CELL_SIZE, CELL_HOVER_BACKGROUND, CELL_HOVER_BORDER);
            }

            int renderX = x + ITEMS_ICON_OFFSET_X;
            int renderY = y + ITEMS_ICON_OFFSET_Y;
            graphics.renderItem(stack, renderX, renderY);
            graphics.renderItemDecorations(Minecraft.getInstance().font, stack, renderX, renderY);

            if (JeiContentsController.ingredientManager != null) {
                JeiContentsController.ingredientManager.createTypedIngredient(VanillaTypes.ITEM_STACK, stack, false)
                        .map(IngredientElement::new)
                        .ifPresent(element -> newItemBounds.add(new JeiContentsController.ItemBounds(stack, bounds, element)));
            }
        }


        graphics.disableScissor();
        JeiContentsController.itemBounds = List.copyOf(newItemBounds);

        if (maxScroll > 0) {
            // The scrollbar sits to the right of the grid, past its right padding and a 1px gap,
            // and inside the inner panel's gutter.
            int scrollbarX = itemsBaseX + itemsWidth + NORMAL_GRID_PADDING_RIGHT + NORMAL_SCROLLBAR_GAP;
            JeiContentsController.normalScrollbarBounds = new JeiContentsController.Rect(scrollbarX, itemsBaseY, ITEMS_SCROLLBAR_WIDTH, itemsHeight);
            renderScrollbar(graphics, scrollbarX, itemsBaseY, itemsHeight, JeiContentsController.itemScrollRow, maxScroll, visibleRows, totalRows);
        } else {
            JeiContentsController.normalScrollbarBounds = JeiContentsController.Rect.EMPTY;
        }
    }

    /**
     * Jumps the scroll to the clicked point on the current scrollbar and returns true; returns
     * false when the click misses it so the caller can handle it elsewhere. Uses the bounds,
     * content area and columns from the last render.
     */
    static boolean clickSelectedTabScrollbar(JeiTabBrowserModel.BrowserTab selected, double mouseX, double mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        Optional<CtlCompat.TabView> ctlView = JeiContentsController.getCtlTabView(minecraft, selected);
        Optional<AeronauticsCompat.TabView> aeronauticsView = ctlView.isEmpty()
                ? JeiContentsController.getAeronauticsTabView(selected)
                : Optional.empty();

        if (ctlView.isPresent() || aeronauticsView.isPresent()) {
            if (!JeiContentsController.ctlScrollbarBounds.contains(mouseX, mouseY)) {
                return false;
            }

            // Integrations scroll in pixels: the viewport height and content height are both pixel
            // values.
            int maxScroll = Math.max(0, JeiContentsController.ctlContentHeight - JeiContentsController.itemContentArea.height());
            JeiContentsController.ctlContentScrollY = scrollbarValueFromMouse(
                    mouseY,
                    JeiContentsController.ctlScrollbarBounds,
                    JeiContentsController.itemContentArea.height(),
                    maxScroll,
                    JeiContentsController.ctlContentHeight
            );
            return true;
        }

        if (!JeiContentsController.normalScrollbarBounds.contains(mouseX, mouseY)) {
            return false;
        }

        // The normal grid scrolls in rows, so the same mapping is given row counts in place of
        // pixel heights.
        int visibleRows = getVisibleItemRows(JeiContentsController.itemContentArea.height());
        int totalRows = getTotalItemRows(JeiContentsController.getDisplayItems(selected).size(), currentItemColumns);
        int maxScroll = Math.max(0, totalRows - visibleRows);
        JeiContentsController.itemScrollRow = scrollbarValueFromMouse(
                mouseY,
                JeiContentsController.normalScrollbarBounds,
                visibleRows,
                maxScroll,
                totalRows
        );
        return true;
    }

    /**
     * Turns a mouse Y into a scroll value by centring the thumb on the cursor, keeping it inside
     * the track, and scaling its offset to the scroll range, rounded to the nearest value.
     * Example: track top 50, height 100, thumb 34, maxScroll 196; mouse 100 puts the thumb top at
     * 83, offset 33, which gives 98.
     */
    private static int scrollbarValueFromMouse(double mouseY, JeiContentsController.Rect scrollbar, int viewportHeight, int maxScroll, int totalHeight) {
        if (maxScroll <= 0) {
            return 0;
        }

        int thumbHeight = Math.max(ITEMS_SCROLLBAR_MIN_THUMB_HEIGHT, scrollbar.height() * viewportHeight / Math.max(1, totalHeight));
        thumbHeight = Math.min(scrollbar.height(), thumbHeight);
        int scrollableTrack = scrollbar.height() - thumbHeight;

        // When the thumb fills the whole track there is nothing to drag, so the result is 0.
        if (scrollableTrack <= 0) {
            return 0;
        }

        int thumbTop = Math.clamp((int) mouseY - thumbHeight / 2, scrollbar.y(), scrollbar.y() + scrollableTrack);
        int relativeTop = thumbTop - scrollbar.y();
        return Math.round((float) relativeTop * maxScroll / scrollableTrack);
    }

    /**
     * Row-based version of the pixel scrollbar. Example: a 90px track showing 5 of 20 rows gets a
     * 22px thumb and 68px of free track; row 3 of 15 moves the thumb down 3 * 68 / 15 = 13px.
     */
    private static void renderScrollbar(GuiGraphics graphics, int x, int y, int height, int itemScrollRow, int maxScroll, int visibleRows, int totalRows) {
        graphics.fill(x, y, x + ITEMS_SCROLLBAR_WIDTH, y + height, SCROLLBAR_TRACK_BACKGROUND);

        int thumbHeight = Math.max(ITEMS_SCROLLBAR_MIN_THUMB_HEIGHT, height * visibleRows / Math.max(1, totalRows));
        thumbHeight = Math.min(height, thumbHeight);
        int scrollableTrack = height - thumbHeight;
        int thumbY = y;

        if (maxScroll > 0) {
            thumbY += itemScrollRow * scrollableTrack / maxScroll;
        }

        graphics.fill(x, thumbY, x + ITEMS_SCROLLBAR_WIDTH, thumbY + thumbHeight, SCROLLBAR_THUMB_BACKGROUND);
    }

    /**
     * Draws a 1px line through the middle row of a 3px-high strip, with 3px end caps at both ends;
     * strips narrower than the cap height are skipped.
     */
    private static void renderPixelSeparator(GuiGraphics graphics, int x, int y, int width, int z, int color) {
        if (width < ROOT_HEADER_SEPARATOR_HEIGHT) {
            return;
        }

        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, z);
        int centerY = y + ROOT_HEADER_SEPARATOR_HEIGHT / 2;
        graphics.fill(x, centerY, x + width, centerY + ROOT_HEADER_SEPARATOR_END_SIZE, color);
        graphics.fill(x, y, x + ROOT_HEADER_SEPARATOR_END_SIZE, y + ROOT_HEADER_SEPARATOR_HEIGHT, color);
        graphics.fill(x + width - ROOT_HEADER_SEPARATOR_END_SIZE, y, x + width, y + ROOT_HEADER_SEPARATOR_HEIGHT, color);
        graphics.pose().popPose();
    }

    /**
     * Places the nav buttons in one of three layouts and stores them in the controller: stacked
     * under the page number for one column, side by side under it for two, and at both ends of the
     * page-number row otherwise. renderRoot sizes the header for each layout.
     */
    private static void renderRootHeader(
            Minecraft minecraft,
            GuiGraphics graphics,
            int groupX,
            int headerY,
            int groupWidth,
            int pageCount,
            int columns,
            int mouseX,
            int mouseY
    ) {
        if (columns == 1) {
            int navX = groupX + (groupWidth - ROOT_NAV_BUTTON_SIZE) / 2;
            int previousY = headerY + ROOT_HEADER_HEIGHT + ROOT_NARROW_HEADER_GAP_Y;
            int nextY = previousY + ROOT_NAV_BUTTON_SIZE + ROOT_NARROW_HEADER_GAP_Y;
            JeiContentsController.previousButton = new JeiContentsController.Rect(navX, previousY, ROOT_NAV_BUTTON_SIZE, ROOT_NAV_BUTTON_SIZE);
            JeiContentsController.nextButton = new JeiContentsController.Rect(navX, nextY, ROOT_NAV_BUTTON_SIZE, ROOT_NAV_BUTTON_SIZE);
        } else if (columns == 2) {
            int navY = headerY + ROOT_HEADER_HEIGHT + ROOT_NARROW_HEADER_GAP_Y;
            int navWidth = ROOT_NAV_BUTTON_SIZE * 2 + ROOT_NARROW_HEADER_GAP_Y;
            int navX = groupX + (groupWidth - navWidth) / 2;
            JeiContentsController.previousButton = new JeiContentsController.Rect(navX, navY, ROOT_NAV_BUTTON_SIZE, ROOT_NAV_BUTTON_SIZE);
            JeiContentsController.nextButton = new JeiContentsController.Rect(navX + ROOT_NAV_BUTTON_SIZE + ROOT_NARROW_HEADER_GAP_Y, navY, ROOT_NAV_BUTTON_SIZE, ROOT_NAV_BUTTON_SIZE);
        } else {
            JeiContentsController.previousButton = new JeiContentsController.Rect(groupX, headerY, ROOT_NAV_BUTTON_SIZE, ROOT_NAV_BUTTON_SIZE);
            JeiContentsController.nextButton = new JeiContentsController.Rect(groupX + groupWidth - ROOT_NAV_BUTTON_SIZE, headerY, ROOT_NAV_BUTTON_SIZE, ROOT_NAV_BUTTON_SIZE);
        }

        // The buttons are enabled only when a previous or next page exists, and renderArrowButton
        // draws hover only for enabled buttons.
        boolean canGoPrevious = JeiContentsController.page > 0;
        boolean canGoNext = JeiContentsController.page + 1 < pageCount;
        renderArrowButton(graphics, JeiContentsController.previousButton, mouseX, mouseY, false, canGoPrevious, ROOT_CONTENT_Z);

        renderArrowButton(graphics, JeiContentsController.nextButton, mouseX, mouseY, true, canGoNext, ROOT_CONTENT_Z);

        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, ROOT_CONTENT_Z);
        graphics.drawCenteredString(
                minecraft.font,
                Component.literal((JeiContentsController.page + 1) + " / " + pageCount),
                groupX + groupWidth / 2,
                headerY + ROOT_PAGE_TEXT_OFFSET_Y,
                TEXT_PRIMARY
        );
        graphics.pose().popPose();
    }

    /**
     * Draws the text left-aligned when it fits. Otherwise it clips to a box one line high and
     * shifts the text left by the current marquee offset. A width of zero or less draws nothing.
     */
    private static void renderMarqueeText(
            Minecraft minecraft,
            GuiGraphics graphics,
            Component text,
            int x,
            int y,
            int maxWidth,
            int color
    ) {
        if (maxWidth <= 0) {
            return;
        }

        int textWidth = minecraft.font.width(text);

        if (textWidth <= maxWidth) {
            graphics.drawString(minecraft.font, text, x, y, color, false);
            return;
        }

        int offset = getMarqueeOffset(textWidth, maxWidth);
        graphics.enableScissor(x, y, x + maxWidth, y + Objects.requireNonNull(minecraft.font).lineHeight);
        graphics.drawString(minecraft.font, text, x - offset, y, color, false);
        graphics.disableScissor();
    }

    private static int getMarqueeOffset(int textWidth, int maxWidth) {
        return getMarqueeOffset(textWidth, maxWidth, MARQUEE_PAUSE_MS, MARQUEE_STEP_MS);
    }

    /**
     * The offset comes from the system clock alone, so it needs no stored state and marquees with
     * the same overflow and timings move together. The cycle pauses at 0, slides to the full
     * overflow at one pixel per step, pauses, and slides back.
     */
    private static int getMarqueeOffset(int contentWidth, int visibleWidth, long pauseMs, long stepMs) {
        int overflow = Math.max(0, contentWidth - visibleWidth);
        if (overflow <= 0) {
            return 0;
        }

        // Example with 20px overflow on the default timings: travel 1400ms, cycle 4600ms. At
        // 1600ms the offset is 700 * 20 / 1400 = 10; at 3000ms it holds at 20; at 3900ms the
        // return has run 700ms, so it is back to 10.
        long travelMs = Math.max(1L, (long) overflow * stepMs);
        long cycleMs = pauseMs + travelMs + pauseMs + travelMs;
        long cycleTime = System.currentTimeMillis() % cycleMs;

        if (cycleTime < pauseMs) {
            return 0;
        }
        if (cycleTime < pauseMs + travelMs) {
            long moving = cycleTime - pauseMs;
            return (int) (moving * overflow / travelMs);
        }
        if (cycleTime < pauseMs * 2L + travelMs) {
            return overflow;
        }

        long returnTime = cycleTime - pauseMs * 2L - travelMs;
        return overflow - (int) (returnTime * overflow / travelMs);
    }

    /**
     * Draws the button at z 0; the root header uses the z overload to put its buttons on the
     * content layer.
     */
    private static void renderArrowButton(
            GuiGraphics graphics,
            JeiContentsController.Rect button,
            int mouseX,
            int mouseY,
            boolean right,
            boolean enabled
    ) {
        renderArrowButton(graphics, button, mouseX, mouseY, right, enabled, 0);
    }

    private static void renderArrowButton(
            GuiGraphics graphics,
            JeiContentsController.Rect button,
            int mouseX,
            int mouseY,
            boolean right,
            boolean enabled,
            int z
    ) {
        // A disabled button ignores hover and gets a dimmer border and arrow, so it looks inactive
        // even under the mouse.
        boolean hovered = enabled && button.contains(mouseX, mouseY);
        int background = hovered ? BUTTON_HOVER_BACKGROUND : BUTTON_BACKGROUND;
        int border = enabled ? BUTTON_BORDER : BUTTON_DISABLED_BORDER;
        int text = enabled ? TEXT_PRIMARY : TEXT_DISABLED;

        drawPixelPanel(graphics, button.x(), button.y(), button.width(), button.height(), z, background, border);

        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, z + 1);
        Component arrow = Component.literal(right ? ">" : "<");
        int x = button.x() + button.width() / 2;
        // Centres the arrow using the font's line height, shifted down 1px.
        int y = button.y() + (button.height() - Objects.requireNonNull(Minecraft.getInstance().font).lineHeight) / 2 + 1;
        graphics.drawCenteredString(Minecraft.getInstance().font, arrow, x, y, text);
        graphics.pose().popPose();
    }

    /**
     * Ceiling division by the page capacity from the last root render, at least 1. Example: 41
     * tabs at 40 per page give 2 pages, and 0 tabs give 1.
     */
    static int getRootPageCount(int tabCount) {
        return Math.max(1, (tabCount + rootTabsPerPage - 1) / rootTabsPerPage);
    }

    /**
     * Wheel handler for an open tab: a negative delta scrolls forward. Both branches clamp to the
     * range from the last render and return true, consuming the event.
     */
    static boolean scrollSelectedTab(JeiTabBrowserModel.BrowserTab selected, double delta) {
        Minecraft minecraft = Minecraft.getInstance();
        Optional<CtlCompat.TabView> ctlView = JeiContentsController.getCtlTabView(minecraft, selected);
        Optional<AeronauticsCompat.TabView> aeronauticsView = ctlView.isEmpty()
                ? JeiContentsController.getAeronauticsTabView(selected)
                : Optional.empty();

        if (ctlView.isPresent() || aeronauticsView.isPresent()) {
            int maxScroll = Math.max(0, JeiContentsController.ctlContentHeight - JeiContentsController.itemContentArea.height());
            if (delta < 0.0D) {
                // Example: 300px of content in a 200px viewport allows 100px of scroll, so one
                // step down from 90 stops at 100 instead of 108.
                JeiContentsController.ctlContentScrollY = Math.min(maxScroll, JeiContentsController.ctlContentScrollY + CTL_SCROLL_STEP_PX);
            } else {
                JeiContentsController.ctlContentScrollY = Math.max(0, JeiContentsController.ctlContentScrollY - CTL_SCROLL_STEP_PX);
            }
            return true;
        }

        int visibleRows = getVisibleItemRows(JeiContentsController.itemContentArea.height());
        int totalRows = getTotalItemRows(JeiContentsController.getDisplayItems(selected).size(), currentItemColumns);
        int maxScroll = Math.max(0, totalRows - visibleRows);
        if (delta < 0.0D) {
            // The normal grid moves one row per wheel step, within the row range from the last
            // frame's column count.
            JeiContentsController.itemScrollRow = Math.min(maxScroll, JeiContentsController.itemScrollRow + ITEMS_SCROLL_STEP_ROWS);
        } else {
            JeiContentsController.itemScrollRow = Math.max(0, JeiContentsController.itemScrollRow - ITEMS_SCROLL_STEP_ROWS);
        }
        return true;
    }

    private static int getRootColumns(int responsiveWidth) {
        // Example: 140px of responsive width leaves 140 - 6 - 6 = 128px, and (128 + 2) / 26 = 5
        // columns; the 5-column frame computed in renderRoot is also 140px wide.
        int rootHorizontalSpace = responsiveWidth - ROOT_FRAME_PADDING * 2 - ROOT_GROUP_INSET * 2;
        return getColumnsForWidth(rootHorizontalSpace, ROOT_TAB_CELL_SIZE, ROOT_TAB_GAP, 1, ROOT_MAX_TAB_COLUMNS);
    }

    /**
     * Counts down from nine columns, checking for each count whether that many rows would need a
     * scrollbar, and returns the first frame that fits. If none from nine down to two fits, it
     * returns one column.
     */
    private static int getNormalItemColumns(int responsiveWidth, int backgroundHeight, int itemCount) {
        int availableRight = responsiveWidth + NORMAL_RESPONSIVE_OVERFLOW_X;
        int availableRows = getNormalRowsByHeight(backgroundHeight);
        for (int columns = ITEMS_MAX_COLUMNS; columns > ITEMS_MIN_COLUMNS; columns--) {
            boolean normalHasScrollbar = getTotalItemRows(itemCount, columns) > availableRows;
            if (getNormalFrameWidth(columns, normalHasScrollbar) <= availableRight) {
                return columns;
            }
        }
        return ITEMS_MIN_COLUMNS;
    }

    private static int getNormalFrameWidth(int columns, boolean hasScrollbar) {
        int contentWidth = getGridSize(columns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
        // Its total, content + 12 plus the gutter, matches the frame width renderSelectedTab
        // builds for the normal grid.
        int viewportWidth = ITEMS_FRAME_PADDING * 2 + contentWidth + NORMAL_GRID_PADDING_RIGHT;
        int gutterWidth = hasScrollbar ? ITEMS_SCROLLBAR_GAP + ITEMS_SCROLLBAR_WIDTH : 0;
        return ITEMS_FRAME_PADDING + viewportWidth + gutterWidth + NORMAL_SCROLLBAR_RIGHT_PADDING;
    }

    private static int getNormalSubtabMaximumHeight(int backgroundHeight) {
        int contentsY = SELECTED_BLOCK_OFFSET_Y + ITEMS_FRAME_PADDING + ITEMS_HEADER_HEIGHT + ITEMS_HEADER_SEPARATOR_GAP + ITEMS_HEADER_SEPARATOR_HEIGHT + ITEMS_SEPARATOR_CONTENT_GAP;
        // Space below the header and separator, minus the bottom padding, at least 1px.
        return Math.max(1, backgroundHeight - contentsY - ITEMS_FRAME_PADDING);
    }

    private static int getNormalRowsByHeight(int backgroundHeight) {
        // Subtracts 29px of header and frame padding plus 6px of inner border and grid padding.
        // Example: a 250px background leaves 215px, which fits 11 rows, and the result is capped
        // at 15.
        int availableHeight = backgroundHeight - SELECTED_BLOCK_OFFSET_Y
                - ITEMS_FRAME_PADDING
                - ITEMS_HEADER_HEIGHT
                - ITEMS_HEADER_SEPARATOR_GAP
                - ITEMS_HEADER_SEPARATOR_HEIGHT
                - ITEMS_SEPARATOR_CONTENT_GAP
                - ITEMS_FRAME_PADDING
                - NORMAL_CONTAINER_BORDER
                - NORMAL_GRID_PADDING_TOP
                - NORMAL_GRID_PADDING_BOTTOM
                - NORMAL_CONTAINER_BORDER;
        // Treating the height as at least one cell guarantees at least one row on a very short
        // background.
        int maxRows = Math.max(1, getVisibleItemRows(Math.max(ITEMS_CELL_SIZE, availableHeight)));
        return Math.min(NORMAL_ITEMS_MAX_VISIBLE_ROWS, maxRows);
    }

    private static int getCtlItemColumns(int responsiveWidth, int backgroundHeight, int footerReserve, CtlCompat.TabView ctlView) {
        int availableRight = responsiveWidth + CTL_RESPONSIVE_OVERFLOW_X;
        // Same countdown as the normal picker, with the scrollbar test run against the currently
        // selected CTL page, so changing pages can change the column count.
        for (int columns = ITEMS_MAX_COLUMNS; columns > ITEMS_MIN_COLUMNS; columns--) {
            boolean hasScrollbar = hasCtlScrollbar(backgroundHeight, footerReserve, ctlView, columns);
            if (getCtlFrameWidth(columns, hasScrollbar) <= availableRight) {
                return columns;
            }
        }
        return ITEMS_MIN_COLUMNS;
    }

    private static int getCtlFrameWidth(int columns, boolean hasScrollbar) {
        int contentWidth = getGridSize(columns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
        int innerWidth = contentWidth + CTL_BLOCK_PADDING_X * 2;
        int scrollbarWidth = hasScrollbar ? ITEMS_SCROLLBAR_GAP + ITEMS_SCROLLBAR_WIDTH : 0;
        // Content + 2 + 6 plus the optional gutter, the same sum renderSelectedTab uses for the
        // integration frame width.
        return ITEMS_FRAME_PADDING + innerWidth + ITEMS_FRAME_PADDING + scrollbarWidth;
    }

    private static boolean hasCtlScrollbar(int backgroundHeight, int footerReserve, CtlCompat.TabView ctlView, int columns) {
        int currentPage = JeiContentsController.getSelectedCtlPage(ctlView);
        CtlCompat.PageView page = ctlView.pages().get(currentPage);
        int viewportHeight = getCtlViewportHeight(backgroundHeight, footerReserve);
        return getCtlContentHeight(ctlView.id(), page, columns) > viewportHeight;
    }

    /**
     * Repeats renderSelectedTab's vertical stack with the frame top at 0: content starts at 45 and
     * ends 3px above the frame bottom. Example: a 300px background with a 20px footer reserve
     * gives 280 - 3 - 45 = 232px.
     */
    private static int getCtlViewportHeight(int backgroundHeight, int footerReserve) {
        int frameY = SELECTED_BLOCK_OFFSET_Y;
        int frameHeight = Math.max(PIXEL_PANEL_MIN_SIZE, backgroundHeight - footerReserve);
        int headerY = frameY + ITEMS_FRAME_PADDING;
        int headerSeparatorY = headerY + ITEMS_HEADER_HEIGHT + ITEMS_HEADER_SEPARATOR_GAP;
        int pageTitleY = headerSeparatorY + ITEMS_HEADER_SEPARATOR_HEIGHT + ITEMS_SEPARATOR_CONTENT_GAP;
        int secondSeparatorY = pageTitleY + CTL_PAGE_TITLE_HEIGHT + CTL_PAGE_TITLE_GAP_Y;
        int contentY = secondSeparatorY + ITEMS_HEADER_SEPARATOR_HEIGHT + ITEMS_SEPARATOR_CONTENT_GAP;
        int contentBottom = frameY + frameHeight - ITEMS_FRAME_PADDING;
        return Math.max(1, contentBottom - contentY);
    }

    private static int getColumnsForWidth(int responsiveWidth, int cellSize, int gap, int minimumColumns, int maximumColumns) {
        int cellFootprint = cellSize + gap;
        // Adding one gap accounts for n cells having only n - 1 gaps between them. The width is
        // taken as at least 1 and the result is clamped to the given range.
        int columns = (Math.max(1, responsiveWidth) + gap) / cellFootprint;
        return Math.clamp(columns, minimumColumns, maximumColumns);
    }

    // Number of whole rows that fit; the gap is added once because the last row has none.
    private static int getVisibleItemRows(int availableHeight) {
        int cellFootprint = ITEMS_CELL_SIZE + ITEMS_CELL_GAP_Y;
        // With no row gap the footprint is 18px, so 100px fits 5 rows, and anything below one cell
        // still counts as one row.
        return Math.max(1, (Math.max(cellFootprint, availableHeight) + ITEMS_CELL_GAP_Y) / cellFootprint);
    }

    private static int getTotalItemRows(int itemCount, int columns) {
        if (columns <= 0) {
            return 0;
        }
        // Ceiling division: 19 items in nine columns need 3 rows. A non-positive column count
        // gives 0 rows.
        return Math.max(0, (itemCount + columns - 1) / columns);
    }

    private static int getGridSize(int count, int cellSize, int gap) {
        if (count <= 0) {
            return 0;
        }
        // n cells plus n - 1 gaps; a count of zero or less takes no space.
        return count * cellSize + (count - 1) * gap;
    }

    /**
     * Repeats the layout sums of renderCtlTab, including collapse state, so the scroll range
     * matches what is drawn. Example: one section with an 18px header and 20 items in nine columns
     * gives 2 + 20 + 56 + 3 - 3 + 2 = 80.
     */
    private static int getCtlContentHeight(ResourceLocation tabId, CtlCompat.PageView page, int columns) {
        int height = CTL_CONTENT_PADDING_Y;
        boolean collapsibleSections = page.sections().size() > 1;

        if (page.isOverview()) {
            // An overview page holds only its padded banner between the top and bottom content
            // padding.
            height += getCtlBannerHeight() + CTL_BANNER_PADDING * 2;
            return height + CTL_CONTENT_PADDING_Y;
        }

        if (page.hasDirectEntries()) {
            int totalRows = getTotalItemRows(page.entries().size(), columns);
            height += CTL_BLOCK_PADDING_Y * 2 + getGridSize(totalRows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y) + CTL_BLOCK_GAP_Y;
        }

        for (CtlCompat.SectionView section : page.sections()) {
            JeiContentsController.SectionKey key = new JeiContentsController.SectionKey(tabId, page.id(), section.id());
            boolean collapsed = collapsibleSections && JeiContentsController.collapsedSections.contains(key);
            int totalRows = collapsed ? 0 : getTotalItemRows(section.items().size(), columns);
            height += CTL_BLOCK_PADDING_Y * 2 + getCtlHeaderHeight();

            if (!collapsed && totalRows > 0) {
                height += CTL_CONTENT_PADDING_Y + getGridSize(totalRows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y);
            }

            height += CTL_BLOCK_GAP_Y;
        }

        // The gap after the last block is removed only when some block was added; an empty page is
        // just the two paddings.
        if (height > CTL_CONTENT_PADDING_Y) {
            height -= CTL_BLOCK_GAP_Y;
        }

        return height + CTL_CONTENT_PADDING_Y;
    }

    /**
     * Uses the same preferred-size-or-fallback rule as renderCtlSection, so measured and drawn
     * header heights agree.
     */
    private static int getCtlHeaderHeight() {
        CtlCompat.Size viewSize = CtlCompat.getPreferredHeaderSize();
        return viewSize.isEmpty() ? CTL_HEADER_FALLBACK_HEIGHT : viewSize.height();
    }

    private static int getCtlBannerHeight() {
        CtlCompat.Size viewSize = CtlCompat.getPreferredBannerSize();
        return viewSize.isEmpty() ? CTL_BANNER_FALLBACK_HEIGHT : viewSize.height();
    }

    /**
     * Centres the text when it fits; wider text falls back to the left-aligned marquee.
     */
    private static void renderCenteredMarqueeText(
            Minecraft minecraft,
            GuiGraphics graphics,
            Component text,
            int x,
            int y,
            int maxWidth,
            int color
    ) {
        if (maxWidth <= 0) {
            return;
        }

        int textWidth = minecraft.font.width(text);

        if (textWidth <= maxWidth) {
            graphics.drawCenteredString(minecraft.font, text, x + maxWidth / 2, y, color);
            return;
        }

        renderMarqueeText(minecraft, graphics, text, x, y, maxWidth, color);
    }

    /**
     * Unlike drawPixelPanel, this draws square corners: a full background with four 1px border
     * strips laid over its edges.
     */
    private static void drawSquareHover(GuiGraphics graphics, int x, int y, int width, int height, int background, int border) {
        graphics.fill(x, y, x + width, y + height, background);
        graphics.fill(x, y, x + width, y + ROOT_GROUP_BORDER_SIZE, border);
        graphics.fill(x, y + height - ROOT_GROUP_BORDER_SIZE, x + width, y + height, border);
        graphics.fill(x, y, x + ROOT_GROUP_BORDER_SIZE, y + height, border);
        graphics.fill(x + width - ROOT_GROUP_BORDER_SIZE, y, x + width, y + height, border);
    }

    // Shared pixel-art panel drawn from fills.
    private static void drawPixelPanel(GuiGraphics graphics, int x, int y, int width, int height, int background, int border) {
        drawPixelPanel(graphics, x, y, width, height, ROOT_FRAME_Z, background, border);
    }

    /**
     * Uses a 1px border and a 2px corner cut.
     */
    private static void drawPixelPanel(GuiGraphics graphics, int x, int y, int width, int height, int z, int background, int border) {
        drawPixelPanel(graphics, x, y, width, height, z, background, border, PIXEL_PANEL_BORDER_SIZE, PIXEL_PANEL_CORNER_SIZE);
    }

    /**
     * Fills the background inside the border, then draws each edge short of the corners by the
     * corner offset and puts a small square inside each corner, giving a stepped outline. With the
     * defaults each edge stops 2px from the corner and a single pixel sits diagonally inside it.
     * Panels too small for two corner cuts, or with invalid sizes, are not drawn.
     */
    private static void drawPixelPanel(GuiGraphics graphics, int x, int y, int width, int height, int z, int background, int border, int borderSize, int cornerOffset) {
        if (width < cornerOffset * 2 || height < cornerOffset * 2 || borderSize <= 0 || cornerOffset < borderSize) {
            return;
        }

        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, z);

        int right = x + width;
        int bottom = y + height;

        graphics.fill(x + borderSize, y + borderSize, right - borderSize, bottom - borderSize, background);

        drawHorizontalBorder(graphics, x + cornerOffset, right - cornerOffset, y, borderSize, border);
        drawHorizontalBorder(graphics, x + cornerOffset, right - cornerOffset, bottom - borderSize, borderSize, border);
        drawVerticalBorder(graphics, x, y + cornerOffset, bottom - cornerOffset, borderSize, border);
        drawVerticalBorder(graphics, right - borderSize, y + cornerOffset, bottom - cornerOffset, borderSize, border);

        int cornerOffsetPixels = cornerOffset - borderSize;
        drawPixelCorner(graphics, x + borderSize, y + borderSize, cornerOffsetPixels, border);
        drawPixelCorner(graphics, right - cornerOffset, y + borderSize, cornerOffsetPixels, border);
        drawPixelCorner(graphics, x + borderSize, bottom - cornerOffset, cornerOffsetPixels, border);
        drawPixelCorner(graphics, right - cornerOffset, bottom - cornerOffset, cornerOffsetPixels, border);

        graphics.pose().popPose();
    }

    private static void drawHorizontalBorder(GuiGraphics graphics, int x1, int x2, int y, int borderSize, int color) {
        graphics.fill(x1, y, x2, y + borderSize, color);
    }

    private static void drawVerticalBorder(GuiGraphics graphics, int x, int y1, int y2, int borderSize, int color) {
        graphics.fill(x, y1, x + borderSize, y2, color);
    }

    /**
     * A size of zero or less draws no corner square, which happens when the corner offset equals
     * the border size.
     */
    private static void drawPixelCorner(GuiGraphics graphics, int x, int y, int size, int color) {
        if (size <= 0) {
            return;
        }

        graphics.fill(x, y, x + size, y + size, color);
    }

    /**
     * Pushes the item forward by z so it draws in front of panels drawn at lower depths.
     */
    private static void renderItemAtZ(GuiGraphics graphics, ItemStack stack, int x, int y, int z) {
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, z);
        graphics.renderItem(stack, x, y);
        graphics.pose().popPose();
    }
}
