/*
 * Adds at most one map to necromancer loot, pointing at a structure from the coven map tag. After
 * the table check and a 15% roll it needs the loot origin, searches outward for the nearest tagged
 * structure, and asks the level's cleansed-chunk ledger whether to search again past known
 * structures. The position found becomes a filled, marked, renamed map stack.
 */
package dev.jonas.arcanecodex.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.coven.CovenLedger;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the necromancer's loot a chance to carry a coven map: a map to the nearest structure in
 * {@link #MAP_TARGETS}, preferring one whose chunk is not yet cleansed. No map is added when
 * nothing is found.
 */
public class CovenMapModifier extends LootModifier
{
    /**
     * Carries only the loot conditions; table, chance and radius are fixed in code.
     */
    public static final MapCodec<CovenMapModifier> CODEC = RecordCodecBuilder.mapCodec(
            inst -> codecStart(inst).apply(inst, CovenMapModifier::new));

    /** Structures a coven map may lead to. */
    public static final TagKey<Structure> MAP_TARGETS =
            TagKey.create(Registries.STRUCTURE, ArcaneCodex.id("on_coven_maps"));

    private static final ResourceLocation NECROMANCER =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "entities/necromancer");

    private static final float CHANCE = 0.15f;
    /** Search radius, in chunks. */
    private static final int SEARCH_CHUNKS = 64;

    public CovenMapModifier(LootItemCondition[] conditions)
    {
        super(conditions);
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(@NotNull ObjectArrayList<ItemStack> loot,
                                                          @NotNull LootContext ctx)
    {
        if (!NECROMANCER.equals(ctx.getQueriedLootTableId())) return loot;
        // A roll of 0.14 adds a map; 0.15 or more does not.
        if (ctx.getRandom().nextFloat() >= CHANCE) return loot;

        ServerLevel level = ctx.getLevel();
        Vec3 origin = ctx.getParamOrNull(LootContextParams.ORIGIN);
        // Loot generated without an origin position has nothing to search from and is returned
        // unchanged.
        if (origin == null) return loot;
        BlockPos from = BlockPos.containing(origin);

        // Searches up to 64 chunks out from the origin block; null means no tagged structure was
        // found in range.
        BlockPos found = level.findNearestMapStructure(MAP_TARGETS, from, SEARCH_CHUNKS, false);
        // The nearest one is already cleansed: search again, skipping structures already known.
        if (found != null && CovenLedger.of(level).isCleansed(new ChunkPos(found)))
            found = level.findNearestMapStructure(MAP_TARGETS, from, SEARCH_CHUNKS, true);
        // Also covers a second search that finds nothing: then no map is added at all.
        if (found == null) return loot;

        // Scale 2 makes the map span 512 blocks per side, centred on the target's x and z; the two
        // true flags turn on position tracking and unlimited tracking.
        ItemStack map = MapItem.create(level, found.getX(), found.getZ(), (byte) 2, true, true);
        // Paints biome colours so the map shows terrain without being explored first.
        MapItem.renderBiomePreviewMap(level, map);
        // Marks the target with a red X decoration, keyed by the "+" string.
        MapItemSavedData.addTargetDecoration(map, found, "+", MapDecorationTypes.RED_X);
        map.set(DataComponents.ITEM_NAME, Component.translatable("item.arcanecodex.coven_map"));

        loot.add(map);
        return loot;
    }

    @Override
    public @NotNull MapCodec<? extends IGlobalLootModifier> codec()
    {
        return CODEC;
    }
}
