// Stand-in for JEI's IDraggableIngredientInternal (JEI is not served by any registry).
package mezz.jei.gui.input;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.overlay.elements.IElement;

/** An ingredient under the mouse that can be dragged, with the area it is drawn in. */
public interface IDraggableIngredientInternal<T> {
    IElement<T> getElement();

    ITypedIngredient<T> getTypedIngredient();

    ImmutableRect2i getArea();
}
