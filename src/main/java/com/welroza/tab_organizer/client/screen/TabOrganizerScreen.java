/*
 * A Minecraft screen for reordering, hiding and spacing creative tabs on a paged grid, with the
 * model held by a CtoController and all positions taken from CtoLayouts. init() refreshes the
 * controller, builds a layout for the current window size, clamps both scroll offsets and adds the
 * header and right-panel buttons; right-panel presses, grid clicks and right-panel scrolling then
 * call refresh(), which rebuilds the widgets and so runs init() again. A grid press, its drag and
 * its release are tied together by pressedTabIndex, pressX/pressY and dragInsertVisual.
 * renderBackground draws the panels beneath the widgets, and render draws the title, grid, panel
 * text and tooltips above them.
 */
package com.welroza.tab_organizer.client.screen;

import com.welroza.tab_organizer.client.config.ClientConfig;
import com.welroza.tab_organizer.client.internal.CtoLayouts;
import com.welroza.tab_organizer.client.internal.TabEntry;
import com.welroza.tab_organizer.client.internal.TabOrderMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * The tab organizer: a scrollable canvas of 5 x 2 pages on the left, the editing controls on the
 * right. Every edit goes to the {@link CtoController}; after each one the widgets are rebuilt, so
 * each button's active state and label follow the model. Geometry comes from {@link CtoLayouts}.
 *
 * <p>The right panel's stacked controls can be taller than the screen (rightContentBottom past
 * the panel), so the panel scrolls with the wheel; a control outside the panel is not visible.</p>
 */
public final class TabOrganizerScreen extends Screen {
    /**
     * Prefix of every translation key used here; for example the Save button's key is KEY +
     * "save".
     */
    private static final String KEY = "screen.tab_organizer.organizer.";
    /**
     * Pixels scrolled per wheel unit: mouseScrolled multiplies the wheel amount by this and
     * rounds, so 1.0 gives 20 and 0.5 gives 10.
     */
    private static final int SCROLL_STEP = 20;
    private static final int BACK_BUTTON_WIDTH = 50;
    private static final int TOP_BUTTON_SIZE = 20;
    /**
     * The two move arrows sit side by side, so the right arrow's x is arrowsX + ARROW_WIDTH +
     * ARROW_GAP.
     */
    private static final int ARROW_WIDTH = 40;
    private static final int ARROW_GAP = 6;
    /**
     * A press must move this far (in GUI pixels) before it becomes a drag, so a plain click never
     * reorders anything.
     */
    private static final int DRAG_THRESHOLD = 3;

    /**
     * ARGB colours passed to GuiGraphics.fill; the ones with a high byte below FF are translucent,
     * so whatever lies under them still shows.
     */
    private static final int PANEL_COLOR = 0xC0101010;
    private static final int PANEL_BORDER = 0xFF505050;
    private static final int PAGE_BORDER = 0xFF3C3C3C;
    private static final int PAGE_BORDER_SELECTED = 0xFF8C8C8C;
    private static final int PAGE_BACKGROUND = 0xFF1E1E1E;
    private static final int CELL_COLOR = 0xFF2E2E2E;
    private static final int CELL_HOVER = 0xFF4A4A4A;
    private static final int CELL_SELECTED = 0xFF3A6EA5;
    private static final int CELL_DRAGGED = 0xFF5A8FCB;
    private static final int GAP_COLOR = 0xFF141414;
    private static final int GAP_HOVER = 0xFF5A2020;
    private static final int EMPTY_COLOR = 0xFF242424;
    private static final int HIDDEN_SHADE = 0xB0000000;
    private static final int INSERT_MARK = 0xFFFFD24A;
    private static final int TEXT = 0xFFE0E0E0;
    private static final int TEXT_MUTED = 0xFFA0A0A0;
    private static final int TEXT_WARN = 0xFFFFAA00;
    private static final int TEXT_OK = 0xFF55DD55;
    private static final int TEXT_HIDDEN = 0xFFFF6060;

    private final Screen parent;
    private final CtoController controller = new CtoController();
    /**
     * Replaced on every init() from the current width and height, so the mouse and render code
     * only work after init() has run.
     */
    private CtoLayouts layout;
    /**
     * Canvas scroll in pixels, always clamped to [0, maxScrollY()]; init() clamps it instead of
     * resetting it, so a rebuild keeps the view where it was.
     */
    private int scrollY;
    /**
     * Right-panel scroll in pixels, clamped to [0, maxRightScrollY()] in the same way.
     */
    private int rightScrollY;

    /**
     * The tab index pressed on the grid without Ctrl/Shift, or -1. It turns into a drag once the
     * mouse moves; released in place, it selects that tab alone.
     */
    private int pressedTabIndex = -1;
    /**
     * Mouse position at the grid press, measured against DRAG_THRESHOLD in mouseDragged; it only
     * means something while pressedTabIndex is 0 or more.
     */
    private double pressX;
    private double pressY;
    /**
     * Visual slot the dragged selection is inserted before, shown as a marker; -1 when not dragging.
     */
    private int dragInsertVisual = -1;

    /**
     * Kept so render() can check whether the mouse is over it; it is replaced on each init().
     */
    @Nullable private Button helpButton;

    public TabOrganizerScreen(Screen parent) {
        super(Component.translatable(KEY + "title"));
        this.parent = parent;
    }

    /**
     * Also runs on every rebuild and when the config screen returns here; the controller keeps
     * its unsaved edits across calls and only refreshes its tab lists.
     */
    @Override
    protected void init() {
        // maxScrollY() below reads the page count from the controller, so its tab lists must be
        // refreshed before the offsets are clamped.
        this.controller.initialize();
        this.layout = CtoLayouts.create(this.width, this.height);
        // After a resize or a drop in page count the old offset can exceed the new maximum; for
        // example 300 with a new maximum of 120 becomes 120.
        this.scrollY = Mth.clamp(this.scrollY, 0, this.maxScrollY());
        this.rightScrollY = Mth.clamp(this.rightScrollY, 0, this.maxRightScrollY());

        this.addHeaderButtons();
        this.addRightPanelButtons();
    }

    private void addHeaderButtons() {
        CtoLayouts l = this.layout;
        int y = l.topButtonY();
        // Read once so the help button's x is computed from the same value that decided whether
        // the config button exists.
        boolean showConfig = ClientConfig.SHOW_ORGANIZER_CONFIG_BUTTON.get();

        // Back calls onClose() directly and never refresh(), since it leaves this screen.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> this.onClose())
                .bounds(l.backButtonX(), y, BACK_BUTTON_WIDTH, TOP_BUTTON_SIZE)
                .build());

        if (showConfig) {
            this.addRenderableWidget(Button.builder(Component.translatable(KEY + "config"), b -> this.openConfig())
                    .bounds(l.configButtonX(), y, TOP_BUTTON_SIZE, TOP_BUTTON_SIZE)
                    .tooltip(Tooltip.create(Component.translatable(KEY + "config.tooltip")))
                    .build());
        }

        // The help text is drawn by render() while the button is hovered, one line per gesture.
        this.helpButton = this.addRenderableWidget(Button.builder(Component.translatable(KEY + "help"), b -> { })
                .bounds(l.helpButtonX(showConfig), y, TOP_BUTTON_SIZE, TOP_BUTTON_SIZE)
                .build());
    }

    private void addRightPanelButtons() {
        CtoLayouts l = this.layout;
        CtoController c = this.controller;
        int x = l.controlsX();
        int w = l.rightButtonWidth();
        int pageSize = CtoLayouts.PAGE_SIZE;

        // The label shows the current mode; a press moves to next() and the rebuild relabels the
        // button.
        this.rightButton(modeName(c.orderMode()), x, l.modeButtonY(), w, true,
                () -> c.setOrderMode(c.orderMode().next()));

        int arrowsX = l.arrowsX(ARROW_WIDTH, ARROW_GAP);
        // Each arrow moves the selection by one step and is active only while the controller
        // reports that move as possible.
        this.rightButton(Component.translatable(KEY + "move_left"), arrowsX, l.arrowsY(), ARROW_WIDTH,
                c.canMoveLeft(), () -> c.moveSelectedByAmount(-1))
                .setTooltip(Tooltip.create(Component.translatable(KEY + "move_left.tooltip")));
        this.rightButton(Component.translatable(KEY + "move_right"), arrowsX + ARROW_WIDTH + ARROW_GAP, l.arrowsY(),
                ARROW_WIDTH, c.canMoveRight(), () -> c.moveSelectedByAmount(1))
                .setTooltip(Tooltip.create(Component.translatable(KEY + "move_right.tooltip")));

        // The label says "show" only when every selected tab is hidden, so a mixed selection
        // offers "hide".
        this.rightButton(Component.translatable(KEY + (c.areAllSelectedHidden() ? "show" : "hide")), x,
                l.hideSelectedY(), w, c.canToggleSelectedHidden(), c::toggleSelectedHidden);
        this.rightButton(Component.translatable(KEY + "add_gap"), x, l.addGapY(), w, c.canAddGap(),
                c::addGapBeforeSelected);
        // Passes the same PAGE_SIZE the grid uses, so the page the controller resets matches the
        // page drawn as selected.
        this.rightButton(Component.translatable(KEY + "reset_page"), x, l.resetPageY(), w,
                c.isSelectedPageModified(pageSize), () -> c.resetSelectedPage(pageSize));
        this.rightButton(Component.translatable(KEY + "restore_default"), x, l.restoreDefaultY(), w,
                true, c::resetAllToBaseOrder);

        int actionWidth = l.actionButtonWidth();
        // Cancel is the same as Back: onClose() drops the edits. Save is active only while there
        // are unsaved changes.
        this.rightButton(Component.translatable(KEY + "cancel"), l.cancelX(), l.actionButtonsY(), actionWidth,
                true, this::onClose);
        this.rightButton(Component.translatable(KEY + "save"), l.saveX(), l.actionButtonsY(), actionWidth,
                c.hasUnsavedChanges(), c::save);
    }

    /**
     * Adds a right-panel button at its layout Y shifted by the panel scroll. It is visible only
     * while wholly inside the panel. Pressing it runs the edit, then rebuilds the widgets (the
     * action may also leave the screen, in which case the rebuild is harmless).
     */
    private Button rightButton(Component message, int x, int layoutY, int width, boolean active, Runnable action) {
        // Converts the layout position to the screen: a layoutY of 250 with a right scroll of 40
        // puts the button at 210.
        int y = layoutY - this.rightScrollY;
        Button button = this.addRenderableWidget(Button.builder(message, b -> {
                    action.run();
                    this.refresh();
                })
                .bounds(x, y, width, CtoLayouts.RIGHT_BUTTON_HEIGHT)
                .build());
        // Active state comes from the model at build time, which is why every press rebuilds the
        // widgets.
        button.active = active;
        // A partly covered button is hidden entirely, since widgets are not clipped to the panel.
        // With rightY 30 and a panel height of 200, a button whose bottom passes 230 is hidden.
        button.visible = y >= this.layout.rightY
                && y + CtoLayouts.RIGHT_BUTTON_HEIGHT <= this.layout.rightY + this.layout.rightPanelHeight;
        return button;
    }

    private void refresh() {
        // Rebuilds only while this screen is still shown; after Cancel or Save has switched
        // screens, re-running init() here would be wasted.
        if (this.minecraft != null && this.minecraft.screen == this) {
            this.rebuildWidgets();
        }
    }

    private void openConfig() {
        if (this.minecraft != null) {
            // This screen is passed as the parent, so closing the config screen brings it back and
            // init() runs again with the controller's edits kept.
            this.minecraft.setScreen(new TabOrganizerConfigScreen(this));
        }
    }

    /**
     * Back, Cancel and Escape all come here: the parent screen returns and unsaved edits are
     * dropped with this screen.
     */
    @Override
    public void onClose() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    /**
     * The layout turns the page count into the canvas scroll limit.
     */
    private int maxScrollY() {
        return this.layout.maxScrollY(this.controller.pageCount(CtoLayouts.PAGE_SIZE));
    }

    private int maxRightScrollY() {
        // How far the stacked controls reach below the panel bottom, or 0 when they fit: content
        // bottom 300, rightY 30 and height 200 give 70.
        return Math.max(0, this.layout.rightContentBottom() - (this.layout.rightY + this.layout.rightPanelHeight));
    }

    private static Component modeName(TabOrderMode mode) {
        // Locale.ROOT keeps the key stable whatever the default locale is; a mode named CUSTOM
        // maps to KEY + "mode.custom".
        return Component.translatable(KEY + "mode." + mode.name().toLowerCase(Locale.ROOT));
    }

    // ---- Mouse ----

    /**
     * Cells of every page (filled or not) under the mouse, inside the canvas clip only; the slot's
     * globalIndex is the visual index, which may lie past visualSize on the last page.
     */
    @Nullable
    private GridSlot cellAt(double mouseX, double mouseY) {
        // The canvas check comes first, so a cell scrolled outside the visible area can never be
        // hit.
        if (!this.layout.isInsideCanvas(mouseX, mouseY)) {
            return null;
        }

        // Counts every slot of every page, including the empty tail of the last page, so callers
        // compare the result with visualSize().
        int cells = this.controller.pageCount(CtoLayouts.PAGE_SIZE) * CtoLayouts.PAGE_SIZE;
        return this.layout.slotAt(mouseX, mouseY, cells, this.scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so a button over the canvas wins over the cell under it.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        // Only the left button acts on the grid.
        GridSlot slot = button == 0 ? this.cellAt(mouseX, mouseY) : null;

        // Slots at or past visualSize() are empty and cannot be selected.
        if (slot == null || slot.globalIndex() >= this.controller.visualSize()) {
            return false;
        }

        int visual = slot.globalIndex();

        // A click on a gap removes it straight away, with no selection and no drag.
        if (this.controller.isGap(visual)) {
            this.controller.removeGap(visual);
            this.refresh();
            return true;
        }

        // Visual indices count gaps while tab indices do not, so the slot is translated before
        // selecting.
        int tabIndex = this.controller.tabIndexAtVisualIndex(visual);

        // A modifier click only toggles and records no press, so no drag or release-select follows
        // it.
        if (hasControlDown() || hasShiftDown()) {
            this.controller.toggleSelection(tabIndex);
        } else {
            // A selected tab keeps the selection until release, so the whole selection can be
            // dragged; an unselected one is selected alone straight away.
            if (!this.controller.isSelected(this.controller.tabs().get(tabIndex).id())) {
                this.controller.selectOnly(tabIndex);
            }

            // Recording the press lets mouseDragged start a drag and mouseReleased finish the
            // click.
            this.pressedTabIndex = tabIndex;
            this.pressX = mouseX;
            this.pressY = mouseY;
        }

        this.refresh();
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Other buttons, and drags without a recorded grid press, get the default handling.
        if (button != 0 || this.pressedTabIndex < 0) {
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }

        if (!this.controller.isDragging()) {
            // Checked per axis: moving 2 pixels on both axes is still a click, while 3 on either
            // starts a drag.
            boolean moved = Math.abs(mouseX - this.pressX) >= DRAG_THRESHOLD
                    || Math.abs(mouseY - this.pressY) >= DRAG_THRESHOLD;

            // Reordering by drag only happens in CUSTOM mode; in other modes the event is consumed
            // and the release later selects the pressed tab alone.
            if (!moved || this.controller.orderMode() != TabOrderMode.CUSTOM) {
                return true;
            }

            // Started once; later drag events find isDragging() true and skip this block.
            this.controller.startDrag(this.pressedTabIndex);
        }

        GridSlot slot = this.cellAt(mouseX, mouseY);

        if (slot != null) {
            // The right half of a cell inserts after it, so a tab can reach the end of a page.
            int visual = slot.globalIndex() + (mouseX >= slot.x() + CtoLayouts.CELL_W / 2.0 ? 1 : 0);
            // The +1 above can reach visualSize() or beyond over empty cells, so it is clamped:
            // with visualSize 12, the pointer over empty slot 15 inserts at 12, the end.
            this.dragInsertVisual = Math.min(visual, this.controller.visualSize());
            // The visual slot is turned into a tab insertion index, since gaps are not tabs, and
            // applied on every move so the grid shows the new order while dragging.
            this.controller.applyDragInsertion(this.controller.tabInsertionIndexForVisual(this.dragInsertVisual));
        }

        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button != 0 || this.pressedTabIndex < 0) {
            return super.mouseReleased(mouseX, mouseY, button);
        }

        // A drag is committed; otherwise this was a plain click, and selecting the tab alone
        // clears a multiple selection that the press left in place.
        if (this.controller.isDragging()) {
            this.controller.endDrag();
        } else {
            this.controller.selectOnly(this.pressedTabIndex);
        }

        // Both paths clear the press and the marker so the next press starts fresh.
        this.pressedTabIndex = -1;
        this.dragInsertVisual = -1;
        this.refresh();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive wheel amount scrolls up, so the step is subtracted from the offset below.
        int step = (int) Math.round(scrollY * SCROLL_STEP);

        if (this.layout.isInsideCanvas(mouseX, mouseY)) {
            this.scrollY = Mth.clamp(this.scrollY - step, 0, this.maxScrollY());
            return true;
        }

        // The right-panel test has no right or bottom bound and applies only while the panel
        // overflows.
        if (mouseX >= this.layout.rightX && mouseY >= this.layout.rightY && this.maxRightScrollY() > 0) {
            this.rightScrollY = Mth.clamp(this.rightScrollY - step, 0, this.maxRightScrollY());
            // Button positions are fixed when they are built, so a right-panel scroll needs a
            // rebuild; the canvas is redrawn from scrollY every frame and does not.
            this.refresh();
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // ---- Rendering ----

    /**
     * Panels are drawn here, under the widgets; texts, the grid and tooltips in render(), above.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The default background goes down first so the panels sit on top of it.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        CtoLayouts l = this.layout;
        panel(graphics, l.headerX, l.headerY, l.headerWidth, l.headerHeight);
        panel(graphics, l.leftPanelX, l.leftPanelY, l.leftPanelWidth, l.leftPanelHeight);
        panel(graphics, l.rightX, l.rightY, l.rightPanelWidth, l.rightPanelHeight);
    }

    private static void panel(GuiGraphics graphics, int x, int y, int w, int h) {
        // The full rectangle in the border colour, then the interior inset by one pixel, leaves a
        // one-pixel frame.
        graphics.fill(x, y, x + w, y + h, PANEL_BORDER);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, PANEL_COLOR);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, so the grid, texts and tooltips drawn after them appear above.
        super.render(graphics, mouseX, mouseY, partialTick);
        CtoLayouts l = this.layout;
        // Centres the title text vertically in the header, one pixel lower.
        graphics.drawCenteredString(this.font, this.title, this.width / 2,
                l.headerY + (l.headerHeight - this.font.lineHeight) / 2 + 1, TEXT);

        this.renderGrid(graphics, mouseX, mouseY);
        this.renderRightPanel(graphics);

        if (this.helpButton != null && this.helpButton.isMouseOver(mouseX, mouseY)) {
            List<Component> lines = new ArrayList<>();
            for (String line : List.of("title", "click", "multi", "drag", "gap", "scroll", "escape")) {
                lines.add(Component.translatable(KEY + "help." + line));
            }
            graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
        } else if (!this.controller.isDragging()) {
            this.renderCellTooltip(graphics, mouseX, mouseY);
        }
    }

    private void renderGrid(GuiGraphics graphics, int mouseX, int mouseY) {
        CtoLayouts l = this.layout;
        CtoController c = this.controller;
        int pageSize = CtoLayouts.PAGE_SIZE;
        int pageCount = c.pageCount(pageSize);
        int selectedPage = c.selectedPage(pageSize);
        // No hover highlight while dragging, so only the dragged and selected colours show.
        GridSlot hovered = c.isDragging() ? null : this.cellAt(mouseX, mouseY);
        int pad = CtoLayouts.PAGE_FRAME_PAD;

        // The scissor clips pages that are partly scrolled out of the canvas.
        graphics.enableScissor(l.canvasClipLeft(), l.canvasClipTop(), l.canvasClipRight(), l.canvasClipBottom());

        for (int page = 0; page < pageCount; page++) {
            int px = l.pageX(page);
            int py = l.pageY(page, this.scrollY);

            // Skips pages whose framed block, padding included, lies wholly above or below the
            // clip.
            if (py + l.pageBlockHeight() + pad < l.canvasClipTop() || py - pad > l.canvasClipBottom()) {
                continue;
            }

            // The outer fill is the frame colour (brighter for the selected page); the inner fill
            // leaves it as a one-pixel border.
            graphics.fill(px - pad, py - pad, px + l.pageBlockWidth() + pad, py + l.pageBlockHeight() + pad,
                    page == selectedPage ? PAGE_BORDER_SELECTED : PAGE_BORDER);
            graphics.fill(px - pad + 1, py - pad + 1, px + l.pageBlockWidth() + pad - 1,
                    py + l.pageBlockHeight() + pad - 1, PAGE_BACKGROUND);
            // Page numbers are shown from 1.
            graphics.drawString(this.font, Component.translatable(KEY + "page", page + 1), px + 1, py + 2, TEXT, false);

            if (c.isPageModified(page, pageSize)) {
                Component modified = Component.translatable(KEY + "page.modified");
                // The modified marker is right-aligned inside the page block.
                graphics.drawString(this.font, modified, px + l.pageBlockWidth() - this.font.width(modified) - 1,
                        py + 2, TEXT_WARN, false);
            }

            for (int pageIndex = 0; pageIndex < pageSize; pageIndex++) {
                // Pages hold consecutive visual indices: page 2, slot 3 is visual index 2 *
                // PAGE_SIZE + 3.
                int visual = page * pageSize + pageIndex;
                boolean isHovered = hovered != null && hovered.globalIndex() == visual;
                this.renderCell(graphics, visual, l.cellX(page, pageIndex), l.cellY(page, pageIndex, this.scrollY),
                        isHovered);
            }
        }

        // Drawn before the scissor ends, so the marker is clipped with the grid.
        if (c.isDragging() && this.dragInsertVisual >= 0) {
            this.renderInsertMarker(graphics);
        }

        graphics.disableScissor();
        // The scrollbar sits one pixel right of the clip, drawn after the scissor is turned off.
        this.renderScrollbar(graphics, l.canvasClipRight() + 1, l.canvasClipTop(), l.canvasClipBottom(),
                this.scrollY, this.maxScrollY());
    }

    /**
     * A tab cell shows its icon (dimmed when hidden) on a background that marks selection, drag
     * and hover; a gap is a dark empty slot; cells past the last slot are drawn faintly.
     */
    private void renderCell(GuiGraphics graphics, int visual, int x, int y, boolean hovered) {
        CtoController c = this.controller;
        // The one-pixel inset on each side leaves a gap between neighbouring cells.
        int x0 = x + 1;
        int y0 = y + 1;
        int x1 = x + CtoLayouts.CELL_W - 1;
        int y1 = y + CtoLayouts.CELL_H - 1;

        // Cells past the last slot are filler for the rest of the page and take no hover state.
        if (visual >= c.visualSize()) {
            graphics.fill(x0, y0, x1, y1, EMPTY_COLOR);
            return;
        }

        if (c.isGap(visual)) {
            // A hovered gap draws its border in GAP_HOVER, since a click on it removes it.
            graphics.fill(x0, y0, x1, y1, hovered ? GAP_HOVER : PAGE_BORDER);
            graphics.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, GAP_COLOR);
            return;
        }

        TabEntry entry = c.tabAtVisualIndex(visual);

        if (entry == null) {
            return;
        }

        // Priority is dragged, then selected, then hovered, then plain.
        int color = c.isDraggingTab(entry.id()) ? CELL_DRAGGED
                : c.isSelected(entry.id()) ? CELL_SELECTED
                : hovered ? CELL_HOVER : CELL_COLOR;
        graphics.fill(x0, y0, x1, y1, color);
        graphics.renderItem(entry.icon(), x + CtoLayouts.ICON_X_OFFSET, y + CtoLayouts.ICON_Y_OFFSET);

        if (c.isHidden(entry.id())) {
            // Items are drawn raised, so the shade is raised above them; it covers the icon only,
            // so the selection colour stays visible around it.
            int iconX = x + CtoLayouts.ICON_X_OFFSET;
            int iconY = y + CtoLayouts.ICON_Y_OFFSET;
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, 0.0F, 200.0F);
            // An 18 by 18 box, one pixel around the 16 by 16 item icon.
            graphics.fill(iconX - 1, iconY - 1, iconX + 17, iconY + 17, HIDDEN_SHADE);
            graphics.pose().popPose();
        }
    }

    /**
     * A bar at the left edge of the slot the selection goes before, or at the right edge of the
     * last cell of a page when inserting at a page end.
     */
    private void renderInsertMarker(GuiGraphics graphics) {
        int pageSize = CtoLayouts.PAGE_SIZE;
        int visual = this.dragInsertVisual;
        // Inserting at the first slot of a page other than the first is drawn at the right edge of
        // the previous page's last cell: with visual equal to PAGE_SIZE, cell becomes PAGE_SIZE -
        // 1 on page 0 and x moves right by CELL_W.
        boolean pageEnd = visual > 0 && visual % pageSize == 0;
        int cell = pageEnd ? visual - 1 : visual;
        int page = cell / pageSize;
        int index = cell % pageSize;
        int x = this.layout.cellX(page, index) + (pageEnd ? CtoLayouts.CELL_W : 0);
        int y = this.layout.cellY(page, index, this.scrollY);
        graphics.pose().pushPose();
        // Raised to 250, above items and the hidden shade at 200.
        graphics.pose().translate(0.0F, 0.0F, 250.0F);
        // A two-pixel bar centred on the slot edge.
        graphics.fill(x - 1, y + 1, x + 1, y + CtoLayouts.CELL_H - 1, INSERT_MARK);
        graphics.pose().popPose();
    }

    private void renderScrollbar(GuiGraphics graphics, int x, int top, int bottom, int offset, int max) {
        // Nothing to scroll, so no scrollbar.
        if (max <= 0) {
            return;
        }

        int track = bottom - top;
        // Thumb size is track squared over track plus maximum, at least 10: track 200 and maximum
        // 200 give 100, while maximum 5000 gives 7, raised to 10.
        int thumb = Math.max(10, track * track / (track + max));
        // Thumb moves in proportion to the offset: track 200, thumb 100, offset 100 of 200 put it
        // 50 pixels below the top.
        int thumbTop = top + (track - thumb) * offset / max;
        graphics.fill(x, top, x + 3, bottom, 0xFF202020);
        graphics.fill(x, thumbTop, x + 3, thumbTop + thumb, 0xFF909090);
    }

    private void renderCellTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        GridSlot slot = this.cellAt(mouseX, mouseY);

        // Same empty-slot rule as mouseClicked.
        if (slot == null || slot.globalIndex() >= this.controller.visualSize()) {
            return;
        }

        List<Component> lines = new ArrayList<>();

        if (this.controller.isGap(slot.globalIndex())) {
            lines.add(Component.translatable(KEY + "gap"));
            lines.add(Component.translatable(KEY + "gap.remove"));
        } else {
            TabEntry entry = this.controller.tabAtVisualIndex(slot.globalIndex());

            if (entry == null) {
                return;
            }

            // The tab's own display name heads the tooltip.
            lines.add(entry.tab().getDisplayName());

            if (this.controller.isHidden(entry.id())) {
                lines.add(Component.translatable(KEY + "selected.hidden"));
            }
        }

        graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
    }

    /**
     * Labels, the selected-tab card and the status line, at their layout Y less the panel scroll,
     * clipped to the panel.
     */
    private void renderRightPanel(GuiGraphics graphics) {
        CtoLayouts l = this.layout;
        CtoController c = this.controller;
        int x = l.controlsX();
        int shift = this.rightScrollY;
        int bottom = l.rightY + l.rightPanelHeight;

        // The scissor clips the scrolled texts to the panel; buttons are hidden separately in
        // rightButton().
        graphics.enableScissor(l.rightX, l.rightY, l.rightX + l.rightPanelWidth, bottom);
        graphics.drawString(this.font, Component.translatable(KEY + "mode"), x, l.modeLabelY() - shift, TEXT, false);
        graphics.drawString(this.font, Component.translatable(KEY + "move"), x, l.moveLabelY() - shift, TEXT, false);
        this.renderSelectedCard(graphics, l.selectedCardX(), l.selectedCardY() - shift, l.selectedCardWidth());

        boolean unsaved = c.hasUnsavedChanges();
        graphics.drawString(this.font, Component.translatable(KEY + (unsaved ? "status.unsaved" : "status.saved")),
                x, l.statusY() - shift, unsaved ? TEXT_WARN : TEXT_OK, false);
        graphics.disableScissor();

        // Scrollbar inside the panel's right edge, one pixel inside the top and bottom.
        this.renderScrollbar(graphics, l.rightX + l.rightPanelWidth - 4, l.rightY + 1, bottom - 1,
                this.rightScrollY, this.maxRightScrollY());
    }

    private void renderSelectedCard(GuiGraphics graphics, int x, int y, int w) {
        CtoController c = this.controller;
        int h = this.layout.selectedCardHeight();
        int textX = x + 6;
        int textW = w - 12;
        panel(graphics, x, y, w, h);
        graphics.drawString(this.font, Component.translatable(KEY + "selected"), textX, y + 6, TEXT_MUTED, false);

        // Null when nothing is selected, which shows the "none" line instead of the details.
        TabEntry entry = c.selectedTab();

        if (entry == null) {
            graphics.drawString(this.font, Component.translatable(KEY + "selected.none"), textX, y + 24, TEXT, false);
            return;
        }

        boolean hidden = c.isHidden(entry.id());
        int index = c.selectedIndex();
        // The position uses the visual index, gaps included, so it matches the grid: visual
        // PAGE_SIZE + 3 shows page 2, slot 4.
        int visual = c.visualIndexForTabIndex(index);
        graphics.fill(textX, y + 20, textX + 20, y + 40, CELL_COLOR);
        graphics.renderItem(entry.icon(), textX + 2, y + 22);
        // The name is fitted to the width left after the 26 pixels used by the icon box and its
        // spacing.
        graphics.drawString(this.font, this.fit(entry.displayName(), textW - 26), textX + 26, y + 26, TEXT, false);
        graphics.drawString(this.font, this.fit(entry.id().toString(), textW), textX, y + 48, TEXT_MUTED, false);
        graphics.drawString(this.font, Component.translatable(KEY + (hidden ? "selected.hidden" : "selected.visible")),
                textX, y + 62, hidden ? TEXT_HIDDEN : TEXT_OK, false);
        graphics.drawString(this.font, Component.translatable(KEY + "selected.position",
                        visual / CtoLayouts.PAGE_SIZE + 1, visual % CtoLayouts.PAGE_SIZE + 1),
                textX, y + 76, TEXT, false);
        graphics.drawString(this.font, Component.translatable(KEY + "selected.count", c.selectedCount()),
                textX, y + 90, TEXT, false);

        // The hidden count is shown only for a multiple selection; one tab already shows its
        // hidden or visible line.
        if (c.hasMultipleSelection()) {
            graphics.drawString(this.font, Component.translatable(KEY + "selected.hidden_count",
                    c.selectedHiddenCount()), textX, y + 104, TEXT_MUTED, false);
        }
    }

    /**
     * Cuts a text that is wider than maxWidth and ends it with "...".
     */
    private Component fit(String text, int maxWidth) {
        // Text that fits is returned unchanged without "...".
        if (this.font.width(Component.literal(text)) <= maxWidth) {
            return Component.literal(text);
        }

        String cut = text;
        // Drops one character per pass until text plus "..." fits; if even "..." is too wide, the
        // loop stops at the empty string and returns "..." alone.
        while (!cut.isEmpty() && this.font.width(Component.literal(cut + "...")) > maxWidth) {
            cut = cut.substring(0, cut.length() - 1);
        }

        return Component.literal(cut + "...");
    }
}
