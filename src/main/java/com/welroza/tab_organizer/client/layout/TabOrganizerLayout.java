/*
 * Computes pixel geometry for the organizer screen from the screen size, given as a single
 * immutable snapshot. create fixes the header, the left panel holding a scrolling canvas of tab
 * pages, and the right control panel. Instance methods then turn page numbers, slot indexes and a
 * vertical scroll offset into cell positions, clip bounds, scroll limits and hit tests.
 * Right-panel control positions are chained, each Y derived from the one above it, so inserting or
 * resizing a control shifts everything below it. Callers rebuild the layout when the screen size
 * changes and pass the same scroll offset to every position and hit-test method.
 */
package com.welroza.tab_organizer.client.layout;

import com.welroza.tab_organizer.client.screen.GridSlot;

/**
 * Stores and calculates geometry for the organizer screen.
 */
public final class TabOrganizerLayout {
    public static final int GRID_COLS = 5;
    public static final int GRID_ROWS = 2;
    /**
     * Tabs per page; a global tab index maps to page index / PAGE_SIZE and slot index % PAGE_SIZE,
     * e.g. tab 23 is page 2, slot 3.
     */
    public static final int PAGE_SIZE = GRID_COLS * GRID_ROWS;
    public static final int CELL_W = 28;
    public static final int CELL_H = 34;
    public static final int ICON_X_OFFSET = 6;
    public static final int ICON_Y_OFFSET = 9;

    public static final int OUTER_MARGIN = 8;
    public static final int HEADER_HEIGHT = 30;
    public static final int CONTENT_TOP = 44;
    public static final int PANEL_GAP = 8;
    public static final int PANEL_PADDING = 8;
    public static final int MIN_RIGHT_PANEL_WIDTH = 150;
    public static final int RIGHT_BUTTON_HEIGHT = 20;

    public static final int PAGE_HEADER_HEIGHT = 15;

    public static final int PAGE_GAP_X = 14;
    public static final int PAGE_GAP_Y = 14;
    public static final int PAGE_FRAME_PAD = 4;
    public static final int ACTION_BUTTON_GAP = 4;

    public final int width;
    public final int height;
    public final int headerX;
    public final int headerY;
    public final int headerWidth;
    public final int headerHeight;
    public final int leftPanelX;
    public final int leftPanelY;
    public final int leftPanelWidth;
    public final int leftPanelHeight;
    public final int rightX;
    public final int rightY;
    public final int rightPanelHeight;
    public final int rightPanelWidth;
    public final int canvasLeft;
    public final int canvasTop;
    public final int canvasWidth;
    public final int canvasHeight;
    public final int gridWidth;
    public final int gridHeight;

    private TabOrganizerLayout(int width, int height, int headerX, int headerY, int headerWidth, int headerHeight,
                               int leftPanelX, int leftPanelY, int leftPanelWidth, int leftPanelHeight,
                               int rightX, int rightY, int rightPanelWidth, int rightPanelHeight,
                               int canvasLeft, int canvasTop, int canvasWidth, int canvasHeight,
                               int gridWidth, int gridHeight) {
        this.width = width;
        this.height = height;
        this.headerX = headerX;
        this.headerY = headerY;
        this.headerWidth = headerWidth;
        this.headerHeight = headerHeight;
        this.leftPanelX = leftPanelX;
        this.leftPanelY = leftPanelY;
        this.leftPanelWidth = leftPanelWidth;
        this.leftPanelHeight = leftPanelHeight;
        this.rightX = rightX;
        this.rightY = rightY;
        this.rightPanelWidth = rightPanelWidth;
        this.rightPanelHeight = rightPanelHeight;
        this.canvasLeft = canvasLeft;
        this.canvasTop = canvasTop;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
    }

    /**
     * Sizes the left panel to fit a whole number of page columns in the room left after reserving
     * MIN_RIGHT_PANEL_WIDTH, then gives every remaining pixel to the right panel. For width 640:
     * gridWidth 140, available canvas 640-16-8-150-16-10-5 = 435, columns (435+14)/154 = 2,
     * pagesWidth 294, leftPanelWidth 325, rightX 341, rightPanelWidth 291. On a narrow screen the
     * column count is still forced to 1, so the right panel can end up narrower than the minimum.
     */
    public static TabOrganizerLayout create(int screenWidth, int screenHeight) {
        int gridWidth = GRID_COLS * CELL_W;
        int gridHeight = GRID_ROWS * CELL_H;
        int headerX = OUTER_MARGIN;
        int headerY = OUTER_MARGIN;
        int headerWidth = screenWidth - OUTER_MARGIN * 2;
        int pageInset = 5;
        int scrollbarWidth = 5;
        int availablePanelWidth = screenWidth - OUTER_MARGIN * 2 - PANEL_GAP - MIN_RIGHT_PANEL_WIDTH;
        int availableCanvasWidth = availablePanelWidth - PANEL_PADDING * 2 - pageInset * 2 - scrollbarWidth;
        // Adding one gap to the numerator counts n pages needing only n-1 gaps between them.
        int tentativePageColumns = Math.max(1, (availableCanvasWidth + PAGE_GAP_X) / (gridWidth + PAGE_GAP_X));
        int pagesWidth = tentativePageColumns * gridWidth + Math.max(0, tentativePageColumns - 1) * PAGE_GAP_X;
        int leftPanelWidth = PANEL_PADDING * 2 + pageInset * 2 + pagesWidth + scrollbarWidth;
        int leftPanelX = OUTER_MARGIN;
        int leftPanelY = CONTENT_TOP;
        int leftPanelHeight = screenHeight - CONTENT_TOP - OUTER_MARGIN;
        int rightX = leftPanelX + leftPanelWidth + PANEL_GAP;
        int rightY = CONTENT_TOP;
        int rightPanelWidth = screenWidth - rightX - OUTER_MARGIN;
        int rightPanelHeight = screenHeight - CONTENT_TOP - OUTER_MARGIN;
        int canvasLeft = leftPanelX + PANEL_PADDING + pageInset;
        int canvasTop = leftPanelY + PANEL_PADDING + pageInset;
        int canvasWidth = pagesWidth;
        // Clamped to 1 so a very short screen never yields a zero or negative canvas height.
        int canvasHeight = Math.max(1, leftPanelHeight - PANEL_PADDING * 2 - pageInset * 2);
        return new TabOrganizerLayout(
                screenWidth, screenHeight,
                headerX, headerY, headerWidth, HEADER_HEIGHT,
                leftPanelX, leftPanelY, leftPanelWidth, leftPanelHeight,
                rightX, rightY, rightPanelWidth, rightPanelHeight,
                canvasLeft, canvasTop, canvasWidth, canvasHeight,
                gridWidth, gridHeight
        );
    }

    public int pageBlockWidth() {
        return gridWidth;
    }

    public int pageBlockHeight() {
        return PAGE_HEADER_HEIGHT + gridHeight;
    }

    /**
     * Because canvasWidth is exactly n*gridWidth + (n-1)*PAGE_GAP_X, this returns the same n that
     * create chose, e.g. (294+14)/154 = 2.
     */
    public int pagesPerRow() {
        return Math.max(1, (canvasWidth + PAGE_GAP_X) / (pageBlockWidth() + PAGE_GAP_X));
    }

    public int pageX(int pageNumber) {
        int col = pageNumber % pagesPerRow();
        return canvasLeft + col * (pageBlockWidth() + PAGE_GAP_X);
    }

    /**
     * Pages wrap row by row; with 2 per row, page 3 sits in row 1 at canvasTop + 97 (83 block
     * height + 14 gap) minus the scroll offset.
     */
    public int pageY(int pageNumber, int scrollOffsetY) {
        int row = pageNumber / pagesPerRow();
        return canvasTop + row * (pageBlockHeight() + PAGE_GAP_Y) - scrollOffsetY;
    }

    public int pageGridTop(int pageNumber, int scrollOffsetY) {
        return pageY(pageNumber, scrollOffsetY) + PAGE_HEADER_HEIGHT;
    }

    /**
     * pageIndex is the slot within its page (0..PAGE_SIZE-1); for slot 7, col 2 and row 1 give
     * offsets of 56 and 34 from the page grid origin.
     */
    public int cellX(int pageNumber, int pageIndex) {
        int col = pageIndex % GRID_COLS;
        return pageX(pageNumber) + col * CELL_W;
    }

    public int cellY(int pageNumber, int pageIndex, int scrollOffsetY) {
        int row = pageIndex / GRID_COLS;
        return pageGridTop(pageNumber, scrollOffsetY) + row * CELL_H;
    }

    /**
     * Ceiling division of pages into rows, with at least one row even for zero pages; 3 pages at 2
     * per row give 2 rows, 2*83 + 14 = 180.
     */
    public int totalContentHeight(int pageCount) {
        int rows = Math.max(1, (pageCount + pagesPerRow() - 1) / pagesPerRow());
        return rows * pageBlockHeight() + Math.max(0, rows - 1) * PAGE_GAP_Y;
    }

    public int visibleCanvasHeight() {
        return canvasClipBottom() - canvasClipTop();
    }

    /**
     * Content height plus frame padding above and below and one extra pixel, minus the clip
     * height; clamped to 0 so content shorter than the view never scrolls.
     */
    public int maxScrollY(int pageCount) {
        int totalHeight = totalContentHeight(pageCount);
        int paddedHeight = totalHeight + PAGE_FRAME_PAD * 2 + 1;
        return Math.max(0, paddedHeight - visibleCanvasHeight());
    }

    /**
     * Uses the clip rectangle, not the canvas rectangle, so the padded page frames at the edges
     * count as inside.
     */
    public boolean isInsideCanvas(double mouseX, double mouseY) {
        return mouseX >= canvasClipLeft() && mouseX < canvasClipRight()
                && mouseY >= canvasClipTop() && mouseY < canvasClipBottom();
    }

    /**
     * Tests against the page block grown by PAGE_FRAME_PAD on every side, including the page
     * header strip.
     */
    public boolean isInsidePage(double mouseX, double mouseY, int pageNumber, int scrollOffsetY) {
        int pageFrameX = pageX(pageNumber) - PAGE_FRAME_PAD;
        int pageFrameY = pageY(pageNumber, scrollOffsetY) - PAGE_FRAME_PAD;
        int pageFrameWidth = pageBlockWidth() + PAGE_FRAME_PAD * 2;
        int pageFrameHeight = pageBlockHeight() + PAGE_FRAME_PAD * 2;
        return mouseX >= pageFrameX && mouseX < pageFrameX + pageFrameWidth
                && mouseY >= pageFrameY && mouseY < pageFrameY + pageFrameHeight;
    }

    public int rightButtonWidth() {
        return rightPanelWidth - PANEL_PADDING * 2;
    }

    public int actionButtonWidth() {
        return (rightButtonWidth() - ACTION_BUTTON_GAP) / 2;
    }

    public int controlsX() {
        return rightX + PANEL_PADDING;
    }

    /**
     * The offsets from here through rightContentBottom stack the right-panel controls; at rightY
     * 44 the mode label is at 54, restore default at 212, the selected card at 242 and the action
     * buttons at 414.
     */
    public int modeLabelY() {
        return rightY + 10;
    }

    public int modeButtonY() {
        return modeLabelY() + 12;
    }

    public int moveLabelY() {
        return modeButtonY() + RIGHT_BUTTON_HEIGHT + 9;
    }

    public int arrowsY() {
        return moveLabelY() + 12;
    }

    public int hideSelectedY() {
        return arrowsY() + RIGHT_BUTTON_HEIGHT + 10;
    }

    public int addGapY() {
        return hideSelectedY() + RIGHT_BUTTON_HEIGHT + 5;
    }

    public int resetPageY() {
        return addGapY() + RIGHT_BUTTON_HEIGHT + 5;
    }

    public int restoreDefaultY() {
        return resetPageY() + RIGHT_BUTTON_HEIGHT + 5;
    }

    public int selectedCardX() {
        return rightX + 4;
    }

    public int selectedCardWidth() {
        return rightPanelWidth - PANEL_PADDING - 4;
    }

    public int selectedCardY() {
        return restoreDefaultY() + RIGHT_BUTTON_HEIGHT + 10;
    }

    public int selectedCardHeight() {
        return 140;
    }

    public int statusY() {
        return selectedCardY() + selectedCardHeight() + 16;
    }

    public int actionButtonsY() {
        return statusY() + 16;
    }

    /**
     * rightContentHeight gives the height needed by the stacked controls, which can be compared
     * with rightPanelHeight.
     */
    public int rightContentBottom() {
        return actionButtonsY() + RIGHT_BUTTON_HEIGHT + PANEL_PADDING;
    }

    public int rightContentHeight() {
        return rightContentBottom() - rightY;
    }

    /**
     * Clip bounds reach PAGE_FRAME_PAD plus one pixel beyond the canvas on the left and top; the
     * right edge stops 5 pixels before the padding, the width kept for the scrollbar in create.
     */
    public int canvasClipLeft() {
        return canvasLeft - PAGE_FRAME_PAD - 1;
    }

    public int canvasClipTop() {
        return canvasTop - PAGE_FRAME_PAD - 1;
    }

    public int canvasClipRight() {
        return leftPanelX + leftPanelWidth - PANEL_PADDING - 5;
    }

    public int canvasClipBottom() {
        return leftPanelY + leftPanelHeight - PANEL_PADDING;
    }

    /**
     * Centres two arrow buttons and their gap within the control column; an odd leftover pixel
     * goes to the right because of integer division.
     */
    public int arrowsX(int arrowButtonWidth, int arrowGap) {
        int total = arrowButtonWidth * 2 + arrowGap;
        return controlsX() + (rightButtonWidth() - total) / 2;
    }

    public int cancelX() {
        return controlsX();
    }

    public int saveX() {
        return controlsX() + actionButtonWidth() + ACTION_BUTTON_GAP;
    }

    public int backButtonX() {
        return headerX + 5;
    }

    /**
     * Vertically centres a 20-pixel-tall button in the header; with HEADER_HEIGHT 30 it sits 5
     * pixels below headerY.
     */
    public int topButtonY() {
        return headerY + (headerHeight - 20) / 2;
    }

    public int configButtonX() {
        return headerX + headerWidth - 25;
    }

    /**
     * With the config button shown, help moves 24 pixels left of it; otherwise help takes the
     * config button's spot.
     */
    public int helpButtonX(boolean showConfigButton) {
        return showConfigButton ? configButtonX() - 24 : configButtonX();
    }

    /**
     * Scans only occupied slots page by page, so empty trailing slots on the last page never
     * match, and totalTabs 0 always returns null. The first slot whose cell contains the point
     * wins, and null means no slot was hit.
     */
    public GridSlot slotAt(double mouseX, double mouseY, int totalTabs, int scrollOffsetY) {
        int pageCount = Math.max(1, (totalTabs + PAGE_SIZE - 1) / PAGE_SIZE);
        for (int pageNumber = 0; pageNumber < pageCount; pageNumber++) {
            int pageStart = pageNumber * PAGE_SIZE;
            int pageEnd = Math.min(totalTabs, pageStart + PAGE_SIZE);
            for (int globalIndex = pageStart; globalIndex < pageEnd; globalIndex++) {
                int pageIndex = globalIndex - pageStart;
                int slotX = cellX(pageNumber, pageIndex);
                int slotY = cellY(pageNumber, pageIndex, scrollOffsetY);
                if (mouseX >= slotX && mouseX < slotX + CELL_W && mouseY >= slotY && mouseY < slotY + CELL_H) {
                    return new GridSlot(globalIndex, pageIndex, pageNumber, slotX, slotY);
                }
            }
        }
        return null;
    }
}
