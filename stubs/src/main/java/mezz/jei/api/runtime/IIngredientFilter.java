// Stand-in for JEI's IIngredientFilter (JEI is not served by any registry).
package mezz.jei.api.runtime;

/** The API view of JEI's search box. */
public interface IIngredientFilter {
    /** The text in JEI's search box. */
    String getFilterText();
}
