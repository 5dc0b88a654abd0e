// Stand-in for JEI's IIngredientType (JEI is not served by any registry).
package mezz.jei.api.ingredients;

/** A kind of ingredient (items, fluids, ...); instances are compared by identity. */
public interface IIngredientType<T> {
}
