// Stand-in for JEI's DraggableIngredientInternal (JEI is not served by any registry).
package mezz.jei.gui.input;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.overlay.elements.IElement;

public class DraggableIngredientInternal<T> implements IDraggableIngredientInternal<T> {
    private final IElement<T> element;
    private final ImmutableRect2i area;

    public DraggableIngredientInternal(IElement<T> element, ImmutableRect2i area) {
        this.element = element;
        this.area = area;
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
    public ImmutableRect2i getArea() {
        return area;
    }
}
