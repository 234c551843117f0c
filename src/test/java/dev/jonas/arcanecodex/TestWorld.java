package dev.jonas.arcanecodex;

import io.redspace.ironsspellbooks.gui.inscription_table.InscriptionTableMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Starts the mod once per JVM through the stand-in loader (as a client, so client handlers are on
 * their buses too) and builds fresh worlds to drive a job in.
 */
public final class TestWorld {
    private TestWorld() {
    }

    public static StandInLoader start() {
        return StandInLoader.start(Dist.CLIENT);
    }

    /** A new overworld on its own server, with the mod started. */
    public static ServerLevel level() {
        start();
        return new ServerLevel(new MinecraftServer(), Level.OVERWORLD, 42L);
    }

    /** A player added to the level at the given spot, also the sender of client-bound payloads' replies. */
    public static ServerPlayer player(ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level, "Tester");
        player.moveTo(x, y, z, 0.0F, 0.0F);
        level.addNewPlayer(player);
        PacketDistributor.setServerSender(player);
        return player;
    }

    /** The player opens the framework's inscription table at the given spot. */
    public static void openInscriptionTable(ServerPlayer player, ServerLevel level, BlockPos table) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() { return Component.literal("Inscription Table"); }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inventory, Player p) {
                return new InscriptionTableMenu(id, inventory, ContainerLevelAccess.create(level, table));
            }
        });
    }

    /** Ticks the level n times. */
    public static void tick(ServerLevel level, int n) {
        for (int i = 0; i < n; i++) {
            level.tick(() -> true);
        }
    }
}
