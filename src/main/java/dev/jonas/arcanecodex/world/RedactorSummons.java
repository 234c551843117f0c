package dev.jonas.arcanecodex.world;

import dev.jonas.arcanecodex.block.CodexStandBlockEntity;
import dev.jonas.arcanecodex.block.ScrollShelfBlockEntity;
import dev.jonas.arcanecodex.block.ShelfNetwork;
import dev.jonas.arcanecodex.entity.ConcordanceEntity;
import dev.jonas.arcanecodex.entity.RedactorEntity;
import dev.jonas.arcanecodex.registry.ACEntities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Redactors answer a robbery.
 *
 * <p>
 * Once a night, for each codex stand near a player with enough shelved
 * scrolls around it, there is a chance a Redactor is sent to it, spawning
 * in the dark on a ring around the stand.
 *
 * <p>
 * Once enough pages have been collected in the ledger
 * ({@link RedactorLedger#SUMMON_AT}), a Concordance boss is summoned
 * instead, carrying the whole haul.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class RedactorSummons {

    /** Time of day the summons are checked: the start of night. */
    private static final long NIGHTFALL = 13000;

    /** Scrolls that must be shelved around a stand for it to be worth robbing. */
    private static final int WORTH_ROBBING = 6;

    /** Nightly chance of a Redactor for a stand worth sending to. */
    private static final float CHANCE = 0.25f;
    private static final int MIN_DISTANCE = 24;
    private static final int MAX_DISTANCE = 34;

    /** One Redactor already out within this distance is enough for a stand. */
    private static final double ONE_PER_STAND = 64;

    /** Chunk radius around each player searched for stands. */
    private static final int PLAYER_CHUNK_RADIUS = 5;

    private RedactorSummons() {
        throw new AssertionError("no instances");
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only the one tick whose day time is exactly NIGHTFALL counts. If the clock jumps past
        // it, that night has no summons.
        if (level.getDayTime() % 24000L != NIGHTFALL) return;
        if (level.isThundering()) return;

        RedactorLedger ledger = RedactorLedger.of(level);
        for (BlockPos stand : standsWorthRobbing(level)) {
            // The chance is rolled separately for each stand, before the visit check.
            if (level.random.nextFloat() >= CHANCE) continue;
            if (alreadyVisited(level, stand)) continue;
            // The ledger is only emptied when the boss actually spawns. If no spot is found, the
            // stand gets an ordinary Redactor instead.
            if (ledger.owesABoss() && summonBoss(level, stand, ledger)) {
                return; // one boss a night, and it walks alone
            }
            summonNear(level, stand);
        }
    }

    /** Codex stands in chunks near players with enough scrolls shelved around them. */
    private static List<BlockPos> standsWorthRobbing(ServerLevel level) {
        List<BlockPos> stands = new ArrayList<>();
        for (ChunkHolderView view : loadedChunks(level)) {
            for (var entry : view.chunk().getBlockEntities().entrySet()) {
                if (!(entry.getValue() instanceof CodexStandBlockEntity)) continue;
                BlockPos pos = entry.getKey();
                if (scrollsAround(level, pos) >= WORTH_ROBBING) {
                    stands.add(pos.immutable());
                }
            }
        }
        return stands;
    }

    /** Scrolls on the shelves around a stand, counted only until the threshold is reached. */
    private static int scrollsAround(ServerLevel level, BlockPos stand) {
        int count = 0;
        for (ScrollShelfBlockEntity shelf : ShelfNetwork.around(level, stand)) {
            count += shelf.occupiedCount();
            // Returns as soon as the threshold is met, so a result of WORTH_ROBBING or more may be
            // a partial total.
            if (count >= WORTH_ROBBING) return count;
        }
        return count;
    }

    private static boolean alreadyVisited(ServerLevel level, BlockPos stand) {
        // Any Redactor within 64 blocks of the stand on each axis counts, whether or not it was
        // sent to this stand.
        return !level.getEntitiesOfClass(RedactorEntity.class,
                new AABB(stand).inflate(ONE_PER_STAND)).isEmpty();
    }

    private static void summonNear(ServerLevel level, BlockPos stand) {
        // Pick a dark, unobstructed spot on a ring around the stand, only on
        // loaded ground.
        for (int attempt = 0; attempt < 12; attempt++) {
            // Up to 12 tries. If every spot is unloaded, lit or blocked, the stand gets no
            // Redactor this night.
            double angle = level.random.nextDouble() * Math.PI * 2;
            // The radius is uniform between 24 and 34 blocks. Rounding each axis can shift the
            // spot by up to a block.
            double radius = Mth.lerp(level.random.nextDouble(), MIN_DISTANCE, MAX_DISTANCE);
            int x = stand.getX() + (int) Math.round(Math.cos(angle) * radius);
            int z = stand.getZ() + (int) Math.round(Math.sin(angle) * radius);
            // The column must be loaded first, so the height lookup below stays on ground that is
            // already loaded.
            if (!level.isLoaded(new BlockPos(x, level.getMinBuildHeight() + 1, z))) continue;

            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos at = new BlockPos(x, y, z);
            // Only block light is checked. Sky light does not count, so open ground at night
            // passes.
            if (level.getBrightness(LightLayer.BLOCK, at) > 7) continue;
            if (!level.noCollision(ACEntities.REDACTOR.get().getSpawnAABB(x + 0.5, y, z + 0.5))) continue;

            RedactorEntity mob = ACEntities.REDACTOR.get().create(level);
            // If the entity cannot be created, the stand is given up rather than retried.
            if (mob == null) return;
            mob.moveTo(x + 0.5, y, z + 0.5, level.random.nextFloat() * 360, 0);
            mob.setHomeStand(stand);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
            level.addFreshEntity(mob);
            return;
        }
    }

    /**
     * Call for the Concordance, with the ledger {@code collect}ed onto
     * its back.
     */
    private static boolean summonBoss(ServerLevel level, BlockPos stand, RedactorLedger ledger) {
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            // The boss ring is wider, 30 to 44 blocks. Unlike a Redactor's spot, it has no light
            // check.
            double radius = Mth.lerp(level.random.nextDouble(), 30, 44);
            int x = stand.getX() + (int) Math.round(Math.cos(angle) * radius);
            int z = stand.getZ() + (int) Math.round(Math.sin(angle) * radius);
            if (!level.isLoaded(new BlockPos(x, level.getMinBuildHeight() + 1, z))) continue;

            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (!level.noCollision(ACEntities.CONCORDANCE.get().getSpawnAABB(x + 0.5, y, z + 0.5))) continue;

            ConcordanceEntity boss = ACEntities.CONCORDANCE.get().create(level);
            if (boss == null) return false;
            boss.moveTo(x + 0.5, y, z + 0.5, level.random.nextFloat() * 360, 0);
            // Pages are collected only after creation succeeds, so a failed create leaves the
            // ledger intact.
            boss.carry(ledger.collect());
            boss.finalizeSpawn(level, level.getCurrentDifficultyAt(boss.blockPosition()), MobSpawnType.EVENT, null);
            level.addFreshEntity(boss);
            level.playSound(null, boss.blockPosition(),
                    SoundEvents.BOOK_PUT, SoundSource.HOSTILE, 3f, 0.35f);
            return true;
        }
        return false;
    }

    /** A loaded chunk near a player. */
    private record ChunkHolderView(LevelChunk chunk) {}

    /** Every loaded chunk within reach of a player, each counted once. */
    private static List<ChunkHolderView> loadedChunks(ServerLevel level) {
        List<ChunkHolderView> chunks = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            ChunkPos centre = player.chunkPosition();
            // Each player covers an 11×11 square of chunks, 5 either way, which is 121 chunks.
            for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++) {
                for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++) {
                    int x = centre.x + dx;
                    int z = centre.z + dz;
                    // Chunks are marked seen before the loaded check, so players sharing chunks
                    // never yield a stand twice.
                    if (!seen.add(ChunkPos.asLong(x, z))) continue;
                    if (!level.hasChunk(x, z)) continue;
                    // getChunkNow returns only an already-loaded chunk and never loads one. A null
                    // is skipped.
                    LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                    if (chunk != null) chunks.add(new ChunkHolderView(chunk));
                }
            }
        }
        return chunks;
    }

    /** Whether a chunk's middle lies within 50 blocks of a stand on both horizontal axes. */
    public static boolean withinCall(BlockPos stand, ChunkPos chunk) {
        return Math.abs(stand.getX() - chunk.getMiddleBlockX()) <= 50
                && Math.abs(stand.getZ() - chunk.getMiddleBlockZ()) <= 50;
    }
}
