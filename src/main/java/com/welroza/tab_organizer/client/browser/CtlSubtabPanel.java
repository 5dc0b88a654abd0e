/*
 * Draws a vertical, scrollable strip of sub-tab icons beside the tab browser and handles clicks,
 * wheel scrolling and tooltips for it. render works out the layout from the available height,
 * draws it, and writes the clamped scroll offset and the panel, entry and scrollbar rectangles
 * into static fields of TabBrowserController. clickScrollbar, scroll and renderTooltip read those
 * fields back, so they act on the layout of the most recent render and should run after it. The
 * class has no instance state, only layout constants and static methods.
 */
package com.welroza.tab_organizer.client.browser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

final class CtlSubtabPanel {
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
     * Horizontal room taken by the scrollbar: 2 gap + 2 bar + 2 gap = 6 pixels.
     */
    private static final int SCROLLBAR_SPACE = SCROLLBAR_GAP_LEFT + SCROLLBAR_WIDTH + SCROLLBAR_GAP_RIGHT;
    /**
     * Width without a scrollbar: padding, one entry column and padding, 3 + 22 + 3 = 28.
     */
    private static final int PANEL_BASE_WIDTH = PANEL_PADDING + ENTRY_SIZE + PANEL_PADDING;
    /**
     * Width once a scrollbar is needed: 28 plus the 6-pixel scrollbar space, giving 34.
     */
    private static final int PANEL_SCROLL_WIDTH = PANEL_PADDING + ENTRY_SIZE + SCROLLBAR_SPACE + PANEL_PADDING;
    private static final int PANEL_BACKGROUND = 0xD014171C;
    private static final int PANEL_BORDER = 0xE059616D;
    private static final int ENTRY_HOVER_BACKGROUND = 0x702B313A;
    private static final int ENTRY_SELECTED_BACKGROUND = 0xE0353D48;
    private static final int ENTRY_SELECTED_BORDER = 0xE059616D;
    private static final int SCROLLBAR_TRACK_BACKGROUND = 0xFF39414B;
    private static final int SCROLLBAR_THUMB_BACKGROUND = 0xFF788391;
    private static final int CORNER_SIZE = 2;
    private static final int BORDER_SIZE = 1;

    private CtlSubtabPanel() {
    }

    /**
     * Fetches the sub-tabs grouped with the given tab, using the controller's current browser
     * options.
     */
    static List<TabBrowserModel.BrowserTab> groupFor(ResourceLocation tabId) {
        return TabBrowserModel.getSubtabGroup(tabId, TabBrowserController.options());
    }

    /**
     * Horizontal space to reserve for the panel including the gap after it, or zero with no
     * sub-tabs; five tabs that all fit need 28 + 3 = 31, while more tabs than fit need 34 + 3 =
     * 37.
     */
    static int getReservedWidth(int tabCount, int availableHeight) {
        if (tabCount <= 0) {
            return 0;
        }

        return getPanelWidth(tabCount, availableHeight) + PANEL_GAP;
    }

    /**
     * Draws the panel at x, y with entries stacked top to bottom starting at the controller's
     * scroll offset, and records every drawn rectangle for hit testing. An empty list clears the
     * controller's recorded interaction bounds instead of drawing anything.
     */
    static void render(GuiGraphics graphics,
                       List<TabBrowserModel.BrowserTab> tabs,
                       ResourceLocation selectedId,
                       int x,
                       int y,
                       int availableHeight,
                       int mouseX,
                       int mouseY) {
        if (tabs.isEmpty()) {
            TabBrowserController.clearSubtabInteractionBounds();
            return;
        }

        int visibleEntries = getVisibleEntries(tabs.size(), availableHeight);
        // Number of positions the list can scroll; 12 tabs with 4 visible give 8, and any positive
        // value turns on the scrollbar and the wider panel.
        int maximumScroll = Math.max(0, tabs.size() - visibleEntries);
        boolean scrollbarVisible = maximumScroll > 0;
        int panelWidth = scrollbarVisible ? PANEL_SCROLL_WIDTH : PANEL_BASE_WIDTH;
        // The shared offset is clamped here because the tab list or the available height may have
        // shrunk since it was last set, which would leave the panel scrolled past the end.
        TabBrowserController.subtabScrollOffset = Mth.clamp(TabBrowserController.subtabScrollOffset, 0, maximumScroll);
        int entriesHeight = visibleEntries * ENTRY_SIZE + Math.max(0, visibleEntries - 1) * ENTRY_GAP;
        // For 4 visible entries the content is 4 * 22 + 3 * 2 = 94, so the panel is 100 tall
        // unless availableHeight is smaller, in which case the panel is cut to fit.
        int panelHeight = Math.min(availableHeight, PANEL_PADDING + entriesHeight + PANEL_PADDING);
        TabBrowserController.subtabPanelBounds = new BrowserRect(x, y, panelWidth, panelHeight);
        drawPixelPanel(graphics, x, y, panelWidth, panelHeight, PANEL_BACKGROUND, PANEL_BORDER);
        int entriesX = x + PANEL_PADDING;
        int entriesY = y + PANEL_PADDING;
        int scrollbarX = entriesX + ENTRY_SIZE + SCROLLBAR_GAP_LEFT;
        int scrollbarY = y + PANEL_PADDING;
        // The track spans the panel's inner height and is kept at least 1 pixel tall.
        int scrollbarHeight = Math.max(1, panelHeight - PANEL_PADDING * 2);
        List<TabBrowserController.SubtabBounds> newBounds = new ArrayList<>(visibleEntries);
        for (int visibleIndex = 0; visibleIndex < visibleEntries; visibleIndex++) {
            int tabIndex = TabBrowserController.subtabScrollOffset + visibleIndex;
            // Stops once the list runs out, keeping tabIndex within the list.
            if (tabIndex >= tabs.size()) {
                break;
            }

            TabBrowserModel.BrowserTab tab = tabs.get(tabIndex);
            // Each slot sits 24 pixels below the previous one: a 22-pixel entry plus a 2-pixel
            // gap.
            int entryY = entriesY + visibleIndex * (ENTRY_SIZE + ENTRY_GAP);
            BrowserRect bounds = new BrowserRect(entriesX, entryY, ENTRY_SIZE, ENTRY_SIZE);
            boolean hovered = bounds.contains(mouseX, mouseY);
            // Selection takes precedence over hover, so a hovered selected entry keeps its
            // bordered look.
            boolean selected = tab.id().equals(selectedId);
            if (selected) {
                drawPixelPanel(
                        graphics,
                        entriesX,
                        entryY,
                        ENTRY_SIZE,
                        ENTRY_SIZE,
                        ENTRY_SELECTED_BACKGROUND,
                        ENTRY_SELECTED_BORDER
                );
            } else if (hovered) {
                drawHoverBackground(graphics, entriesX, entryY, ENTRY_SIZE, ENTRY_SIZE, ENTRY_HOVER_BACKGROUND);
            }

            // Centers the 16-pixel item icon inside the 22-pixel entry, offsetting it by 3 pixels
            // on each axis.
            int iconX = entriesX + (ENTRY_SIZE - ICON_SIZE) / 2;
            int iconY = entryY + (ENTRY_SIZE - ICON_SIZE) / 2;
            graphics.renderItem(tab.icon(), iconX, iconY);
            newBounds.add(new TabBrowserController.SubtabBounds(tab, bounds));
        }
        // Publishes an unmodifiable copy so the hit-testing methods see exactly the entries drawn
        // this frame; its size also serves them as the visible entry count.
        TabBrowserController.subtabBounds = List.copyOf(newBounds);
        if (scrollbarVisible) {
            TabBrowserController.subtabScrollbarBounds = new BrowserRect(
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
                    TabBrowserController.subtabScrollOffset,
                    maximumScroll,
                    visibleEntries,
                    tabs.size()
            );
        } else {
            // Resets the scrollbar rectangle so one left from an earlier, scrollable layout is not
            // used for clicks.
            TabBrowserController.subtabScrollbarBounds = BrowserRect.EMPTY;
        }
    }

    /**
     * Jumps the list to the position under the cursor when the click lands on the scrollbar track,
     * returning true to mark the click as handled; the thumb size is rebuilt the same way
     * renderScrollbar computes it so the mapping matches what is on screen.
     */
    static boolean clickScrollbar(double mouseX, double mouseY, List<TabBrowserModel.BrowserTab> tabs) {
        if (tabs.isEmpty() || !TabBrowserController.subtabScrollbarBounds.contains(mouseX, mouseY)) {
            return false;
        }

        // The visible count comes from the entries recorded by the last render, floored at 1.
        int visibleEntries = Math.max(1, TabBrowserController.subtabBounds.size());
        int maximumScroll = Math.max(0, tabs.size() - visibleEntries);
        if (maximumScroll <= 0) {
            TabBrowserController.subtabScrollOffset = 0;
            return true;
        }

        int trackHeight = TabBrowserController.subtabScrollbarBounds.height();
        int thumbHeight = Math.max(SCROLLBAR_MIN_THUMB_HEIGHT, trackHeight * visibleEntries / Math.max(1, tabs.size()));
        thumbHeight = Math.min(trackHeight, thumbHeight);
        int travel = trackHeight - thumbHeight;
        // When the thumb fills the whole track there is no distance to map, so the list goes back
        // to the top.
        if (travel <= 0) {
            TabBrowserController.subtabScrollOffset = 0;
            return true;
        }

        // Center the thumb on the cursor and map its position back to a scroll offset
        int thumbY = Mth.clamp(
                (int) mouseY - thumbHeight / 2,
                TabBrowserController.subtabScrollbarBounds.y(),
                TabBrowserController.subtabScrollbarBounds.y() + travel
        );
        // Example: a track 94 tall with 4 of 10 tabs visible gives a 37-pixel thumb, 57 of travel
        // and a maximum of 6; a thumb 28 pixels down maps to 28 * 6 / 57 = 2.95, rounded to offset
        // 3.
        TabBrowserController.subtabScrollOffset = Math.round(
                (float) (thumbY - TabBrowserController.subtabScrollbarBounds.y()) * maximumScroll / travel
        );
        return true;
    }

    /**
     * Moves the list by one entry per wheel event while the cursor is over the panel, whatever the
     * size of scrollDeltaY; a positive delta scrolls toward the top.
     */
    static boolean scroll(double mouseX, double mouseY, double scrollDeltaY, List<TabBrowserModel.BrowserTab> tabs) {
        if (tabs.isEmpty() || !TabBrowserController.subtabPanelBounds.contains(mouseX, mouseY)) {
            return false;
        }

        int visibleEntries = Math.max(1, TabBrowserController.subtabBounds.size());
        int maximumScroll = Math.max(0, tabs.size() - visibleEntries);
        // Returns true even when nothing can move, so a wheel event over the panel is still
        // reported as handled.
        if (maximumScroll == 0 || scrollDeltaY == 0.0D) {
            return true;
        }

        int direction = scrollDeltaY > 0.0D ? -1 : 1;
        TabBrowserController.subtabScrollOffset = Mth.clamp(
                TabBrowserController.subtabScrollOffset + direction,
                0,
                maximumScroll
        );
        return true;
    }

    /**
     * Shows the title of the first recorded entry under the cursor; entries don't overlap, so at
     * most one matches.
     */
    static void renderTooltip(Minecraft minecraft, GuiGraphics graphics, int mouseX, int mouseY) {
        for (TabBrowserController.SubtabBounds bounds : TabBrowserController.subtabBounds) {
            if (!bounds.bounds().contains(mouseX, mouseY)) {
                continue;
            }

            graphics.renderTooltip(minecraft.font, bounds.tab().title(), mouseX, mouseY);
            return;
        }
    }

    /**
     * Picks the scrollbar width exactly when not every tab fits, the same choice render makes from
     * maximumScroll.
     */
    private static int getPanelWidth(int tabCount, int availableHeight) {
        int visibleEntries = getVisibleEntries(tabCount, availableHeight);
        return tabCount > visibleEntries ? PANEL_SCROLL_WIDTH : PANEL_BASE_WIDTH;
    }

    /**
     * Counts how many 22-pixel entries with 2-pixel gaps fit in availableHeight minus padding,
     * capped at 9 and at tabCount, and at least 1 while there are tabs. Example: height 100 leaves
     * 94, and (94 + 2) / 24 = 4; adding one gap to the numerator accounts for the last entry
     * having no gap after it.
     */
    private static int getVisibleEntries(int tabCount, int availableHeight) {
        int usableHeight = Math.max(ENTRY_SIZE, availableHeight - PANEL_PADDING * 2);
        int byHeight = Math.max(1, (usableHeight + ENTRY_GAP) / (ENTRY_SIZE + ENTRY_GAP));
        return Math.min(tabCount, Math.min(MAX_VISIBLE_ENTRIES, byHeight));
    }

    /**
     * Fills the whole track, then draws a thumb whose height follows the visible share of the
     * list, never shorter than 10 pixels nor taller than the track.
     */
    private static void renderScrollbar(GuiGraphics graphics,
                                        int trackX,
                                        int trackY,
                                        int trackHeight,
                                        int scrollOffset,
                                        int maximumScroll,
                                        int visibleEntries,
                                        int totalEntries) {
        graphics.fill(trackX, trackY, trackX + SCROLLBAR_WIDTH, trackY + trackHeight, SCROLLBAR_TRACK_BACKGROUND);

        int thumbHeight = Math.max(SCROLLBAR_MIN_THUMB_HEIGHT, trackHeight * visibleEntries / Math.max(1, totalEntries));
        thumbHeight = Math.min(trackHeight, thumbHeight);
        int travel = trackHeight - thumbHeight;
        int thumbY = trackY;
        if (maximumScroll > 0) {
            // Places the thumb linearly along its travel; offset 3 of 6 with travel 57 puts it 28
            // pixels down, the inverse of clickScrollbar's mapping.
            thumbY += scrollOffset * travel / maximumScroll;
        }

        graphics.fill(trackX, thumbY, trackX + SCROLLBAR_WIDTH, thumbY + thumbHeight, SCROLLBAR_THUMB_BACKGROUND);
    }

    private static void drawHoverBackground(GuiGraphics graphics,
                                           int x,
                                           int y,
                                           int width,
                                           int height,
                                           int background) {
        // Inset by the border width so the hover fill covers the same area as a selected entry's
        // background, leaving the outline row bare.
        graphics.fill(
                x + BORDER_SIZE,
                y + BORDER_SIZE,
                x + width - BORDER_SIZE,
                y + height - BORDER_SIZE,
                background
        );
    }

    /**
     * Draws a filled box with a one-pixel outline whose straight edges stop two pixels short of
     * each corner, leaving the outer corner pixels unpainted.
     */
    private static void drawPixelPanel(GuiGraphics graphics,
                                       int x,
                                       int y,
                                       int width,
                                       int height,
                                       int background,
                                       int border) {
        // Boxes narrower or shorter than 4 pixels are skipped, since their edge fills would have
        // negative length.
        if (width < CORNER_SIZE * 2 || height < CORNER_SIZE * 2) {
            return;
        }

        int right = x + width;
        int bottom = y + height;
        // The background is inset by one pixel so it does not show in the cut-out outer corners.
        graphics.fill(x + BORDER_SIZE, y + BORDER_SIZE, right - BORDER_SIZE, bottom - BORDER_SIZE, background);
        graphics.fill(x + CORNER_SIZE, y, right - CORNER_SIZE, y + BORDER_SIZE, border);
        graphics.fill(x + CORNER_SIZE, bottom - BORDER_SIZE, right - CORNER_SIZE, bottom, border);
        graphics.fill(x, y + CORNER_SIZE, x + BORDER_SIZE, bottom - CORNER_SIZE, border);
        graphics.fill(right - BORDER_SIZE, y + CORNER_SIZE, right, bottom - CORNER_SIZE, border);
        // Single-pixel inner corners give the panel its rounded look
        graphics.fill(x + BORDER_SIZE, y + BORDER_SIZE, x + BORDER_SIZE + BORDER_SIZE, y + BORDER_SIZE + BORDER_SIZE, border);
        graphics.fill(right - CORNER_SIZE, y + BORDER_SIZE, right - CORNER_SIZE + BORDER_SIZE, y + BORDER_SIZE + BORDER_SIZE, border);
        graphics.fill(x + BORDER_SIZE, bottom - CORNER_SIZE, x + BORDER_SIZE + BORDER_SIZE, bottom - CORNER_SIZE + BORDER_SIZE, border);
        graphics.fill(
                right - CORNER_SIZE,
                bottom - CORNER_SIZE,
                right - CORNER_SIZE + BORDER_SIZE,
                bottom - CORNER_SIZE + BORDER_SIZE,
                border
        );
    }

}
