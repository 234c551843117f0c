/*
 * Runs a blood-coven ritual from a basin block. Each server tick looks up or opens this position's
 * entry in the CovenLedger, advances it, and moves it through DORMANT, ALERTED, CALLED and
 * SUMMONING into BOSS: it raises cultists at posts, calls survivors into a ring, settles the blood
 * debt and forms a TitheEntity above the altar. Layouts with rooms also keep per-room state.
 * Players nearby raise the rooms, fallen members send blood along the trenches to a door sill, and
 * the doors fill and then open. Clients receive only fill, willing share and state through the
 * update tag, and keep a static set of loaded basin positions for nearby lookups.
 */
package dev.jonas.arcanecodex.block;

import dev.jonas.arcanecodex.block.coven.CovenDecor;
import dev.jonas.arcanecodex.coven.CovenLedger;
import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.coven.TrenchNetwork;
import dev.jonas.arcanecodex.entity.BloodFlowEntity;
import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.entity.PrisonerEntity;
import dev.jonas.arcanecodex.entity.ThrallEntity;
import dev.jonas.arcanecodex.entity.TitheEntity;
import dev.jonas.arcanecodex.registry.ACBlockEntities;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxLightning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Owns the layout (posts, extras, rooms) and the per-room runtime, and mirrors three coven values
 * for clients; the coven itself lives in the ledger, keyed by this block's position.
 */
public class SummoningBasinBlockEntity extends BlockEntity {

    /** Blood needed by a basin without a configured layout. */
    private static final int STANDALONE_BLOOD = 10;

    private static final int CALLING_TIMEOUT_SECONDS = 120;

    private static final int CALL_INTERVAL = 30;

    /**
     * Used only as fractions: a quarter (20 ticks) when forming must be scheduled late, and a half
     * (40 ticks) when the drain finds no victims.
     */
    private static final int SUMMON_TICKS = 80;

    /** A player this close to the altar witnesses the summoning. */
    private static final double BOSS_PLAYER_RADIUS = 32.0;

    /** Radius of the ring the called cultists gather on. */
    private static final double CALLED_RING = 5.0;

    /** Ticks between a door filling up and opening. */
    private static final int DOOR_OPEN_DELAY = 20;

    /** Blocks per tick a stream runs the channels (~18 blocks/s). */
    private static final double FLOW_SPEED = 0.9;

    /**
     * bleed launches a visible stream only when the source lies within this distance of the basin
     * point, compared squared.
     */
    private static final double BLEED_REACH = 96.0;

    /** Raise every cultist when a player comes this close. */
    private static final double RAISE_ALL_RADIUS = 60.0;

    public static final int TAKEN_RGB = 0x3a0508;

    /** A cultist to raise, offset from the basin, optionally belonging to a room (-1 for none). */
    public record Post(BlockPos offset, CultistKind kind, int room) {
        /**
         * Room -1 keeps the post out of every room, so raiseRoom never spawns it; raisePosts
         * spawns posts whatever their room.
         */
        public Post(BlockPos offset, CultistKind kind) {
            this(offset, kind, -1);
        }
    }

    /** A chamber relative to the basin: its bounds, the margin that raises it, its blood door, the sill blood flows to, and whether reaching it calls the coven. */
    public record Room(BlockPos min, BlockPos max, int margin, List<BlockPos> door,
            @Nullable BlockPos sill, boolean sanctum) {

        /**
         * Copies the door cells into an unmodifiable list, so later changes to the caller's list
         * cannot move the door; List.copyOf rejects null cells.
         */
        public Room {
            door = List.copyOf(door);
        }

        /**
         * Offsets both corners from the basin and adds 1 to max so the max block is included, then
         * grows every side. Example: min (0,0,0), max (2,1,2), grow 3 spans basin-3 to
         * basin+(6,5,6).
         */
        AABB box(BlockPos basin, double grow) {
            return new AABB(Vec3.atLowerCornerOf(basin.offset(min)),
                    Vec3.atLowerCornerOf(basin.offset(max)).add(1, 1, 1)).inflate(grow);
        }

        @Nullable
        public BlockPos sill() {
            return sill;
        }
    }

    /** Runtime state of a room: its raised members and the blood that reached its door. */
    private static final class RoomState {
        /**
         * Set by raiseRoom or restored from NBT; tickRooms raises only rooms still false.
         */
        boolean raised;

        /** Once open, a door stays open. */
        boolean open;

        /**
         * Member count fixed when the room is raised; it is the denominator of the door fill.
         */
        int total;
        /**
         * Blood streams that have reached the sill, counted by tickRooms as pending flows come
         * due.
         */
        int arrived;

        /** Game time the door opens at, or -1. */
        long openingAt = -1L;

        /**
         * UUIDs of the non-prisoner bodies raiseRoom spawned for this room; tickRooms counts those
         * still alive and still assigned here.
         */
        final List<UUID> members = new ArrayList<>();
    }

    /**
     * Post offsets are relative to the basin, so a layout moves with the block.
     */
    private final List<Post> posts = new ArrayList<>();
    /**
     * Kinds added to the ledger roster without being spawned at a post.
     */
    private final List<CultistKind> extras = new ArrayList<>();
    private final List<Room> rooms = new ArrayList<>();
    private int bloodNeeded = STANDALONE_BLOOD;
    private double alertRadius = 28.0;
    private double sanctumRadius = 8.0;
    /**
     * Stays false until configure runs; serverTick builds the standalone ring only when no coven
     * exists for this position yet.
     */
    private boolean configured;

    /**
     * Parallel to rooms by index; configure and loadAdditional always rebuild the two lists
     * together.
     */
    private final List<RoomState> roomStates = new ArrayList<>();

    /** Blood in transit: {@code [room, arrivalTick]}. */
    private final List<long[]> pending = new ArrayList<>();

    /**
     * -1 means forming hasn't begun, Integer.MAX_VALUE means begun but not yet timed, and any
     * other value is the ticksInState at which the figure is finished. It is not saved, so it
     * restarts at -1 after a reload.
     */
    private int formAt = -1;
    @Nullable
    private UUID figure;
    /**
     * Client game time at which the synced state id last changed.
     */
    private long clientStateSince;

    /**
     * Share of needed blood already paid, pushed to clients by syncFrom.
     */
    private float fill;

    /** Share of the paid blood given willingly. */
    private float willingShare = 1f;
    /**
     * Ordinal of the coven state last sent to clients.
     */
    private int stateId;

    public SummoningBasinBlockEntity(BlockPos pos, BlockState state) {
        super(ACBlockEntities.SUMMONING_BASIN.get(), pos, state);
    }

    /**
     * Client-side registry of loaded basins, filled in onLoad and emptied in setRemoved; a
     * concurrent key set, so iterating it doesn't throw while it changes.
     */
    private static final Set<BlockPos> CLIENT_BASINS = ConcurrentHashMap.newKeySet();
    /**
     * Value of ticksInState in SUMMONING at which nearby cultists start draining into the figure.
     */
    private static final int DRAIN_START = 60;
    /**
     * Drain length of each victim; DRAIN_STAGGER delays each later victim by 8 more ticks.
     */
    private static final int DRAIN_TICKS = 110;
    private static final int DRAIN_STAGGER = 8;
    /**
     * Horizontal reach for drain victims and for cultists settle counts as already gathered at the
     * altar.
     */
    private static final double DRAIN_RADIUS = 26.0;
    /**
     * The figure spawns this far above the block over the altar.
     */
    private static final double FIGURE_HEIGHT = 3.5;

    @Override
    public void onLoad() {
        super.onLoad();
        // Stores an immutable copy so the set key cannot change under it.
        if (level != null && level.isClientSide) CLIENT_BASINS.add(worldPosition.immutable());
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Removal matches by equality, so it finds the immutable copy stored in onLoad.
        if (level != null && level.isClientSide) CLIENT_BASINS.remove(worldPosition);
    }

    /** Nearest client-side basin, measured horizontally, within the radius and 96 blocks vertically. */
    @Nullable
    public static BlockPos clientNearestBasin(BlockPos pos, int radius) {
        // The squared radius is held in a long so large radii cannot overflow. Because of <=, a
        // later basin at equal distance replaces an earlier one; with radius 10 (limit 100), a
        // basin at dx 6, dz 8 (distance² 100) still counts.
        long best = (long) radius * radius;
        BlockPos nearest = null;
        for (BlockPos basin : CLIENT_BASINS) {
            long dx = basin.getX() - pos.getX();
            long dz = basin.getZ() - pos.getZ();
            long d = dx * dx + dz * dz;
            // The vertical check is separate and exclusive: a difference of exactly 96 blocks is
            // rejected.
            if (d <= best && Math.abs(basin.getY() - pos.getY()) < 96) {
                best = d;
                nearest = basin;
            }
        }
        return nearest;
    }

    /**
     * Unlike clientNearestBasin, measures full 3D distance, so height counts against the radius.
     */
    public static boolean clientBasinNear(BlockPos pos, int radius) {
        long limit = (long) radius * radius;
        for (BlockPos basin : CLIENT_BASINS) {
            if (basin.distSqr(pos) <= limit) return true;
        }
        return false;
    }

    /** Sets the layout. An unconfigured basin builds its own ring of posts. */
    public void configure(List<Post> posts, List<CultistKind> extras, int bloodNeeded, double alertRadius, double sanctumRadius) {
        // Delegates with an empty room list, giving a layout driven only by alertRadius and
        // sanctumRadius.
        configure(posts, extras, List.of(), bloodNeeded, alertRadius, sanctumRadius);
    }

    /**
     * Replaces the whole layout, resets every room state and drops blood in transit. Roster and
     * blood need reach the ledger only when serverTick opens a coven for this position, so an
     * existing coven keeps its old values.
     */
    public void configure(List<Post> posts, List<CultistKind> extras, List<Room> rooms,
            int bloodNeeded, double alertRadius, double sanctumRadius) {
        this.posts.clear();
        this.posts.addAll(posts);
        this.extras.clear();
        this.extras.addAll(extras);
        this.rooms.clear();
        this.rooms.addAll(rooms);
        this.roomStates.clear();
        for (int i = 0; i < rooms.size(); i++) roomStates.add(new RoomState());
        this.pending.clear();
        this.bloodNeeded = bloodNeeded;
        this.alertRadius = alertRadius;
        this.sanctumRadius = sanctumRadius;
        this.configured = true;
        setChanged();
    }

    private void configureStandalone(ServerLevel level) {
        // Ten posts: one high priest, two blood mages, one bloodbinder, one zealot and five
        // acolytes, in ring order.
        CultistKind[] ring = {CultistKind.HIGH_PRIEST, CultistKind.BLOOD_MAGE, CultistKind.ACOLYTE,
                CultistKind.BLOODBINDER, CultistKind.ACOLYTE, CultistKind.ZEALOT, CultistKind.BLOOD_MAGE,
                CultistKind.ACOLYTE, CultistKind.ACOLYTE, CultistKind.ACOLYTE};
        RandomSource random = level.getRandom();
        List<Post> ringPosts = new ArrayList<>();
        for (int i = 0; i < ring.length; i++) {
            // Spaces posts evenly with up to 0.4 rad of jitter, 14 to 20 blocks out; post 3 sits
            // near 2π·3/10 ≈ 1.885 rad.
            double angle = Math.PI * 2 * i / ring.length + random.nextDouble() * 0.4;
            double distance = 14 + random.nextDouble() * 6;
            BlockPos column = surface(level, worldPosition, angle, distance);
            // The post is stored relative to the basin; its height comes from the surface column,
            // not the basin's level.
            ringPosts.add(new Post(column.subtract(worldPosition), ring[i]));
        }
        // Four extra acolytes; blood 10, alert 28 and sanctum 8 match the field defaults.
        configure(ringPosts, List.of(CultistKind.ACOLYTE, CultistKind.ACOLYTE, CultistKind.ACOLYTE, CultistKind.ACOLYTE),
                STANDALONE_BLOOD, 28.0, 8.0);
    }

    /**
     * Runs only on the server. It makes sure a coven exists, ticks it every tick, runs room and
     * state checks every 10 game ticks, and ends with syncFrom so clients see any change.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SummoningBasinBlockEntity basin) {
        if (!(level instanceof ServerLevel server)) return;
        CovenLedger ledger = CovenLedger.of(server);
        CovenLedger.Coven coven = ledger.get(pos);
        // With no ledger entry, the roster is the ledgered post kinds plus every extra, and the
        // need comes from this basin.
        if (coven == null) {
            if (!basin.configured) basin.configureStandalone(server);
            List<CultistKind> roster = new ArrayList<>();
            basin.posts.forEach(post -> {
                if (post.kind().ledgered()) roster.add(post.kind());
            });
            roster.addAll(basin.extras);
            coven = ledger.open(pos, roster, basin.bloodNeeded);
        }
        coven.tick();

        // Most logic runs every 10 game ticks; the CALLED effects, summon and syncFrom run more
        // often.
        boolean check = server.getGameTime() % 10 == 0;

        // Rooms are ticked before the state switch, so a room raised this tick can move DORMANT to
        // ALERTED in the same tick.
        if (check && !basin.rooms.isEmpty()) basin.tickRooms(server, coven);

        switch (coven.state()) {
            case DORMANT -> {
                // Without rooms, a player within alertRadius raises every post at once; with
                // rooms, raising happens in tickRooms and any raised room alerts the coven.
                if (check && basin.rooms.isEmpty() && playerWithin(server, pos, basin.alertRadius)) {
                    basin.raisePosts(server, coven);
                    coven.setState(CovenLedger.State.ALERTED);
                } else if (check && basin.anyRoomRaised()) {
                    coven.setState(CovenLedger.State.ALERTED);
                }
            }
            case ALERTED -> {
                // consumeCallRequest is tried first; a true result skips the sanctum and debt
                // checks. Rooms mean an underground layout, so the ring is sought near the altar's
                // level.
                if (check && (coven.consumeCallRequest() || basin.sanctumReached(server) || coven.debtCleared())) {
                    call(server, coven, !basin.rooms.isEmpty());
                } else if (check) {
                    // settle can jump straight from ALERTED to SUMMONING, skipping CALLED.
                    settle(server, coven);
                }
            }
            case CALLED -> {
                if (server.getGameTime() % 5 == 0) {
                    BloodFx.burst(server, Vec3.atBottomCenterOf(pos).add(0, 0.7, 0), 1, 0.12, BloodFx.FRESH);
                }
                if (server.getGameTime() % 40 == 0) {
                    level.playSound(null, pos, ACSounds.BLOOD_BOIL.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
                }
                if (check) settle(server, coven);
            }
            // Runs every tick, since forming is timed by ticksInState.
            case SUMMONING -> basin.summon(server, coven);
            default -> {
            }
        }
        basin.syncFrom(coven);
    }

    private boolean anyRoomRaised() {
        for (RoomState state : roomStates) if (state.raised) return true;
        return false;
    }

    /**
     * Without rooms, closeness to the basin counts; with rooms, only a player inside a sanctum
     * room's unmargined box counts.
     */
    private boolean sanctumReached(ServerLevel level) {
        if (rooms.isEmpty()) return playerWithin(level, worldPosition, sanctumRadius);
        for (Room room : rooms) {
            if (room.sanctum() && playerInside(level, room, 0)) return true;
        }
        return false;
    }

    /**
     * Tests the player's feet position, so a player whose head alone enters the box doesn't count.
     */
    private boolean playerInside(ServerLevel level, Room room, int grow) {
        AABB box = room.box(worldPosition, grow);
        for (Player player : level.players()) {
            if (player.isSpectator() || !player.isAlive()) continue;
            if (box.contains(player.position())) return true;
        }
        return false;
    }

    private void tickRooms(ServerLevel level, CovenLedger.Coven coven) {
        long now = level.getGameTime();
        CovenLedger.State state = coven.state();
        // DORMANT and ALERTED count as gathering; only while gathering can rooms be raised or
        // doors stay sealed.
        boolean gathering = state == CovenLedger.State.DORMANT || state == CovenLedger.State.ALERTED;

        Iterator<long[]> it = pending.iterator();
        while (it.hasNext()) {
            long[] flow = it.next();
            // Flows not yet due stay in the list; due ones are removed before their index is
            // checked, so a bad index just drops the flow.
            if (flow[1] > now) continue;
            it.remove();
            int index = (int) flow[0];
            if (index < 0 || index >= rooms.size()) continue;
            roomStates.get(index).arrived++;
            var sill = rooms.get(index).sill();
            if (sill != null) {
                BlockPos at = worldPosition.offset(sill);
                BloodFx.burst(level, Vec3.atBottomCenterOf(at).add(0, 0.3, 0), 6, 0.2, BloodFx.FRESH);
                level.playSound(null, at, ACSounds.DOOR_FILL.get(), SoundSource.BLOCKS,
                        0.8f, 0.9f + level.random.nextFloat() * 0.2f);
            }
            setChanged();
        }

        for (int i = 0; i < rooms.size(); i++) {
            Room room = rooms.get(i);
            RoomState rs = roomStates.get(i);

            // One meddler raises every unraised room, not just this one. Because the 60-block
            // check ignores the room, the first unraised room reached usually raises them all.
            if (gathering && !rs.raised) {
                boolean meddler = playerInside(level, room, room.margin())
                        || playerWithin(level, worldPosition, RAISE_ALL_RADIUS);
                if (meddler) {
                    for (int k = 0; k < rooms.size(); k++) if (!roomStates.get(k).raised) raiseRoom(level, coven, k);
                }
            }

            // Open rooms and doorless rooms skip all door logic.
            if (rs.open || room.door().isEmpty()) continue;

            // During the countdown from beginOpening, nothing else is checked.
            if (rs.openingAt >= 0) {
                if (now >= rs.openingAt) openDoor(level, rs, room);
                continue;
            }

            // Every sealed door on a raised or unraised room opens once the coven leaves
            // gathering.
            if (!gathering) {
                // Once the coven is past gathering, every sealed door opens.
                beginOpening(level, rs, room, now);
                continue;
            }
            // An unraised room keeps its door sealed even with nobody in it.
            if (!rs.raised) continue;

            // Counts only living members still assigned to this room; call sets room -1, so called
            // cultists stop holding the door.
            int alive = 0;
            for (UUID id : rs.members) {
                if (level.getEntity(id) instanceof CultistEntity member && member.isAlive()
                        && member.room() == i) {
                    alive++;
                }
            }
            boolean flowing = false;
            // Blood still on its way also keeps the door sealed, so the last stream arrives before
            // the door opens.
            for (long[] flow : pending) flowing |= flow[0] == i;

            if (alive == 0 && !flowing) {
                beginOpening(level, rs, room, now);
            } else {
                // Shows fill 0–3 from integer division; 4 is only set by beginOpening. Example
                // with total 5: arrived 2 gives 8/5 = 1, arrived 4 gives 3, and arrived 5 gives 4,
                // capped to 3.
                setDoorFill(level, room, rs.total == 0 ? 0 : Math.min(3, 4 * rs.arrived / rs.total));
            }
        }
    }

    /**
     * Spawns this room's posts. Thralls, abominations, wraiths and sentinels come in loose with no
     * ledger take; prisoners go through spawnSworn; other kinds spawn only if coven.take allows.
     * Prisoners get a home but no room membership.
     */
    private void raiseRoom(ServerLevel level, CovenLedger.Coven coven, int index) {
        RoomState rs = roomStates.get(index);
        rs.raised = true;

        for (Post post : posts) {
            if (post.room() != index) continue;
            Vec3 at = Vec3.atBottomCenterOf(worldPosition.offset(post.offset()));
            CultistEntity body = switch (post.kind()) {
                case THRALL, ABOMINATION, WRAITH, SENTINEL -> spawnLoose(level, coven, post.kind(), at);
                case PRISONER -> spawnSworn(level, coven, post.kind(), at);
                default -> coven.take(post.kind()) ? spawnSworn(level, coven, post.kind(), at) : null;
            };
            if (body == null) continue;
            body.setHome(BlockPos.containing(at));

            if (post.kind() == CultistKind.PRISONER) continue;

            body.setRoom(index);
            rs.members.add(body.getUUID());
            if (body instanceof ThrallEntity thrall) thrall.rise();
        }
        // Total counts only bodies actually spawned, so a failed spawn or a refused take doesn't
        // hold the door fill back.
        rs.total = rs.members.size();
        setChanged();
    }

    private void beginOpening(ServerLevel level, RoomState rs, Room room, long now) {
        // Shows the door full, then opens it DOOR_OPEN_DELAY ticks later through openDoor in
        // tickRooms. The sound plays at the middle cell, which exists because callers skip empty
        // doors.
        setDoorFill(level, room, 4);
        rs.openingAt = now + DOOR_OPEN_DELAY;
        BlockPos middle = worldPosition.offset(room.door().get(room.door().size() / 2));
        level.playSound(null, middle, ACSounds.DOOR_FILL.get(), SoundSource.BLOCKS, 1.6f, 0.7f);
        setChanged();
    }

    private void openDoor(ServerLevel level, RoomState rs, Room room) {
        // The lowest row of door cells lays a wet trench into the floor beneath it.
        int bottom = Integer.MAX_VALUE;
        // Finds the lowest door row; only cells on that row lay a trench, and only over a block
        // that isn't air.
        for (BlockPos cell : room.door()) bottom = Math.min(bottom, cell.getY());
        var channel = ACBlocks.COVEN_TRENCH.get().defaultBlockState().setValue(CovenTrenchBlock.WET, true);
        for (BlockPos cell : room.door()) {
            BlockPos at = worldPosition.offset(cell);
            CovenDecor.BloodDoor.dissolve(level, at);
            if (cell.getY() != bottom) continue;
            BlockState under = level.getBlockState(at.below());
            if (!under.isAir()) level.setBlock(at.below(), channel, Block.UPDATE_ALL);
        }
        BlockPos middle = worldPosition.offset(room.door().get(room.door().size() / 2));
        level.playSound(null, middle, ACSounds.DOOR_OPEN.get(), SoundSource.BLOCKS, 1.8f, 1.0f);
        rs.open = true;
        // Trench blocks were just placed, so the basin's trench network is invalidated.
        TrenchNetwork.invalidate(level, worldPosition);
        // Marks the door open for good; tickRooms never reseals an open room.
        setChanged();
    }

    private void setDoorFill(ServerLevel level, Room room, int fill) {
        for (BlockPos cell : room.door()) {
            BlockPos at = worldPosition.offset(cell);
            BlockState state = level.getBlockState(at);
            // Touches only BloodDoor cells whose fill differs, and uses UPDATE_CLIENTS, so
            // unchanged cells send nothing and no neighbour updates fire.
            if (state.getBlock() instanceof CovenDecor.BloodDoor && state.getValue(CovenDecor.BloodDoor.FILL) != fill) {
                level.setBlock(at, state.setValue(CovenDecor.BloodDoor.FILL, fill), Block.UPDATE_CLIENTS);
            }
        }
    }

    /** Sends a fallen room member's blood along the trenches to its room's door sill; returns false when the room takes no more. */
    public boolean memberFell(ServerLevel level, CultistEntity body, boolean willing) {
        // The room comes from the body itself; -1 or an index beyond the layout means no room, and
        // false is returned.
        int index = body.room();
        if (index < 0 || index >= rooms.size()) return false;
        Room room = rooms.get(index);
        RoomState rs = roomStates.get(index);
        // Taken together, the clauses return false when the door is open or opening, the room has
        // no sill, or it has a sill but no door cells.
        if (rs.open || rs.openingAt >= 0 || room.sill() != null && room.door().isEmpty() || room.sill() == null) return false;

        int rgb = Vfx.Colors.BLOOD.body();
        // Blood leaves at 55% of the body's height.
        Vec3 from = body.position().add(0, body.getBbHeight() * 0.55, 0);
        Vec3 sill = Vec3.atBottomCenterOf(worldPosition.offset(room.sill())).add(0, 0.2, 0);
        BloodFx.burst(level, from, 10, 0.3, rgb);
        BloodFx.mist(level, from, 4, 0.2, rgb);

        // Follow the wet trenches from the body to the sill; without a path the blood flies straight there.
        List<Vec3> route = new ArrayList<>();
        route.add(from);
        TrenchNetwork network = TrenchNetwork.cached(level, worldPosition);
        // The path is tried only when a wet trench lies within 12 blocks of the body and another
        // within 2.5 of the sill; otherwise the route is just body then sill, a straight flight.
        BlockPos entry = network.nearestWet(level, from, 12);
        BlockPos end = network.nearestWet(level, sill, 2.5);
        List<BlockPos> cells = entry != null && end != null ? network.path(level, entry, end) : null;
        if (cells != null) for (BlockPos cell : cells) route.add(TrenchNetwork.surfaceOf(cell));
        route.add(sill);
        double length = 0;
        // Adds up the polyline length so the arrival tick matches the stream's travel time.
        for (int i = 1; i < route.size(); i++) length += route.get(i - 1).distanceTo(route.get(i));

        BloodFlowEntity.launch(level, route, rgb, FLOW_SPEED, 0f, null);
        // Arrival is now + ceil(length / 0.9) + 2; an 18-block route arrives 22 ticks later. Until
        // then, tickRooms counts it as flowing for the room.
        pending.add(new long[]{index, level.getGameTime() + (long) Math.ceil(length / FLOW_SPEED) + 2});
        setChanged();
        return true;
    }

    /**
     * Used by layouts without rooms: spawns each ledgered post the coven still has in stock,
     * ignoring the post's room; unledgered kinds are never spawned here.
     */
    private void raisePosts(ServerLevel level, CovenLedger.Coven coven) {
        for (Post post : posts) {
            if (!post.kind().ledgered() || !coven.take(post.kind())) continue;
            Vec3 at = Vec3.atBottomCenterOf(worldPosition.offset(post.offset()));
            CultistEntity body = spawnSworn(level, coven, post.kind(), at);
            if (body != null) body.setHome(BlockPos.containing(at));
        }
    }

    /**
     * Turns ALERTED into CALLED: gathers nearby sworn cultists into a ring around the altar, draws
     * the coven and plays the call sound.
     */
    private static void call(ServerLevel level, CovenLedger.Coven coven, boolean underground) {
        Vec3 altarAt = Vec3.atBottomCenterOf(coven.altar());
        List<CultistEntity> gathering = new ArrayList<>();
        for (UUID id : coven.sworn()) {
            Entity entity = level.getEntity(id);
            // An id with no loaded entity is passed to coven.pay; a dead or non-cultist entity is
            // only skipped.
            if (!(entity instanceof CultistEntity cultist) || !cultist.isAlive()) {
                if (entity == null) coven.pay(id, true);
                continue;
            }
            if (cultist.isMartyr()) continue;
            double dx = cultist.getX() - altarAt.x;
            double dz = cultist.getZ() - altarAt.z;
            // Gathers cultists within 8 blocks vertically and 40 horizontally of the altar; those
            // further out stay put.
            if (Math.abs(cultist.getY() - altarAt.y) < 8 && dx * dx + dz * dz < 40.0 * 40.0) {
                gathering.add(cultist);
            }
        }
        // Nearby sworn cultists gather in an even ring around the altar.
        for (int slot = 0; slot < gathering.size(); slot++) {
            CultistEntity cultist = gathering.get(slot);
            // Slots split the circle evenly: four cultists get 0, π/2, π and 3π/2 at a radius of
            // 5.
            double angle = Math.PI * 2 * slot / gathering.size();
            Vec3 to = Vec3.atBottomCenterOf(ring(level, coven.altar(), angle, CALLED_RING, underground));
            cultist.setHome(BlockPos.containing(to));
            // Leaving their room means tickRooms no longer counts them as holding a door.
            cultist.setRoom(-1);
            cultist.getNavigation().moveTo(to.x, to.y, to.z, 1.0);
        }
        coven.drawAll();
        level.playSound(null, coven.altar(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 2f, 0.6f);
        coven.setState(CovenLedger.State.CALLED);
    }

    private static void settle(ServerLevel level, CovenLedger.Coven coven) {
        boolean witnessed = playerWithin(level, coven.altar(), BOSS_PLAYER_RADIUS);
        // && binds tighter than ||: settles when the debt is cleared and a player is within 32
        // blocks, or whenever nobody is left.
        if (!(coven.debtCleared() && witnessed || coven.nobodyLeft())) return;

        Vec3 altarAt = Vec3.atBottomCenterOf(coven.altar());
        // Gone or dead sworn members are paid; living ones inside the drain zone (3D distance 26,
        // under 10 vertical) stay for the drain. The rest are paid, their blood streams to the
        // altar if pay returns true, and they are discarded.
        for (UUID id : coven.sworn()) {
            if (!(level.getEntity(id) instanceof CultistEntity cultist) || !cultist.isAlive()) {
                coven.pay(id, true);
                continue;
            }
            boolean gathered = cultist.position().distanceToSqr(altarAt) <= DRAIN_RADIUS * DRAIN_RADIUS
                    && Math.abs(cultist.getY() - altarAt.y) < 10;
            if (gathered) continue; // Already at the altar.
            if (coven.pay(id, true)) bleed(level, cultist.position().add(0, cultist.getBbHeight() * 0.55, 0),
                    coven.altar(), true);
            cultist.discard();
        }
        coven.drawAll();

        // Live, unfreed prisoners are sacrificed with a blood stream and killed; every other
        // prisoner id is still passed to sacrificePrisoner.
        for (UUID id : coven.prisoners()) {
            if (level.getEntity(id) instanceof PrisonerEntity prisoner && prisoner.isAlive() && !prisoner.isFreed()) {
                if (coven.sacrificePrisoner(id)) bleed(level,
                        prisoner.position().add(0, prisoner.getBbHeight() * 0.5, 0), coven.altar(), true);
                prisoner.kill();
            } else {
                coven.sacrificePrisoner(id);
            }
        }

        level.playSound(null, coven.altar(), ACSounds.TITHE_HEARTBEAT.get(), SoundSource.HOSTILE, 3f, 0.7f);
        level.playSound(null, coven.altar(), ACSounds.SUMMON_CHOIR.get(), SoundSource.HOSTILE, 4f, 1.0f);
        coven.setState(CovenLedger.State.SUMMONING);
    }

    private void summon(ServerLevel level, CovenLedger.Coven coven) {
        // On peaceful nothing advances, but ticksInState keeps rising, which the later fallbacks
        // absorb.
        if (level.getDifficulty() == Difficulty.PEACEFUL) return;

        BlockPos altar = coven.altar();
        Vec3 base = Vec3.atBottomCenterOf(altar).add(0, 0.75, 0);
        int t = coven.ticksInState();

        // A fresh start with a boss already bound skips the forming.
        if (formAt < 0) {
            if (coven.boss() != null && t > 2) {
                coven.setState(CovenLedger.State.BOSS);
                return;
            }
            formAt = Integer.MAX_VALUE;
        }
        // When t has passed DRAIN_START with no drain scheduled, for instance after a reload,
        // forming ends 20 ticks later.
        if (formAt == Integer.MAX_VALUE && t > DRAIN_START) formAt = t + SUMMON_TICKS / 4;

        // Reuses the figure while it is loaded and alive; otherwise one is spawned. A failed spawn
        // returns and is retried next tick.
        TitheEntity tithe = figure != null && level.getEntity(figure) instanceof TitheEntity found && found.isAlive()
                ? found : null;
        if (tithe == null) {
            tithe = shapeFigure(level, coven, altar, base);
            if (tithe == null) return;
        }

        Vec3 heart = tithe.formHeart();

        if (t < formAt) {
            // Heat ramps from 0 to 1 over the first 200 ticks and drives burst size and sound
            // pitch.
            float heat = Math.min(1f, t / 200f);
            if (t % 3 == 0) {
                BloodFx.burst(level, base, 2 + (int) (heat * 5), 0.2 + heat * 0.25, BloodFx.FRESH);
                BloodFx.bubble(level, base.add(0, -0.1, 0), 2, 0.9);
            }
            if (t % 5 == 0) {
                double spin = t * 0.12;
                for (int k = 0; k < 4; k++) {
                    double a = spin + k * Math.PI / 2;
                    BloodFx.embers(level, base.add(Math.cos(a) * 4.5, 0.2, Math.sin(a) * 4.5), 2, 0.15, BloodFx.FRESH);
                }
            }
            if (t % 30 == 0) {
                level.playSound(null, altar, ACSounds.SUMMON_RUMBLE.get(), SoundSource.HOSTILE,
                        3f, 0.8f + 0.25f * heat);
            }
            // The heartbeat runs every 24 ticks before t 60, then 20 - (t-60)/12 with a floor of
            // 8: every 15 ticks at t 120, and every 8 from t 204 on.
            int beat = t < 60 ? 24 : Math.max(8, 20 - (t - 60) / 12);
            if (t % beat == 0) {
                level.playSound(null, altar, ACSounds.TITHE_HEARTBEAT.get(), SoundSource.HOSTILE,
                        3f, 0.7f + 0.3f * heat);
            }
        }

        // Happens once, when t equals 60. Victims are living ledgered cultists anchored to this
        // altar within the drain box; victim i starts i·8 ticks late.
        if (t == DRAIN_START) {
            // Ledgered cultists anchored to this altar start draining into the figure.
            List<CultistEntity> victims = level.getEntitiesOfClass(CultistEntity.class,
                    new AABB(altar).inflate(DRAIN_RADIUS, 10, DRAIN_RADIUS),
                    c -> c.isAlive() && c.kind().ledgered() && altar.equals(c.anchor()));
            // Nearest bodies drain first.
            victims.sort(Comparator.comparingDouble(c -> c.distanceToSqr(base)));
            for (int i = 0; i < victims.size(); i++) victims.get(i).beginDrain(heart, DRAIN_TICKS, i * DRAIN_STAGGER);
            // Forming ends after the last drain plus 20 ticks: three victims give 60 + 110 + 16 +
            // 20 = 206; no victims give 100.
            formAt = DRAIN_START + (victims.isEmpty() ? SUMMON_TICKS / 2
                    : DRAIN_TICKS + (victims.size() - 1) * DRAIN_STAGGER + 20);
            level.playSound(null, altar, ACSounds.SUMMON_BELL.get(), SoundSource.HOSTILE, 4f, 0.8f);
        }

        if (t < formAt) {
            // Grows 0 to 0.15 over the first 60 ticks, then linearly to 1 at formAt. With formAt
            // 206 at t 133: 0.15 + 0.85·73/146 = 0.575.
            float fill = t < 60
                    ? 0.15f * t / 60f
                    : 0.15f + 0.85f * Math.min(1f, (t - 60f) / Math.max(1, formAt - 60));
            tithe.setFormFill(fill);

            if (t % 2 == 0) BloodFx.rise(level, base, heart.add(0, -1, 0), 0.25 + 0.3 * fill, 2, BloodFx.FRESH);

            if (t >= 60) {
                RandomSource random = level.getRandom();
                // Lightning strikes more often as the figure fills.
                int every = Math.max(4, 14 - (int) (fill * 10f));
                if (t % every == 0) {
                    double a = random.nextDouble() * Math.PI * 2;
                    // Strikes start from a random point 9 blocks out and 11–13 blocks above the
                    // base.
                    Vec3 vault = base.add(Math.cos(a) * 9, 11 + random.nextDouble() * 2, Math.sin(a) * 9);
                    VfxLightning.lightningArc(level, vault, heart, Vfx.Colors.BLOOD, 0.4f, 2, random, 8);
                    level.playSound(null, altar, SoundEvents.TRIDENT_THUNDER.value(), SoundSource.HOSTILE,
                            0.6f + fill, 1.3f - 0.4f * fill);
                }
                if (t % 4 == 0) {
                    for (int k = 0; k < 4; k++) {
                        double a = t * 0.02 + k * Math.PI / 2;
                        Vec3 foot = base.add(Math.cos(a) * 7, -0.7, Math.sin(a) * 7);
                        BloodFx.rise(level, foot, foot.add(0, 3.0 + 3.0 * fill, 0), 0.35, 2, BloodFx.FRESH);
                        BloodFx.spurt(level, foot.add(0, 3.0 + 3.0 * fill, 0),
                                heart.subtract(foot).normalize(), 1, 0.3, BloodFx.FRESH);
                    }
                }
                if (t % 40 == 0) {
                    for (Player player : level.getEntitiesOfClass(Player.class, new AABB(altar).inflate(40),
                            EntitySelector.NO_SPECTATORS)) {
                        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 30, 0, false, false));
                    }
                }
            }
            // While forming, the tick ends here; binding happens only once t reaches formAt.
            return;
        }

        // Non-spectator players within 32 blocks, at least 1, are passed to bindToCoven.
        int players = level.getEntitiesOfClass(Player.class, new AABB(altar).inflate(32),
                EntitySelector.NO_SPECTATORS).size();
        tithe.bindToCoven(altar, coven.willing(), coven.taken(), Math.max(1, players));
        tithe.setFormFill(1f);
        tithe.startTearing();
        // Resets formAt and figure so a later SUMMONING starts fresh.
        formAt = -1;

        figure = null;
        coven.setBoss(tithe.getUUID());
        coven.setState(CovenLedger.State.BOSS);
    }

    /** Spawns the forming figure above the altar, facing the nearest player. */
    @Nullable
    private TitheEntity shapeFigure(ServerLevel level, CovenLedger.Coven coven, BlockPos altar, Vec3 base) {
        // Faces the nearest player within 64 blocks: atan2 in radians times 180/π gives degrees,
        // less 90 for the game's yaw convention; with no player, the yaw is random. The coven's
        // boss is set only after the add succeeds.
        TitheEntity tithe = ACEntities.TITHE.get().create(level);
        if (tithe == null) return null;
        Player nearest = level.getNearestPlayer(base.x, base.y, base.z, 64, false);
        float yaw = nearest != null
                ? (float) (Mth.atan2(nearest.getZ() - base.z, nearest.getX() - base.x) * 57.29578F) - 90
                : level.getRandom().nextFloat() * 360;
        tithe.moveTo(base.x, altar.getY() + 1 + FIGURE_HEIGHT, base.z, yaw, 0);
        tithe.bindToCoven(altar, coven.willing(), coven.taken(), 1);
        tithe.beginForming();
        if (!level.addFreshEntity(tithe)) return null;
        figure = tithe.getUUID();
        coven.setBoss(tithe.getUUID());
        return tithe;
    }

    @Nullable
    private static CultistEntity spawnSworn(ServerLevel level, CovenLedger.Coven coven, CultistKind kind, Vec3 at) {
        // emergeTicks -1 means emergeHere is never called.
        return spawnSworn(level, coven, kind, at, -1);
    }

    /** Spawns a cultist sworn to the coven; prisoners are kept by the coven instead of sworn. */
    @Nullable
    private static CultistEntity spawnSworn(ServerLevel level, CovenLedger.Coven coven, CultistKind kind, Vec3 at, int emergeTicks) {
        // Prisoners are kept by the coven only if the add succeeds. Other kinds are sworn before
        // the add, and a failed add passes the id straight to coven.pay.
        CultistEntity cultist = kind.entityType().create(level);
        if (cultist == null) return null;
        cultist.moveTo(at.x, at.y, at.z, level.getRandom().nextFloat() * 360, 0);
        if (emergeTicks >= 0) cultist.emergeHere(emergeTicks);
        cultist.setAnchor(coven.altar());
        cultist.equipForCoven();
        cultist.setPersistenceRequired();
        if (kind == CultistKind.PRISONER) {
            if (level.addFreshEntity(cultist)) {
                coven.keepPrisoner(cultist.getUUID());
                return cultist;
            }
            return null;
        }
        coven.swear(cultist.getUUID(), kind);
        if (!level.addFreshEntity(cultist)) {
            coven.pay(cultist.getUUID(), true);
            return null;
        }
        return cultist;
    }

    /** Spawns a cultist anchored to the altar but not sworn to the coven. */
    @Nullable
    private static CultistEntity spawnLoose(ServerLevel level, CovenLedger.Coven coven, CultistKind kind, Vec3 at) {
        // Unlike spawnSworn, it neither equips the body nor enters it in the ledger; a failed add
        // gives null.
        CultistEntity body = kind.entityType().create(level);
        if (body == null) return null;
        body.moveTo(at.x, at.y, at.z, level.getRandom().nextFloat() * 360, 0);
        body.setAnchor(coven.altar());
        body.setPersistenceRequired();
        return level.addFreshEntity(body) ? body : null;
    }

    /**
     * Offsets are rounded to whole blocks, so angle 0 at 14.3 gives +14 on x. The heightmap sets
     * the height, ignoring the altar's level.
     */
    private static BlockPos surface(ServerLevel level, BlockPos altar, double angle, double distance) {
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                altar.offset((int) Math.round(Math.cos(angle) * distance), 0, (int) Math.round(Math.sin(angle) * distance)));
    }

    /** Underground, finds a floor with two free blocks above within three blocks of the altar's level; falls back to just above the altar. */
    private static BlockPos ring(ServerLevel level, BlockPos altar, double angle, double distance, boolean underground) {
        if (!underground) return surface(level, altar, angle, distance);
        BlockPos column = altar.offset((int) Math.round(Math.cos(angle) * distance), 0,
                (int) Math.round(Math.sin(angle) * distance));
        // Scans from 3 above down to 3 below and takes the highest cell with two collision-free
        // blocks over a colliding floor.
        for (int dy = 3; dy >= -3; dy--) {
            BlockPos at = column.above(dy);
            if (level.getBlockState(at).getCollisionShape(level, at).isEmpty()
                    && level.getBlockState(at.above()).getCollisionShape(level, at.above()).isEmpty()
                    && !level.getBlockState(at.below()).getCollisionShape(level, at.below()).isEmpty()) {
                return at;
            }
        }
        return altar.above();
    }

    /**
     * Measures from the block centre and ignores spectators.
     */
    private static boolean playerWithin(ServerLevel level, BlockPos pos, double radius) {
        return level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, radius,
                EntitySelector.NO_SPECTATORS) != null;
    }

    /**
     * A puff of 14 blood-coloured petals just above the point.
     */
    public static void pool(ServerLevel level, Vec3 at) {
        Vfx.puff(level, at.add(0, 0.15, 0), Vfx.petal(Vfx.Colors.BLOOD.body(), 1.2f, 30), 14, 0.35, 0.05);
    }

    /** The route blood takes to the altar: along the trenches when they connect, straight across when nearly level, otherwise drained toward the altar and dropped in. Null when no route exists. */
    @Nullable
    public static List<Vec3> bloodRoute(ServerLevel level, BlockPos altar, Vec3 from, Vec3 to) {
        // Tries three routes in turn. If trenches connect within 12 blocks of the source and 4 of
        // the target, the route follows them. If the two heights differ by under 6 blocks, the
        // blood flies straight. Otherwise it drains along the trenches toward the altar column,
        // then drops 1.4 above the last cell, then to 0.8 above the target, then to the target.
        // Null when no entry trench or no drain path exists.
        List<Vec3> route = new ArrayList<>();
        route.add(from);
        TrenchNetwork network = TrenchNetwork.cached(level, altar);
        BlockPos entry = network.nearestWet(level, from, 12);
        BlockPos exit = network.nearestWet(level, to, 4);
        List<BlockPos> cells = entry != null && exit != null ? network.path(level, entry, exit) : null;
        if (cells != null) {
            for (BlockPos cell : cells) route.add(TrenchNetwork.surfaceOf(cell));
            route.add(to);
            return route;
        }
        if (Math.abs(from.y - to.y) < 6) {
            route.add(to);
            return route;
        }
        // Drain along the trenches toward the altar column, then fall straight down into the basin.
        List<BlockPos> drain = entry == null ? null : network.drainPath(level, entry, altar.getX(), altar.getZ());
        if (drain == null) return null;
        for (BlockPos cell : drain) route.add(TrenchNetwork.surfaceOf(cell));
        double coreX = altar.getX() + 0.5;
        double coreZ = altar.getZ() + 0.5;
        route.add(new Vec3(coreX, drain.getLast().getY() + 1.4, coreZ));
        route.add(new Vec3(coreX, to.y + 0.8, coreZ));
        route.add(to);
        return route;
    }

    /** Blood burst where a body fell, plus a stream to the altar when it is within reach. */
    public static void bleed(ServerLevel level, Vec3 from, BlockPos altar, boolean willing) {
        // The burst always plays; the stream needs both the reach check and a route.
        int rgb = Vfx.Colors.BLOOD.body();
        BloodFx.burst(level, from, 10, 0.3, rgb);
        BloodFx.mist(level, from, 4, 0.2, rgb);
        Vec3 basin = Vec3.atBottomCenterOf(altar).add(0, 0.7, 0);
        if (from.distanceToSqr(basin) <= BLEED_REACH * BLEED_REACH) {
            List<Vec3> route = bloodRoute(level, altar, from, basin);
            if (route != null) BloodFlowEntity.launch(level, route, rgb, FLOW_SPEED, 0f, null);
        }
    }

    private void syncFrom(CovenLedger.Coven coven) {
        CovenLedger.State state = coven.state();
        // SUMMONING shows full, BOSS and CLEANSED empty, and other states paid over need, clamped;
        // paid 4 of 10 gives 0.4.
        float nextFill = switch (state) {
            case SUMMONING -> 1f;
            case BOSS, CLEANSED -> 0f;
            default -> Mth.clamp(coven.paid() / (float) Math.max(1, coven.bloodNeeded()), 0f, 1f);
        };
        // With nothing paid, the share reads as fully willing; willing 3 of paid 4 gives 0.75.
        float nextShare = coven.paid() == 0 ? 1f : coven.willing() / (float) coven.paid();
        // Tolerances of 0.001 keep tiny float drift from sending an update every tick.
        if (Math.abs(nextFill - fill) < 1e-3f && Math.abs(nextShare - willingShare) < 1e-3f
                && state.ordinal() == stateId) return;
        fill = nextFill;
        willingShare = nextShare;
        stateId = state.ordinal();
        setChanged();
        // The same old and new state just push this block entity's update packet to clients.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    public float fill() {
        return fill;
    }

    public float willingShare() {
        return willingShare;
    }

    public long clientStateSince() {
        return clientStateSince;
    }

    public CovenLedger.State state() {
        return CovenLedger.State.byId(stateId);
    }

    /**
     * The three synced values, shared by the save tag and the client update tag.
     */
    private CompoundTag visuals(CompoundTag tag) {
        tag.putFloat("Fill", fill);
        tag.putFloat("WillingShare", willingShare);
        tag.putInt("State", stateId);
        return tag;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        visuals(tag);
        tag.putBoolean("Configured", configured);
        tag.putInt("BloodNeeded", bloodNeeded);
        tag.putDouble("AlertRadius", alertRadius);
        tag.putDouble("SanctumRadius", sanctumRadius);
        ListTag postTag = new ListTag();
        for (Post post : posts) {
            CompoundTag one = new CompoundTag();
            // Offsets are packed longs and kinds their enum names; loadAdditional reverses both.
            one.putLong("Offset", post.offset().asLong());
            one.putString("Kind", post.kind().name());
            one.putInt("Room", post.room());
            postTag.add(one);
        }
        tag.put("Posts", postTag);
        ListTag extraTag = new ListTag();
        for (CultistKind kind : extras) extraTag.add(StringTag.valueOf(kind.name()));
        tag.put("Extras", extraTag);
        ListTag roomTag = new ListTag();
        for (int i = 0; i < rooms.size(); i++) {
            Room room = rooms.get(i);
            RoomState rs = roomStates.get(i);
            CompoundTag one = new CompoundTag();
            one.putLong("Min", room.min().asLong());
            one.putLong("Max", room.max().asLong());
            one.putInt("Margin", room.margin());
            one.putLongArray("Door", room.door().stream().mapToLong(BlockPos::asLong).toArray());
            // Sill is written only when present, and a missing key loads as null.
            if (room.sill() != null) one.putLong("Sill", room.sill().asLong());
            one.putBoolean("Sanctum", room.sanctum());
            one.putBoolean("Raised", rs.raised);
            one.putBoolean("Open", rs.open);
            one.putInt("Total", rs.total);
            one.putInt("Arrived", rs.arrived);
            one.putLong("OpeningAt", rs.openingAt);
            ListTag members = new ListTag();
            for (UUID id : rs.members) members.add(NbtUtils.createUUID(id));
            one.put("Members", members);
            roomTag.add(one);
        }
        tag.put("Rooms", roomTag);
        ListTag pendingTag = new ListTag();
        // Arrival ticks are absolute game times, so flows due during the unload resolve on the
        // first room check after loading.
        for (long[] flow : pending) pendingTag.add(new LongArrayTag(flow));
        tag.put("Pending", pendingTag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Visual fields are read first because client update tags hold only them.
        fill = tag.getFloat("Fill");
        willingShare = tag.contains("WillingShare") ? tag.getFloat("WillingShare") : 1f;
        int previousState = stateId;
        stateId = tag.getInt("State");
        // Resets the client's state timer only when the state actually changes.
        if (previousState != stateId && level != null && level.isClientSide) {
            clientStateSince = level.getGameTime();
        }
        // A tag without "Configured", such as a client update tag, leaves layout and room state
        // untouched.
        if (!tag.contains("Configured")) return;
        configured = tag.getBoolean("Configured");
        bloodNeeded = tag.getInt("BloodNeeded");
        alertRadius = tag.getDouble("AlertRadius");
        sanctumRadius = tag.getDouble("SanctumRadius");
        posts.clear();
        ListTag postTag = tag.getList("Posts", Tag.TAG_COMPOUND);
        for (int i = 0; i < postTag.size(); i++) {
            CompoundTag one = postTag.getCompound(i);
            // A post saved without "Room" loads with -1, outside every room.
            posts.add(new Post(BlockPos.of(one.getLong("Offset")), CultistKind.byName(one.getString("Kind")),
                    one.contains("Room") ? one.getInt("Room") : -1));
        }
        extras.clear();
        for (var kind : tag.getList("Extras", Tag.TAG_STRING)) extras.add(CultistKind.byName(kind.getAsString()));
        rooms.clear();
        roomStates.clear();
        ListTag roomTag = tag.getList("Rooms", Tag.TAG_COMPOUND);
        for (int i = 0; i < roomTag.size(); i++) {
            CompoundTag one = roomTag.getCompound(i);
            List<BlockPos> door = Arrays.stream(one.getLongArray("Door"))
                    .mapToObj(BlockPos::of).toList();
            rooms.add(new Room(BlockPos.of(one.getLong("Min")), BlockPos.of(one.getLong("Max")),
                    one.getInt("Margin"), door,
                    one.contains("Sill") ? BlockPos.of(one.getLong("Sill")) : null,
                    one.getBoolean("Sanctum")));
            RoomState rs = new RoomState();
            rs.raised = one.getBoolean("Raised");
            rs.open = one.getBoolean("Open");
            rs.total = one.getInt("Total");
            rs.arrived = one.getInt("Arrived");
            rs.openingAt = one.contains("OpeningAt") ? one.getLong("OpeningAt") : -1L;
            // UUIDs are saved as int arrays, hence the TAG_INT_ARRAY filter.
            for (var id : one.getList("Members", Tag.TAG_INT_ARRAY)) rs.members.add(NbtUtils.loadUUID(id));
            roomStates.add(rs);
        }
        pending.clear();
        // The cast holds because getList returns only elements of the asked type.
        for (var flow : tag.getList("Pending", Tag.TAG_LONG_ARRAY)) pending.add(((LongArrayTag) flow).getAsLongArray());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends only the visual fields, so layout and room state never leave the server.
        return visuals(new CompoundTag());
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's contents, which the client applies through
        // loadAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
