// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.network;

import io.netty.buffer.ByteBuf;
import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tells a client its player's mana. */
public class SyncManaPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncManaPacket> TYPE = new CustomPacketPayload.Type<>(IronsSpellbooks.id("sync_mana"));
    public static final StreamCodec<ByteBuf, SyncManaPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> buf.writeFloat(packet.mana), buf -> new SyncManaPacket(buf.readFloat()));

    private final float mana;

    public SyncManaPacket(MagicData playerMagicData) {
        this(playerMagicData.getMana());
    }

    private SyncManaPacket(float mana) {
        this.mana = mana;
    }

    public float getMana() { return mana; }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
