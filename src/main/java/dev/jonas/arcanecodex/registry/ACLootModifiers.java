/*
 * Registers the map codecs for two global loot modifiers under the arcanecodex namespace, so loot
 * modifier data can name them by id and be decoded into CodexFragmentModifier or CovenMapModifier.
 */
package dev.jonas.arcanecodex.registry;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.loot.CodexFragmentModifier;
import dev.jonas.arcanecodex.loot.CovenMapModifier;

import java.util.function.Supplier;

import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ACLootModifiers {
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "arcanecodex");

    /**
     * Each lambda hands back the modifier class's existing static codec rather than building a new
     * one.
     */
    public static final Supplier<MapCodec<? extends IGlobalLootModifier>> CODEX_FRAGMENT =
            SERIALIZERS.register("codex_fragment", () -> CodexFragmentModifier.CODEC);

    public static final Supplier<MapCodec<? extends IGlobalLootModifier>> COVEN_MAP =
            SERIALIZERS.register("coven_map", () -> CovenMapModifier.CODEC);
}
