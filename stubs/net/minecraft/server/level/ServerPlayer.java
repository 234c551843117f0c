// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

/** The server-side player: openMenu creates the menu (posting PlayerContainerEvent.Open), connection.teleport moves it. */
public class ServerPlayer extends Player {
    public final Connection connection = new Connection();
    /** Particles sent to this player alone (ServerLevel.sendParticles with a player), oldest first. */
    public final List<ParticleOptions> receivedParticles = new ArrayList<>();
    /** Boss bars shown to this player (ServerBossEvent.addPlayer until removePlayer). */
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();
    private boolean spectator;

    public ServerPlayer(ServerLevel level, String name) { super(level, name); }

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) { super(level, name); }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override @Nullable public MinecraftServer getServer() { return level().getServer(); }

    /**
     * Always false here, since nothing sets spectator; in Minecraft it is true in spectator game
     * mode.
     */
    @Override public boolean isSpectator() { return spectator; }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) { return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null); }

    /**
     * extraData is never called here; in NeoForge it writes extra bytes into the open-screen
     * packet for the client.
     */
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        return OptionalInt.of(containerCounter);
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, net.minecraft.core.BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    @Override
    public void closeContainer() {
        if (containerMenu != null) {
            AbstractContainerMenu menu = containerMenu;
            menu.removed(this);
            NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, menu));
        }
        containerMenu = null;
    }

    @Override
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (level != level()) {
            ((ServerLevel) level()).removePlayerImmediately(this);
            setLevel(level);
            moveTo(x, y, z, yRot, xRot);
            level.addNewPlayer(this);
            return true;
        }
        moveTo(x, y, z, yRot, xRot);
        return true;
    }

    /** The player's network side; here only the teleport the mod sends. */
    public class Connection {
        public void teleport(double x, double y, double z, float yRot, float xRot) { moveTo(x, y, z, yRot, xRot); }

        /**
         * Drops the packet here; in Minecraft it goes to the player's client.
         */
        public void send(Object packet) { }
    }
}
