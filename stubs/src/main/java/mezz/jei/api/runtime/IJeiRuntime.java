// Stand-in for JEI's IJeiRuntime (JEI is not served by any registry).
package mezz.jei.api.runtime;

/** What JEI hands to plugins once it runs. */
public interface IJeiRuntime {
    IIngredientManager getIngredientManager();

    IIngredientFilter getIngredientFilter();
}
