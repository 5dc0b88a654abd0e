/*
 * Computes screen-space geometry for the organizer screen from the screen size: a header strip, a
 * left panel with a scrollable canvas of tab pages, and a right panel of stacked controls.
 * create() fits as many whole page columns as will fit while the right panel keeps its minimum
 * width, sizes the left panel to exactly those columns, and gives the leftover width to the right
 * panel. The instance methods derive page, cell, clip, scroll and control positions from the
 * stored fields. The right-panel Y positions chain off each other, and methods that take a scroll
 * offset shift only Y values.
 */
package com.welroza.tab_organizer.client.internal;

import com.welroza.tab_organizer.client.screen.GridSlot;

/**
 * Owns all geometry for the CTO GUI.
 */
public final class CtoLayouts {

    public static final int GRID_COLS = 5;
    public static final int GRID_ROWS = 2;
    /**
     * Ten tabs per page; slotAt uses this to split a flat tab index into a page number and an
     * index within the page.
     */
    public static final int PAGE_SIZE = GRID_COLS * GRID_ROWS;
    public static final int CELL_W = 28;
    public static final int CELL_H = 34;
    /**
     * Centers a 16-pixel icon in a cell: (28-16)/2 = 6 across and (34-16)/2 = 9 down.
     */
    public static final int ICON_X_OFFSET = (CELL_W - 16) / 2;
    public static final int ICON_Y_OFFSET = (CELL_H - 16) / 2;

    public static final int OUTER_MARGIN = 8;
    public static final int HEADER_HEIGHT = 30;
    /**
     * Both panels start at 8 + 30 + 6 = 44 pixels from the top.
     */
    public static final int CONTENT_TOP = OUTER_MARGIN + HEADER_HEIGHT + 6;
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

    /**
     * Private, so instances come only from create(), which keeps the fields consistent with one
     * another.
     */
    private CtoLayouts(
            int width, int height,

            int headerX, int headerY, int headerWidth, int headerHeight,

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
     * Worked example with width 640: availableWidth = 640-16-8-150 = 466 and availableCanvasWidth
     * = 466-16-10-5 = 435. That gives (435+14)/154 = 2 columns, pagesWidth = 2*140 + 14 = 294,
     * leftPanelWidth = 16+10+294+5 = 325, rightX = 341 and rightPanelWidth = 291.
     */
    public static CtoLayouts create(int screenWidth, int screenHeight) {
        int gridWidth = GRID_COLS * CELL_W;
        int gridHeight = GRID_ROWS * CELL_H;

        int headerX = OUTER_MARGIN;
        int headerY = OUTER_MARGIN;
        int headerWidth = screenWidth - OUTER_MARGIN * 2;

        // canvasClipRight repeats the 5-pixel scrollbar reserve in its own local, so the two
        // values must be changed together.
        int pageInset = 5;
        int pageScrollbarReserve = 5;

        // Width left for the page canvas when the right panel takes its minimum width
        int availableWidth = screenWidth
                             - OUTER_MARGIN * 2
                             - PANEL_GAP
                             - MIN_RIGHT_PANEL_WIDTH;

        int availableCanvasWidth = availableWidth
                                   - PANEL_PADDING * 2
                                   - pageInset * 2
                                   - pageScrollbarReserve;

        int fullPageWidth = gridWidth + PAGE_GAP_X;
        // Adding one gap to the numerator accounts for n columns needing only n-1 gaps. The floor
        // of 1 keeps one column even when the width is too small, and in that case the right panel
        // ends up narrower than MIN_RIGHT_PANEL_WIDTH.
        int columns = Math.max(1, (availableCanvasWidth + PAGE_GAP_X) / fullPageWidth);
        int pagesWidth = columns * gridWidth + Math.max(0, columns - 1) * PAGE_GAP_X;

        // The left panel shrinks to fit whole page columns; the right panel takes the rest
        int leftPanelWidth = PANEL_PADDING * 2
                             + pageInset * 2
                             + pagesWidth
                             + pageScrollbarReserve;

        int leftPanelX = OUTER_MARGIN;
        int leftPanelY = CONTENT_TOP;
        // The panel heights are not clamped; only canvasHeight below has a floor of 1.
        int leftPanelHeight = screenHeight - CONTENT_TOP - OUTER_MARGIN;

        int rightX = leftPanelX + leftPanelWidth + PANEL_GAP;
        int rightY = CONTENT_TOP;
        int rightPanelWidth = screenWidth - rightX - OUTER_MARGIN;
        int rightPanelHeight = screenHeight - CONTENT_TOP - OUTER_MARGIN;

        int canvasLeft = leftPanelX + PANEL_PADDING + pageInset;
        int canvasTop = leftPanelY + PANEL_PADDING + pageInset;

        int canvasWidth = pagesWidth;
        int canvasHeight = Math.max(1, leftPanelHeight - PANEL_PADDING * 2 - pageInset * 2);

        return new CtoLayouts(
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
     * canvasWidth equals c*140 + (c-1)*14, so (canvasWidth + 14) / 154 gives back exactly the
     * column count c chosen in create().
     */
    public int pagesPerRow() {
        int pageW = pageBlockWidth();
        int colW = pageW + PAGE_GAP_X;
        return Math.max(1, (canvasWidth + PAGE_GAP_X) / colW);
    }

    /**
     * Column is pageNumber modulo pagesPerRow. With 2 per row, page 3 lands in column 1, so its x
     * is canvasLeft + 154.
     */
    public int pageX(int pageNumber) {
        int pagesPerRow = pagesPerRow();
        int col = pageNumber % pagesPerRow;
        int colW = pageBlockWidth() + PAGE_GAP_X;
        return canvasLeft + col * colW;
    }

    /**
     * Row is pageNumber / pagesPerRow, and each row takes 15 + 68 + 14 = 97 pixels. With 2 per
     * row, page 3 is in row 1, so its y is canvasTop + 97 - scrollOffsetY.
     */
    public int pageY(int pageNumber, int scrollOffsetY) {
        int pagesPerRow = pagesPerRow();
        int row = pageNumber / pagesPerRow;
        int rowH = pageBlockHeight() + PAGE_GAP_Y;
        return canvasTop + row * rowH - scrollOffsetY;
    }

    public int pageGridTop(int pageNumber, int scrollOffsetY) {
        return pageY(pageNumber, scrollOffsetY) + PAGE_HEADER_HEIGHT;
    }

    /**
     * pageIndex 0..9 fills a page row by row across 5 columns; index 7 is column 2, row 1.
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
     * Rows are found by ceiling division, and there is at least one row even for zero pages. For
     * example, 5 pages at 2 per row gives 3 rows, so the height is 3*83 + 2*14 = 277.
     */
    public int totalContentHeight(int pageCount) {
        int pagesPerRow = pagesPerRow();
        int rows = Math.max(1, (pageCount + pagesPerRow - 1) / pagesPerRow);

        return rows * pageBlockHeight()
               + Math.max(0, rows - 1) * PAGE_GAP_Y;
    }

    public int visibleCanvasHeight() {
        return canvasClipBottom() - canvasClipTop();
    }

    /**
     * The result is clamped at 0, so content that fits within the visible canvas cannot scroll.
     */
    public int maxScrollY(int pageCount) {
        int contentHeight = totalContentHeight(pageCount);
        contentHeight += PANEL_PADDING;
        contentHeight += 1; // bord inférieur inclusif

        return Math.max(0, contentHeight - visibleCanvasHeight());
    }

    /**
     * Half-open bounds, the same as BrowserRect.contains.
     */
    public boolean isInsideCanvas(double mouseX, double mouseY) {
        return mouseX >= canvasClipLeft()
               && mouseX < canvasClipRight()
               && mouseY >= canvasClipTop()
               && mouseY < canvasClipBottom();
    }

    /**
     * Uses the page frame, which extends PAGE_FRAME_PAD pixels beyond the grid and header on every
     * side, so a point up to 4 pixels outside the grid still counts as inside the page.
     */
    public boolean isInsidePage(double mouseX, double mouseY, int pageNumber, int scrollOffsetY) {
        int pageX = pageX(pageNumber) - PAGE_FRAME_PAD;
        int pageY = pageY(pageNumber, scrollOffsetY) - PAGE_FRAME_PAD;
        int pageW = pageBlockWidth() + PAGE_FRAME_PAD * 2;
        int pageH = pageBlockHeight() + PAGE_FRAME_PAD * 2;

        return mouseX >= pageX
               && mouseX < pageX + pageW
               && mouseY >= pageY
               && mouseY < pageY + pageH;
    }

    public int rightButtonWidth() {
        return rightPanelWidth - PANEL_PADDING * 2;
    }

    /**
     * Two buttons share the row with a gap between them, and integer division can drop a pixel:
     * (275-4)/2 = 135.
     */
    public int actionButtonWidth() {
        return (rightButtonWidth() - ACTION_BUTTON_GAP) / 2;
    }

    public int controlsX() {
        return rightX + PANEL_PADDING;
    }

    /**
     * Each right-panel Y below is built from the one above it, so changing any offset here moves
     * every control further down.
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
     * The bottom of the stacked controls plus padding; rightContentHeight measures that span from
     * rightY.
     */
    public int rightContentBottom() {
        return actionButtonsY() + RIGHT_BUTTON_HEIGHT + PANEL_PADDING;
    }

    public int rightContentHeight() {
        return rightContentBottom() - rightY;
    }

    /**
     * The left and top clip edges sit PAGE_FRAME_PAD+1 pixels beyond the canvas, so page frames
     * drawn at -4 remain inside the clip.
     */
    public int canvasClipLeft() {
        return canvasLeft - PAGE_FRAME_PAD - 1;
    }

    public int canvasClipTop() {
        return canvasTop - PAGE_FRAME_PAD - 1;
    }

    /**
     * The right edge stops before the scrollbar reserve, so pages are clipped before they reach
     * the scrollbar.
     */
    public int canvasClipRight() {
        int pageScrollbarReserve = 5;

        return leftPanelX
               + leftPanelWidth
               - PANEL_PADDING
               - pageScrollbarReserve;
    }

    public int canvasClipBottom() {
        return leftPanelY + leftPanelHeight - PANEL_PADDING;
    }

    /**
     * Centers the pair of arrow buttons in the control width; with width 20 and gap 4 in 275
     * pixels, the offset is (275-44)/2 = 115.
     */
    public int arrowsX(int arrowButtonWidth, int arrowGap) {
        int totalWidth = arrowButtonWidth * 2 + arrowGap;
        return controlsX() + (rightButtonWidth() - totalWidth) / 2;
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
     * Vertically centers a 20-pixel button in the 30-pixel header: headerY + 5.
     */
    public int topButtonY() {
        return headerY + (headerHeight - 20) / 2;
    }

    public int configButtonX() {
        return headerX + headerWidth - 25;
    }

    /**
     * The help button moves 24 pixels left of the config button when the config button is shown;
     * otherwise it takes the config button's place.
     */
    public int helpButtonX(boolean showConfigButton) {
        return showConfigButton ? configButtonX() - 24 : configButtonX();
    }

    /**
     * Scans each filled cell on each page and returns the first one whose half-open bounds contain
     * the mouse. It returns null when no cell matches, which includes the unused cells after
     * totalTabs and the case of zero tabs. The canvas clip is not tested here; isInsideCanvas does
     * that.
     */
    public GridSlot slotAt(double mouseX, double mouseY, int totalTabs, int scrollOffsetY) {
        int pageCount = Math.max(1, (totalTabs + PAGE_SIZE - 1) / PAGE_SIZE);

        for (int pageNumber = 0; pageNumber < pageCount; pageNumber++) {
            int pageStart = pageNumber * PAGE_SIZE;
            int pageEnd = Math.min(totalTabs, pageStart + PAGE_SIZE);

            for (int globalIndex = pageStart; globalIndex < pageEnd; globalIndex++) {
                int pageIndex = globalIndex - pageStart;
                int x = cellX(pageNumber, pageIndex);
                int y = cellY(pageNumber, pageIndex, scrollOffsetY);

                if (mouseX >= x
                    && mouseX < x + CELL_W
                    && mouseY >= y
                    && mouseY < y + CELL_H) {
                    return new GridSlot(globalIndex, pageIndex, pageNumber, x, y);
                }
            }
        }

        return null;
    }
}
