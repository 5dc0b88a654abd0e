/*
 * Draws the tab browser panel each frame from static state held in TabBrowserController, and
 * writes the hit-test rectangles it lays out (tab cells, item cells, buttons, section headers,
 * scrollbars, content area) back into that controller for the tooltip, click and scroll code.
 * render picks one of two views: a paged root grid of tab icons split into bordered groups, or a
 * selected-tab view drawn as a CtlCompat page, an AeronauticsCompat section list or a plain
 * scrolling item grid. rootTabsPerPage and currentItemColumns are recomputed during rendering and
 * read later by getRootPageCount, clickSelectedTabScrollbar and scrollSelectedTab, so those see
 * values from the most recent frame. Scroll positions held in the controller are clamped here each
 * frame, so input handlers may push them past the range and rendering pulls them back.
 */
package com.welroza.tab_organizer.client.browser;

import com.welroza.tab_organizer.client.compat.AeronauticsCompat;
import com.welroza.tab_organizer.client.compat.CtlCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Performs complete tab browser rendering from controller state and available layout rectangles.
 */
public final class TabBrowserRenderer {

	/**
	 * Moves the vertically centred root frame 22 pixels upward.
	 */
	private static final int ROOT_BLOCK_OFFSET_Y = -22;
	private static final int ROOT_MAX_TAB_COLUMNS = 5;
	private static final int ROOT_TAB_ROWS = 2;
	private static final int ROOT_MAX_GROUP_COUNT = 5;
	private static final int ROOT_TAB_CELL_SIZE = 24;
	private static final int ROOT_TAB_ICON_SIZE = 16;
	private static final int ROOT_TAB_GAP = 2;
	private static final int ROOT_GROUP_BORDER_SIZE = 1;
	private static final int ROOT_GROUP_CONTENT_GAP = 2;
	/**
	 * Gap from a group panel's edge to its tab grid: a 1 pixel border plus 2 pixels of padding,
	 * giving 3.
	 */
	private static final int ROOT_GROUP_INSET = ROOT_GROUP_BORDER_SIZE + ROOT_GROUP_CONTENT_GAP;
	private static final int ROOT_GROUP_GAP_Y = 4;
	private static final int ROOT_FRAME_PADDING = 3;
	private static final int ROOT_HEADER_HEIGHT = 16;
	private static final int ROOT_NARROW_HEADER_GAP_Y = 2;
	/**
	 * Header height with two columns: page text on one 16 pixel row and both arrow buttons on a
	 * second, so 16 + 2 + 16 = 34.
	 */
	private static final int ROOT_NARROW_HEADER_HEIGHT = ROOT_HEADER_HEIGHT + ROOT_NARROW_HEADER_GAP_Y + ROOT_HEADER_HEIGHT;
	/**
	 * Header height with one column: page text, previous button and next button each get their own
	 * row, so 16 * 3 + 2 * 2 = 52.
	 */
	private static final int ROOT_SINGLE_HEADER_HEIGHT = ROOT_HEADER_HEIGHT * 3 + ROOT_NARROW_HEADER_GAP_Y * 2;
	private static final int ROOT_HEADER_SEPARATOR_GAP = 2;
	/**
	 * Separators are as tall as the frame padding (3 pixels), so the same drawing code fits both
	 * root and item headers.
	 */
	private static final int ROOT_HEADER_SEPARATOR_HEIGHT = ROOT_FRAME_PADDING;
	private static final int ROOT_HEADER_SEPARATOR_END_SIZE = 1;
	private static final int ROOT_NAV_BUTTON_SIZE = ROOT_HEADER_HEIGHT;
	private static final int ROOT_PAGE_TEXT_OFFSET_Y = 4;
	/**
	 * Z layers for the root view: frame, then content, then tab cells, then icons, each 10 apart
	 * so later layers draw above earlier ones.
	 */
	private static final int ROOT_FRAME_Z = 0;
	private static final int ROOT_CONTENT_Z = 10;
	private static final int ROOT_CELL_Z = 20;
	private static final int ROOT_ICON_Z = 30;

	/**
	 * Added to the background's right edge to get the anchor that both views right-align to; at 0
	 * the frame sits flush with that edge.
	 */
	private static final int CONTENT_RIGHT_EDGE_OFFSET_X = 0;

	private static final int SELECTED_BLOCK_OFFSET_Y = 0;

	/**
	 * Item grids use between 1 and 9 columns; the selected-tab column searches walk down from the
	 * maximum.
	 */
	private static final int ITEMS_MIN_COLUMNS = 1;
	private static final int ITEMS_MAX_COLUMNS = 9;
	private static final int ITEMS_CELL_SIZE = 18;
	private static final int ITEMS_CELL_GAP_X = 0;
	private static final int ITEMS_CELL_GAP_Y = 0;
	private static final int ITEMS_ICON_OFFSET_X = 1;
	private static final int ITEMS_ICON_OFFSET_Y = 1;
	/**
	 * One mouse wheel notch moves the plain item grid by this many rows.
	 */
	private static final int ITEMS_SCROLL_STEP_ROWS = 1;
	private static final int SUBTAB_PANEL_OFFSET_Y = 2;
	private static final int ITEMS_FRAME_PADDING = 3;
	private static final int ITEMS_HEADER_HEIGHT = 16;
	private static final int ITEMS_HEADER_SEPARATOR_GAP = 2;
	private static final int ITEMS_HEADER_SEPARATOR_HEIGHT = ITEMS_FRAME_PADDING;
	private static final int ITEMS_SEPARATOR_CONTENT_GAP = 2;
	private static final int ITEMS_HEADER_TITLE_OFFSET_Y = 4;
	private static final int ITEMS_HEADER_TITLE_GAP_LEFT = 5;
	private static final int ITEMS_HEADER_TITLE_PADDING_RIGHT = ITEMS_FRAME_PADDING;
	private static final int ITEMS_BACK_BUTTON_SIZE = ITEMS_HEADER_HEIGHT;
	private static final int ITEMS_SCROLLBAR_WIDTH = 2;
	private static final int ITEMS_SCROLLBAR_GAP = 2;
	private static final int ITEMS_SCROLLBAR_MIN_THUMB_HEIGHT = 10;
	private static final int PIXEL_PANEL_BORDER_SIZE = 1;

	/**
	 * Upper bound on plain grid rows shown at once, applied both when sizing the frame and when
	 * drawing.
	 */
	private static final int NORMAL_ITEMS_MAX_VISIBLE_ROWS = 15;
	private static final int NORMAL_CONTAINER_BORDER = PIXEL_PANEL_BORDER_SIZE;
	private static final int NORMAL_GRID_PADDING_LEFT = 2;
	private static final int NORMAL_GRID_PADDING_RIGHT = 2;
	private static final int NORMAL_GRID_PADDING_TOP = 2;
	private static final int NORMAL_GRID_PADDING_BOTTOM = 2;
	private static final int NORMAL_SCROLLBAR_GAP = 1;
	private static final int NORMAL_SCROLLBAR_RIGHT_PADDING = 1;
	/**
	 * Extra width allowance added before column fitting; at 0 a column count must fit exactly.
	 */
	private static final int NORMAL_RESPONSIVE_OVERFLOW_X = 0;
	/**
	 * Pixel step per wheel notch for structured views, equal to one 18 pixel item row.
	 */
	private static final int CTL_SCROLL_STEP_PX = 18;
	private static final int CTL_RESPONSIVE_OVERFLOW_X = 0;
	private static final int CTL_PAGE_TITLE_HEIGHT = 12;
	private static final int CTL_PAGE_TITLE_GAP_Y = 2;
	private static final int CTL_PAGE_TITLE_TEXT_OFFSET_Y = 2;
	private static final int CTL_PAGE_FOOTER_HEIGHT = 16;
	private static final int CTL_PAGE_FOOTER_GAP_Y = 4;
	private static final int CTL_PAGE_BUTTON_SIZE = 16;
	private static final int CTL_PAGE_TEXT_OFFSET_Y = 4;
	private static final int CTL_CONTENT_PADDING_Y = 2;
	private static final int CTL_BLOCK_GAP_Y = 3;
	private static final int CTL_BLOCK_PADDING_X = PIXEL_PANEL_BORDER_SIZE;
	private static final int CTL_BLOCK_PADDING_Y = PIXEL_PANEL_BORDER_SIZE;
	private static final int CTL_SECTION_HEADER_GAP_Y = 2;
	/**
	 * Section header height when CtlCompat reports no preferred header size; Aeronautics sections
	 * always use it.
	 */
	private static final int CTL_HEADER_FALLBACK_HEIGHT = 18;
	private static final int CTL_HEADER_TEXT_PADDING_X = 5;
	private static final int CTL_HEADER_TEXT_OFFSET_Y = 5;
	private static final int CTL_COLLAPSE_INDICATOR_WIDTH = 12;
	private static final int CTL_BANNER_PADDING = 2;
	/**
	 * Banner height used when CtlCompat reports no preferred banner size.
	 */
	private static final int CTL_BANNER_FALLBACK_HEIGHT = 54;
	/**
	 * Smallest frame or content height produced, equal to twice the corner inset so drawPixelPanel
	 * still draws it.
	 */
	private static final int PIXEL_PANEL_MIN_SIZE = 4;
	private static final int PIXEL_PANEL_CORNER_SIZE = 2;

	/**
	 * Marquee timings: how long text rests at each end and how many milliseconds each pixel of
	 * scrolling takes.
	 */
	private static final long MARQUEE_PAUSE_MS = 900L;
	private static final long MARQUEE_STEP_MS = 70L;
	private static final long CTL_HEADER_MARQUEE_PAUSE_MS = 700L;
	private static final long CTL_HEADER_MARQUEE_STEP_MS = 60L;

	/**
	 * Tabs per root page; 50 (5 groups of 5 columns by 2 rows) applies until renderRoot replaces
	 * it with the count that fits the current layout.
	 */
	private static int rootTabsPerPage = 50;
	/**
	 * Column count picked by the last selected-tab render, reused by the scroll and scrollbar
	 * handlers so their row math matches what is on screen.
	 */
	private static int currentItemColumns = ITEMS_MAX_COLUMNS;

	/**
	 * ARGB colours passed to GuiGraphics fill and text calls.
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
	private static final int PAGE_COUNTER_PADDING_X = 4;
	private static final int PAGE_COUNTER_TEXT_GAP = 6;

	/**
	 * Holds only static members and is never instantiated.
	 */
	private TabBrowserRenderer() {
	}

	/**
	 * Renders the complete tab browser.
	 *
	 * @param minecraft The Minecraft instance.
	 * @param graphics The graphics object.
	 * @param backgroundArea The full panel area.
	 * @param contentArea The content area used for responsive layout.
	 * @param mouseX The mouse x position.
	 * @param mouseY The mouse y position.
	 */
	public static void render(
			Minecraft minecraft,
			GuiGraphics graphics,
			BrowserRect backgroundArea,
			BrowserRect contentArea,
			int mouseX,
			int mouseY) {
		// With no background area nothing is drawn, and all recorded bounds are cleared so stale
		// rectangles from an earlier frame cannot receive hovers or clicks.
		if (backgroundArea.isEmpty()) {
			TabBrowserController.clearAllInteractionBounds();
			return;
		}

		// Falls back to the background rectangle when no separate content rectangle is given.
		BrowserRect layoutArea = contentArea.isEmpty() ? backgroundArea : contentArea;
		// Both views right-align to this anchor, so width changes grow or shrink the frame
		// leftwards. Example: background x 100 and width 200 give an anchor of 300; a content area
		// starting at x 150 then yields a responsive width of 150.
		int rightAnchorX = backgroundArea.getX() + backgroundArea.getWidth() + CONTENT_RIGHT_EDGE_OFFSET_X;
		// The responsive width is kept at 1 or more so the column fitting below always works with
		// a positive width.
		int responsiveWidth = Math.max(1, rightAnchorX - layoutArea.getX());

		// A non-null selected tab id switches to the detail view; renderSelectedTab itself falls
		// back to the root by resetting the id if the tab no longer resolves.
		if (TabBrowserController.selectedTabId != null) {
			renderSelectedTab(minecraft, graphics, backgroundArea, layoutArea, rightAnchorX, responsiveWidth, mouseX, mouseY);
		} else {
			renderRoot(minecraft, graphics, backgroundArea, layoutArea, rightAnchorX, responsiveWidth, mouseX, mouseY);
		}
	}

	/**
	 * Renders the tooltip of the hovered browser element.
	 *
	 * @param minecraft The Minecraft instance.
	 * @param graphics The graphics object.
	 * @param mouseX The mouse x position.
	 * @param mouseY The mouse y position.
	 */
	public static void renderTooltips(
			Minecraft minecraft,
			GuiGraphics graphics,
			int mouseX,
			int mouseY) {
		// Nothing is shown while the browser is inactive.
		if (!TabBrowserController.isBrowserActive()) {
			return;
		}

		if (TabBrowserController.selectedTabId != null) {
			// The subtab panel draws its own tooltip first; the back button and item checks below
			// then run independently of it.
			CtlSubtabPanel.renderTooltip(minecraft, graphics, mouseX, mouseY);

			// The back button bounds come from renderItemsHeader in the last frame.
			if (TabBrowserController.backButton.contains(mouseX, mouseY)) {
				graphics.renderComponentTooltip(
						minecraft.font,
						List.of(Component.translatable("gui.back")),
						mouseX,
						mouseY
				);
				return;
			}

			// Item bounds are the rectangles recorded by the last render, already clipped to the
			// viewport, so the first one containing the mouse is the hovered item.
			for (BrowserItemBounds bounds : TabBrowserController.itemBounds) {
				if (!bounds.bounds().contains(mouseX, mouseY)) {
					continue;
				}

				graphics.renderTooltip(
						minecraft.font,
						bounds.stack(),
						mouseX,
						mouseY
				);
				return;
			}

			// In the detail view the root tab bounds are never consulted, even if left over.
			return;
		}

		// Root view: the tooltip is the title of the tab whose cell contains the mouse.
		for (TabBrowserController.TabBounds bounds : TabBrowserController.tabBounds) {
			if (!bounds.bounds().contains(mouseX, mouseY)) {
				continue;
			}

			graphics.renderComponentTooltip(
					minecraft.font,
					List.of(bounds.tab().title()),
					mouseX,
					mouseY
			);
			return;
		}
	}

	private static void renderRoot(
			Minecraft minecraft,
			GuiGraphics graphics,
			BrowserRect backgroundArea,
			BrowserRect layoutArea,
			int rightAnchorX,
			int responsiveWidth,
			int mouseX,
			int mouseY) {
		// Slots may be gaps, which hold a grid position but draw nothing.
		List<TabBrowserModel.RootSlot> slots = TabBrowserModel.getVisibleRootSlots(TabBrowserController.options());
		// Example: a responsive width of 150 gives 5 columns, a grid 5 * 24 + 4 * 2 = 128 wide,
		// groups 134 wide and a frame 140 wide; two rows give a grid 50 high and groups 56 high.
		int columns = getRootColumns(responsiveWidth);
		int gridWidth = getGridSize(columns, ROOT_TAB_CELL_SIZE, ROOT_TAB_GAP);
		int gridHeight = getGridSize(ROOT_TAB_ROWS, ROOT_TAB_CELL_SIZE, ROOT_TAB_GAP);
		int groupWidth = gridWidth + ROOT_GROUP_INSET * 2;
		int groupHeight = gridHeight + ROOT_GROUP_INSET * 2;
		int frameWidth = groupWidth + ROOT_FRAME_PADDING * 2;
		// Two or fewer columns are too narrow for the page text and both buttons on one line, so
		// the header grows to extra rows.
		boolean narrowHeader = columns <= 2;
		int rootHeaderHeight = columns == 1 ? ROOT_SINGLE_HEADER_HEIGHT : narrowHeader ? ROOT_NARROW_HEADER_HEIGHT : ROOT_HEADER_HEIGHT;
		// Header block: header rows, gap, separator and padding; 16 + 2 + 3 + 3 = 24 for the
		// single-row header.
		int headerBlockHeight = rootHeaderHeight + ROOT_HEADER_SEPARATOR_GAP + ROOT_HEADER_SEPARATOR_HEIGHT + ROOT_FRAME_PADDING;
		// Room for at least one group: with the single-row header 3 + 24 + 56 + 3 = 86 pixels.
		int minimumFrameHeight = ROOT_FRAME_PADDING + headerBlockHeight + groupHeight + ROOT_FRAME_PADDING;

		// If even one column and one group do not fit, a plain panel with a centred message is
		// drawn and root bounds are cleared so old tab cells are not clickable.
		if (responsiveWidth < frameWidth || backgroundArea.getHeight() < minimumFrameHeight) {
			TabBrowserController.clearRootInteractionBounds();
			drawPixelPanel(
					graphics,
					backgroundArea.getX(),
					backgroundArea.getY(),
					backgroundArea.getWidth(),
					backgroundArea.getHeight(),
					FRAME_BACKGROUND,
					FRAME_BORDER
			);
			graphics.drawCenteredString(
					minecraft.font,
					Component.literal("Not enough space"),
					backgroundArea.getX() + backgroundArea.getWidth() / 2,
					backgroundArea.getY() + backgroundArea.getHeight() / 2,
					TEXT_SECONDARY
			);
			return;
		}

		int availableGroupsHeight = backgroundArea.getHeight() - ROOT_FRAME_PADDING - headerBlockHeight - ROOT_FRAME_PADDING;
		// The gap is added to the height before dividing because the last group has no gap below
		// it. Example: height 300 leaves 270 pixels, and (270 + 4) / (56 + 4) = 4 groups, kept
		// within 1 to 5.
		int groupsPerPage = Math.clamp(
				(availableGroupsHeight + ROOT_GROUP_GAP_Y) / (groupHeight + ROOT_GROUP_GAP_Y),
				1,
				ROOT_MAX_GROUP_COUNT
		);

		int tabsPerGroup = columns * ROOT_TAB_ROWS;
		// Stored before counting pages so getRootPageCount divides by this frame's capacity; 4
		// groups of 5 by 2 give 40.
		rootTabsPerPage = groupsPerPage * tabsPerGroup;

		int pageCount = getRootPageCount(slots.size());

		// A wider or shorter layout can cut the page count, so a page that is now out of range is
		// pulled to the last page, or 0 when empty.
		if (TabBrowserController.page >= pageCount) {
			TabBrowserController.page = Math.max(0, pageCount - 1);
		}

		int pageStart = TabBrowserController.page * rootTabsPerPage;
		int pageEnd = Math.min(slots.size(), pageStart + rootTabsPerPage);
		int pageTabCount = Math.max(0, pageEnd - pageStart);
		// At least one group is drawn, so an empty page still shows an empty group panel.
		int renderedGroupCount = Math.max(1, (pageTabCount + tabsPerGroup - 1) / tabsPerGroup);

		// The frame's vertical position uses the height of a full page, so its top stays put when
		// the last page has fewer groups; the drawn height uses only the groups present.
		int maximumGroupsHeight = groupsPerPage * groupHeight + Math.max(0, groupsPerPage - 1) * ROOT_GROUP_GAP_Y;
		int maximumFrameHeight = ROOT_FRAME_PADDING + headerBlockHeight + maximumGroupsHeight + ROOT_FRAME_PADDING;
		int groupsHeight = renderedGroupCount * groupHeight + Math.max(0, renderedGroupCount - 1) * ROOT_GROUP_GAP_Y;
		int frameHeight = ROOT_FRAME_PADDING + headerBlockHeight + groupsHeight + ROOT_FRAME_PADDING;
		int frameX = rightAnchorX - frameWidth;
		// Centres the full-page height in the background, then applies the upward offset.
		int frameY = backgroundArea.getY() + (backgroundArea.getHeight() - maximumFrameHeight) / 2 + ROOT_BLOCK_OFFSET_Y;
		int groupX = frameX + ROOT_FRAME_PADDING;
		int headerY = frameY + ROOT_FRAME_PADDING;
		int separatorY = headerY + rootHeaderHeight + ROOT_HEADER_SEPARATOR_GAP;
		int groupsY = separatorY + ROOT_HEADER_SEPARATOR_HEIGHT + ROOT_FRAME_PADDING;

		drawPixelPanel(
				graphics,
				frameX,
				frameY,
				frameWidth,
				frameHeight,
				ROOT_FRAME_Z,
				FRAME_BACKGROUND,
				FRAME_BORDER
		);

		renderRootHeader(minecraft, graphics, groupX, headerY, groupWidth, pageCount, columns, mouseX, mouseY);
		renderPixelSeparator(graphics, groupX, separatorY, groupWidth, ROOT_CONTENT_Z, INNER_BORDER);

		List<TabBrowserController.TabBounds> newBounds = new ArrayList<>(rootTabsPerPage);

		for (int group = 0; group < renderedGroupCount; group++) {
			int groupY = groupsY + group * (groupHeight + ROOT_GROUP_GAP_Y);

			drawPixelPanel(graphics, groupX, groupY, groupWidth, groupHeight, ROOT_CONTENT_Z, INNER_BACKGROUND, INNER_BORDER, ROOT_GROUP_BORDER_SIZE, PIXEL_PANEL_CORNER_SIZE);

			int gridX = groupX + ROOT_GROUP_INSET;
			int gridY = groupY + ROOT_GROUP_INSET;
			int groupStart = pageStart + group * tabsPerGroup;
			int groupEnd = Math.min(pageEnd, groupStart + tabsPerGroup);

			// Tabs fill each group row by row; a group's index range is its share of the page
			// range, cut at the page end.
			for (int index = groupStart; index < groupEnd; index++) {
				int localIndex = index - groupStart;
				int column = localIndex % columns;
				int row = localIndex / columns;
				int x = gridX + column * (ROOT_TAB_CELL_SIZE + ROOT_TAB_GAP);
				int y = gridY + row * (ROOT_TAB_CELL_SIZE + ROOT_TAB_GAP);
				TabBrowserModel.RootSlot slot = slots.get(index);

				// A gap keeps its cell position empty and gets no bounds, so it never shows a
				// tooltip or takes a click.
				if (slot.isGap()) {
					continue;
				}

				TabBrowserModel.BrowserTab tab = slot.tab();
				BrowserRect bounds = new BrowserRect(x, y, ROOT_TAB_CELL_SIZE, ROOT_TAB_CELL_SIZE);
				boolean hovered = bounds.contains(mouseX, mouseY);

				drawPixelPanel(
						graphics,
						x,
						y,
						ROOT_TAB_CELL_SIZE,
						ROOT_TAB_CELL_SIZE,
						ROOT_CELL_Z,
						hovered ? CELL_HOVER_BACKGROUND : CELL_BACKGROUND,
						hovered ? CELL_HOVER_BORDER : CELL_BORDER
				);

				// Centres the 16 pixel icon in the 24 pixel cell, 4 pixels in from each side.
				int iconX = x + (ROOT_TAB_CELL_SIZE - ROOT_TAB_ICON_SIZE) / 2;
				int iconY = y + (ROOT_TAB_CELL_SIZE - ROOT_TAB_ICON_SIZE) / 2;
				renderItemAtZ(graphics, tab.icon(), iconX, iconY, ROOT_ICON_Z);

				newBounds.add(new TabBrowserController.TabBounds(tab, bounds));
			}
		}

		// Publishes an immutable copy for the tooltip and click code, then clears detail-view
		// bounds so none of them act while the root is showing.
		TabBrowserController.tabBounds = List.copyOf(newBounds);
		TabBrowserController.clearItemsInteractionBounds();
		TabBrowserController.clearSubtabInteractionBounds();
	}

	private static void renderSelectedTab(
			Minecraft minecraft,
			GuiGraphics graphics,
			BrowserRect backgroundArea,
			BrowserRect layoutArea,
			int rightAnchorX,
			int responsiveWidth,
			int mouseX,
			int mouseY) {
		TabBrowserModel.BrowserTab selectedTab = TabBrowserController.findSelectedTab();

		// The selected id no longer resolves to a tab: selection and both scroll positions are
		// reset and nothing is drawn this frame; the next frame draws the root.
		if (selectedTab == null) {
			TabBrowserController.selectedTabId = null;
			TabBrowserController.itemScrollRow = 0;
			TabBrowserController.ctlContentScrollY = 0;
			TabBrowserController.clearAllInteractionBounds();
			return;
		}

		// CtlCompat is tried first and Aeronautics only when it yields nothing, so at most one
		// structured view is active.
		Optional<CtlCompat.TabView> ctlTabView = TabBrowserController.getCtlTabView(minecraft, selectedTab);
		Optional<AeronauticsCompat.TabView> aeronauticsTabView = ctlTabView.isEmpty()
				? TabBrowserController.getAeronauticsTabView(selectedTab)
				: Optional.empty();

		boolean ctl = ctlTabView.isPresent();
		boolean aeronautics = aeronauticsTabView.isPresent();
		boolean structured = ctl || aeronautics;
		// The page footer appears only for CtlCompat tabs with more than one page.
		boolean showCtlFooter = ctlTabView.filter(tab -> tab.pageCount() > 1).isPresent();

		// Height taken from the frame for the footer: 4 pixel gap plus 16 pixel footer row.
		int footerSpace = showCtlFooter ? CTL_PAGE_FOOTER_GAP_Y + CTL_PAGE_FOOTER_HEIGHT : 0;
		List<TabBrowserModel.BrowserTab> subtabGroup = CtlSubtabPanel.groupFor(selectedTab.id());
		// The subtab panel's height limit follows the layout in use, and its reserved width
		// depends on the number of entries and that limit.
		int subtabMaximumHeight = ctl
				? getCtlViewportHeight(backgroundArea.getHeight(), footerSpace)
				: getNormalSubtabMaximumHeight(backgroundArea.getHeight());
		int subtabSpace = CtlSubtabPanel.getReservedWidth(subtabGroup.size(), subtabMaximumHeight);
		// The subtab panel sits left of the main content, so its width is removed before fitting
		// item columns.
		int mainResponsiveWidth = Math.max(1, responsiveWidth - subtabSpace);
		// Only the plain grid needs an item count; structured views measure their own content.
		int normalItemCount = structured ? 0 : TabBrowserController.getDisplayItems(selectedTab).size();

		if (ctl) {
			currentItemColumns = getCtlItemColumns(mainResponsiveWidth, backgroundArea.getHeight(), footerSpace, ctlTabView.get());
		} else if (aeronautics) {
			currentItemColumns = getAeronauticsItemColumns(mainResponsiveWidth, backgroundArea.getHeight(), aeronauticsTabView.get());
		} else {
			currentItemColumns = getNormalItemColumns(mainResponsiveWidth, backgroundArea.getHeight(), normalItemCount);
		}

		int gridWidth = getGridSize(currentItemColumns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
		// The plain grid shows a scrollbar when its rows exceed the rows the height allows.
		boolean normalScrollbarVisible = !structured && getTotalItemRows(normalItemCount, currentItemColumns) > getNormalRowsByHeight(backgroundArea.getHeight());
		boolean structuredScrollbarVisible;

		if (ctl) {
			structuredScrollbarVisible = hasCtlScrollbar(backgroundArea.getHeight(), footerSpace, ctlTabView.get(), currentItemColumns);
		} else if (aeronautics) {
			structuredScrollbarVisible = getAeronauticsContentHeight(aeronauticsTabView.get(), currentItemColumns) > getAeronauticsViewportHeight(backgroundArea.getHeight());
		} else {
			structuredScrollbarVisible = false;
		}

		int contentWidth;
		int baseInnerWidth;
		int scrollbarSpace;

		// Structured views put a fixed 2 pixel gap beside the grid and need 4 more for a visible
		// scrollbar; the plain grid sits in a bordered container of 1 + 2 + grid + 2 + 1. Example:
		// 9 columns give a 162 wide grid, a 168 wide container, a 174 wide frame, or 178 with a
		// scrollbar.
		if (structured) {
			contentWidth = gridWidth + ITEMS_SCROLLBAR_GAP;
			baseInnerWidth = contentWidth;
			scrollbarSpace = structuredScrollbarVisible ? ITEMS_SCROLLBAR_GAP + ITEMS_SCROLLBAR_WIDTH : 0;
		} else {
			contentWidth = gridWidth;
			baseInnerWidth = NORMAL_CONTAINER_BORDER + NORMAL_GRID_PADDING_LEFT + gridWidth + NORMAL_GRID_PADDING_RIGHT + NORMAL_CONTAINER_BORDER;
			scrollbarSpace = normalScrollbarVisible ? NORMAL_SCROLLBAR_GAP + ITEMS_SCROLLBAR_WIDTH + NORMAL_SCROLLBAR_RIGHT_PADDING : 0;
		}

		int baseFrameWidth = ITEMS_FRAME_PADDING * 2 + baseInnerWidth;
		int mainFrameWidth = baseFrameWidth + scrollbarSpace;
		// The subtab panel widens the frame to the left, and the content frame starts after it.
		int frameWidth = mainFrameWidth + subtabSpace;
		int frameX = rightAnchorX - frameWidth;
		int contentFrameX = frameX + subtabSpace;
		int frameY = backgroundArea.getY() + SELECTED_BLOCK_OFFSET_Y;
		int headerX = frameX + ITEMS_FRAME_PADDING;
		int headerY = frameY + ITEMS_FRAME_PADDING;
		// The header and separators span the full frame, over the subtab panel as well.
		int headerWidth = frameWidth - ITEMS_FRAME_PADDING * 2;
		// Vertical chain from the frame top: header at +3, first separator at +21, page title at
		// +26, second separator at +40; the plain container also starts at +26.
		int separatorY = headerY + ITEMS_HEADER_HEIGHT + ITEMS_HEADER_SEPARATOR_GAP;
		int pageTitleY = separatorY + ITEMS_HEADER_SEPARATOR_HEIGHT + CTL_PAGE_TITLE_GAP_Y;
		int secondSeparatorY = pageTitleY + CTL_PAGE_TITLE_HEIGHT + CTL_PAGE_TITLE_GAP_Y;
		int innerX = contentFrameX + ITEMS_FRAME_PADDING;
		int innerY = separatorY + ITEMS_HEADER_SEPARATOR_HEIGHT + ITEMS_HEADER_SEPARATOR_GAP;

		int frameHeight;
		int innerHeight;
		int itemAreaX;
		int itemAreaY;
		int itemAreaWidth;
		int itemAreaHeight;

		// Structured views fill the background height less the footer; their content starts below
		// the second separator for CtlCompat (frame top + 45) or below the first otherwise (frame
		// top + 26).
		if (structured) {
			frameHeight = Math.max(PIXEL_PANEL_MIN_SIZE, backgroundArea.getHeight() - footerSpace);
			int contentY = ctl ? secondSeparatorY + ITEMS_HEADER_SEPARATOR_HEIGHT + ITEMS_SEPARATOR_CONTENT_GAP : separatorY + ITEMS_HEADER_SEPARATOR_HEIGHT + ITEMS_SEPARATOR_CONTENT_GAP;
			int contentBottom = frameY + frameHeight - ITEMS_FRAME_PADDING;
			innerHeight = 0;
			itemAreaX = innerX;
			itemAreaY = contentY;
			itemAreaWidth = contentWidth;
			itemAreaHeight = Math.max(1, contentBottom - contentY);
		} else {
			// The plain frame shrinks to the rows shown. Example: 20 items in 9 columns is 3 rows,
			// a 54 pixel grid, a 60 pixel container and a frame of 26 + 60 + 3 = 89.
			int totalRows = getTotalItemRows(TabBrowserController.getDisplayItems(selectedTab).size(), currentItemColumns);
			int rowsByHeight = getNormalRowsByHeight(backgroundArea.getHeight());
			int visibleRows = Math.clamp(totalRows, 1, rowsByHeight);
			int gridHeight = getGridSize(visibleRows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y);
			innerHeight = NORMAL_CONTAINER_BORDER + NORMAL_GRID_PADDING_TOP + gridHeight + NORMAL_GRID_PADDING_BOTTOM + NORMAL_CONTAINER_BORDER;
			frameHeight = innerY - frameY + innerHeight + ITEMS_FRAME_PADDING;

			// With a subtab group the frame grows tall enough for the panel (entries, gaps and a
			// fixed 6 pixels), yet never taller than the background.
			if (!subtabGroup.isEmpty()) {
				int fullPanelHeight = 6 + subtabGroup.size() * CtlSubtabPanel.ENTRY_SIZE + Math.max(0, subtabGroup.size() - 1) * CtlSubtabPanel.ENTRY_GAP;
				int maximumPanelHeight = Math.max(1, backgroundArea.getHeight() - (innerY - frameY) - ITEMS_FRAME_PADDING);
				int requiredPanelHeight = Math.min(fullPanelHeight, maximumPanelHeight);
				frameHeight = Math.max(frameHeight, innerY - frameY + SUBTAB_PANEL_OFFSET_Y + requiredPanelHeight + ITEMS_FRAME_PADDING);
				frameHeight = Math.min(frameHeight, backgroundArea.getHeight());
			}

			itemAreaX = innerX + NORMAL_CONTAINER_BORDER + NORMAL_GRID_PADDING_LEFT;
			itemAreaY = innerY + NORMAL_CONTAINER_BORDER + NORMAL_GRID_PADDING_TOP;
			itemAreaWidth = gridWidth;
			itemAreaHeight = gridHeight;
		}

		drawPixelPanel(
				graphics,
				frameX,
				frameY,
				frameWidth,
				frameHeight,
				FRAME_BACKGROUND,
				FRAME_BORDER
		);

		renderItemsHeader(minecraft, graphics, selectedTab, headerX, headerY, headerWidth, mouseX, mouseY);
		renderPixelSeparator(graphics, headerX, separatorY, headerWidth, 0, INNER_BORDER);

		if (ctl) {
			renderCtlPageTitle(minecraft, graphics, ctlTabView.get(), headerX, pageTitleY, headerWidth);
			renderPixelSeparator(graphics, headerX, secondSeparatorY, headerWidth, 0, INNER_BORDER);
		} else if (!aeronautics) {
			// The container width includes the scrollbar space, so the plain scrollbar is drawn
			// inside the container.
			drawPixelPanel(graphics, innerX, innerY, baseInnerWidth + scrollbarSpace, innerHeight, INNER_BACKGROUND, INNER_BORDER);
		}

		if (!subtabGroup.isEmpty()) {
			int panelX = frameX + ITEMS_FRAME_PADDING;
			// The subtab panel starts 2 pixels below the top of the content area in use.
			int panelY = (structured ? itemAreaY : innerY) + SUBTAB_PANEL_OFFSET_Y;
			int panelAvailableHeight = Math.max(1, frameY + frameHeight - ITEMS_FRAME_PADDING - panelY);
			CtlSubtabPanel.render(graphics, subtabGroup, selectedTab.id(), panelX, panelY, panelAvailableHeight, mouseX, mouseY);
		} else {
			TabBrowserController.clearSubtabInteractionBounds();
		}

		// Stored for the scroll and scrollbar handlers, which derive the maximum scroll from its
		// height.
		TabBrowserController.itemContentArea = new BrowserRect(itemAreaX, itemAreaY, itemAreaWidth, itemAreaHeight);

		// Each branch also resets the bounds that belong to the other views, so buttons and
		// scrollbars from a layout shown earlier stop reacting.
		if (ctl) {
			renderCtlTab(minecraft, graphics, ctlTabView.get(), itemAreaX, itemAreaY, itemAreaWidth, itemAreaHeight, currentItemColumns, mouseX, mouseY);

			if (showCtlFooter) {
				int footerY = frameY + frameHeight + CTL_PAGE_FOOTER_GAP_Y;
				renderCtlFooter(minecraft, graphics, ctlTabView.get(), frameX, footerY, frameWidth, mouseX, mouseY);
			} else {
				// Without a footer the page buttons are emptied so clicks where they used to be do
				// nothing.
				TabBrowserController.ctlPreviousPageButton = BrowserRect.EMPTY;
				TabBrowserController.ctlNextPageButton = BrowserRect.EMPTY;
			}
		} else if (aeronautics) {
			renderAeronauticsTab(minecraft, graphics, aeronauticsTabView.get(), itemAreaX, itemAreaY, itemAreaWidth, itemAreaHeight, currentItemColumns, mouseX, mouseY);
			TabBrowserController.ctlPreviousPageButton = BrowserRect.EMPTY;
			TabBrowserController.ctlNextPageButton = BrowserRect.EMPTY;
			TabBrowserController.normalScrollbarBounds = BrowserRect.EMPTY;
		} else {
			renderItems(graphics, selectedTab, itemAreaX, itemAreaY, itemAreaWidth, itemAreaHeight, currentItemColumns, mouseX, mouseY);
			TabBrowserController.clearCtlInteractionBounds();
		}

		// Root tab and navigation bounds are cleared because the root grid is hidden.
		TabBrowserController.clearRootInteractionBounds();
	}

	/**
	 * Tries 9 columns down to 1 and returns the first that fits, counting the scrollbar that
	 * column count would cause, since fewer columns mean more rows and taller content. Example: 9
	 * columns need 3 + 164 + 3 = 170 pixels, or 174 with a scrollbar.
	 */
	private static int getAeronauticsItemColumns(int availableWidth, int availableHeight, AeronauticsCompat.TabView tabView) {
		for (int columns = ITEMS_MAX_COLUMNS; columns >= ITEMS_MIN_COLUMNS; columns--) {
			int gridWidth = getGridSize(columns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
			int contentWidth = gridWidth + ITEMS_SCROLLBAR_GAP;
			int requiredWidth = ITEMS_FRAME_PADDING * 2 + contentWidth;
			int contentHeight = getAeronauticsContentHeight(tabView, columns);
			boolean scrollbar = contentHeight > getAeronauticsViewportHeight(availableHeight);

			if (scrollbar) {
				requiredWidth += ITEMS_SCROLLBAR_GAP + ITEMS_SCROLLBAR_WIDTH;
			}

			if (requiredWidth <= availableWidth) {
				return columns;
			}
		}

		return ITEMS_MIN_COLUMNS;
	}

	/**
	 * Same content height as renderSelectedTab gives Aeronautics views: the background height less
	 * 3 + 16 + 2 + 3 + 2 + 3 = 29 pixels.
	 */
	private static int getAeronauticsViewportHeight(int availableHeight) {
		int headerSpace = ITEMS_FRAME_PADDING
				+ ITEMS_HEADER_HEIGHT
				+ ITEMS_HEADER_SEPARATOR_GAP
				+ ITEMS_HEADER_SEPARATOR_HEIGHT
				+ ITEMS_SEPARATOR_CONTENT_GAP
				+ ITEMS_FRAME_PADDING;
		return Math.max(1, availableHeight - headerSpace);
	}

	private static void renderAeronauticsTab(
			Minecraft minecraft,
			GuiGraphics graphics,
			AeronauticsCompat.TabView tabView,
			int areaX,
			int areaY,
			int areaWidth,
			int areaHeight,
			int columns,
			int mouseX,
			int mouseY) {
		// The content height goes into the same controller field the CtlCompat view uses, so the
		// shared scroll handlers work for both.
		TabBrowserController.ctlContentHeight = getAeronauticsContentHeight(tabView, columns);
		int maxScrollY = Math.max(0, TabBrowserController.ctlContentHeight - areaHeight);
		TabBrowserController.ctlContentScrollY = Math.clamp(TabBrowserController.ctlContentScrollY, 0, maxScrollY);
		BrowserRect viewport = new BrowserRect(areaX, areaY, areaWidth, areaHeight);
		List<BrowserItemBounds> newBrowserItemBounds = new ArrayList<>();
		graphics.enableScissor(areaX, areaY, areaX + areaWidth, areaY + areaHeight);

		// Blocks are laid out in content coordinates starting below the top padding; subtracting
		// the scroll offset from the area top turns them into screen positions.
		int logicalY = CTL_CONTENT_PADDING_Y;
		int renderOriginY = areaY - TabBrowserController.ctlContentScrollY;

		// Items not in any section come first, as a plain block without a header.
		if (!tabView.unassignedItems().isEmpty()) {
			logicalY = renderCtlItemBlock(graphics, tabView.unassignedItems(), areaX, renderOriginY, areaWidth, logicalY, columns, viewport, mouseX, mouseY, newBrowserItemBounds);
		}

		for (AeronauticsCompat.SectionView section : tabView.sections()) {
			logicalY = renderAeronauticsSection(graphics, section, areaX, renderOriginY, areaWidth, logicalY, columns, viewport, mouseX, mouseY, newBrowserItemBounds);
		}

		graphics.disableScissor();
		TabBrowserController.itemBounds = List.copyOf(newBrowserItemBounds);
		// Aeronautics sections cannot be collapsed, so no section header bounds are kept.
		TabBrowserController.sectionBounds = List.of();

		// The scrollbar is placed 2 pixels right of the content area, which already includes a 2
		// pixel gap, and is inset 2 pixels at top and bottom.
		if (maxScrollY > 0) {
			int scrollbarX = areaX + areaWidth + ITEMS_SCROLLBAR_GAP;
			int scrollbarY = areaY + ITEMS_SCROLLBAR_GAP;
			int scrollbarHeight = Math.max(1, areaHeight - ITEMS_SCROLLBAR_GAP * 2);
			TabBrowserController.ctlScrollbarBounds = new BrowserRect(scrollbarX, scrollbarY, ITEMS_SCROLLBAR_WIDTH, scrollbarHeight);
			renderPixelScrollbar(graphics, scrollbarX, scrollbarY, scrollbarHeight, areaHeight, TabBrowserController.ctlContentScrollY, maxScrollY, TabBrowserController.ctlContentHeight);
		} else {
			TabBrowserController.ctlScrollbarBounds = BrowserRect.EMPTY;
		}
	}

	private static int renderAeronauticsSection(
			GuiGraphics graphics,
			AeronauticsCompat.SectionView section,
			int areaX,
			int renderOriginY,
			int areaWidth,
			int logicalY,
			int columns,
			BrowserRect viewport,
			int mouseX,
			int mouseY,
			List<BrowserItemBounds> newBrowserItemBounds) {
		// Headers always use the fallback height here, with no preferred size lookup.
		int headerHeight = CTL_HEADER_FALLBACK_HEIGHT;
		int rows = getTotalItemRows(section.items().size(), columns);
		int itemsHeight = getGridSize(rows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y);
		int expandedHeight = rows == 0 ? 0 : CTL_SECTION_HEADER_GAP_Y + itemsHeight;
		// Example: 10 items in 9 columns is 2 rows, 36 pixels of items, 38 with the gap under the
		// header, and a block of 1 + 18 + 38 + 1 = 58.
		int frameHeight = CTL_BLOCK_PADDING_Y * 2 + headerHeight + expandedHeight;
		int frameY = renderOriginY + logicalY;

		drawPixelPanel(graphics, areaX, frameY, areaWidth, frameHeight, INNER_BACKGROUND, INNER_BORDER);

		int headerX = areaX + CTL_BLOCK_PADDING_X;
		int headerY = frameY + CTL_BLOCK_PADDING_Y;
		int headerWidth = Math.max(1, areaWidth - CTL_BLOCK_PADDING_X * 2);
		BrowserRect headerBounds = new BrowserRect(headerX, headerY, headerWidth, headerHeight);
		// Headers outside the viewport are neither drawn nor hoverable.
		boolean visible = headerBounds.intersects(viewport);
		boolean hovered = visible && viewport.contains(mouseX, mouseY) && headerBounds.contains(mouseX, mouseY);

		if (visible) {
			// The header is drawn at least 162 pixels wide (9 cells) and scrolled as a marquee
			// when the visible header is narrower; the scissor keeps it inside the header
			// rectangle.
			int customWidth = Math.max(headerWidth, ITEMS_MAX_COLUMNS * ITEMS_CELL_SIZE);
			int customX = headerX - getMarqueeOffset(customWidth, headerWidth, CTL_HEADER_MARQUEE_PAUSE_MS, CTL_HEADER_MARQUEE_STEP_MS);
			graphics.enableScissor(headerX, headerY, headerX + headerWidth, headerY + headerHeight);
			AeronauticsCompat.renderSectionHeader(graphics, section, customX, headerY, customWidth, headerHeight, hovered, true);
			graphics.disableScissor();
		}

		if (rows > 0) {
			int gridWidth = getGridSize(columns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
			// Centres the grid in the block, but at least 1 pixel from the block's left edge.
			int itemsX = areaX + Math.max(NORMAL_CONTAINER_BORDER, (areaWidth - gridWidth) / 2);
			int itemsY = headerY + headerHeight + CTL_SECTION_HEADER_GAP_Y;
			renderItemGrid(graphics, section.items(), itemsX, itemsY, columns, viewport, mouseX, mouseY, newBrowserItemBounds);
		}

		// Returns the content offset for the next block, after a 3 pixel gap.
		return logicalY + frameHeight + CTL_BLOCK_GAP_Y;
	}

	/**
	 * Must match what renderAeronauticsTab lays out, because the scroll range and scrollbar depend
	 * on it.
	 */
	private static int getAeronauticsContentHeight(AeronauticsCompat.TabView tabView, int columns) {
		int height = CTL_CONTENT_PADDING_Y;

		if (!tabView.unassignedItems().isEmpty()) {
			int rows = getTotalItemRows(tabView.unassignedItems().size(), columns);
			int gridHeight = getGridSize(rows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y);
			height += CTL_BLOCK_PADDING_Y * 2 + gridHeight + CTL_BLOCK_GAP_Y;
		}

		for (AeronauticsCompat.SectionView section : tabView.sections()) {
			int rows = getTotalItemRows(section.items().size(), columns);
			int itemsHeight = getGridSize(rows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y);
			int expandedHeight = rows == 0 ? 0 : CTL_SECTION_HEADER_GAP_Y + itemsHeight;
			height += CTL_BLOCK_PADDING_Y * 2 + CTL_HEADER_FALLBACK_HEIGHT + expandedHeight + CTL_BLOCK_GAP_Y;
		}

		// Removes the gap after the last block and adds bottom padding. Example: one section of 58
		// gives 2 + 61 + 2 - 3 = 62, which is where that block ends plus 2. Empty content would
		// give 1 and is raised to 4.
		return Math.max(PIXEL_PANEL_MIN_SIZE, height + CTL_CONTENT_PADDING_Y - CTL_BLOCK_GAP_Y);
	}

	private static void renderItemsHeader(
			Minecraft minecraft,
			GuiGraphics graphics,
			TabBrowserModel.BrowserTab selectedTab,
			int x,
			int y,
			int width,
			int mouseX,
			int mouseY) {
		// The back button bounds are recorded while drawing so the tooltip and click code can test
		// them.
		TabBrowserController.backButton = new BrowserRect(x, y, ITEMS_BACK_BUTTON_SIZE, ITEMS_HEADER_HEIGHT);
		renderArrowButton(graphics, TabBrowserController.backButton, mouseX, mouseY, false, true);

		int titleX = x + ITEMS_BACK_BUTTON_SIZE + ITEMS_HEADER_TITLE_GAP_LEFT;
		// The title takes the width left after the button, a 5 pixel gap and 3 pixels of right
		// padding, and is centred or scrolled inside it.
		int titleWidth = Math.max(0, width - ITEMS_BACK_BUTTON_SIZE - ITEMS_HEADER_TITLE_GAP_LEFT - ITEMS_HEADER_TITLE_PADDING_RIGHT);

		renderCenteredMarqueeText(
				minecraft,
				graphics,
				selectedTab.title(),
				titleX,
				y + ITEMS_HEADER_TITLE_OFFSET_Y,
				titleWidth,
				TEXT_PRIMARY
		);
	}

	private static void renderCtlTab(
			Minecraft minecraft,
			GuiGraphics graphics,
			CtlCompat.TabView tabView,
			int areaX,
			int areaY,
			int areaWidth,
			int areaHeight,
			int columns,
			int mouseX,
			int mouseY) {
		// The page is chosen through the controller; its height sets the scroll range, and the
		// stored offset is clamped so a page change or resize cannot leave it past the end.
		int selectedPage = TabBrowserController.getSelectedCtlPage(tabView);
		CtlCompat.PageView pageView = tabView.pages().get(selectedPage);
		TabBrowserController.ctlContentHeight = getCtlContentHeight(tabView.id(), pageView, columns);
		int maxScrollY = Math.max(0, TabBrowserController.ctlContentHeight - areaHeight);
		TabBrowserController.ctlContentScrollY = Math.clamp(TabBrowserController.ctlContentScrollY, 0, maxScrollY);
		BrowserRect viewport = new BrowserRect(areaX, areaY, areaWidth, areaHeight);
		List<BrowserItemBounds> newBrowserItemBounds = new ArrayList<>();
		List<TabBrowserController.SectionBounds> newSectionBounds = new ArrayList<>();
		graphics.enableScissor(areaX, areaY, areaX + areaWidth, areaY + areaHeight);

		int logicalY = CTL_CONTENT_PADDING_Y;
		int renderOriginY = areaY - TabBrowserController.ctlContentScrollY;

		// Overview pages show only a banner; other pages show direct entries as a headerless block
		// and then each section.
		if (pageView.isOverview()) {
			renderCtlBanner(graphics, tabView.id(), pageView, areaX, renderOriginY, areaWidth, logicalY, viewport, mouseX, mouseY);
		} else {
			if (pageView.hasDirectEntries()) {
				logicalY = renderCtlItemBlock(graphics, pageView.entries(), areaX, renderOriginY, areaWidth, logicalY, columns, viewport, mouseX, mouseY, newBrowserItemBounds);
			}

			// Sections can collapse only when the page has more than one.
			boolean sectionsCollapsible = pageView.sections().size() > 1;

			for (CtlCompat.SectionView section : pageView.sections()) {
				logicalY = renderCtlSection(
						minecraft,
						graphics,
						tabView.id(),
						pageView,
						section,
						sectionsCollapsible,
						areaX,
						renderOriginY,
						areaWidth,
						logicalY,
						columns,
						viewport,
						mouseX,
						mouseY,
						newBrowserItemBounds,
						newSectionBounds
				);
			}
		}

		graphics.disableScissor();

		// Item and section header bounds from this frame replace the old ones, so only blocks
		// drawn in the viewport stay clickable.
		TabBrowserController.itemBounds = List.copyOf(newBrowserItemBounds);
		TabBrowserController.sectionBounds = List.copyOf(newSectionBounds);

		// Same scrollbar placement as the Aeronautics view.
		if (maxScrollY > 0) {
			int scrollbarX = areaX + areaWidth + ITEMS_SCROLLBAR_GAP;
			int scrollbarY = areaY + ITEMS_SCROLLBAR_GAP;
			int scrollbarHeight = Math.max(1, areaHeight - ITEMS_SCROLLBAR_GAP * 2);
			TabBrowserController.ctlScrollbarBounds = new BrowserRect(scrollbarX, scrollbarY, ITEMS_SCROLLBAR_WIDTH, scrollbarHeight);
			renderPixelScrollbar(graphics, scrollbarX, scrollbarY, scrollbarHeight, areaHeight, TabBrowserController.ctlContentScrollY, maxScrollY, TabBrowserController.ctlContentHeight);
		} else {
			TabBrowserController.ctlScrollbarBounds = BrowserRect.EMPTY;
		}
	}

	private static int renderCtlBanner(
			GuiGraphics graphics,
			ResourceLocation tabId,
			CtlCompat.PageView pageView,
			int areaX,
			int renderOriginY,
			int areaWidth,
			int logicalY,
			BrowserRect viewport,
			int mouseX,
			int mouseY) {
		CtlCompat.Size preferredSize = CtlCompat.getPreferredBannerSize();
		// Frame height is the banner height plus 2 pixels of padding on each side, 58 with the
		// fallback.
		int bannerHeight = preferredSize.isEmpty() ? CTL_BANNER_FALLBACK_HEIGHT : preferredSize.height();
		int frameHeight = bannerHeight + CTL_BANNER_PADDING * 2;
		int frameY = renderOriginY + logicalY;

		drawPixelPanel(graphics, areaX, frameY, areaWidth, frameHeight, INNER_BACKGROUND, INNER_BORDER);

		int viewportX = areaX + CTL_BANNER_PADDING;
		int bannerY = frameY + CTL_BANNER_PADDING;
		int viewportWidth = Math.max(1, areaWidth - CTL_BANNER_PADDING * 2);
		// The banner is drawn at its preferred width when that is wider than the visible strip,
		// and slides back and forth as a marquee inside the scissor.
		int renderWidth = preferredSize.isEmpty() ? viewportWidth : Math.max(viewportWidth, preferredSize.width());
		int renderX = viewportX - getMarqueeOffset(renderWidth, viewportWidth);

		BrowserRect bannerBounds = new BrowserRect(viewportX, bannerY, viewportWidth, bannerHeight);
		// Hover needs the mouse inside both the scrolling viewport and the banner.
		boolean hovered = viewport.contains(mouseX, mouseY) && bannerBounds.contains(mouseX, mouseY);
		graphics.enableScissor(viewportX, bannerY, viewportX + viewportWidth, bannerY + bannerHeight);
		CtlCompat.renderPageBanner(graphics, tabId, pageView.index(), renderX, bannerY, renderWidth, bannerHeight, hovered, mouseX, mouseY, false);
		graphics.disableScissor();

		return logicalY + frameHeight + CTL_BLOCK_GAP_Y;
	}

	private static int renderCtlItemBlock(
			GuiGraphics graphics,
			List<ItemStack> items,
			int areaX,
			int renderOriginY,
			int areaWidth,
			int logicalY,
			int columns,
			BrowserRect viewport,
			int mouseX,
			int mouseY,
			List<BrowserItemBounds> newBounds) {
		int rows = getTotalItemRows(items.size(), columns);
		int gridHeight = getGridSize(rows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y);
		// Frame is the grid height plus 1 pixel of padding top and bottom. Example: 20 items in 9
		// columns is 3 rows, 54 pixels, a 56 pixel frame.
		int frameHeight = CTL_BLOCK_PADDING_Y * 2 + gridHeight;
		int frameY = renderOriginY + logicalY;

		drawPixelPanel(graphics, areaX, frameY, areaWidth, frameHeight, INNER_BACKGROUND, INNER_BORDER);

		int gridWidth = getGridSize(columns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
		int gridX = areaX + Math.max(NORMAL_CONTAINER_BORDER, (areaWidth - gridWidth) / 2);
		// The grid starts 1 pixel below the frame top, inside its border.
		renderItemGrid(graphics, items, gridX, frameY + NORMAL_CONTAINER_BORDER, columns, viewport, mouseX, mouseY, newBounds);

		return logicalY + frameHeight + CTL_BLOCK_GAP_Y;
	}

	private static int renderCtlSection(
			Minecraft minecraft,
			GuiGraphics graphics,
			ResourceLocation tabId,
			CtlCompat.PageView pageView,
			CtlCompat.SectionView section,
			boolean collapsible,
			int areaX,
			int renderOriginY,
			int areaWidth,
			int logicalY,
			int columns,
			BrowserRect viewport,
			int mouseX,
			int mouseY,
			List<BrowserItemBounds> newBrowserItemBounds,
			List<TabBrowserController.SectionBounds> newSectionBounds) {
		// Collapsed state is keyed by tab, page and section, so the same section id on another
		// page keeps its own state.
		TabBrowserController.SectionKey key = new TabBrowserController.SectionKey(tabId, pageView.id(), section.id());
		// A section stays expanded when collapsing is off, even if its key is in the collapsed
		// set.
		boolean collapsed = collapsible && TabBrowserController.collapsedSections.contains(key);
		int headerHeight = getCtlHeaderHeight();
		int rows = collapsed ? 0 : getTotalItemRows(section.items().size(), columns);
		int itemsHeight = getGridSize(rows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y);
		// A collapsed or empty section is only its header inside the block padding.
		int expandedHeight = collapsed || rows == 0 ? 0 : CTL_SECTION_HEADER_GAP_Y + itemsHeight;
		int frameHeight = CTL_BLOCK_PADDING_Y * 2 + headerHeight + expandedHeight;
		int frameY = renderOriginY + logicalY;

		drawPixelPanel(graphics, areaX, frameY, areaWidth, frameHeight, INNER_BACKGROUND, INNER_BORDER);

		int headerX = areaX + CTL_BLOCK_PADDING_X;
		int headerY = frameY + CTL_BLOCK_PADDING_Y;
		int headerWidth = Math.max(1, areaWidth - CTL_BLOCK_PADDING_X * 2);
		BrowserRect headerBounds = new BrowserRect(headerX, headerY, headerWidth, headerHeight);
		boolean visible = headerBounds.intersects(viewport);
		boolean hovered = visible && headerBounds.contains(mouseX, mouseY);

		if (visible) {
			CtlCompat.Size preferredSize = CtlCompat.getPreferredHeaderSize();
			int customWidth = preferredSize.isEmpty() ? headerWidth : Math.max(headerWidth, preferredSize.width());
			// The header artwork scrolls as a marquee when its preferred width is wider than the
			// header area.
			int customX = headerX - getMarqueeOffset(customWidth, headerWidth, CTL_HEADER_MARQUEE_PAUSE_MS, CTL_HEADER_MARQUEE_STEP_MS);
			graphics.enableScissor(headerX, headerY, headerX + headerWidth, headerY + headerHeight);
			// When CtlCompat reports that it did not draw the header, a plain panel with the title
			// is drawn in its place.
			boolean customRendered = CtlCompat.renderSectionHeader(graphics, tabId, pageView.index(), section.id(), customX, headerY, customWidth, headerHeight, hovered, mouseX, mouseY, false);
			graphics.disableScissor();

			if (!customRendered) {
				drawPixelPanel(graphics, headerX, headerY, headerWidth, headerHeight, hovered ? CELL_HOVER_BACKGROUND : CELL_BACKGROUND, hovered ? CELL_HOVER_BORDER : CELL_BORDER);
				// On collapsible pages 12 pixels are kept free at the right for the collapse
				// indicator.
				int indicatorSpace = collapsible ? CTL_COLLAPSE_INDICATOR_WIDTH : 0;
				int titleWidth = Math.max(0, headerWidth - CTL_HEADER_TEXT_PADDING_X * 2 - indicatorSpace);
				renderMarqueeText(minecraft, graphics, section.title(), headerX + CTL_HEADER_TEXT_PADDING_X, headerY + CTL_HEADER_TEXT_OFFSET_Y, titleWidth, TEXT_PRIMARY);

				if (collapsible && hovered) {
					renderCollapseIndicator(graphics, headerBounds, collapsed);
				}
			}

			// Only visible headers of collapsible sections get click bounds, so clicks cannot
			// toggle a header scrolled out of view.
			if (collapsible) {
				newSectionBounds.add(new TabBrowserController.SectionBounds(key, headerBounds));
			}
		}

		// Items are skipped while collapsed, matching the height getCtlContentHeight counts.
		if (!collapsed && rows > 0) {
			int gridWidth = getGridSize(columns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
			int itemsX = areaX + Math.max(NORMAL_CONTAINER_BORDER, (areaWidth - gridWidth) / 2);
			int itemsY = headerY + headerHeight + CTL_SECTION_HEADER_GAP_Y;
			renderItemGrid(graphics, section.items(), itemsX, itemsY, columns, viewport, mouseX, mouseY, newBrowserItemBounds);
		}

		return logicalY + frameHeight + CTL_BLOCK_GAP_Y;
	}

	private static void renderItemGrid(
			GuiGraphics graphics,
			List<ItemStack> items,
			int x,
			int y,
			int columns,
			BrowserRect viewport,
			int mouseX,
			int mouseY,
			List<BrowserItemBounds> newBounds) {
		// Items fill row by row; an empty stack keeps its cell position but is not drawn and gets
		// no bounds.
		for (int index = 0; index < items.size(); index++) {
			int column = index % columns;
			int row = index / columns;
			int itemX = x + column * (ITEMS_CELL_SIZE + ITEMS_CELL_GAP_X);
			int itemY = y + row * (ITEMS_CELL_SIZE + ITEMS_CELL_GAP_Y);
			ItemStack stack = items.get(index);

			if (stack.isEmpty()) {
				continue;
			}

			BrowserRect bounds = new BrowserRect(itemX, itemY, ITEMS_CELL_SIZE, ITEMS_CELL_SIZE);

			// Items outside the viewport are skipped entirely, and a partly visible item's hover and
			// tooltip bounds stop at the viewport, so neither shows through the clipped area.
			if (!bounds.intersects(viewport)) {
				continue;
			}

			// Example: a cell at y 95 with a viewport ending at 100 keeps a visible strip from 95
			// to 100, 5 pixels high; the hover fill is still drawn at full size and cut by the
			// caller's scissor.
			int visibleTop = Math.max(itemY, viewport.y());
			int visibleBottom = Math.min(itemY + ITEMS_CELL_SIZE, viewport.y() + viewport.height());
			BrowserRect visibleBounds = new BrowserRect(itemX, visibleTop, ITEMS_CELL_SIZE, visibleBottom - visibleTop);
			boolean hovered = visibleBounds.contains(mouseX, mouseY);

			if (hovered) {
				drawSquareHover(graphics, itemX, itemY, ITEMS_CELL_SIZE, ITEMS_CELL_SIZE, CELL_HOVER_BACKGROUND, CELL_HOVER_BORDER);
			}

			int iconX = itemX + ITEMS_ICON_OFFSET_X;
			int iconY = itemY + ITEMS_ICON_OFFSET_Y;
			graphics.renderItem(stack, iconX, iconY);
			// Draws the stack count and other decorations over the icon.
			graphics.renderItemDecorations(Minecraft.getInstance().font, stack, iconX, iconY);

			// Records the clipped rectangle, used for tooltips.
			newBounds.add(new BrowserItemBounds(stack, visibleBounds));
		}
	}

	private static void renderCollapseIndicator(
			GuiGraphics graphics,
			BrowserRect headerBounds,
			boolean collapsed) {
		// The indicator is centred 6 pixels in from the header's right edge, halfway down.
		int centerX = headerBounds.x() + headerBounds.width() - CTL_HEADER_TEXT_PADDING_X - 1;
		int centerY = headerBounds.y() + headerBounds.height() / 2;

		// Expanded sections show a 5 pixel horizontal bar.
		if (!collapsed) {
			graphics.fill(centerX - 2, centerY, centerX + 3, centerY + 1, TEXT_PRIMARY);
			return;
		}

		// Collapsed sections show a downward triangle drawn as rows 5, 3 and 1 pixels wide.
		graphics.fill(centerX - 2, centerY - 2, centerX + 3, centerY - 1, TEXT_PRIMARY);
		graphics.fill(centerX - 1, centerY - 1, centerX + 2, centerY, TEXT_PRIMARY);
		graphics.fill(centerX, centerY, centerX + 1, centerY + 1, TEXT_PRIMARY);
	}

	private static void renderCtlPageTitle(
			Minecraft minecraft,
			GuiGraphics graphics,
			CtlCompat.TabView tabView,
			int x,
			int y,
			int width) {
		int selectedPage = TabBrowserController.getSelectedCtlPage(tabView);
		Component title = tabView.pages().get(selectedPage).title();

		// The title is inset 3 pixels on each side of the header width and centred, or scrolled
		// when too long.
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

	private static void renderCtlFooter(
			Minecraft minecraft,
			GuiGraphics graphics,
			CtlCompat.TabView tabView,
			int x,
			int y,
			int width,
			int mouseX,
			int mouseY) {
		int selectedPage = TabBrowserController.getSelectedCtlPage(tabView);
		// Page buttons sit at both ends of the full frame width, below the frame.
		TabBrowserController.ctlPreviousPageButton = new BrowserRect(x, y, CTL_PAGE_BUTTON_SIZE, CTL_PAGE_BUTTON_SIZE);
		TabBrowserController.ctlNextPageButton = new BrowserRect(x + width - CTL_PAGE_BUTTON_SIZE, y, CTL_PAGE_BUTTON_SIZE, CTL_PAGE_BUTTON_SIZE);

		Component label = Component.translatable("screen.tab_layouts.tab_pages");
		Component number = Component.literal((selectedPage + 1) + " / " + tabView.pageCount());
		Component text = Component.empty()
				.append(label)
				.append(Component.literal("      "))
				.append(number);
		// Width of label and number placed 6 pixels apart, used to decide whether they fit side by
		// side.
		int naturalWidth = minecraft.font.width(label) + PAGE_COUNTER_TEXT_GAP + minecraft.font.width(number);
		int textAreaX = TabBrowserController.ctlPreviousPageButton.x() + TabBrowserController.ctlPreviousPageButton.width();
		int textAreaWidth = Math.max(1, TabBrowserController.ctlNextPageButton.x() - textAreaX);
		// The translucent strip behind the counter reaches 2 pixels under each button.
		int backgroundX = textAreaX - PAGE_COUNTER_PADDING_X / 2;
		int backgroundRight = TabBrowserController.ctlNextPageButton.x() + PAGE_COUNTER_PADDING_X / 2;
		int textWidth = Math.max(1, textAreaWidth - PAGE_COUNTER_PADDING_X * 2);

		graphics.fill(backgroundX, y, backgroundRight, y + CTL_PAGE_FOOTER_HEIGHT, PAGE_COUNTER_BACKGROUND);
		// Previous is enabled only after the first page, next only before the last.
		renderArrowButton(graphics, TabBrowserController.ctlPreviousPageButton, mouseX, mouseY, false, selectedPage > 0);
		renderArrowButton(graphics, TabBrowserController.ctlNextPageButton, mouseX, mouseY, true, selectedPage + 1 < tabView.pageCount());

		// When the text fits it is centred as two strings; otherwise the combined text, with
		// spaces between label and number, scrolls as a marquee.
		if (naturalWidth <= textWidth) {
			int textX = textAreaX + (textAreaWidth - naturalWidth) / 2;
			graphics.drawString(minecraft.font, label, textX, y + CTL_PAGE_TEXT_OFFSET_Y, TEXT_PRIMARY, false);
			graphics.drawString(minecraft.font, number, textX + minecraft.font.width(label) + PAGE_COUNTER_TEXT_GAP, y + CTL_PAGE_TEXT_OFFSET_Y, TEXT_PRIMARY, false);
		} else {
			renderCenteredMarqueeText(minecraft, graphics, text, textAreaX + PAGE_COUNTER_PADDING_X, y + CTL_PAGE_TEXT_OFFSET_Y, textWidth, TEXT_PRIMARY);
		}
	}

	private static void renderPixelScrollbar(GuiGraphics graphics, int trackX, int trackY, int trackHeight, int viewportHeight, int scrollY, int maxScrollY, int totalHeight) {
		graphics.fill(trackX, trackY, trackX + ITEMS_SCROLLBAR_WIDTH, trackY + trackHeight, SCROLLBAR_TRACK_BACKGROUND);
		// Thumb height follows viewport over total height, at least 10 pixels and at most the
		// track. Example: a 100 pixel track, 104 pixel viewport and 300 pixel content give 34;
		// with 66 pixels of travel, scroll 98 of 196 puts the thumb 33 pixels down.
		int thumbHeight = Math.max(ITEMS_SCROLLBAR_MIN_THUMB_HEIGHT, trackHeight * viewportHeight / Math.max(1, totalHeight));
		thumbHeight = Math.min(trackHeight, thumbHeight);
		int travel = trackHeight - thumbHeight;
		int thumbY = trackY;

		if (maxScrollY > 0) {
			thumbY += scrollY * travel / maxScrollY;
		}

		graphics.fill(trackX, thumbY, trackX + ITEMS_SCROLLBAR_WIDTH, thumbY + thumbHeight, SCROLLBAR_THUMB_BACKGROUND);
	}

	private static void renderItems(
			GuiGraphics graphics,
			TabBrowserModel.BrowserTab selectedTab,
			int areaX,
			int areaY,
			int areaWidth,
			int areaHeight,
			int columns,
			int mouseX,
			int mouseY) {
		List<ItemStack> items = TabBrowserController.getDisplayItems(selectedTab);
		// Rows shown are what fits the area height, capped at 15; since the frame was sized to
		// whole rows, every drawn row fits.
		int visibleRows = Math.min(NORMAL_ITEMS_MAX_VISIBLE_ROWS, getVisibleItemRows(areaHeight));
		int totalRows = getTotalItemRows(items.size(), columns);
		int maxScrollRow = Math.max(0, totalRows - visibleRows);
		// Clamps the shared row offset so resizing or fewer items cannot leave it past the last
		// full page of rows.
		TabBrowserController.itemScrollRow = Math.clamp(TabBrowserController.itemScrollRow, 0, maxScrollRow);

		// Only items in the visible rows are drawn, from the first index of the scroll row onward.
		int firstItemIndex = TabBrowserController.itemScrollRow * columns;
		int visibleItemCount = visibleRows * columns;
		int lastItemIndex = Math.min(items.size(), firstItemIndex + visibleItemCount);
		List<BrowserItemBounds> newBounds = new ArrayList<>(Math.max(0, lastItemIndex - firstItemIndex));
		// The clip region starts at the container's top border rather than at the grid itself.
		int scissorTop = areaY - NORMAL_GRID_PADDING_TOP - NORMAL_CONTAINER_BORDER;
		graphics.enableScissor(areaX, scissorTop, areaX + areaWidth, areaY + areaHeight);

		for (int index = firstItemIndex; index < lastItemIndex; index++) {
			int visibleIndex = index - firstItemIndex;
			int column = visibleIndex % columns;
			int row = visibleIndex / columns;
			int x = areaX + column * (ITEMS_CELL_SIZE + ITEMS_CELL_GAP_X);
			int y = areaY + row * (ITEMS_CELL_SIZE + ITEMS_CELL_GAP_Y);
			ItemStack stack = items.get(index);
			BrowserRect bounds = new BrowserRect(x, y, ITEMS_CELL_SIZE, ITEMS_CELL_SIZE);
			boolean hovered = bounds.contains(mouseX, mouseY);

			if (hovered) {
				drawSquareHover(graphics, x, y, ITEMS_CELL_SIZE, ITEMS_CELL_SIZE, CELL_HOVER_BACKGROUND, CELL_HOVER_BORDER);
			}

			int iconX = x + ITEMS_ICON_OFFSET_X;
			int iconY = y + ITEMS_ICON_OFFSET_Y;
			graphics.renderItem(stack, iconX, iconY);
			graphics.renderItemDecorations(Minecraft.getInstance().font, stack, iconX, iconY);

			newBounds.add(new BrowserItemBounds(stack, bounds));
		}

		graphics.disableScissor();
		// Bounds are whole cells because only complete rows are drawn.
		TabBrowserController.itemBounds = List.copyOf(newBounds);

		if (maxScrollRow > 0) {
			// The scrollbar sits right of the grid padding plus a 1 pixel gap, as tall as the
			// grid.
			int scrollbarX = areaX + areaWidth + NORMAL_GRID_PADDING_RIGHT + NORMAL_SCROLLBAR_GAP;
			TabBrowserController.normalScrollbarBounds = new BrowserRect(scrollbarX, areaY, ITEMS_SCROLLBAR_WIDTH, areaHeight);
			renderScrollbar(graphics, scrollbarX, areaY, areaHeight, TabBrowserController.itemScrollRow, maxScrollRow, visibleRows, totalRows);
		} else {
			TabBrowserController.normalScrollbarBounds = BrowserRect.EMPTY;
		}
	}

	/**
	 * Handles a click on the active content scrollbar at the supplied mouse position.
	 *
	 * @param selectedTab The currently selected tab.
	 * @param mouseX The mouse x position.
	 * @param mouseY The mouse y position.
	 * @return True if the click hit a scrollbar and the shared scroll position was updated.
	 */
	static boolean clickSelectedTabScrollbar(
			TabBrowserModel.BrowserTab selectedTab,
			double mouseX,
			double mouseY) {
		// The view type is worked out again, so the click uses the same layout choice as the last
		// render.
		Minecraft minecraft = Minecraft.getInstance();
		Optional<CtlCompat.TabView> ctlTabView = TabBrowserController.getCtlTabView(minecraft, selectedTab);
		Optional<AeronauticsCompat.TabView> aeronauticsTabView = ctlTabView.isEmpty()
				? TabBrowserController.getAeronauticsTabView(selectedTab)
				: Optional.empty();

		if (!ctlTabView.isPresent() && !aeronauticsTabView.isPresent()) {
			if (!TabBrowserController.normalScrollbarBounds.contains(mouseX, mouseY)) {
				return false;
			}

			// Plain grid: rows and maximum come from the last frame's content height and column
			// count, and the click is turned into a row index.
			int visibleRows = getVisibleItemRows(TabBrowserController.itemContentArea.height());
			int totalRows = getTotalItemRows(
					TabBrowserController.getDisplayItems(selectedTab).size(),
					currentItemColumns
			);
			int maximumScroll = Math.max(0, totalRows - visibleRows);
			TabBrowserController.itemScrollRow = scrollbarValueFromMouse(
					mouseY,
					TabBrowserController.normalScrollbarBounds,
					visibleRows,
					maximumScroll,
					totalRows
			);
			return true;
		}

		if (!TabBrowserController.ctlScrollbarBounds.contains(mouseX, mouseY)) {
			return false;
		}

		// Structured views map the click to a pixel offset using the content height stored in the
		// last render.
		int maximumScroll = Math.max(0, TabBrowserController.ctlContentHeight - TabBrowserController.itemContentArea.height());
		TabBrowserController.ctlContentScrollY = scrollbarValueFromMouse(
				mouseY,
				TabBrowserController.ctlScrollbarBounds,
				TabBrowserController.itemContentArea.height(),
				maximumScroll,
				TabBrowserController.ctlContentHeight
		);
		return true;
	}

	private static int scrollbarValueFromMouse(
			double mouseY,
			BrowserRect track,
			int viewportHeight,
			int maximumScroll,
			int totalHeight) {
		// Nothing scrolls when the content fits.
		if (maximumScroll <= 0) {
			return 0;
		}

		// Uses the same thumb sizing as the scrollbar drawing code, so the thumb lands under the
		// mouse.
		int thumbHeight = Math.max(ITEMS_SCROLLBAR_MIN_THUMB_HEIGHT, track.height() * viewportHeight / Math.max(1, totalHeight));
		thumbHeight = Math.min(track.height(), thumbHeight);
		int travel = track.height() - thumbHeight;

		if (travel <= 0) {
			return 0;
		}

		// The thumb is centred on the mouse, clamped to the track, then mapped linearly onto the
		// scroll range with rounding. Example: track top 50, thumb 34, travel 66, mouse at 100
		// gives thumb top 83, offset 33 and scroll 33 * 196 / 66 = 98.
		int thumbY = Math.clamp((int) mouseY - thumbHeight / 2, track.y(), track.y() + travel);
		return Math.round((float) (thumbY - track.y()) * maximumScroll / travel);
	}

	private static void renderScrollbar(
			GuiGraphics graphics,
			int trackX,
			int trackY,
			int trackHeight,
			int scrollRow,
			int maxScrollRow,
			int visibleRows,
			int totalRows) {
		graphics.fill(trackX, trackY, trackX + ITEMS_SCROLLBAR_WIDTH, trackY + trackHeight, SCROLLBAR_TRACK_BACKGROUND);
		// Row-based form of the pixel scrollbar: thumb size from visible over total rows, position
		// from scroll row over maximum row.
		int thumbHeight = Math.max(ITEMS_SCROLLBAR_MIN_THUMB_HEIGHT, trackHeight * visibleRows / Math.max(1, totalRows));
		thumbHeight = Math.min(trackHeight, thumbHeight);
		int travel = trackHeight - thumbHeight;
		int thumbY = trackY;

		if (maxScrollRow > 0) {
			thumbY += scrollRow * travel / maxScrollRow;
		}

		graphics.fill(trackX, thumbY, trackX + ITEMS_SCROLLBAR_WIDTH, thumbY + thumbHeight, SCROLLBAR_THUMB_BACKGROUND);
	}

	private static void renderPixelSeparator(
			GuiGraphics graphics,
			int x,
			int y,
			int width,
			int z,
			int color) {
		// Too narrow for the two 3 pixel end caps, so nothing is drawn.
		if (width < ROOT_HEADER_SEPARATOR_HEIGHT) {
			return;
		}

		graphics.pose().pushPose();
		graphics.pose().translate(0.0F, 0.0F, z);

		// A 1 pixel line runs across the middle row, with short vertical caps at both ends.
		int centerY = y + ROOT_HEADER_SEPARATOR_HEIGHT / 2;
		graphics.fill(x, centerY, x + width, centerY + 1, color);
		graphics.fill(x, y, x + ROOT_HEADER_SEPARATOR_END_SIZE, y + ROOT_HEADER_SEPARATOR_HEIGHT, color);
		graphics.fill(
				x + width - ROOT_HEADER_SEPARATOR_END_SIZE,
				y,
				x + width,
				y + ROOT_HEADER_SEPARATOR_HEIGHT,
				color
		);
		graphics.pose().popPose();
	}

	private static void renderRootHeader(
			Minecraft minecraft,
			GuiGraphics graphics,
			int groupX,
			int headerY,
			int groupWidth,
			int pageCount,
			int columns,
			int mouseX,
			int mouseY) {
		// One column: buttons stacked below the page text. Two columns: both buttons side by side,
		// centred under the text. Wider: buttons at the header's left and right ends, level with
		// the text.
		if (columns == 1) {
			int buttonX = groupX + (groupWidth - ROOT_NAV_BUTTON_SIZE) / 2;
			int previousY = headerY + ROOT_HEADER_HEIGHT + ROOT_NARROW_HEADER_GAP_Y;
			int nextY = previousY + ROOT_HEADER_HEIGHT + ROOT_NARROW_HEADER_GAP_Y;
			TabBrowserController.previousButton = new BrowserRect(buttonX, previousY, ROOT_NAV_BUTTON_SIZE, ROOT_NAV_BUTTON_SIZE);
			TabBrowserController.nextButton = new BrowserRect(buttonX, nextY, ROOT_NAV_BUTTON_SIZE, ROOT_NAV_BUTTON_SIZE);
		} else if (columns == 2) {
			int buttonsY = headerY + ROOT_HEADER_HEIGHT + ROOT_NARROW_HEADER_GAP_Y;
			int buttonsWidth = ROOT_NAV_BUTTON_SIZE * 2 + ROOT_TAB_GAP;
			int buttonsX = groupX + (groupWidth - buttonsWidth) / 2;
			TabBrowserController.previousButton = new BrowserRect(buttonsX, buttonsY, ROOT_NAV_BUTTON_SIZE, ROOT_NAV_BUTTON_SIZE);
			TabBrowserController.nextButton = new BrowserRect(buttonsX + ROOT_NAV_BUTTON_SIZE + ROOT_TAB_GAP, buttonsY, ROOT_NAV_BUTTON_SIZE, ROOT_NAV_BUTTON_SIZE);
		} else {
			TabBrowserController.previousButton = new BrowserRect(groupX, headerY, ROOT_NAV_BUTTON_SIZE, ROOT_NAV_BUTTON_SIZE);
			TabBrowserController.nextButton = new BrowserRect(groupX + groupWidth - ROOT_NAV_BUTTON_SIZE, headerY, ROOT_NAV_BUTTON_SIZE, ROOT_NAV_BUTTON_SIZE);
		}

		// Buttons are enabled against this frame's page count; disabled buttons draw without
		// hover.
		boolean previousEnabled = TabBrowserController.page > 0;
		boolean nextEnabled = TabBrowserController.page + 1 < pageCount;
		renderArrowButton(graphics, TabBrowserController.previousButton, mouseX, mouseY, false, previousEnabled, ROOT_CONTENT_Z);
		renderArrowButton(graphics, TabBrowserController.nextButton, mouseX, mouseY, true, nextEnabled, ROOT_CONTENT_Z);

		// The page text is raised to the content layer so it draws above the frame panel.
		graphics.pose().pushPose();
		graphics.pose().translate(0.0F, 0.0F, ROOT_CONTENT_Z);
		graphics.drawCenteredString(
				minecraft.font,
				Component.literal((TabBrowserController.page + 1) + " / " + pageCount),
				groupX + groupWidth / 2,
				headerY + ROOT_PAGE_TEXT_OFFSET_Y,
				TEXT_PRIMARY
		);
		graphics.pose().popPose();
	}

	private static void renderMarqueeText(
			Minecraft minecraft,
			GuiGraphics graphics,
			Component text,
			int x,
			int y,
			int width,
			int color) {
		if (width <= 0) {
			return;
		}

		// Text that fits is drawn as is; longer text is clipped to one line height and shifted by
		// the marquee offset.
		int textWidth = minecraft.font.width(text);

		if (textWidth <= width) {
			graphics.drawString(minecraft.font, text, x, y, color, false);
			return;
		}

		int offset = getMarqueeOffset(textWidth, width);
		graphics.enableScissor(x, y, x + width, y + minecraft.font.lineHeight);
		graphics.drawString(minecraft.font, text, x - offset, y, color, false);
		graphics.disableScissor();
	}

	private static int getMarqueeOffset(int contentWidth, int viewportWidth) {
		return getMarqueeOffset(contentWidth, viewportWidth, MARQUEE_PAUSE_MS, MARQUEE_STEP_MS);
	}

	/**
	 * Loops through rest, scroll forward, rest at the end, scroll back, over one cycle. Example:
	 * 20 pixels of overflow at 70 ms per pixel gives 1400 ms of travel and a 4600 ms cycle; 1600
	 * ms in, 700 ms of travel has passed, so the offset is 700 * 20 / 1400 = 10.
	 */
	private static int getMarqueeOffset(int contentWidth, int viewportWidth, long pauseMs, long stepMs) {
		int overflow = Math.max(0, contentWidth - viewportWidth);

		if (overflow == 0) {
			return 0;
		}

		long travelTime = Math.max(1L, (long) overflow * stepMs);
		long cycleTime = pauseMs + travelTime + pauseMs + travelTime;
		// The phase comes from the wall clock, so every marquee with the same timings moves in
		// step, with no state kept.
		long cyclePosition = System.currentTimeMillis() % cycleTime;

		if (cyclePosition < pauseMs) {
			return 0;
		}

		if (cyclePosition < pauseMs + travelTime) {
			long movement = cyclePosition - pauseMs;
			return (int) (movement * overflow / travelTime);
		}

		if (cyclePosition < pauseMs * 2L + travelTime) {
			return overflow;
		}

		long movement = cyclePosition - pauseMs * 2L - travelTime;
		return overflow - (int) (movement * overflow / travelTime);
	}

	private static void renderArrowButton(GuiGraphics graphics, BrowserRect bounds, int mouseX, int mouseY, boolean pointsRight, boolean enabled) {
		renderArrowButton(graphics, bounds, mouseX, mouseY, pointsRight, enabled, 0);
	}

	private static void renderArrowButton(GuiGraphics graphics, BrowserRect bounds, int mouseX, int mouseY, boolean pointsRight, boolean enabled, int z) {
		// Disabled buttons never show hover and use dimmer border and arrow colours.
		boolean hovered = enabled && bounds.contains(mouseX, mouseY);
		int background = hovered ? BUTTON_HOVER_BACKGROUND : BUTTON_BACKGROUND;
		int border = enabled ? BUTTON_BORDER : BUTTON_DISABLED_BORDER;
		int arrowColor = enabled ? TEXT_PRIMARY : TEXT_DISABLED;
		drawPixelPanel(graphics, bounds.x(), bounds.y(), bounds.width(), bounds.height(), z, background, border);
		graphics.pose().pushPose();
		// The arrow is drawn one z step above the panel and centred, 1 pixel lower than exact
		// centre.
		graphics.pose().translate(0.0F, 0.0F, z + 1);
		Component symbol = Component.literal(pointsRight ? ">" : "<");
		int symbolX = bounds.x() + bounds.width() / 2;
		int symbolY = bounds.y() + (bounds.height() - Minecraft.getInstance().font.lineHeight) / 2 + 1;
		graphics.drawCenteredString(Minecraft.getInstance().font, symbol, symbolX, symbolY, arrowColor);
		graphics.pose().popPose();
	}

	/**
	 * Returns the number of root pages needed for the current visible slot count.
	 *
	 * @param tabCount The number of visible root slots.
	 * @return The number of pages.
	 */
	static int getRootPageCount(int tabCount) {
		// Ceiling division with at least one page. Example: 41 slots at 40 per page give 2 pages.
		// It uses the per-page count from the last root render.
		return Math.max(1, (tabCount + rootTabsPerPage - 1) / rootTabsPerPage);
	}

	/**
	 * Scrolls the selected tab content in the direction indicated by the provided scroll amount.
	 *
	 * @param selectedTab The currently selected tab.
	 * @param scrollDeltaY The vertical scroll amount.
	 * @return True because scrolling inside the selected tab content was consumed.
	 */
	static boolean scrollSelectedTab(TabBrowserModel.BrowserTab selectedTab, double scrollDeltaY) {
		Minecraft minecraft = Minecraft.getInstance();
		Optional<CtlCompat.TabView> ctlTabView = TabBrowserController.getCtlTabView(minecraft, selectedTab);
		Optional<AeronauticsCompat.TabView> aeronauticsTabView = ctlTabView.isEmpty()
				? TabBrowserController.getAeronauticsTabView(selectedTab)
				: Optional.empty();

		// Plain grid: a negative delta (wheel down) moves one row forward, capped at the last full
		// page of rows; any other delta moves one row back, not below 0.
		if (!ctlTabView.isPresent() && !aeronauticsTabView.isPresent()) {
			int visibleRows = getVisibleItemRows(TabBrowserController.itemContentArea.height());
			int totalRows = getTotalItemRows(
					TabBrowserController.getDisplayItems(selectedTab).size(),
					currentItemColumns
			);
			int maxScrollRow = Math.max(0, totalRows - visibleRows);

			if (scrollDeltaY < 0.0) {
				TabBrowserController.itemScrollRow = Math.min(maxScrollRow, TabBrowserController.itemScrollRow + ITEMS_SCROLL_STEP_ROWS);
			} else {
				TabBrowserController.itemScrollRow = Math.max(0, TabBrowserController.itemScrollRow - ITEMS_SCROLL_STEP_ROWS);
			}

			return true;
		}

		// Structured views move 18 pixels per notch within the range from the last render.
		int maxScrollY = Math.max(0, TabBrowserController.ctlContentHeight - TabBrowserController.itemContentArea.height());

		if (scrollDeltaY < 0.0) {
			TabBrowserController.ctlContentScrollY = Math.min(maxScrollY, TabBrowserController.ctlContentScrollY + CTL_SCROLL_STEP_PX);
		} else {
			TabBrowserController.ctlContentScrollY = Math.max(0, TabBrowserController.ctlContentScrollY - CTL_SCROLL_STEP_PX);
		}

		return true;
	}

	private static int getRootColumns(int availableWidth) {
		// Removes frame padding and group inset on both sides before counting columns of cell plus
		// gap.
		int usableWidth = availableWidth
				- ROOT_FRAME_PADDING * 2
				- ROOT_GROUP_INSET * 2;

		return getColumnsForWidth(
				usableWidth,
				ROOT_TAB_CELL_SIZE,
				ROOT_TAB_GAP,
				ITEMS_MIN_COLUMNS,
				ROOT_MAX_TAB_COLUMNS
		);
	}

	private static int getNormalItemColumns(int availableWidth, int availableHeight, int itemCount) {
		int effectiveWidth = availableWidth + NORMAL_RESPONSIVE_OVERFLOW_X;
		int rowsByHeight = getNormalRowsByHeight(availableHeight);

		// Walks from 9 columns down and returns the first whose frame, with the scrollbar that
		// count would need, fits; 1 column is returned without checking.
		for (int columns = ITEMS_MAX_COLUMNS; columns > ITEMS_MIN_COLUMNS; columns--) {
			boolean scrollbarVisible = getTotalItemRows(itemCount, columns) > rowsByHeight;

			if (getNormalFrameWidth(columns, scrollbarVisible) <= effectiveWidth) {
				return columns;
			}
		}

		return ITEMS_MIN_COLUMNS;
	}

	private static int getNormalFrameWidth(int columns, boolean scrollbarVisible) {
		int gridWidth = getGridSize(columns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
		// Frame padding 6, container border and padding 6, the grid, plus 4 for a scrollbar.
		// Example: 9 columns need 174, or 178 with a scrollbar.
		return ITEMS_FRAME_PADDING * 2
				+ NORMAL_CONTAINER_BORDER
				+ NORMAL_GRID_PADDING_LEFT
				+ gridWidth
				+ NORMAL_GRID_PADDING_RIGHT
				+ NORMAL_CONTAINER_BORDER
				+ (scrollbarVisible ? NORMAL_SCROLLBAR_GAP + ITEMS_SCROLLBAR_WIDTH + NORMAL_SCROLLBAR_RIGHT_PADDING : 0);
	}

	private static int getNormalSubtabMaximumHeight(int availableHeight) {
		// The panel starts 3 + 16 + 2 + 3 + 2 = 26 pixels below the frame top and keeps 3 pixels
		// of padding at the bottom.
		int panelTop = ITEMS_FRAME_PADDING
				+ ITEMS_HEADER_HEIGHT
				+ ITEMS_HEADER_SEPARATOR_GAP
				+ ITEMS_HEADER_SEPARATOR_HEIGHT
				+ ITEMS_SEPARATOR_CONTENT_GAP;
		return Math.max(1, availableHeight - panelTop - ITEMS_FRAME_PADDING);
	}

	private static int getNormalRowsByHeight(int availableHeight) {
		int headerAndFrameHeight = ITEMS_FRAME_PADDING
				+ ITEMS_HEADER_HEIGHT
				+ ITEMS_HEADER_SEPARATOR_GAP
				+ ITEMS_HEADER_SEPARATOR_HEIGHT
				+ ITEMS_SEPARATOR_CONTENT_GAP
				+ ITEMS_FRAME_PADDING;

		// Height left after 29 pixels of frame and header and 6 of container, never less than one
		// cell. Example: height 200 leaves 165 pixels, which is 9 rows, under the 15 row cap.
		int availableGridHeight = Math.max(ITEMS_CELL_SIZE, availableHeight - headerAndFrameHeight
				- NORMAL_CONTAINER_BORDER
				- NORMAL_GRID_PADDING_TOP
				- NORMAL_GRID_PADDING_BOTTOM
				- NORMAL_CONTAINER_BORDER);
		return Math.min(NORMAL_ITEMS_MAX_VISIBLE_ROWS, getVisibleItemRows(availableGridHeight));
	}

	private static int getCtlItemColumns(int availableWidth, int availableHeight, int footerSpace, CtlCompat.TabView tabView) {
		int effectiveWidth = availableWidth + CTL_RESPONSIVE_OVERFLOW_X;

		// Same top-down search as the plain grid, with scrollbar visibility from the CtlCompat
		// content height at each column count.
		for (int columns = ITEMS_MAX_COLUMNS; columns > ITEMS_MIN_COLUMNS; columns--) {
			boolean scrollbarVisible = hasCtlScrollbar(availableHeight, footerSpace, tabView, columns);

			if (getCtlFrameWidth(columns, scrollbarVisible) <= effectiveWidth) {
				return columns;
			}
		}

		return ITEMS_MIN_COLUMNS;
	}

	private static int getCtlFrameWidth(int columns, boolean scrollbarVisible) {
		int gridWidth = getGridSize(columns, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_X);
		int contentWidth = gridWidth + ITEMS_SCROLLBAR_GAP;
		// Padding 6, grid, fixed 2 pixel gap, plus 4 for a scrollbar. Example: 9 columns need 170,
		// or 174 with a scrollbar.
		return ITEMS_FRAME_PADDING * 2 + contentWidth + (scrollbarVisible ? ITEMS_SCROLLBAR_GAP + ITEMS_SCROLLBAR_WIDTH : 0);
	}

	private static boolean hasCtlScrollbar(int availableHeight, int footerSpace, CtlCompat.TabView tabView, int columns) {
		int selectedPage = TabBrowserController.getSelectedCtlPage(tabView);
		CtlCompat.PageView pageView = tabView.pages().get(selectedPage);
		int viewportHeight = getCtlViewportHeight(availableHeight, footerSpace);
		return getCtlContentHeight(tabView.id(), pageView, columns) > viewportHeight;
	}

	private static int getCtlViewportHeight(int availableHeight, int footerSpace) {
		// Repeats the vertical chain of renderSelectedTab from a frame top of 0, so the fitting
		// code gets the same viewport the CtlCompat content will get. Example: height 200 with a
		// 20 pixel footer gives a 180 frame, content from 45 to 177, a 132 pixel viewport.
		int frameY = 0;
		int frameHeight = Math.max(PIXEL_PANEL_MIN_SIZE, availableHeight - footerSpace);
		int headerY = frameY + ITEMS_FRAME_PADDING;
		int separatorY = headerY + ITEMS_HEADER_HEIGHT + ITEMS_HEADER_SEPARATOR_GAP;
		int pageTitleY = separatorY + ITEMS_HEADER_SEPARATOR_HEIGHT + CTL_PAGE_TITLE_GAP_Y;
		int secondSeparatorY = pageTitleY + CTL_PAGE_TITLE_HEIGHT + CTL_PAGE_TITLE_GAP_Y;
		int contentY = secondSeparatorY + ITEMS_HEADER_SEPARATOR_HEIGHT + ITEMS_SEPARATOR_CONTENT_GAP;
		int contentBottom = frameY + frameHeight - ITEMS_FRAME_PADDING;
		return Math.max(1, contentBottom - contentY);
	}

	private static int getColumnsForWidth(
			int availableWidth,
			int cellSize,
			int gap,
			int minimum,
			int maximum) {
		int columnSize = cellSize + gap;
		// The gap is added first because the last column needs none. Example: 138 usable pixels
		// give (138 + 2) / 26 = 5 columns, then clamped to the range.
		int columns = (Math.max(1, availableWidth) + gap) / columnSize;
		return Math.clamp(columns, minimum, maximum);
	}

	private static int getVisibleItemRows(int height) {
		int rowSize = ITEMS_CELL_SIZE + ITEMS_CELL_GAP_Y;
		// At least one row, even when the height is smaller than a cell.
		return Math.max(1, (height + ITEMS_CELL_GAP_Y) / rowSize);
	}

	private static int getTotalItemRows(int itemCount, int columns) {
		if (columns <= 0) {
			return 0;
		}

		// Ceiling division of items by columns; no columns means no rows.
		return Math.max(0, (itemCount + columns - 1) / columns);
	}

	private static int getGridSize(int cellCount, int cellSize, int gap) {
		if (cellCount <= 0) {
			return 0;
		}

		// Cells plus the gaps between them; zero cells take no space.
		return cellCount * cellSize + (cellCount - 1) * gap;
	}

	/**
	 * Must match the blocks renderCtlTab draws, including collapsed state, since it sets the
	 * scroll range and the scrollbar decision.
	 */
	private static int getCtlContentHeight(ResourceLocation tabId, CtlCompat.PageView pageView, int columns) {
		int height = CTL_CONTENT_PADDING_Y;
		boolean sectionsCollapsible = pageView.sections().size() > 1;

		if (pageView.isOverview()) {
			// Overview pages are top padding, banner, banner padding and bottom padding: 2 + 54 +
			// 4 + 2 = 62 with the fallback height.
			height += getCtlBannerHeight() + CTL_BANNER_PADDING * 2;
			return height + CTL_CONTENT_PADDING_Y;
		}

		if (pageView.hasDirectEntries()) {
			int rows = getTotalItemRows(pageView.entries().size(), columns);
			height += CTL_BLOCK_PADDING_Y * 2 + getGridSize(rows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y) + CTL_BLOCK_GAP_Y;
		}

		for (CtlCompat.SectionView section : pageView.sections()) {
			TabBrowserController.SectionKey key = new TabBrowserController.SectionKey(tabId, pageView.id(), section.id());
			boolean collapsed = sectionsCollapsible && TabBrowserController.collapsedSections.contains(key);
			int rows = collapsed ? 0 : getTotalItemRows(section.items().size(), columns);
			// Every section counts its header; items and the header gap are counted only while
			// expanded and non-empty.
			height += CTL_BLOCK_PADDING_Y * 2 + getCtlHeaderHeight();

			if (!collapsed && rows > 0) {
				height += CTL_SECTION_HEADER_GAP_Y + getGridSize(rows, ITEMS_CELL_SIZE, ITEMS_CELL_GAP_Y);
			}

			height += CTL_BLOCK_GAP_Y;
		}

		// The gap after the last block is removed only when some block was added.
		if (height > CTL_CONTENT_PADDING_Y) {
			height -= CTL_BLOCK_GAP_Y;
		}

		return height + CTL_CONTENT_PADDING_Y;
	}

	private static int getCtlHeaderHeight() {
		CtlCompat.Size size = CtlCompat.getPreferredHeaderSize();
		return size.isEmpty() ? CTL_HEADER_FALLBACK_HEIGHT : size.height();
	}

	private static int getCtlBannerHeight() {
		CtlCompat.Size size = CtlCompat.getPreferredBannerSize();
		return size.isEmpty() ? CTL_BANNER_FALLBACK_HEIGHT : size.height();
	}

	private static void renderCenteredMarqueeText(
			Minecraft minecraft,
			GuiGraphics graphics,
			Component text,
			int x,
			int y,
			int width,
			int color) {
		if (width <= 0) {
			return;
		}

		// Centred when it fits; otherwise it scrolls from the left edge of the area.
		if (minecraft.font.width(text) <= width) {
			graphics.drawCenteredString(minecraft.font, text, x + width / 2, y, color);
			return;
		}

		renderMarqueeText(minecraft, graphics, text, x, y, width, color);
	}

	private static void drawSquareHover(
			GuiGraphics graphics,
			int x,
			int y,
			int width,
			int height,
			int backgroundColor,
			int borderColor) {
		// Square hover box: a full fill, then four 1 pixel edges over it.
		graphics.fill(x, y, x + width, y + height, backgroundColor);
		graphics.fill(x, y, x + width, y + PIXEL_PANEL_BORDER_SIZE, borderColor);
		graphics.fill(x, y + height - PIXEL_PANEL_BORDER_SIZE, x + width, y + height, borderColor);
		graphics.fill(x, y, x + PIXEL_PANEL_BORDER_SIZE, y + height, borderColor);
		graphics.fill(x + width - PIXEL_PANEL_BORDER_SIZE, y, x + width, y + height, borderColor);
	}

	private static void drawPixelPanel(
			GuiGraphics graphics,
			int x,
			int y,
			int width,
			int height,
			int backgroundColor,
			int borderColor) {
		drawPixelPanel(graphics, x, y, width, height, 0, backgroundColor, borderColor);
	}

	private static void drawPixelPanel(
			GuiGraphics graphics,
			int x,
			int y,
			int width,
			int height,
			int z,
			int backgroundColor,
			int borderColor) {
		drawPixelPanel(graphics, x, y, width, height, z, backgroundColor, borderColor, PIXEL_PANEL_BORDER_SIZE, PIXEL_PANEL_CORNER_SIZE);
	}

	private static void drawPixelPanel(
			GuiGraphics graphics,
			int x,
			int y,
			int width,
			int height,
			int z,
			int backgroundColor,
			int borderColor,
			int borderSize,
			int cornerInset) {
		// Panels too small for two corner insets, or with a border thicker than the inset, are not
		// drawn at all.
		if (width < cornerInset * 2 || height < cornerInset * 2 || borderSize <= 0 || cornerInset < borderSize) {
			return;
		}

		graphics.pose().pushPose();
		graphics.pose().translate(0.0F, 0.0F, z);

		int right = x + width;
		int bottom = y + height;

		// The background stays inside the border so translucent colours do not stack at the edges.
		graphics.fill(x + borderSize, y + borderSize, right - borderSize, bottom - borderSize, backgroundColor);

		// Edges stop short of the corners by the inset, and a small square inside each corner
		// bridges the step. With a 1 pixel border and a 2 pixel inset, each corner gets one pixel
		// set diagonally inward.
		drawHorizontalBorder(graphics, x + cornerInset, right - cornerInset, y, borderSize, borderColor);
		drawHorizontalBorder(graphics, x + cornerInset, right - cornerInset, bottom - borderSize, borderSize, borderColor);
		drawVerticalBorder(graphics, x, y + cornerInset, bottom - cornerInset, borderSize, borderColor);
		drawVerticalBorder(graphics, right - borderSize, y + cornerInset, bottom - cornerInset, borderSize, borderColor);

		int cornerSize = cornerInset - borderSize;
		drawPixelCorner(graphics, x + borderSize, y + borderSize, cornerSize, borderColor);
		drawPixelCorner(graphics, right - cornerInset, y + borderSize, cornerSize, borderColor);
		drawPixelCorner(graphics, x + borderSize, bottom - cornerInset, cornerSize, borderColor);
		drawPixelCorner(graphics, right - cornerInset, bottom - cornerInset, cornerSize, borderColor);

		graphics.pose().popPose();
	}

	private static void drawHorizontalBorder(GuiGraphics graphics, int left, int right, int y, int thickness, int color) {
		graphics.fill(left, y, right, y + thickness, color);
	}

	private static void drawVerticalBorder(GuiGraphics graphics, int x, int top, int bottom, int thickness, int color) {
		graphics.fill(x, top, x + thickness, bottom, color);
	}

	private static void drawPixelCorner(GuiGraphics graphics, int x, int y, int size, int color) {
		if (size <= 0) {
			return;
		}

		graphics.fill(x, y, x + size, y + size, color);
	}

	private static void renderItemAtZ(GuiGraphics graphics, ItemStack stack, int x, int y, int z) {
		graphics.pose().pushPose();
		// The z translation lifts the icon above the cell panel drawn on a lower layer.
		graphics.pose().translate(0.0F, 0.0F, z);
		graphics.renderItem(stack, x, y);
		graphics.pose().popPose();
	}
}
