// Stand-in for the JEI API: only the members this mod calls.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();

    default String getUid() { return getIngredientClass().getName(); }
}
