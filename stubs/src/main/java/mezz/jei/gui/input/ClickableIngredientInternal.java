// Stand-in for JEI's ClickableIngredientInternal (JEI is not served by any registry).
package mezz.jei.gui.input;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.gui.overlay.elements.IElement;

public class ClickableIngredientInternal<T> implements IClickableIngredientInternal<T> {
    private final IElement<T> element;
    private final IMouseOverable mouseOverable;
    private final boolean allowsCheating;
    private final boolean canClickToFocus;

    public ClickableIngredientInternal(IElement<T> element, IMouseOverable mouseOverable, boolean allowsCheating, boolean canClickToFocus) {
        this.element = element;
        this.mouseOverable = mouseOverable;
        this.allowsCheating = allowsCheating;
        this.canClickToFocus = canClickToFocus;
    }

    @Override
    public IElement<T> getElement() {
        return element;
    }

    @Override
    public ITypedIngredient<T> getTypedIngredient() {
        return element.getTypedIngredient();
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseOverable.isMouseOver(mouseX, mouseY);
    }

    @Override
    public boolean allowsCheating() {
        return allowsCheating;
    }

    @Override
    public boolean canClickToFocus() {
        return canClickToFocus;
    }
}
