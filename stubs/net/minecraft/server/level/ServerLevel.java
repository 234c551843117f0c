// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.jetbrains.annotations.Nullable;

/**
 * The server-side level. tick(haveTime) is the stand-in's driver: LevelTickEvent.Pre, due block
 * ticks, every entity (old position saved, tickCount++, EntityTickEvent.Pre, tick(), EntityTickEvent.Post), block
 * entities with a ticker, removed entities dropped, game and day time advanced, LevelTickEvent.Post.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager();
    private final DimensionDataStorage dataStorage;
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();

    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        this(server, dimension, seed, new DimensionDataStorage());
    }

    /** A level over the given saved data storage (e.g. one built over an earlier level's disk map, as after a restart). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, DimensionDataStorage dataStorage) {
        super(dimension, false, seed);
        this.dataStorage = dataStorage;
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, new ChunkGenerator());
        server.addLevel(this);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { this(server, dimension, 0L); }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    @Override public long getSeed() { return seed; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public StructureManager structureManager() { return structureManager; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (predicate.test(p)) out.add(p);
        return out;
    }

    @Nullable public Entity getEntity(UUID id) {
        for (Entity e : entities) if (!e.isRemoved() && e.getUUID().equals(id)) return e;
        return null;
    }

    /** Puts the player in this level and on the server's player list. */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
        server.getPlayerList().addPlayer(player);
    }

    /** A player leaves this level without being removed: it goes on in another. */
    public void removePlayerImmediately(ServerPlayer player) {
        if (entities.remove(player)) left(player);
    }

    /** Adds the entity as the base level does; then it and the players here come to see each other. */
    @Override public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        track(entity, true);
        return true;
    }

    /** As the host's entity tracking: each player and each other entity in this level start or stop seeing each other. */
    private void track(Entity entity, boolean seen) {
        for (Entity other : new ArrayList<>(entities)) {
            if (other == entity || other.isRemoved()) continue;
            if (other instanceof ServerPlayer player) {
                if (seen) entity.startSeenByPlayer(player); else entity.stopSeenByPlayer(player);
            }
            if (entity instanceof ServerPlayer player) {
                if (seen) other.startSeenByPlayer(player); else other.stopSeenByPlayer(player);
            }
        }
    }

    /** The entity has left: the players here stop seeing it, then EntityLeaveLevelEvent. */
    private void left(Entity entity) {
        track(entity, false);
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** Nearest start of a structure in the tag within the radius (in chunks). */
    @Nullable public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) {
        BlockPos best = null;
        var structures = BuiltInRegistries.lookup(Registries.STRUCTURE);
        for (StructureStart s : structureManager.startsView()) {
            if (skipKnown && !s.canBeReferenced() || !structures.wrapAsHolder(s.getStructure()).is(tag)) continue;
            BlockPos c = s.getChunkPos().getMiddleBlockPosition(from.getY());
            if (Math.max(Math.abs(s.getChunkPos().x - (from.getX() >> 4)), Math.abs(s.getChunkPos().z - (from.getZ() >> 4))) > radius) continue;
            if (best == null || c.distSqr(from) < best.distSqr(from)) best = c;
        }
        return best;
    }

    // Particles do nothing; the count is what the real host reports as sent.
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return count;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        player.receivedParticles.add(particle);
        return true;
    }

    @Override public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + Math.max(delay, 0)));
    }


    public void tick(BooleanSupplier haveTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(haveTime, this));
        server.runAllTasks();
        runBlockTicks();
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved()) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            EntityTickEvent.Pre pre = new EntityTickEvent.Pre(entity);
            NeoForge.EVENT_BUS.post(pre);
            if (!pre.isCanceled()) {
                entity.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
        tickBlockEntities();
        List<Entity> left = new ArrayList<>();
        for (Iterator<Entity> it = entities.iterator(); it.hasNext(); ) {
            Entity e = it.next();
            if (e.isRemoved()) {
                it.remove();
                left.add(e);
            }
        }
        // Posted after the sweep, so a listener may add entities (e.g. a blood flow) safely.
        for (Entity e : left) left(e);
        gameTime++;
        dayTime++;
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(haveTime, this));
    }

    private void runBlockTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
            ScheduledTick t = it.next();
            if (t.due() <= gameTime) { due.add(t); it.remove(); }
        }
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(this, t.pos(), random);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntityTicker ticker = eb.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
            }
        }
    }
}
