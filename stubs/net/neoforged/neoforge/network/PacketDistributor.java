// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends payloads "over the wire" inside one JVM: encodes the payload with the codec registered for its
 * type, decodes a copy and hands it to the handler registered for that type. Payloads whose type no
 * registrar knows (e.g. the spell framework's own) are only recorded in sent().
 */
public final class PacketDistributor {
    public record Sent(boolean toClient, Player player, CustomPacketPayload payload, boolean handled) {}

    private static final List<Sent> SENT = new ArrayList<>();
    private static Player serverSender;

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(true, player, payload);
        for (CustomPacketPayload p : payloads) deliver(true, player, p);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player sender = serverSender != null ? serverSender : Minecraft.getInstance().player;
        deliver(false, sender, payload);
        for (CustomPacketPayload p : payloads) deliver(false, sender, p);
    }

    /** Stand-in: the server-side player that client-sent payloads come from. */
    public static void setServerSender(Player player) { serverSender = player; }

    /** Stand-in: every payload sent so far, in order. */
    public static List<Sent> sent() { return Collections.unmodifiableList(SENT); }

    public static void clearSent() { SENT.clear(); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(boolean toClient, Player player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.registration(payload.type());
        if (reg == null) {
            SENT.add(new Sent(toClient, player, payload, false));
            return;
        }
        PayloadRegistrar.Direction dir = reg.direction();
        if ((dir == PayloadRegistrar.Direction.TO_CLIENT) != toClient) {
            throw new IllegalStateException("Payload " + reg.type().id() + " may not be sent " + (toClient ? "to a client" : "to the server"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player == null ? null : player.registryAccess());
        StreamCodec codec = reg.codec();
        codec.encode(buf, payload);
        CustomPacketPayload copy = (CustomPacketPayload) codec.decode(buf);
        SENT.add(new Sent(toClient, player, copy, true));
        ((IPayloadHandler) reg.handler()).handle(copy, new Context(player));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
