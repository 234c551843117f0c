/*
 * Keeps one static table from loot-table id to a chapter name and drop chance, filled once at
 * class load, and reads it two ways. During loot generation the queried table id selects an entry,
 * one random roll decides, and a chapter that resolves becomes one fragment stack appended to the
 * loot. sourcesOf scans the same table in reverse, for every table yielding a given chapter. The
 * codec carries only the loot conditions, so tables and chances are fixed in code.
 */
package dev.jonas.arcanecodex.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.codex.CodexChapter;
import dev.jonas.arcanecodex.codex.CodexChapters;
import dev.jonas.arcanecodex.item.CodexFragmentItem;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

/**
 * Adds codex chapter fragments to loot: each listed loot table can drop one chapter's fragment,
 * with its own chance. The chance is rolled before the chapter is looked up.
 */
public class CodexFragmentModifier extends LootModifier
{
    /**
     * Builds the modifier from the shared loot conditions alone; no field of this class is
     * serialized.
     */
    public static final MapCodec<CodexFragmentModifier> CODEC = RecordCodecBuilder.mapCodec(
            inst -> codecStart(inst).apply(inst, CodexFragmentModifier::new));

    /** Where a chapter can turn up, and how likely it is to. */
    private record Source(String chapter, float chance) {}

    /**
     * Insertion-ordered, so sourcesOf lists equal chances in registration order; a table
     * registered twice keeps only its last chapter and chance, since put replaces the earlier
     * value.
     */
    private static final Map<ResourceLocation, Source> SOURCES = new LinkedHashMap<>();

    /**
     * Chances are probabilities from 0 to 1: nextFloat lies in [0, 1), so 1.0 always drops and
     * 0.10 drops on about one roll in ten.
     */
    static
    {
        irons("entities/pyromancer", "sun_sentinel", 0.10f);
        irons("entities/fire_boss", "sun_sentinel", 1.0f);
        irons("entities/fire_boss_ominous", "sun_sentinel", 1.0f);
        irons("chests/pyromancer_tower/fire_ale_trove", "sun_sentinel", 0.55f);
        irons("chests/pyromancer_tower/pyromancer_supplies", "sun_sentinel", 0.30f);
        irons("chests/pyromancer_tower/burnt_chest", "sun_sentinel", 0.20f);
        vanilla("chests/bastion_treasure", "sun_sentinel", 0.25f);

        irons("entities/priest", "hallowed_ground", 0.12f);
        irons("entities/apothecarist", "hallowed_ground", 0.08f);
        irons("chests/priest_house", "hallowed_ground", 0.50f);
        irons("chests/citadel/citadel_tomes", "hallowed_ground", 0.35f);

        irons("entities/necromancer", "tomb", 0.12f);
        irons("entities/dead_king", "tomb", 1.0f);
        irons("entities/dead_king_ominous", "tomb", 1.0f);
        irons("chests/catacombs/coffin_loot", "tomb", 0.12f);
        irons("chests/catacombs/dead_king_vault", "tomb", 0.80f);
        irons("chests/catacombs/hidden_trough_treasure", "tomb", 0.35f);
        vanilla("chests/ancient_city", "tomb", 0.20f);

        irons("entities/citadel_keeper", "force_dome", 0.15f);
        irons("entities/archevoker", "force_dome", 0.15f);
        irons("chests/citadel/citadel_vault", "force_dome", 0.70f);
        irons("chests/citadel/rampart_chest", "force_dome", 0.20f);
        irons("chests/citadel/spawner_reward", "force_dome", 0.30f);
        vanilla("chests/woodland_mansion", "force_dome", 0.25f);

        irons("entities/cultist", "rift", 0.08f);
        irons("chests/generic_magic_treasure", "rift", 0.25f);
        irons("chests/battleground/burial_loot", "rift", 0.15f);
        vanilla("chests/stronghold_library", "rift", 0.35f);
        vanilla("chests/end_city_treasure", "rift", 0.40f);
    }

    /**
     * Registers a table in the irons_spellbooks namespace; the table argument is the path alone.
     */
    private static void irons(String table, String chapter, float chance)
    {
        SOURCES.put(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", table),
                new Source(chapter, chance));
    }

    /**
     * Registers a table in the default minecraft namespace.
     */
    private static void vanilla(String table, String chapter, float chance)
    {
        SOURCES.put(ResourceLocation.withDefaultNamespace(table), new Source(chapter, chance));
    }

    public CodexFragmentModifier(LootItemCondition[] conditions)
    {
        super(conditions);
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext ctx)
    {
        // Any loot table absent from SOURCES is returned unchanged, before a random number is
        // drawn.
        var source = SOURCES.get(ctx.getQueriedLootTableId());
        if (source == null) return loot;
        // Drops only when the roll is below the chance: for the pyromancer's 0.10, a roll of 0.07
        // adds a fragment and 0.12 returns the loot unchanged.
        if (ctx.getRandom().nextFloat() >= source.chance()) return loot;

        // The short chapter name becomes a full mod id string for the lookup; if no chapter has
        // that id, nothing is added, though the roll is already spent.
        CodexChapters.byId(ArcaneCodex.id(source.chapter()).toString())
                .map(CodexFragmentItem::of)
                .ifPresent(loot::add);
        return loot;
    }

    /** Every loot table that gives out a chapter, highest chance first — read from the one table. */
    public static List<ResourceLocation> sourcesOf(CodexChapter chapter)
    {
        // Matches on ids, and sorted is stable on this ordered stream, so tomb gives dead_king and
        // dead_king_ominous (1.0), dead_king_vault (0.80), hidden_trough_treasure (0.35),
        // ancient_city (0.20), then necromancer before coffin_loot (both 0.12).
        return SOURCES.entrySet().stream()
                .filter(e -> ArcaneCodex.id(e.getValue().chapter()).equals(chapter.id()))
                .sorted((a, b) -> Float.compare(b.getValue().chance(), a.getValue().chance()))
                .map(Map.Entry::getKey)
                .toList();
    }

    @Override
    public @NotNull MapCodec<? extends IGlobalLootModifier> codec()
    {
        return CODEC;
    }
}
