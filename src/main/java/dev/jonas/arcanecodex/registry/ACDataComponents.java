package dev.jonas.arcanecodex.registry;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item data components. Each is saved with the stack (persistent) and sent to clients
 * (networkSynchronized), so tooltips and screens read the same value the server wrote.
 */
public class ACDataComponents {
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "arcanecodex");

    /** Most chapter ids one codex can carry over the network. */
    private static final int MAX_CHAPTERS = 256;

    /** Chapter ids ("arcanecodex:<chapter>") a codex has unlocked; read by CodexProgress. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> UNLOCKED_CHAPTERS =
            COMPONENTS.register("unlocked_chapters", () -> DataComponentType.<List<String>>builder()
                    .persistent(Codec.STRING.listOf())
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(MAX_CHAPTERS)))
                    .build());

    /** The chapter id a codex fragment hands over. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> FRAGMENT_CHAPTER =
            COMPONENTS.register("fragment_chapter", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    /** Blood stored in a tithe heart; TitheHeartItem clamps it to its maximum. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> TITHE_BLOOD =
            COMPONENTS.register("tithe_blood", () -> DataComponentType.<Integer>builder()
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
                    .build());
}
