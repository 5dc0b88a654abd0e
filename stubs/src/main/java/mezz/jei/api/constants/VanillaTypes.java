// Stand-in for JEI's VanillaTypes (JEI is not served by any registry).
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientTypeWithSubtypes;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class VanillaTypes {
    /** The ingredient type of item stacks; compared by identity. */
    public static final IIngredientTypeWithSubtypes<Item, ItemStack> ITEM_STACK = new IIngredientTypeWithSubtypes<>() {
        @Override
        public String toString() {
            return "item_stack";
        }
    };

    private VanillaTypes() {
    }
}
