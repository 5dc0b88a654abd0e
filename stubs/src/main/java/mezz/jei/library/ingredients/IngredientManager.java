// Stand-in for JEI's IngredientManager (JEI is not served by any registry).
package mezz.jei.library.ingredients;

import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;

import net.minecraft.world.item.ItemStack;

public class IngredientManager implements IIngredientManager {
    @Override
    public <V> Optional<ITypedIngredient<V>> createTypedIngredient(IIngredientType<V> ingredientType, V ingredient, boolean normalize) {
        if (ingredientType == null || ingredient == null) {
            return Optional.empty();
        }
        if (ingredientType == VanillaTypes.ITEM_STACK) {
            ItemStack stack = (ItemStack) ingredient;
            if (stack.isEmpty()) {
                return Optional.empty();
            }
            // Only item stacks are normalized here, to a fresh one-item stack; JEI normalizes
            // every type through its ingredient helper.
            if (normalize && stack.getCount() != 1) {
                @SuppressWarnings("unchecked")
                V single = (V) new ItemStack(stack.getItem());
                return Optional.of(new TypedIngredient<>(ingredientType, single));
            }
        }
        return Optional.of(new TypedIngredient<>(ingredientType, ingredient));
    }
}
