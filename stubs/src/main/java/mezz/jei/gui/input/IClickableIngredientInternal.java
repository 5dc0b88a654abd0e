// Stand-in for JEI's IClickableIngredientInternal (JEI is not served by any registry).
package mezz.jei.gui.input;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.gui.overlay.elements.IElement;

/** An ingredient under the mouse that can be clicked. */
public interface IClickableIngredientInternal<T> {
    IElement<T> getElement();

    ITypedIngredient<T> getTypedIngredient();

    boolean isMouseOver(double mouseX, double mouseY);

    boolean allowsCheating();

    boolean canClickToFocus();
}
