// Stand-in for JEI's IngredientElement (JEI is not served by any registry).
package mezz.jei.gui.overlay.elements;

import mezz.jei.api.ingredients.ITypedIngredient;

/** A list entry showing one ingredient. */
public class IngredientElement<T> implements IElement<T> {
    private final ITypedIngredient<T> ingredient;

    public IngredientElement(ITypedIngredient<T> ingredient) {
        this.ingredient = ingredient;
    }

    @Override
    public ITypedIngredient<T> getTypedIngredient() {
        return ingredient;
    }
}
