// Stand-in for JEI's ITypedIngredient (JEI is not served by any registry).
package mezz.jei.api.ingredients;

/** An ingredient together with its type. */
public interface ITypedIngredient<T> {
    IIngredientType<T> getType();

    T getIngredient();
}
