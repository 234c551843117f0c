// Stand-in for the JEI API: only the members this mod calls.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

/** Identifies a kind of recipe shown in JEI, with the recipe's class. */
public final class RecipeType<T> {
    private final ResourceLocation uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(ResourceLocation.fromNamespaceAndPath(namespace, path), recipeClass);
    }

    public ResourceLocation getUid() { return uid; }

    @Override
    public boolean equals(Object o) { return o instanceof RecipeType<?> t && uid.equals(t.uid); }

    @Override
    public int hashCode() { return uid.hashCode(); }

    @Override
    public String toString() { return "RecipeType[" + uid + "]"; }
}
