// Stand-in for JEI's IngredientFilter (JEI is not served by any registry).
package mezz.jei.gui.ingredients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.gui.filter.IFilterTextSource;
import mezz.jei.gui.overlay.elements.IElement;
import mezz.jei.gui.overlay.elements.IngredientElement;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * JEI's ingredient list, filtered by the search text. The list is the item stacks the item source
 * gives, each item once (the first stack of an item wins), in that order.
 */
public class IngredientFilter {
    private final IFilterTextSource filterTextSource;
    private final IIngredientManager ingredientManager;
    private final Supplier<? extends Collection<ItemStack>> itemSource;

    public IngredientFilter(IFilterTextSource filterTextSource, IIngredientManager ingredientManager, Supplier<? extends Collection<ItemStack>> itemSource) {
        this.filterTextSource = filterTextSource;
        this.ingredientManager = ingredientManager;
        this.itemSource = itemSource;
    }

    /**
     * The elements whose item hover name contains the search text (ignoring case and surrounding
     * blanks); all of them when the text is blank.
     */
    public List<IElement<?>> getElements() {
        String text = filterTextSource.getFilterText().strip().toLowerCase(Locale.ROOT);
        Set<Item> seen = new HashSet<>();
        List<IElement<?>> elements = new ArrayList<>();
        for (ItemStack stack : itemSource.get()) {
            if (stack.isEmpty() || !seen.add(stack.getItem())) {
                continue;
            }
            if (!text.isEmpty() && !stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(text)) {
                continue;
            }
            ingredientManager.createTypedIngredient(VanillaTypes.ITEM_STACK, stack, false)
                    .map(IngredientElement::new)
                    .ifPresent(elements::add);
        }
        return elements;
    }
}
