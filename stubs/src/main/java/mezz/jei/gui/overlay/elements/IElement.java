// Stand-in for JEI's IElement (JEI is not served by any registry).
package mezz.jei.gui.overlay.elements;

import mezz.jei.api.ingredients.ITypedIngredient;

/** One entry of JEI's ingredient list. */
public interface IElement<T> {
    ITypedIngredient<T> getTypedIngredient();
}
