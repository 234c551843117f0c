// Stand-in for the JEI API: only the members this mod calls.
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

public final class VanillaTypes {
    private VanillaTypes() {}

    public static final IIngredientType<ItemStack> ITEM_STACK = () -> ItemStack.class;
}
