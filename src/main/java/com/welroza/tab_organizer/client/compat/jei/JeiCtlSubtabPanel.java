/*
 * Draws a vertical column of subtab icons beside a JEI tab browser, adds a scrollbar when there
 * are more icons than fit, and handles scrollbar clicks, wheel scrolling and tooltips. render lays
 * out the panel and stores the panel rect, per-entry hit boxes, scrollbar rect and clamped scroll
 * offset in static fields of JeiContentsController. clickScrollbar, scroll and renderTooltip read
 * those fields back, so they act on the layout from the most recent render. groupFor supplies the
 * tab list, and getReservedWidth lets a caller set aside the same width that render will use.
 */
package com.welroza.tab_organizer.client.compat.jei;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

final class JeiCtlSubtabPanel {
    private JeiCtlSubtabPanel() {
    }

    static final int PANEL_GAP = 3;
    static final int PANEL_PADDING = 3;
    static final int ENTRY_SIZE = 22;
    static final int ENTRY_GAP = 2;
    private static final int MAX_VISIBLE_ENTRIES = 9;
    static final int ICON_SIZE = 16;
    private static final int SCROLLBAR_WIDTH = 2;
    private static final int SCROLLBAR_GAP_LEFT = 2;
    private static final int SCROLLBAR_GAP_RIGHT = 2;
    private static final int SCROLLBAR_MIN_THUMB_HEIGHT = 10;
    /**
     * The derived widths work out to 3*2+22 = 28 pixels for a panel without a scrollbar and 28+6 =
     * 34 with one.
     */
    private static final int SCROLLBAR_SPACE = SCROLLBAR_WIDTH + SCROLLBAR_GAP_LEFT + SCROLLBAR_GAP_RIGHT;
    private static final int PANEL_BASE_WIDTH = PANEL_PADDING * 2 + ENTRY_SIZE;
    private static final int PANEL_SCROLL_WIDTH = PANEL_BASE_WIDTH + SCROLLBAR_SPACE;
    private static final int PANEL_BACKGROUND = 0xD014171C;
    private static final int PANEL_BORDER = 0xE059616D;
    private static final int ENTRY_HOVER_BACKGROUND = 0x702B313A;
    private static final int ENTRY_SELECTED_BACKGROUND = 0xE0353D48;
    private static final int ENTRY_SELECTED_BORDER = 0xE059616D;
    private static final int SCROLLBAR_TRACK_BACKGROUND = 0xFF39414B;
    private static final int SCROLLBAR_THUMB_BACKGROUND = 0xFF788391;
    private static final int CORNER_SIZE = 2;
    private static final int BORDER_SIZE = 1;

    static List<JeiTabBrowserModel.BrowserTab> groupFor(final ResourceLocation tabId) {
        return JeiTabBrowserModel.getSubtabGroup(tabId);
    }

    /**
     * A count of zero or less reserves nothing, not even the gap; otherwise the result is 28+3 =
     * 31 pixels, or 37 when a scrollbar is needed.
     */
    static int getReservedWidth(final int tabCount, final int availableHeight) {
        if (tabCount <= 0) {
            return 0;
        }

        return getPanelWidth(tabCount, availableHeight) + PANEL_GAP;
    }

    static void render(
            final GuiGraphics graphics,
            final List<JeiTabBrowserModel.BrowserTab> tabs,
            final ResourceLocation selectedId,
            final int x,
            final int y,
            final int availableHeight,
            final int mouseX,
            final int mouseY
    ) {
        // Clearing the hit areas stops clicks and tooltips from matching entries left over from an
        // earlier frame.
        if (tabs.isEmpty()) {
            JeiContentsController.clearSubtabInteractionBounds();
            return;
        }

        // A scrollbar appears only when tabs overflow; for example, 12 tabs with 9 visible give
        // maximumScroll 3 and a 34-pixel panel.
        final int visibleEntries = getVisibleEntries(tabs.size(), availableHeight);
        final int maximumScroll = Math.max(0, tabs.size() - visibleEntries);
        final boolean scrollbarVisible = maximumScroll > 0;
        final int panelWidth = scrollbarVisible ? PANEL_SCROLL_WIDTH : PANEL_BASE_WIDTH;

        // The offset is re-clamped every frame because the tab list or available height may have
        // shrunk since it was last set.
        JeiContentsController.subtabScrollOffset = Mth.clamp(
                JeiContentsController.subtabScrollOffset,
                0,
                maximumScroll
        );

        // Nine entries give 9*22 + 8*2 = 214 pixels, so the panel is 220 tall unless
        // availableHeight is smaller.
        final int entriesHeight = visibleEntries * ENTRY_SIZE +
                Math.max(0, visibleEntries - 1) * ENTRY_GAP;
        final int panelHeight = Math.min(
                availableHeight,
                PANEL_PADDING * 2 + entriesHeight
        );

        // The panel rect is stored here so that scroll() can test the wheel position against the
        // last drawn panel.
        JeiContentsController.subtabPanelBounds = new JeiContentsController.Rect(x, y, panelWidth, panelHeight);
        drawPixelPanel(graphics, x, y, panelWidth, panelHeight, PANEL_BACKGROUND, PANEL_BORDER);

        final int entriesX = x + PANEL_PADDING;
        final int entriesY = y + PANEL_PADDING;
        final int scrollbarX = entriesX + ENTRY_SIZE + SCROLLBAR_GAP_LEFT;
        final int scrollbarY = y + PANEL_PADDING;
        final int scrollbarHeight = Math.max(1, panelHeight - PANEL_PADDING * 2);

        final List<JeiContentsController.SubtabBounds> newBounds = new ArrayList<>(visibleEntries);

        for (int visibleIndex = 0; visibleIndex < visibleEntries; visibleIndex++) {
            // The scroll offset shifts which slice of the list fills the visible slots.
            final int tabIndex = JeiContentsController.subtabScrollOffset + visibleIndex;

            if (tabIndex >= tabs.size()) {
                break;
            }

            final JeiTabBrowserModel.BrowserTab tab = tabs.get(tabIndex);
            final int entryY = entriesY + visibleIndex * (ENTRY_SIZE + ENTRY_GAP);

            final JeiContentsController.Rect bounds = new JeiContentsController.Rect(
                    entriesX,
                    entryY,
                    ENTRY_SIZE,
                    ENTRY_SIZE
            );

            final boolean hovered = bounds.contains(mouseX, mouseY);
            final boolean selected = tab.id().equals(selectedId);

            // A selected entry gets the bordered background even while hovered, so selection wins
            // over hover.
            if (selected) {
                drawPixelPanel(graphics, entriesX, entryY, ENTRY_SIZE, ENTRY_SIZE, ENTRY_SELECTED_BACKGROUND, ENTRY_SELECTED_BORDER);
            } else if (hovered) {
                drawHoverBackground(graphics, entriesX, entryY, ENTRY_SIZE, ENTRY_SIZE, ENTRY_HOVER_BACKGROUND);
            }

            // (22-16)/2 = 3 centres the 16-pixel item icon in its 22-pixel slot.
            final int iconX = entriesX + (ENTRY_SIZE - ICON_SIZE) / 2;
            final int iconY = entryY + (ENTRY_SIZE - ICON_SIZE) / 2;

            graphics.renderItem(tab.icon(), iconX, iconY);
            // Only drawn entries get hit boxes, so the size of subtabBounds equals the visible
            // count that clickScrollbar and scroll rely on.
            newBounds.add(new JeiContentsController.SubtabBounds(tab, bounds));
        }

        JeiContentsController.subtabBounds = List.copyOf(newBounds);

        if (scrollbarVisible) {
            JeiContentsController.subtabScrollbarBounds = new JeiContentsController.Rect(
                    scrollbarX,
                    scrollbarY,
                    SCROLLBAR_WIDTH,
                    scrollbarHeight
            );

            renderScrollbar(
                    graphics,
                    scrollbarX,
                    scrollbarY,
                    scrollbarHeight,
                    JeiContentsController.subtabScrollOffset,
                    maximumScroll,
                    visibleEntries,
                    tabs.size()
            );
        } else {
            // Storing EMPTY replaces the previous frame's scrollbar rect when no scrollbar is
            // drawn.
            JeiContentsController.subtabScrollbarBounds = JeiContentsController.Rect.EMPTY;
        }
    }

    /**
     * Clicks are mapped to a scroll offset by centring the thumb on the cursor. Any click inside
     * the scrollbar rect returns true, consuming the event, even when nothing moves.
     */
    static boolean clickScrollbar(final double mouseX, final double mouseY, final List<JeiTabBrowserModel.BrowserTab> tabs) {
        if (tabs.isEmpty() || !JeiContentsController.subtabScrollbarBounds.contains(mouseX, mouseY)) {
            return false;
        }

        // The visible count is taken from the hit boxes of the last render rather than recomputed
        // from the height.
        final int visibleEntries = Math.max(1, JeiContentsController.subtabBounds.size());
        final int maximumScroll = Math.max(0, tabs.size() - visibleEntries);

        if (maximumScroll <= 0) {
            JeiContentsController.subtabScrollOffset = 0;
            return true;
        }

        final int trackHeight = JeiContentsController.subtabScrollbarBounds.height();
        // The thumb height uses the same formula as renderScrollbar so the clicked position
        // matches the drawn thumb; a 214-pixel track showing 9 of 12 tabs gives 214*9/12 = 160,
        // leaving 54 pixels of travel.
        int thumbHeight = Math.max(
                SCROLLBAR_MIN_THUMB_HEIGHT,
                trackHeight * visibleEntries / Math.max(1, tabs.size())
        );

        thumbHeight = Math.min(trackHeight, thumbHeight);
        final int travel = trackHeight - thumbHeight;

        if (travel <= 0) {
            JeiContentsController.subtabScrollOffset = 0;
            return true;
        }

        // The thumb top is half a thumb above the cursor, clamped so the thumb stays inside the
        // track.
        final int thumbY = Mth.clamp(
                (int) mouseY - thumbHeight / 2,
                JeiContentsController.subtabScrollbarBounds.y(),
                JeiContentsController.subtabScrollbarBounds.y() + travel
        );

        // Continuing the example, a click at track top + 107 puts the thumb at +27, and 27*3/54 =
        // 1.5 rounds to offset 2.
        JeiContentsController.subtabScrollOffset = Math.round(
                (thumbY - JeiContentsController.subtabScrollbarBounds.y()) * (float) maximumScroll / travel
        );

        return true;
    }

    /**
     * Each wheel event moves the list by exactly one entry whatever the delta's size, with a
     * positive delta moving toward the top. Any event over the panel returns true, even when the
     * list cannot scroll.
     */
    static boolean scroll(
            final double mouseX,
            final double mouseY,
            final double scrollDeltaY,
            final List<JeiTabBrowserModel.BrowserTab> tabs
    ) {
        if (tabs.isEmpty() || !JeiContentsController.subtabPanelBounds.contains(mouseX, mouseY)) {
            return false;
        }

        final int visibleEntries = Math.max(1, JeiContentsController.subtabBounds.size());
        final int maximumScroll = Math.max(0, tabs.size() - visibleEntries);

        if (maximumScroll == 0 || scrollDeltaY == 0.0D) {
            return true;
        }

        final int direction = scrollDeltaY > 0.0D ? -1 : 1;
        JeiContentsController.subtabScrollOffset = Mth.clamp(
                JeiContentsController.subtabScrollOffset + direction,
                0,
                maximumScroll
        );

        return true;
    }

    /**
     * Uses the hit boxes from the last render and shows the title of the first entry under the
     * cursor.
     */
    static void renderTooltip(final Minecraft minecraft, final GuiGraphics graphics, final int mouseX, final int mouseY) {
        for (final JeiContentsController.SubtabBounds bounds : JeiContentsController.subtabBounds) {
            if (!bounds.bounds().contains(mouseX, mouseY)) {
                continue;
            }

            graphics.renderTooltip(minecraft.font, bounds.tab().title(), mouseX, mouseY);
            return;
        }
    }

    /**
     * Applies the same overflow test as render so the reserved width matches the drawn panel.
     */
    private static int getPanelWidth(final int tabCount, final int availableHeight) {
        final int visibleEntries = getVisibleEntries(tabCount, availableHeight);
        return tabCount > visibleEntries ? PANEL_SCROLL_WIDTH : PANEL_BASE_WIDTH;
    }

    /**
     * Adding one gap to the usable height accounts for the last entry having no gap after it; an
     * availableHeight of 100 gives (94+2)/24 = 4 entries. At least one and at most nine entries
     * are returned, and never more than tabCount.
     */
    private static int getVisibleEntries(final int tabCount, final int availableHeight) {
        final int usableHeight = Math.max(ENTRY_SIZE, availableHeight - PANEL_PADDING * 2);
        final int byHeight = Math.max(1, (usableHeight + ENTRY_GAP) / (ENTRY_SIZE + ENTRY_GAP));
        return Math.min(tabCount, Math.min(MAX_VISIBLE_ENTRIES, byHeight));
    }

    private static void renderScrollbar(
            final GuiGraphics graphics,
            final int trackX,
            final int trackY,
            final int trackHeight,
            final int scrollOffset,
            final int maximumScroll,
            final int visibleEntries,
            final int totalEntries
    ) {
        graphics.fill(
                trackX,
                trackY,
                trackX + SCROLLBAR_WIDTH,
                trackY + trackHeight,
                SCROLLBAR_TRACK_BACKGROUND
        );

        int thumbHeight = Math.max(
                SCROLLBAR_MIN_THUMB_HEIGHT,
                trackHeight * visibleEntries / Math.max(1, totalEntries)
        );

        thumbHeight = Math.min(trackHeight, thumbHeight);

        final int travel = trackHeight - thumbHeight;
        // The thumb moves in proportion to the offset; offset 2 of 3 with 54 pixels of travel puts
        // it 36 pixels down.
        final int thumbY = trackY + (maximumScroll > 0
                ? scrollOffset * travel / maximumScroll
                : 0);

        graphics.fill(
                trackX,
                thumbY,
                trackX + SCROLLBAR_WIDTH,
                thumbY + thumbHeight,
                SCROLLBAR_THUMB_BACKGROUND
        );
    }

    /**
     * The fill is inset by the border width so a hovered entry's tint covers the same interior as
     * a selected entry's background.
     */
    private static void drawHoverBackground(
            final GuiGraphics graphics,
            final int x,
            final int y,
            final int width,
            final int height,
            final int background
    ) {
        graphics.fill(x + BORDER_SIZE, y + BORDER_SIZE, x + width - BORDER_SIZE, y + height - BORDER_SIZE, background);
    }

    /**
     * Fills the interior inset by one pixel, draws each edge two pixels short of the corners, then
     * adds one pixel diagonally inside each corner, which gives a rounded pixel outline. Panels
     * smaller than 4 pixels either way are not drawn.
     */
    private static void drawPixelPanel(
            final GuiGraphics graphics,
            final int x,
            final int y,
            final int width,
            final int height,
            final int background,
            final int border
    ) {
        if (width < CORNER_SIZE * 2 || height < CORNER_SIZE * 2) {
            return;
        }

        final int right = x + width;
        final int bottom = y + height;

        graphics.fill(x + BORDER_SIZE, y + BORDER_SIZE, right - BORDER_SIZE, bottom - BORDER_SIZE, background);

        graphics.fill(x + BORDER_SIZE * 2, y, right - BORDER_SIZE * 2, y + BORDER_SIZE, border);
        graphics.fill(x + BORDER_SIZE * 2, bottom - BORDER_SIZE, right - BORDER_SIZE * 2, bottom, border);
        graphics.fill(x, y + BORDER_SIZE * 2, x + BORDER_SIZE, bottom - BORDER_SIZE * 2, border);
        graphics.fill(right - BORDER_SIZE, y + BORDER_SIZE * 2, right, bottom - BORDER_SIZE * 2, border);

        final int corner = 1;
        graphics.fill(x + BORDER_SIZE, y + BORDER_SIZE, x + BORDER_SIZE + corner, y + BORDER_SIZE + corner, border);
        graphics.fill(right - BORDER_SIZE - corner, y + BORDER_SIZE, right - BORDER_SIZE, y + BORDER_SIZE + corner, border);
        graphics.fill(x + BORDER_SIZE, bottom - BORDER_SIZE - corner, x + BORDER_SIZE + corner, bottom - BORDER_SIZE, border);
        graphics.fill(right - BORDER_SIZE - corner, bottom - BORDER_SIZE - corner, right - BORDER_SIZE, bottom - BORDER_SIZE, border);
    }
}
