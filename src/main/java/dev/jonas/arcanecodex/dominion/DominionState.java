package dev.jonas.arcanecodex.dominion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.arcanecodex.registry.ACAttachments;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Player;

/**
 * A Dominion in effect: its school, its tier, and when it stops. The school is stored as its
 * id string and resolved to a school in {@link #resolved}; the tier is stored by name.
 */
public record DominionState(String school, DominionTier tier, long expiresAt) {

    /**
     * The tier is written as its enum name. Renaming a constant makes saved states of that tier
     * load as DOMINION.
     */
    public static final Codec<DominionState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("school").forGetter(DominionState::school),
            Codec.STRING.fieldOf("tier").forGetter(d -> d.tier().name()),
            Codec.LONG.fieldOf("expires").forGetter(DominionState::expiresAt)
    ).apply(i, (s, t, e) -> new DominionState(s, parse(t), e)));

    /**
     * This uses the same fields in the same order as CODEC, and both go through parse for the
     * tier.
     */
    public static final StreamCodec<ByteBuf, DominionState> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, DominionState::school,
                    ByteBufCodecs.STRING_UTF8, d -> d.tier().name(),
                    ByteBufCodecs.VAR_LONG, DominionState::expiresAt,
                    (s, t, e) -> new DominionState(s, parse(t), e)
            );

    private static DominionTier parse(String name) {
        try {
            return DominionTier.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            // An unknown tier name falls back to a plain Dominion.
            return DominionTier.DOMINION;
        }
    }

    /** Measured against the level's game time. */
    public boolean expired(Player player) {
        // A state expires on the tick equal to expiresAt, not the one after.
        return player.level().getGameTime() >= expiresAt;
    }

    /** @return the school this Dominion belongs to, or null when the id is not a known school */
    public Dominion.School resolved() {
        return Dominion.byId(school);
    }

    /** @return the Dominion the player actually has, or null once it has ended */
    public static DominionState of(Player player) {
        DominionState state = player.getData(ACAttachments.DOMINION.get());
        // An empty school is what none() stores, and it reads as no Dominion.
        if (state == null || state.school().isEmpty()) return null;
        // An expired state is not cleared here; onPlayerTick writes none() back.
        return state.expired(player) ? null : state;
    }

    /**
     * The attachment holds one state, so setting a new one replaces the old.
     */
    public static void set(Player player, DominionState state) {
        player.setData(ACAttachments.DOMINION.get(), state);
    }

    public static void clear(Player player) {
        player.setData(ACAttachments.DOMINION.get(), none());
    }

    public static DominionState none() {
        // With expiresAt 0, none() also counts as expired.
        return new DominionState("", DominionTier.DOMINION, 0L);
    }
}
