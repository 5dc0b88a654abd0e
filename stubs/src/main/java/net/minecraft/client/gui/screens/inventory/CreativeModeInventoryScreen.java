// Stand-in for Minecraft's CreativeModeInventoryScreen (the game is not served by any registry).
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * The creative inventory: the tabs of {@link CreativeModeTabRegistry#getSortedCreativeModeTabs()}
 * that should display, in that order, in pages of 10 (5 above the panel, 5 below) with page
 * arrows when there are more; the selected tab's title and its items in a 9 x 5 grid that the
 * wheel scrolls. Clicking a tab selects it.
 */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static final int TABS_PER_PAGE = 10;
    private static final int TABS_PER_ROW = 5;
    private static final int TAB_WIDTH = 26;
    private static final int TAB_HEIGHT = 28;
    private static final int COLUMNS = 9;
    private static final int ROWS = 5;

    private List<CreativeModeTab> tabs = List.of();
    @Nullable
    private CreativeModeTab selected;
    private int page;
    private int scrollRow;

    public CreativeModeInventoryScreen(Inventory playerInventory) {
        super(new ItemPickerMenu(), playerInventory, Component.empty());
        imageWidth = 195;
        imageHeight = 136;
    }

    /** The tabs the screen shows, over all pages, in order. */
    public List<CreativeModeTab> visibleTabs() {
        return tabs;
    }

    @Nullable
    public CreativeModeTab selectedTab() {
        return selected;
    }

    @Override
    protected void init() {
        // No search box is added in this stub. Minecraft adds a text box for its search tab so
        // typing filters the items.
        super.init();
        tabs = CreativeModeTabRegistry.getSortedCreativeModeTabs().stream().filter(CreativeModeTab::shouldDisplay).toList();
        if (selected == null || !tabs.contains(selected)) {
            selected = tabs.isEmpty() ? null : tabs.getFirst();
            scrollRow = 0;
        }
        page = selected == null ? 0 : tabs.indexOf(selected) / TABS_PER_PAGE;
        if (tabs.size() > TABS_PER_PAGE) {
            addRenderableWidget(Button.builder(Component.literal("<"), button -> setPage(page - 1))
                    .bounds(leftPos, topPos - 50, 20, 20).build());
            addRenderableWidget(Button.builder(Component.literal(">"), button -> setPage(page + 1))
                    .bounds(leftPos + imageWidth - 20, topPos - 50, 20, 20).build());
        }
    }

    private int pageCount() {
        return Math.max(1, (tabs.size() + TABS_PER_PAGE - 1) / TABS_PER_PAGE);
    }

    /** Shows another page and selects its first tab. */
    private void setPage(int newPage) {
        int clamped = Math.max(0, Math.min(newPage, pageCount() - 1));
        if (clamped != page) {
            page = clamped;
            selectTab(tabs.get(page * TABS_PER_PAGE));
        }
    }

    private void selectTab(CreativeModeTab tab) {
        selected = tab;
        scrollRow = 0;
    }

    private List<CreativeModeTab> pageTabs() {
        int from = Math.min(page * TABS_PER_PAGE, tabs.size());
        return tabs.subList(from, Math.min(from + TABS_PER_PAGE, tabs.size()));
    }

    /**
     * Tabs are placed here only by their index on the page. Minecraft places vanilla tabs by each
     * tab's own row and column and puts right-aligned tabs at the panel's right edge.
     */
    private int tabX(int indexOnPage) {
        return leftPos + (indexOnPage % TABS_PER_ROW) * (TAB_WIDTH + 1);
    }

    private int tabY(int indexOnPage) {
        return indexOnPage < TABS_PER_ROW ? topPos - TAB_HEIGHT : topPos + imageHeight;
    }

    @Nullable
    private CreativeModeTab tabAt(double mouseX, double mouseY) {
        List<CreativeModeTab> shown = pageTabs();
        for (int i = 0; i < shown.size(); i++) {
            int x = tabX(i);
            int y = tabY(i);
            if (mouseX >= x && mouseX < x + TAB_WIDTH && mouseY >= y && mouseY < y + TAB_HEIGHT) {
                return shown.get(i);
            }
        }
        return null;
    }

    private List<ItemStack> items() {
        return selected == null ? List.of() : List.copyOf(selected.getDisplayItems());
    }

    private int maxScrollRow() {
        return Math.max(0, (items().size() + COLUMNS - 1) / COLUMNS - ROWS);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        List<CreativeModeTab> shown = pageTabs();
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i) != selected) {
                renderTab(graphics, shown.get(i), i, false);
            }
        }
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF555555);
        graphics.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xFFC6C6C6);
        int selectedIndex = shown.indexOf(selected);
        if (selectedIndex >= 0) {
            renderTab(graphics, selected, selectedIndex, true);
        }
        if (selected != null) {
            graphics.drawString(font, selected.getDisplayName(), leftPos + 8, topPos + 6, 0x404040, false);
        }
        if (tabs.size() > TABS_PER_PAGE) {
            graphics.drawCenteredString(font, Component.literal((page + 1) + " / " + pageCount()),
                    leftPos + imageWidth / 2, topPos - 44, 0xFFFFFF);
        }

        List<ItemStack> items = items();
        ItemStack hoveredItem = ItemStack.EMPTY;
        // In this stub only the tab's 9 x 5 item grid is drawn, and its slots take no clicks.
        // Minecraft's creative screen also shows the player's hotbar below the grid and lets items
        // be picked up.
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                int x = leftPos + 9 + column * 18;
                int y = topPos + 18 + row * 18;
                graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
                graphics.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
                int index = (scrollRow + row) * COLUMNS + column;
                ItemStack stack = index < items.size() ? items.get(index) : ItemStack.EMPTY;
                graphics.renderItem(stack, x, y);
                graphics.renderItemDecorations(font, stack, x, y);
                if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                    graphics.fill(x, y, x + 16, y + 16, 0x80FFFFFF);
                    hoveredItem = stack;
                }
            }
        }

        // The bar here only moves with the wheel, one whole row per step. Minecraft also lets the
        // player drag the bar to scroll the grid.
        int barX = leftPos + 175;
        int barY = topPos + 18;
        graphics.fill(barX, barY, barX + 12, barY + 90, 0xFF8B8B8B);
        int max = maxScrollRow();
        int thumbY = max == 0 ? barY : barY + (90 - 15) * scrollRow / max;
        graphics.fill(barX, thumbY, barX + 12, thumbY + 15, max == 0 ? 0xFFA0A0A0 : 0xFFE0E0E0);

        CreativeModeTab hoveredTab = tabAt(mouseX, mouseY);
        if (hoveredTab != null) {
            graphics.renderTooltip(font, hoveredTab.getDisplayName(), mouseX, mouseY);
        } else if (!hoveredItem.isEmpty()) {
            graphics.renderTooltip(font, hoveredItem, mouseX, mouseY);
        }
    }

    /** A tab box with its icon; the selected one joins the panel. */
    private void renderTab(GuiGraphics graphics, CreativeModeTab tab, int indexOnPage, boolean isSelected) {
        int x = tabX(indexOnPage);
        int y = tabY(indexOnPage);
        boolean top = indexOnPage < TABS_PER_ROW;
        int y0 = top ? y : y - (isSelected ? 1 : 0);
        int y1 = top ? y + TAB_HEIGHT + (isSelected ? 1 : 0) : y + TAB_HEIGHT;
        graphics.fill(x, y0, x + TAB_WIDTH, y1, 0xFF555555);
        graphics.fill(x + 1, top ? y0 + 1 : y0, x + TAB_WIDTH - 1, top ? y1 : y1 - 1, isSelected ? 0xFFC6C6C6 : 0xFF9A9A9A);
        graphics.renderItem(tab.getIconItem(), x + 5, y + (top ? 7 : 5));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            CreativeModeTab tab = tabAt(mouseX, mouseY);
            if (tab != null) {
                selectTab(tab);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            return true;
        }
        if (maxScrollRow() == 0 || scrollY == 0) {
            return false;
        }
        scrollRow = Math.max(0, Math.min(scrollRow - (int) Math.signum(scrollY), maxScrollRow()));
        return true;
    }

    /** The creative inventory's menu. */
    public static class ItemPickerMenu extends AbstractContainerMenu {
    }
}
