/*
 * Computes pixel positions for an organizer screen with a header strip, a left panel holding a
 * scrollable canvas of tab pages, and a right column of controls. create derives every panel and
 * canvas bound once from the screen size. The instance methods then place pages in rows across the
 * canvas, cells in a five-by-two grid inside each page, and controls at fixed offsets below the
 * right panel's top. Methods that take scrollY move vertical positions up by that amount, and
 * maxScrollY and the clip bounds limit it. slotAt runs the mapping backwards, turning a mouse
 * point into a grid cell.
 */
package com.welroza.tab_organizer.client.screen;

public final class TabOrganizerLayout
{
    public static final int GRID_COLS = 5;
    public static final int GRID_ROWS = 2;
    /**
     * Ten tabs per page; tab index i falls on page i / 10 at slot i % 10.
     */
    public static final int PAGE_SIZE = GRID_COLS * GRID_ROWS;
    public static final int CELL_W = 28;
    public static final int CELL_H = 34;
    public static final int ICON_X_OFFSET = 6;
    public static final int ICON_Y_OFFSET = 9;

    // Main layout.
    public static final int OUTER_MARGIN = 8;
    public static final int HEADER_HEIGHT = 30;
    /**
     * Content panels start 44 px down, which is 6 px below the header.
     */
    public static final int CONTENT_TOP = OUTER_MARGIN + HEADER_HEIGHT + 6;
    public static final int PANEL_GAP = 8;
    public static final int PANEL_PADDING = 8;
    public static final int RIGHT_PANEL_WIDTH = 150;
    public static final int RIGHT_BUTTON_WIDTH = RIGHT_PANEL_WIDTH - 2 * PANEL_PADDING;
    public static final int RIGHT_BUTTON_HEIGHT = 20;

    // Page grid layout.
    public static final int PAGE_HEADER_HEIGHT = 15;
    public static final int PAGE_GAP_X = 18;
    public static final int PAGE_GAP_Y = 24;
    public static final int PAGE_FRAME_PAD = 4;

    public static final int ACTION_BUTTON_GAP = 4;
    /**
     * (150 - 16 - 4) / 2 = 65, so the two action buttons plus their gap fill exactly
     * RIGHT_BUTTON_WIDTH (134).
     */
    public static final int ACTION_BUTTON_WIDTH = (RIGHT_PANEL_WIDTH - 2 * PANEL_PADDING - ACTION_BUTTON_GAP) / 2;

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

    public final int canvasLeft;
    public final int canvasTop;
    public final int canvasWidth;
    public final int canvasHeight;

    public final int gridWidth;
    public final int gridHeight;

    private TabOrganizerLayout(int width, int height,
                               int headerX, int headerY, int headerWidth, int headerHeight,
                               int leftPanelX, int leftPanelY, int leftPanelWidth, int leftPanelHeight,
                               int rightX, int rightY, int rightPanelHeight,
                               int canvasLeft, int canvasTop, int canvasWidth, int canvasHeight,
                               int gridWidth, int gridHeight)
    {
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
        this.rightPanelHeight = rightPanelHeight;
        this.canvasLeft = canvasLeft;
        this.canvasTop = canvasTop;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
    }

    /**
     * Example at 600x300: the right panel starts at x 442, the left panel is 426 wide and 248
     * tall, and the canvas starts at (21, 57) and is 394 wide.
     */
    public static TabOrganizerLayout create(int width, int height)
    {
        // Main sections.
        int headerX = OUTER_MARGIN;
        int headerY = OUTER_MARGIN;
        int headerWidth = width - 2 * OUTER_MARGIN;

        int rightPanelX = width - OUTER_MARGIN - RIGHT_PANEL_WIDTH;
        int rightPanelY = CONTENT_TOP;
        int rightPanelHeight = height - CONTENT_TOP - OUTER_MARGIN;

        int leftPanelX = OUTER_MARGIN;
        int leftPanelY = CONTENT_TOP;
        int leftPanelWidth = rightPanelX - PANEL_GAP - leftPanelX;
        int leftPanelHeight = height - CONTENT_TOP - OUTER_MARGIN;

        // Tab grid sizes.
        int gridWidth = GRID_COLS * CELL_W;
        int gridHeight = GRID_ROWS * CELL_H;
        // One pixel beyond the frame padding, so page frames drawn PAGE_FRAME_PAD outside a page
        // still fall inside the panel padding.
        int pageClipInset = PAGE_FRAME_PAD + 1;
        int rightScrollbarReserve = 6;

        int canvasLeft = leftPanelX + PANEL_PADDING + pageClipInset;
        int canvasTop = leftPanelY + PANEL_PADDING + pageClipInset;
        // Clamped to gridWidth, so at least one full page always fits across, even in a narrow
        // panel.
        int canvasWidth = Math.max(gridWidth, leftPanelWidth - 2 * PANEL_PADDING - 2 * pageClipInset - rightScrollbarReserve);
        // Clamped to 1 so a very short screen never yields a zero or negative height.
        int canvasHeight = Math.max(1, leftPanelHeight - 2 * PANEL_PADDING - 2 * pageClipInset);

        return new TabOrganizerLayout(
                width, height,
                headerX, headerY, headerWidth, HEADER_HEIGHT,
                leftPanelX, leftPanelY, leftPanelWidth, leftPanelHeight,
                rightPanelX, rightPanelY, rightPanelHeight,
                canvasLeft, canvasTop, canvasWidth, canvasHeight,
                gridWidth, gridHeight
        );
    }

    public int pageBlockWidth()
    {
        return gridWidth;
    }

    public int pageBlockHeight()
    {
        return PAGE_HEADER_HEIGHT + gridHeight;
    }

    public int pagesPerRow()
    {
        // Adding one gap to the numerator allows for the missing gap after the last page: n pages
        // need n*140 + (n-1)*18 px. With canvasWidth 394, (394+18)/158 gives 2. The result is
        // never below 1, so the divisions in pageX and pageY are safe.
        return Math.max(1, (canvasWidth + PAGE_GAP_X) / (pageBlockWidth() + PAGE_GAP_X));
    }

    public int pageX(int page)
    {
        // With two pages per row, page 3 lands in column 1, at canvasLeft + 158.
        int column = page % pagesPerRow();
        return canvasLeft + column * (pageBlockWidth() + PAGE_GAP_X);
    }

    public int pageY(int page, int scrollY)
    {
        int row = page / pagesPerRow();
        return canvasTop + row * (pageBlockHeight() + PAGE_GAP_Y) - scrollY;
    }

    public int pageGridTop(int page, int scrollY)
    {
        return pageY(page, scrollY) + PAGE_HEADER_HEIGHT;
    }

    public int cellX(int page, int slot)
    {
        int column = slot % GRID_COLS;
        return pageX(page) + column * CELL_W;
    }

    public int cellY(int page, int slot, int scrollY)
    {
        int row = slot / GRID_COLS;
        return pageGridTop(page, scrollY) + row * CELL_H;
    }

    public int totalContentHeight(int pageCount)
    {
        // Ceiling division of pages by pages per row, at least one row even for zero pages. For
        // example, three pages at two per row give 2 rows: 2*83 + 24 = 190.
        int rows = Math.max(1, (pageCount + pagesPerRow() - 1) / pagesPerRow());
        return rows * pageBlockHeight() + Math.max(0, rows - 1) * PAGE_GAP_Y;
    }

    public int visibleCanvasHeight()
    {
        // Measured from the clip edges, not the canvas, so it includes the frame inset above the
        // canvas. At height 300 it is 284 - 52 = 232.
        return canvasClipBottom() - canvasClipTop();
    }

    public int maxScrollY(int pageCount)
    {
        // Zero when all rows fit, so the content never scrolls past its top.
        return Math.max(0, totalContentHeight(pageCount) - visibleCanvasHeight());
    }

    public boolean isInsideCanvas(double mouseX, double mouseY)
    {
        return mouseX >= canvasClipLeft() && mouseX < canvasClipRight()
                && mouseY >= canvasClipTop() && mouseY < canvasClipBottom();
    }

    public boolean isInsidePage(double mouseX, double mouseY, int page, int scrollY)
    {
        // The hit area grows by PAGE_FRAME_PAD on every side to match the page's drawn frame, not
        // just its cells.
        int pageX = pageX(page) - PAGE_FRAME_PAD;
        int pageY = pageY(page, scrollY) - PAGE_FRAME_PAD;
        int pageWidth = pageBlockWidth() + 2 * PAGE_FRAME_PAD;
        int pageHeight = pageBlockHeight() + 2 * PAGE_FRAME_PAD;
        return mouseX >= pageX && mouseX < pageX + pageWidth && mouseY >= pageY && mouseY < pageY + pageHeight;
    }

    // Shared controls.
    public int restoreDefaultY()
    {
        // The right column stacks from rightY: mode label +10, mode button +22, move label +49,
        // arrows +61, hide +88, reset +113, restore +137, selected card +165.
        return resetPageY() + 24;
    }

    public int controlsX()
    {
        return rightX + PANEL_PADDING;
    }

    public int modeLabelY()
    {
        return rightY + 10;
    }

    public int modeButtonY()
    {
        return rightY + 22;
    }

    public int moveLabelY()
    {
        return rightY + 49;
    }

    public int arrowsY()
    {
        return rightY + 61;
    }

    public int canvasClipLeft()
    {
        // The left and top clip edges sit PAGE_FRAME_PAD + 1 outside the canvas, at the panel's
        // inner padding.
        return canvasLeft - PAGE_FRAME_PAD - 1;
    }

    public int canvasClipTop()
    {
        return canvasTop - PAGE_FRAME_PAD - 1;
    }

    public int canvasClipRight()
    {
        // Leave room for the vertical scrollbar outside the visible scroll area.
        return leftPanelX + leftPanelWidth - PANEL_PADDING - 7;
    }

    public int canvasClipBottom()
    {
        return leftPanelY + leftPanelHeight - PANEL_PADDING;
    }

    public int arrowsX(int arrowWidth, int arrowGap)
    {
        int arrowsWidth = 2 * arrowWidth + arrowGap;
        // Centres the arrow pair in the button column. For example, two 20 px arrows with a 4 px
        // gap are 44 wide, giving an offset of (134 - 44) / 2 = 45.
        return controlsX() + (RIGHT_BUTTON_WIDTH - arrowsWidth) / 2;
    }

    public int hideSelectedY()
    {
        return rightY + 88;
    }

    public int resetPageY()
    {
        return rightY + 113;
    }

    public int selectedCardY()
    {
        return restoreDefaultY() + 28;
    }

    public int selectedCardHeight()
    {
        // The card fills the space down to the status line with some spacing, but never shrinks
        // below 74 px. On short screens it can therefore run past the status line.
        return Math.max(74, actionButtonsY() - selectedCardY() - 16 - 2 - 9);
    }

    public int statusY()
    {
        return actionButtonsY() - 14;
    }

    public int actionButtonsY()
    {
        // Action buttons sit at the panel's bottom inner edge, and the status text sits 14 px
        // above them.
        return rightY + rightPanelHeight - PANEL_PADDING - RIGHT_BUTTON_HEIGHT;
    }

    public int cancelX()
    {
        return controlsX();
    }

    public int saveX()
    {
        return controlsX() + ACTION_BUTTON_WIDTH + ACTION_BUTTON_GAP;
    }

    public int topButtonY()
    {
        // Centres a 20 px button in the 30 px header, 5 px from its top.
        return headerY + (headerHeight - RIGHT_BUTTON_HEIGHT) / 2;
    }

    public int configButtonX()
    {
        return headerX + headerWidth - 26 + 1;
    }

    public int helpButtonX(boolean showConfigureButton)
    {
        // With the configure button shown, help sits 24 px to its left; otherwise help takes the
        // configure button's place.
        return showConfigureButton ? configButtonX() - 24 : configButtonX();
    }

    public GridSlot slotAt(double mouseX, double mouseY, int tabCount, int scrollY)
    {
        // At least one page is counted, but with tabCount 0 the inner loop never runs and the
        // method returns null.
        int pageCount = Math.max(1, (tabCount + PAGE_SIZE - 1) / PAGE_SIZE);
        for (int page = 0; page < pageCount; page++)
        {
            int pageStart = page * PAGE_SIZE;
            // The last page may be partial. For example, 13 tabs give page 1 only slots 0 to 2, so
            // empty cells on it never match.
            int pageEnd = Math.min(tabCount, pageStart + PAGE_SIZE);
            for (int gridIndex = pageStart; gridIndex < pageEnd; gridIndex++)
            {
                int slot = gridIndex - pageStart;
                int x = cellX(page, slot);
                int y = cellY(page, slot, scrollY);
                // Right and bottom edges are exclusive, so a point on a shared border belongs to
                // exactly one cell.
                if (mouseX >= x && mouseX < x + CELL_W && mouseY >= y && mouseY < y + CELL_H)
                {
                    return new GridSlot(gridIndex, slot, page, x, y);
                }
            }
        }
        // No cell contains the point.
        return null;
    }
}
