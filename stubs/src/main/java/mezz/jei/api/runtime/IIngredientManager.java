// Stand-in for JEI's IIngredientManager (JEI is not served by any registry).
package mezz.jei.api.runtime;

import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;

public interface IIngredientManager {
    /**
     * Wraps an ingredient with its type; empty when JEI does not accept it as an ingredient (an
     * empty item stack). With {@code normalize} an item stack is reduced to a count of 1.
     */
    <V> Optional<ITypedIngredient<V>> createTypedIngredient(IIngredientType<V> ingredientType, V ingredient, boolean normalize);
}
