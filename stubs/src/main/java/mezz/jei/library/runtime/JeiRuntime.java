// Stand-in for JEI's JeiRuntime (JEI is not served by any registry).
package mezz.jei.library.runtime;

import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

/**
 * Only these two services are held; JEI's runtime also supplies the recipe manager, overlays and
 * more.
 */
public class JeiRuntime implements IJeiRuntime {
    private final IIngredientManager ingredientManager;
    private final IIngredientFilter ingredientFilter;

    public JeiRuntime(IIngredientManager ingredientManager, IIngredientFilter ingredientFilter) {
        this.ingredientManager = ingredientManager;
        this.ingredientFilter = ingredientFilter;
    }

    @Override
    public IIngredientManager getIngredientManager() {
        return ingredientManager;
    }

    @Override
    public IIngredientFilter getIngredientFilter() {
        return ingredientFilter;
    }
}
