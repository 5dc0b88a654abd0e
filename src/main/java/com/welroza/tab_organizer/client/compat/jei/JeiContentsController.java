/*
 * Holds the state of a tab browser drawn inside JEI's ingredient list and turns mouse clicks and
 * wheel scrolls into changes of that state. Static fields keep the root page, the selected tab,
 * scroll offsets, per-tab CTL page choices and collapsed sections, next to hit rectangles and item
 * slots that the input handler and isClickable test against. The browser acts only while the
 * config toggle is on and the search filter is blank. With no tab selected, clicks page through
 * and pick root tabs; once a tab is selected, clicks go to the back button, scrollbars, subtabs,
 * CTL page buttons and section headers. JEI queries for ingredients read the stored item slots,
 * and onBrowserDisabled resets everything.
 */
package com.welroza.tab_organizer.client.compat.jei;

import com.mojang.blaze3d.platform.InputConstants;
import com.welroza.tab_organizer.client.compat.AeronauticsCompat;
import com.welroza.tab_organizer.client.compat.CtlCompat;
import com.welroza.tab_organizer.client.config.ClientConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.input.IInternalKeyMappings;
import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.input.ClickableIngredientInternal;
import mezz.jei.gui.input.DraggableIngredientInternal;
import mezz.jei.gui.input.IClickableIngredientInternal;
import mezz.jei.gui.input.IDraggableIngredientInternal;
import mezz.jei.gui.input.IUserInputHandler;
import mezz.jei.gui.input.UserInput;
import mezz.jei.gui.overlay.elements.IElement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JeiContentsController {
	private JeiContentsController() {}

	/**
	 * Any non-blank text hides the browser through isBrowserActive.
	 */
	static String filterText = "";
	static int page;
	static int itemScrollRow;
	static int ctlContentScrollY;
	static int ctlContentHeight;
	static int subtabScrollOffset;
	/**
	 * Last chosen page per CTL tab view id; getSelectedCtlPage clamps each entry and writes it
	 * back, and entries stay after the selected tab changes.
	 */
	static final Map<ResourceLocation, Integer> ctlSelectedPages = new HashMap<>();
	/**
	 * A key present here marks its section as collapsed; clicking a section header adds or removes
	 * the key.
	 */
	static final Set<SectionKey> collapsedSections = new HashSet<>();
	/**
	 * Null means the root tab list is showing; a value switches click handling to that tab's view.
	 */
	static @Nullable ResourceLocation selectedTabId;
	static @Nullable IIngredientManager ingredientManager;

	/**
	 * Hit areas for the input handler; they start empty so no click matches before any bounds are
	 * stored.
	 */
	static List<TabBounds> tabBounds = List.of();
	static List<ItemBounds> itemBounds = List.of();
	static List<SectionBounds> sectionBounds = List.of();
	static List<SubtabBounds> subtabBounds = List.of();
	/**
	 * Rect.EMPTY has zero width and height, so contains is false for every point and an unset
	 * button cannot be clicked.
	 */
	static Rect previousButton = Rect.EMPTY;
	static Rect nextButton = Rect.EMPTY;
	static Rect backButton = Rect.EMPTY;
	static Rect itemContentArea = Rect.EMPTY;
	static Rect ctlPreviousPageButton = Rect.EMPTY;
	static Rect ctlNextPageButton = Rect.EMPTY;
	static Rect subtabPanelBounds = Rect.EMPTY;
	static Rect normalScrollbarBounds = Rect.EMPTY;
	static Rect ctlScrollbarBounds = Rect.EMPTY;
	static Rect subtabScrollbarBounds = Rect.EMPTY;

	private static final IUserInputHandler INPUT_HANDLER = new IUserInputHandler() {
		@Override
		public @NotNull Optional<IUserInputHandler> handleMouseScrolled(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
			// Scrolling is only handled inside an open tab; the root list is paged with buttons
			// instead.
			if (!JeiContentsController.isBrowserActive())
				return Optional.empty();
			if (JeiContentsController.selectedTabId == null)
				return Optional.empty();
			if (scrollDeltaY == 0)
				return Optional.empty();

			JeiTabBrowserModel.BrowserTab selectedTab = JeiContentsController.findSelectedTab();
			if (selectedTab == null)
				return Optional.empty();
			List<JeiTabBrowserModel.BrowserTab> subtabs = JeiCtlSubtabPanel.groupFor(selectedTab.id());
			// The subtab panel gets the wheel first; the item area is tried only when the panel
			// does not take it.
			if (JeiCtlSubtabPanel.scroll(mouseX, mouseY, scrollDeltaY, subtabs))
				return Optional.of(this);
			if (!JeiContentsController.itemContentArea.contains(mouseX, mouseY))
				return Optional.empty();

			// Returning this handler consumes the event; an empty Optional lets JEI pass it on.
			if (!JeiContentsRenderer.scrollSelectedTab(selectedTab, scrollDeltaY))
				return Optional.empty();
			return Optional.of(this);
		}

		@Override
		public @NotNull Optional<IUserInputHandler> handleUserInput(@NotNull Screen screen, @NotNull UserInput input, @NotNull IInternalKeyMappings keyBindings) {
			if (!JeiContentsController.isBrowserActive())
				return Optional.empty();
			if (input.getKey().getType() != InputConstants.Type.MOUSE)
				return Optional.empty();
			// Only the left mouse button is handled
			if (input.getKey().getValue() != 0)
				return Optional.empty();

			double mouseX = input.getMouseX();
			double mouseY = input.getMouseY();
			// A simulated press only asks whether this handler would take the click, so it answers
			// from the hit areas and changes no state.
			if (input.isSimulate())
				return JeiContentsController.isClickable(mouseX, mouseY) ? Optional.of(this) : Optional.empty();

			if (JeiContentsController.selectedTabId != null) {
				// Going back to the root list also resets item and CTL scroll so the next opened
				// tab starts at the top.
				if (JeiContentsController.backButton.contains(mouseX, mouseY)) {
					JeiContentsController.selectedTabId = null;
					JeiContentsController.itemScrollRow = 0;
					JeiContentsController.ctlContentScrollY = 0;
					JeiContentsController.playSoundClick();
					return Optional.of(this);
				}
				JeiTabBrowserModel.BrowserTab selectedTab = JeiContentsController.findSelectedTab();
				// If the selected id no longer resolves to a tab, the click is not consumed.
				if (selectedTab == null)
					return Optional.empty();
				if (JeiCtlSubtabPanel.clickScrollbar(mouseX, mouseY, JeiCtlSubtabPanel.groupFor(selectedTab.id())))
					return Optional.of(this);
				if (JeiContentsRenderer.clickSelectedTabScrollbar(selectedTab, mouseX, mouseY))
					return Optional.of(this);
				// Picking a subtab changes the selection and resets content scroll but keeps the
				// subtab panel's own offset; no click sound is played.
				for (SubtabBounds bounds : JeiContentsController.subtabBounds) {
					if (!bounds.bounds().contains(mouseX, mouseY))
						continue;
					JeiContentsController.selectedTabId = bounds.tab().id();
					JeiContentsController.itemScrollRow = 0;
					JeiContentsController.ctlContentScrollY = 0;
					return Optional.of(this);
				}

				Optional<CtlCompat.TabView> ctlTabView = JeiContentsController.getCtlTabView(Minecraft.getInstance(), selectedTab);
				// Without a CTL view for this tab, page buttons and section headers are not
				// checked at all.
				if (ctlTabView.isEmpty())
					return Optional.empty();
				CtlCompat.TabView tabView = ctlTabView.get();
				int selectedPage = JeiContentsController.getSelectedCtlPage(tabView);
				// Page buttons only act inside the page range: a previous click on page 0 does not
				// change the page and falls through to the section headers.
				if (JeiContentsController.ctlPreviousPageButton.contains(mouseX, mouseY) && selectedPage > 0) {
					JeiContentsController.ctlSelectedPages.put(tabView.id(), selectedPage - 1);
					JeiContentsController.ctlContentScrollY = 0;
					JeiContentsController.playSoundClick();
					return Optional.of(this);
				}
				if (JeiContentsController.ctlNextPageButton.contains(mouseX, mouseY) && selectedPage + 1 < tabView.pageCount()) {
					JeiContentsController.ctlSelectedPages.put(tabView.id(), selectedPage + 1);
					JeiContentsController.ctlContentScrollY = 0;
					JeiContentsController.playSoundClick();
					return Optional.of(this);
				}

				for (SectionBounds bounds : JeiContentsController.sectionBounds) {
					if (!bounds.bounds().contains(mouseX, mouseY))
						continue;
					// Set.add returns false for a key already present, so this toggles: an
					// expanded section collapses and a collapsed one expands.
					if (!JeiContentsController.collapsedSections.add(bounds.key()))
						JeiContentsController.collapsedSections.remove(bounds.key());
					// Caps the scroll at the stored content height minus the area height, never
					// below 0. Example: height 300, area 100, scroll 250 gives 200; scroll 50
					// stays 50.
					JeiContentsController.ctlContentScrollY = Math.clamp(
							JeiContentsController.ctlContentHeight - JeiContentsController.itemContentArea.height(),
							0,
							JeiContentsController.ctlContentScrollY);
					return Optional.of(this);
				}
				return Optional.empty();
			}

			List<JeiTabBrowserModel.BrowserTab> tabs = JeiTabBrowserModel.getVisibleTabs();
			// Page count comes from the number of visible tabs, so next stops on the last page.
			int pageCount = JeiContentsRenderer.getRootPageCount(tabs.size());
			if (JeiContentsController.previousButton.contains(mouseX, mouseY) && JeiContentsController.page > 0) {
				JeiContentsController.page--;
				JeiContentsController.playSoundClick();
				return Optional.of(this);
			}
			if (JeiContentsController.nextButton.contains(mouseX, mouseY) && JeiContentsController.page + 1 < pageCount) {
				JeiContentsController.page++;
				JeiContentsController.playSoundClick();
				return Optional.of(this);
			}

			// Opening a root tab resets both scroll offsets, like the back button.
			for (TabBounds bounds : JeiContentsController.tabBounds) {
				if (!bounds.bounds().contains(mouseX, mouseY))
					continue;
				JeiContentsController.selectedTabId = bounds.tab().id();
				JeiContentsController.itemScrollRow = 0;
				JeiContentsController.ctlContentScrollY = 0;
				return Optional.of(this);
			}

			return Optional.empty();
		}
	};

	public static void render(Minecraft minecraft, GuiGraphics graphics, ImmutableRect2i backgroundArea, ImmutableRect2i contentArea, int mouseX, int mouseY) {
		JeiContentsRenderer.render(minecraft, graphics, backgroundArea, contentArea, mouseX, mouseY);
	}

	public static void renderTooltips(Minecraft minecraft, GuiGraphics graphics, int mouseX, int mouseY) {
		JeiContentsRenderer.renderTooltips(minecraft, graphics, mouseX, mouseY);
	}

	public static boolean isBrowserActive() {
		// Both conditions are read on every call, so the browser appears or hides as soon as the
		// toggle or filter changes.
		return isBrowserEnabled() && filterText.isBlank();
	}

	public static boolean isBrowserEnabled() {
		return ClientConfig.ENABLE_JEI_TAB_BROWSER.get();
	}

	public static void setFilterText(String filterText) {
		// Null is stored as an empty string, so isBrowserActive never calls isBlank on null.
		JeiContentsController.filterText = filterText == null ? "" : filterText;
	}

	public static void setIngredientManager(@Nullable IIngredientManager ingredientManager) {
		JeiContentsController.ingredientManager = ingredientManager;
	}

	public static IUserInputHandler inputHandler() {
		return INPUT_HANDLER;
	}

	public static Stream<IClickableIngredientInternal<?>> getIngredientUnderMouse(double mouseX, double mouseY) {
		// Item slots only matter while a tab is open; each stored slot containing the point yields
		// one clickable.
		if (!isBrowserActive() || selectedTabId == null)
			return Stream.empty();
		return itemBounds.stream()
				.filter(bounds -> bounds.bounds().contains(mouseX, mouseY))
				.map(ItemBounds::clickable);
	}

	public static Stream<IDraggableIngredientInternal<?>> getDraggableIngredientUnderMouse(double mouseX, double mouseY) {
		if (!isBrowserActive() || selectedTabId == null)
			return Stream.empty();
		return itemBounds.stream()
				.filter(bounds -> bounds.bounds().contains(mouseX, mouseY))
				.map(ItemBounds::draggable);
	}

	@SuppressWarnings("unchecked")
	public static <T> Stream<T> getVisibleIngredients(IIngredientType<T> ingredientType) {
		if (!isBrowserActive() || selectedTabId == null)
			return Stream.empty();
		// Only item stacks are stored, so any other ingredient type gets nothing, and the
		// unchecked cast only runs when the requested type is the item-stack type.
		if (ingredientType != VanillaTypes.ITEM_STACK)
			return Stream.empty();
		return itemBounds.stream()
				.map(ItemBounds::stack)
				.map(stack -> (T) stack);
	}

	static Optional<CtlCompat.TabView> getCtlTabView(Minecraft minecraft, JeiTabBrowserModel.BrowserTab tab) {
		// A view is returned only when CTL layouts are used in JEI, CTL controls this tab and a
		// level is loaded; an empty view counts as none.
		if (!JeiTabBrowserModel.usesCtlLayoutsInJei())
			return Optional.empty();
		if (CtlCompat.isTabControlled(tab.id()) && minecraft.level != null) {
			// The tab's display items are copied with ItemStack.copy before being given to
			// CtlCompat.
			List<ItemStack> originalItems = tab.tab().getDisplayItems().stream().map(ItemStack::copy).toList();
			return CtlCompat.getTabView(tab.id(), minecraft.level.registryAccess(), originalItems)
					.filter(view -> !view.isEmpty());
		}
		return Optional.empty();
	}

	/**
	 * Example: a stored page 5 with 3 pages becomes 2; with 0 pages the upper bound is max(0, -1)
	 * = 0, so the result is 0.
	 */
	static int getSelectedCtlPage(CtlCompat.TabView tabView) {
		int selectedPage = ctlSelectedPages.getOrDefault(tabView.id(), 0);
		selectedPage = Math.clamp(selectedPage, 0, Math.max(0, tabView.pageCount() - 1));
		ctlSelectedPages.put(tabView.id(), selectedPage);
		return selectedPage;
	}

	static List<ItemStack> getDisplayItems(JeiTabBrowserModel.BrowserTab tab) {
		// Empty stacks are dropped so they take no slot.
		return tab.tab().getDisplayItems().stream()
				.filter(stack -> !stack.isEmpty())
				.toList();
	}

	/**
	 * Mirrors the hit tests of the click handler so simulated and real presses agree, but it also
	 * counts both content scrollbars and counts page buttons without checking the page range.
	 */
	static boolean isClickable(double mouseX, double mouseY) {
		if (selectedTabId != null) {
			if (backButton.contains(mouseX, mouseY))
				return true;
			if (ctlPreviousPageButton.contains(mouseX, mouseY) || ctlNextPageButton.contains(mouseX, mouseY))
				return true;
			if (normalScrollbarBounds.contains(mouseX, mouseY))
				return true;
			if (ctlScrollbarBounds.contains(mouseX, mouseY))
				return true;
			if (subtabScrollbarBounds.contains(mouseX, mouseY))
				return true;
			for (SubtabBounds bounds : subtabBounds) {
				if (bounds.bounds().contains(mouseX, mouseY))
					return true;
			}
			for (SectionBounds bounds : sectionBounds) {
				if (bounds.bounds().contains(mouseX, mouseY))
					return true;
			}
			return false;
		}
		if (previousButton.contains(mouseX, mouseY) || nextButton.contains(mouseX, mouseY))
			return true;
		for (TabBounds bounds : tabBounds) {
			if (bounds.bounds().contains(mouseX, mouseY))
				return true;
		}
		return false;
	}

	/**
	 * Returns null both when nothing is selected and when the id no longer matches a visible tab.
	 */
	static @Nullable JeiTabBrowserModel.BrowserTab findSelectedTab() {
		if (selectedTabId == null)
			return null;
		return JeiTabBrowserModel.findTab(selectedTabId).orElse(null);
	}

	static void clearRootInteractionBounds() {
		previousButton = Rect.EMPTY;
		nextButton = Rect.EMPTY;
		tabBounds = List.of();
	}

	/**
	 * Also clears the CTL areas, since they lie inside the item view.
	 */
	static void clearItemsInteractionBounds() {
		backButton = Rect.EMPTY;
		itemContentArea = Rect.EMPTY;
		normalScrollbarBounds = Rect.EMPTY;
		ctlScrollbarBounds = Rect.EMPTY;
		itemBounds = List.of();
		clearCtlInteractionBounds();
	}

	static void clearSubtabInteractionBounds() {
		// Also resets the subtab scroll offset, unlike the other clear methods, which keep scroll
		// state.
		subtabPanelBounds = Rect.EMPTY;
		subtabScrollbarBounds = Rect.EMPTY;
		subtabBounds = List.of();
		subtabScrollOffset = 0;
	}

	static void clearCtlInteractionBounds() {
		ctlPreviousPageButton = Rect.EMPTY;
		ctlNextPageButton = Rect.EMPTY;
		ctlScrollbarBounds = Rect.EMPTY;
		sectionBounds = List.of();
		ctlContentHeight = 0;
	}

	static void clearAllInteractionBounds() {
		clearRootInteractionBounds();
		clearItemsInteractionBounds();
		clearSubtabInteractionBounds();
	}

	record Rect(int x, int y, int width, int height) {
		static final Rect EMPTY = new Rect(0, 0, 0, 0);

		boolean contains(double mouseX, double mouseY) {
			// Half-open test: a Rect(10, 10, 5, 5) contains x = 10 to just under 15, so x = 15 is
			// outside.
			return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
		}

		boolean intersects(Rect other) {
			// Strict comparisons mean rectangles that only share an edge do not intersect.
			return x < other.x + other.width
					&& x + width > other.x
					&& y < other.y + other.height
					&& y + height > other.y;
		}
	}

	record TabBounds(JeiTabBrowserModel.BrowserTab tab, Rect bounds) {}

	/**
	 * Identifies a section by tab, page and section, so the same section id collapses separately
	 * on each page and tab.
	 */
	record SectionKey(ResourceLocation tabId, ResourceLocation pageId, ResourceLocation sectionId) {}

	record SectionBounds(SectionKey key, Rect bounds) {}

	record SubtabBounds(JeiTabBrowserModel.BrowserTab tab, Rect bounds) {}

	record ItemBounds(ItemStack stack, Rect bounds, IElement<ItemStack> element) {
		IClickableIngredientInternal<ItemStack> clickable() {
			// JEI tests the point with this record's own contains, so clicks use the same
			// half-open bounds as everything else here.
			return new ClickableIngredientInternal<>(this.element, this.bounds::contains, true, true);
		}

		IDraggableIngredientInternal<ItemStack> draggable() {
			// The drag area is the same rectangle, converted to JEI's rectangle type.
			return new DraggableIngredientInternal<>(this.element, new ImmutableRect2i(this.bounds.x(), this.bounds.y(), this.bounds.width(), this.bounds.height()));
		}
	}

	static Optional<AeronauticsCompat.TabView> getAeronauticsTabView(JeiTabBrowserModel.BrowserTab tab) {
		// A view is returned only when Aeronautics is loaded and the tab is one of its simulated
		// tabs; an empty view counts as none.
		if (!AeronauticsCompat.isLoaded())
			return Optional.empty();
		if (!AeronauticsCompat.isSimulatedTab(tab.tab()))
			return Optional.empty();
		return AeronauticsCompat.getTabView(tab.tab())
				.filter(view -> !view.isEmpty());
	}

	public static void onBrowserDisabled() {
		// Clears selection, paging and every scroll offset, then all hit areas, so turning the
		// browser back on starts at the first root page.
		selectedTabId = null;
		page = 0;
		itemScrollRow = 0;
		ctlContentScrollY = 0;
		ctlContentHeight = 0;
		subtabScrollOffset = 0;
		clearAllInteractionBounds();
	}

	private static void playSoundClick() {
		// Plays the standard UI button click at pitch 1.0.
		Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
	}

}
