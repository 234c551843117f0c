// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Vanilla Block tags the mod names. */
public final class BlockTags {
    private BlockTags() {}

    public static final TagKey<Block> WOOL_CARPETS = create("wool_carpets");
    public static final TagKey<Block> WALLS = create("walls");
    public static final TagKey<Block> FENCE_GATES = create("fence_gates");
    public static final TagKey<Block> FENCES = create("fences");
    public static final TagKey<Block> CANDLES = create("candles");
    public static final TagKey<Block> BANNERS = create("banners");

    private static TagKey<Block> create(String path) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(path));
    }
}
