// Stand-in for the spell framework (Iron's Spellbooks): only the blocks the mod's rituals are built from.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.block.pedestal.PedestalBlock;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

import java.util.function.Supplier;

public class BlockRegistry {
    public static final Supplier<Block> PEDESTAL = block("pedestal", new PedestalBlock(BlockBehaviour.Properties.of().noOcclusion()));

    private static Supplier<Block> block(String name, Block block) {
        BuiltInRegistries.BLOCK.register(IronsSpellbooks.id(name), block);
        return () -> block;
    }
}
