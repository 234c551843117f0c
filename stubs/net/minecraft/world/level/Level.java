// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.jetbrains.annotations.Nullable;

/**
 * A world as plain state: blocks in a map (air where absent), block entities, entities in a list,
 * game and day time, weather flags, a seeded random. Sounds, particles and light do nothing.
 */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Per column (x,z packed as a ChunkPos long), the Y values holding a non-air block. */
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    /** Per section (packed BlockPos of the section origin), how many non-air blocks it holds. */
    private final Map<Long, Integer> sectionCounts = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private Holder<Biome> biome = Holder.direct(new Biome());
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    protected Difficulty difficulty = Difficulty.NORMAL;

    public Level(ResourceKey<Level> dimension, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
        this.dimensionType = DimensionType.of(dimension);
    }

    public Level(ResourceKey<Level> dimension, boolean isClientSide) { this(dimension, isClientSide, 0L); }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    // --- identity and time ---

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public DimensionType dimensionType() { return dimensionType; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    /**
     * Always the empty registry access, whereas Minecraft returns the world's loaded registries;
     * damageSources is built from it.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    /**
     * Null even when isClientSide is false, whereas a Minecraft server level returns its server.
     */
    @Override @Nullable public MinecraftServer getServer() { return null; }

    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { this.gameTime = time; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { this.dayTime = time; }
    @Override public long dayTime() { return dayTime; }
    /**
     * Decided from the time of day alone, whereas Minecraft's isDay reads the sky darkness, which
     * rain and thunder also raise.
     */
    public boolean isDay() { return dimensionType.hasSkyLight() && Math.floorMod(dayTime, 24000L) < 13000L; }
    public boolean isNight() { return dimensionType.hasSkyLight() && !isDay(); }
    public boolean isRaining() { return raining; }
    public boolean isThundering() { return raining && thundering; }
    public void setRaining(boolean raining) { this.raining = raining; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
    /**
     * Only sky access is checked here. Minecraft also needs the motion-blocking height at or below
     * pos and a biome where it rains rather than snows.
     */
    public boolean isRainingAt(BlockPos pos) { return isRaining() && canSeeSky(pos); }
    @Override public Difficulty getDifficulty() { return difficulty; }
    @Override public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time is fixed at 0 and moon brightness at 1, whereas Minecraft reads the
        // chunk's inhabited time and the moon phase.
        return new DifficultyInstance(difficulty, dayTime, 0L, 1.0f);
    }
    @Override public WorldBorder getWorldBorder() { return worldBorder; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    // --- height and chunks ---

    @Override public int getMinBuildHeight() { return dimensionType.minY(); }
    @Override public int getHeight() { return dimensionType.height(); }
    @Override public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }
    /**
     * Every chunk counts as loaded here, and isLoaded checks only build height, whereas Minecraft
     * answers from the chunks actually loaded.
     */
    @Override public boolean hasChunk(int chunkX, int chunkZ) { return true; }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    /** First free Y above the highest block in the column that the heightmap type counts. */
    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        TreeSet<Integer> ys = columns.get(ChunkPos.asLong(x, z));
        if (ys != null) {
            for (Integer y : ys.descendingSet()) {
                if (type.isOpaque().test(blocks.get(new BlockPos(x, y, z)))) return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    /** True when the 16^3 section at section coords (sx, sy, sz) holds no block. */
    public boolean isSectionEmpty(int sx, int sy, int sz) {
        return sectionCounts.getOrDefault(BlockPos.asLong(sx, sy, sz), 0) == 0;
    }

    /**
     * One biome for every position, whereas Minecraft gives each position its own biome.
     */
    @Override public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    // --- blocks ---

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    @Override @Nullable public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Stores the state (air removes it), replaces the block entity when the block changes. */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is never read, so no neighbour updates, shape updates or client sync
        // follow, unlike in Minecraft's setBlock.
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) return false;
        long column = ChunkPos.asLong(key.getX(), key.getZ());
        long section = BlockPos.asLong(key.getX() >> 4, key.getY() >> 4, key.getZ() >> 4);
        if (state.isAir()) {
            if (blocks.remove(key) != null) {
                TreeSet<Integer> ys = columns.get(column);
                if (ys != null) { ys.remove(key.getY()); if (ys.isEmpty()) columns.remove(column); }
                sectionCounts.merge(section, -1, Integer::sum);
            }
        } else {
            if (blocks.put(key, state) == null) {
                columns.computeIfAbsent(column, k -> new TreeSet<>()).add(key.getY());
                sectionCounts.merge(section, 1, Integer::sum);
            }
        }
        // As the real chunk does on the server: the old state's onRemove, then the new state's onPlace.
        if (!isClientSide) old.onRemove(this, key, state, false);
        if (!isClientSide) state.onPlace(this, key, old, false);
        BlockEntity existing = blockEntities.get(key);
        if (existing != null && (old.getBlock() != state.getBlock() || !(state.getBlock() instanceof EntityBlock))) {
            removeBlockEntity(key);
            existing = null;
        }
        if (existing == null && state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = eb.newBlockEntity(key, state);
            if (be != null) setBlockEntity(be);
        } else if (existing != null) {
            existing.setBlockState(state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos().immutable();
        be.setLevel(this);
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        // As NeoForge does once a block entity joins a loaded level.
        if (old != be) be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** The block entities inside one chunk column, by position. */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : blockEntities.entrySet()) {
            if (e.getKey().getX() >> 4 == chunk.x && e.getKey().getZ() >> 4 == chunk.z) out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    @Override public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // Drops are not simulated: the block is simply removed.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * Nothing is scheduled, so a block's tick never runs from here as it would in Minecraft.
     */
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) {}
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {}

    // --- entities ---

    /** Adds the entity unless a listener cancels its EntityJoinLevelEvent. */
    @Override public boolean addFreshEntity(Entity entity) {
        if (entity == null || entities.contains(entity)) return false;
        EntityJoinLevelEvent event = new EntityJoinLevelEvent(entity, this);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    @Nullable public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved()) out.add(e);
        return out;
    }

    @Override public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    @Override public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    @Override public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return Collections.unmodifiableList(out);
    }

    /**
     * Entity events go nowhere here, rather than to the clients tracking the entity.
     */
    public void broadcastEntityEvent(Entity entity, byte event) {}

    // --- effects that do nothing in the stand-in ---

    @Override public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(@Nullable Entity entity, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source) {}
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source) {}
    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void playLocalSound(Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    @Override public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {}

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                             ExplosionInteraction interaction) {
        // Returns the record without running it, and every mode except NONE becomes DESTROY.
        // Minecraft maps TRIGGER to TRIGGER_BLOCK and uses game rules to choose KEEP, DESTROY or
        // DESTROY_WITH_DECAY for the others.
        return new Explosion(this, source, x, y, z, radius, fire,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
