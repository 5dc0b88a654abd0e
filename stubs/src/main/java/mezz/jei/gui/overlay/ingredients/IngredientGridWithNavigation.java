// Stand-in for JEI's IngredientGridWithNavigation (JEI is not served by any registry).
package mezz.jei.gui.overlay.ingredients;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.common.input.IInternalKeyMappings;
import mezz.jei.common.util.ImmutablePoint2i;
import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.filter.IFilterTextSource;
import mezz.jei.gui.ingredients.IngredientFilter;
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
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * JEI's ingredient grid: the filter's elements in pages of 18 px cells, as many columns and rows as
 * fit in the available area (centred horizontally). The mouse wheel over the grid turns pages.
 */
public class IngredientGridWithNavigation implements IIngredientListOverlayContents {
    private static final int CELL = 18;
    private static final int HIGHLIGHT = 0x80FFFFFF;

    private final IngredientFilter ingredientFilter;
    /** Null until the first {@link #updateBounds}. */
    @Nullable
    private ImmutableRect2i availableArea;
    private ImmutableRect2i gridArea = ImmutableRect2i.EMPTY;
    private int columns;
    private int rows;
    private int pageIndex;
    private List<IElement<?>> elements = List.of();

    /** A change of the search text goes back to the first page. */
    public IngredientGridWithNavigation(IngredientFilter ingredientFilter, IFilterTextSource filterTextSource) {
        this.ingredientFilter = ingredientFilter;
        filterTextSource.addListener(text -> {
            pageIndex = 0;
            updateLayout();
        });
    }

    /**
     * Sets the area to lay the grid out in and refreshes the elements from the filter. Exclusion
     * areas and the mouse exclusion point are not used.
     */
    @Override
    public void updateBounds(ImmutableRect2i availableArea, Set<ImmutableRect2i> guiExclusionAreas, @Nullable ImmutablePoint2i mouseExclusionPoint) {
        this.availableArea = availableArea;
        updateLayout();
    }

    private void updateLayout() {
        if (availableArea == null) {
            return;
        }
        columns = Math.max(0, availableArea.getWidth() / CELL);
        rows = Math.max(0, availableArea.getHeight() / CELL);
        // The cells start at the top edge of the area, and any leftover width is split evenly on
        // both sides. JEI's grid also reserves room beside the cells for its page navigation
        // buttons and page number, which this stub does not draw.
        gridArea = columns == 0 || rows == 0
                ? ImmutableRect2i.EMPTY
                : new ImmutableRect2i(availableArea.getX() + (availableArea.getWidth() - columns * CELL) / 2,
                        availableArea.getY(), columns * CELL, rows * CELL);
        elements = ingredientFilter.getElements();
        pageIndex = Math.clamp(pageIndex, 0, pageCount() - 1);
    }

    private int pageCount() {
        int perPage = columns * rows;
        return perPage == 0 ? 1 : Math.max(1, (elements.size() + perPage - 1) / perPage);
    }

    @Override
    public ImmutableRect2i getBackgroundArea() {
        return gridArea;
    }

    private record Slot(IElement<?> element, ImmutableRect2i area) {
    }

    /** The cells of the current page that hold an element. */
    private List<Slot> visibleSlots() {
        int perPage = columns * rows;
        List<Slot> slots = new ArrayList<>();
        for (int i = 0; i < perPage; i++) {
            int index = pageIndex * perPage + i;
            if (index >= elements.size()) {
                break;
            }
            int x = gridArea.getX() + (i % columns) * CELL;
            int y = gridArea.getY() + (i / columns) * CELL;
            slots.add(new Slot(elements.get(index), new ImmutableRect2i(x, y, CELL, CELL)));
        }
        return slots;
    }

    private Optional<Slot> slotUnderMouse(double mouseX, double mouseY) {
        if (!gridArea.contains(mouseX, mouseY)) {
            return Optional.empty();
        }
        return visibleSlots().stream().filter(slot -> slot.area().contains(mouseX, mouseY)).findFirst();
    }

    @Nullable
    private static ItemStack itemStack(IElement<?> element) {
        ITypedIngredient<?> typed = element.getTypedIngredient();
        return typed.getType() == VanillaTypes.ITEM_STACK ? (ItemStack) typed.getIngredient() : null;
    }

    @Override
    public void draw(Minecraft minecraft, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        for (Slot slot : visibleSlots()) {
            // Only item stacks are drawn, and a cell holding any other ingredient type stays
            // empty. JEI draws every ingredient type through the renderer registered for it.
            ItemStack stack = itemStack(slot.element());
            if (stack != null) {
                guiGraphics.renderItem(stack, slot.area().getX() + 1, slot.area().getY() + 1);
            }
        }
    }

    /** Highlights the cell under the mouse. */
    @Override
    public void drawOnForeground(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        slotUnderMouse(mouseX, mouseY).ifPresent(slot -> {
            ImmutableRect2i area = slot.area();
            guiGraphics.fill(area.getX(), area.getY(), area.getX() + area.getWidth(), area.getY() + area.getHeight(), HIGHLIGHT);
        });
    }

    @Override
    public void drawTooltips(Minecraft minecraft, GuiGraphics guiGraphics, int mouseX, int mouseY) {
        slotUnderMouse(mouseX, mouseY).ifPresent(slot -> {
            // Only item stacks get a tooltip here, while JEI shows a tooltip for an ingredient of
            // any type.
            ItemStack stack = itemStack(slot.element());
            if (stack != null) {
                guiGraphics.renderTooltip(minecraft.font, stack, mouseX, mouseY);
            }
        });
    }

    /** Clicks are not taken (there are no recipes to show); the wheel over the grid turns pages. */
    @Override
    public IUserInputHandler createInputHandler() {
        return new IUserInputHandler() {
            @Override
            public Optional<IUserInputHandler> handleUserInput(Screen screen, UserInput input, IInternalKeyMappings keyBindings) {
                return Optional.empty();
            }

            @Override
            public Optional<IUserInputHandler> handleMouseScrolled(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
                if (scrollDeltaY == 0 || !gridArea.contains(mouseX, mouseY)) {
                    return Optional.empty();
                }
                int pages = pageCount();
                int step = scrollDeltaY < 0 ? 1 : -1;
                pageIndex = Math.floorMod(pageIndex + step, pages);
                return Optional.of(this);
            }
        };
    }

    @Override
    public Stream<IClickableIngredientInternal<?>> getIngredientUnderMouse(double mouseX, double mouseY) {
        return slotUnderMouse(mouseX, mouseY).stream().map(slot -> clickable(slot.element(), slot.area()));
    }

    private static <T> IClickableIngredientInternal<T> clickable(IElement<T> element, ImmutableRect2i area) {
        return new ClickableIngredientInternal<>(element, area::contains, true, true);
    }

    @Override
    public Stream<IDraggableIngredientInternal<?>> getDraggableIngredientUnderMouse(double mouseX, double mouseY) {
        return slotUnderMouse(mouseX, mouseY).stream().map(slot -> draggable(slot.element(), slot.area()));
    }

    private static <T> IDraggableIngredientInternal<T> draggable(IElement<T> element, ImmutableRect2i area) {
        return new DraggableIngredientInternal<>(element, area);
    }

    /** The ingredients of the given type on the current page, in grid order. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> getVisibleIngredients(IIngredientType<T> ingredientType) {
        List<T> ingredients = new ArrayList<>();
        for (Slot slot : visibleSlots()) {
            ITypedIngredient<?> typed = slot.element().getTypedIngredient();
            if (typed.getType() == ingredientType) {
                ingredients.add((T) typed.getIngredient());
            }
        }
        return ingredients;
    }
}
