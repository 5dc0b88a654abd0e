// Stand-in for JEI's IIngredientTypeWithSubtypes (JEI is not served by any registry).
package mezz.jei.api.ingredients;

/** An ingredient type whose ingredients {@code I} are made from a base {@code B} (item stacks from items). */
public interface IIngredientTypeWithSubtypes<B, I> extends IIngredientType<I> {
}
