// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.block.pedestal;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Set;

/** The pedestal's block entity: holds one item stack. */
public class PedestalTile extends BlockEntity {
    public static final BlockEntityType<PedestalTile> TYPE = register();

    /**
     * The held item lives only in this field. The stub has no save or load override, so the item
     * is not written with the world, unlike the framework's pedestal, which stores it.
     */
    private ItemStack heldItem = ItemStack.EMPTY;

    public PedestalTile(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    private static BlockEntityType<PedestalTile> register() {
        BlockEntityType<PedestalTile> type = new BlockEntityType<>(PedestalTile::new, Set.of());
        BuiltInRegistries.BLOCK_ENTITY_TYPE.register(IronsSpellbooks.id("pedestal"), type);
        return type;
    }

    public ItemStack getHeldItem() { return heldItem; }

    public void setHeldItem(ItemStack heldItem) {
        this.heldItem = heldItem == null ? ItemStack.EMPTY : heldItem;
        setChanged();
    }
}
