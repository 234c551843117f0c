/*
 * Registers five custom payloads on the mod bus and routes each to a handler. Every handler defers
 * its work with enqueueWork to the game thread; server-bound handlers first require a ServerPlayer
 * sender, then pass the payload's fields to storm flight, the shelf link or the open codex stand
 * menu, while client-bound handlers pass payloads to client-only helpers.
 */
package dev.jonas.arcanecodex.network;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.inventory.CodexStandMenu;
import dev.jonas.arcanecodex.spells.StormFlight;
import dev.jonas.arcanecodex.table.TableShelfLink;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "arcanecodex", bus = EventBusSubscriber.Bus.MOD)
public final class ACNetwork
{
    /**
     * Protocol version given to the registrar for all five payloads.
     */
    private static final String VERSION = "3";

    private ACNetwork()
    {
        throw new AssertionError("no instances");
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event)
    {
        // optional(): the other side need not have these payloads registered.
        PayloadRegistrar registrar = event.registrar(VERSION).optional();

        // Each call pairs a type id, its codec and a handler; playToClient and playToServer fix
        // which side may receive it.
        registrar.playToClient(
                StormMapPayload.TYPE,
                StormMapPayload.CODEC,
                ACNetwork::handleMap
        );
        registrar.playToServer(
                StormPickPayload.TYPE,
                StormPickPayload.CODEC,
                ACNetwork::handlePick
        );
        registrar.playToClient(
                ShelfIndexPayload.TYPE,
                ShelfIndexPayload.CODEC,
                ACNetwork::handleShelfIndex
        );
        registrar.playToServer(
                ShelfLocatePayload.TYPE,
                ShelfLocatePayload.CODEC,
                ACNetwork::handleShelfLocate
        );
        registrar.playToServer(
                TableShelfMovePayload.TYPE,
                TableShelfMovePayload.CODEC,
                ACNetwork::handleTableMove
        );
    }

    /** Client-bound. */
    private static void handleMap(StormMapPayload payload, IPayloadContext ctx)
    {
        ctx.enqueueWork(() -> {
            // Checks sizes before any screen is built, so a packet with an empty palette or wrong
            // cell counts is logged and dropped.
            if (!payload.wellFormed()) { ArcaneCodex.LOGGER.warn("Discarded a malformed storm map packet"); return; }
            StormMapClient.open(payload);
        });
    }

    private static void handlePick(StormPickPayload payload, IPayloadContext ctx)
    {
        ctx.enqueueWork(() -> {
            // A sender that is not a ServerPlayer ends the work without effect.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            StormFlight.choose(player, payload.x(), payload.z(), payload.cancel());
        });
    }

    /** Client-bound. */
    private static void handleShelfIndex(ShelfIndexPayload payload, IPayloadContext ctx)
    {
        ctx.enqueueWork(() -> ShelfIndexClient.accept(payload));
    }

    private static void handleTableMove(TableShelfMovePayload payload, IPayloadContext ctx)
    {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            TableShelfLink.click(player, payload.shelf(), payload.slot(), payload.expected());
        });
    }

    private static void handleShelfLocate(ShelfLocatePayload payload, IPayloadContext ctx)
    {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // A locate request only acts while the player still has a codex stand menu open;
            // otherwise it is dropped.
            if (player.containerMenu instanceof CodexStandMenu menu)
                menu.locate(player, payload.shelf(), payload.slot());
        });
    }
}
