/*
 * Registers three per-entity data attachments: known chapter ids, a DominionState and a bound
 * school string. Each one has a default supplier, used while the holder has no value yet, and a
 * codec that writes it to saved data. Only DOMINION also has a stream codec, so only it is sent to
 * clients. The TYPES register must be attached to the mod bus before these suppliers resolve.
 */
package dev.jonas.arcanecodex.registry;

import com.mojang.serialization.Codec;

import dev.jonas.arcanecodex.dominion.DominionState;

import java.util.List;
import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ACAttachments {
    private ACAttachments() { throw new AssertionError("no instances"); }

    public static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "arcanecodex");

    /** Chapter ids the player knows; kept through death. */
    public static final Supplier<AttachmentType<List<String>>> KNOWN_CHAPTERS =
            TYPES.register("known_chapters", () -> AttachmentType.<List<String>>builder(() -> List.of())
                    .serialize(Codec.STRING.listOf())
                    .copyOnDeath()
                    .build());

    /**
     * Unlike KNOWN_CHAPTERS, this has no copyOnDeath, so a respawned player falls back to
     * DominionState.none().
     */
    public static final Supplier<AttachmentType<DominionState>> DOMINION =
            TYPES.register("dominion", () -> AttachmentType.builder(DominionState::none)
                    .serialize(DominionState.CODEC)
                    .sync(DominionState.STREAM_CODEC)
                    .build());

    /** The redacted school the holder is bound to ("" = unbound); saved but not synced. */
    public static final Supplier<AttachmentType<String>> REDACTED_SCHOOL =
            TYPES.register("redacted_school",
                    () -> AttachmentType.<String>builder(() -> "").serialize(Codec.STRING).build());

}
