package dev.jonas.arcanecodex.coven;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saved record of every coven in a level: its altar, state, members, prisoners and the blood
 * paid so far, plus the structure starts that have been cleansed.
 */
public class CovenLedger extends SavedData {

    /**
     * Name of the saved-data file in each level's data storage. Existing saves are read only under
     * this name.
     */
    private static final String NAME = "arcanecodex_coven_ledger";

    /** Where a ritual stands. Stored by ordinal. */
    public enum State {
        /**
         * Saved by ordinal, and acceptsBlood and diedAtAltar compare ordinals, so the order of
         * these constants must not change.
         */
        DORMANT,
        ALERTED,
        CALLED,
        SUMMONING,
        BOSS,
        CLEANSED;

        private static final State[] VALUES = values();

        public static State byId(int id) {
            // Out-of-range ids are clamped: negative reads as DORMANT, too large as CLEANSED.
            return VALUES[Mth.clamp(id, 0, VALUES.length - 1)];
        }

        /** Whether blood paid in this state still counts; true up to and including SUMMONING. */
        public boolean acceptsBlood() {
            return ordinal() <= SUMMONING.ordinal();
        }
    }

    /** One coven, keyed in the ledger by its altar position. */
    public static final class Coven {
        private final CovenLedger ledger;
        private final BlockPos altar;
        private final int bloodNeeded;

        /**
         * New and loaded covens start DORMANT unless the save says otherwise.
         */
        private State state = State.DORMANT;
        /** Members not yet sworn. */
        private final List<CultistKind> reserve = new ArrayList<>();
        /** Members bound to the altar, by entity id. */
        private final Map<UUID, CultistKind> sworn = new LinkedHashMap<>();
        /** Prisoners held by the coven. */
        private final Set<UUID> prisoners = new LinkedHashSet<>();
        /** Blood given willingly. */
        private int willing;
        /** Blood taken by force. */
        private int taken;
        private int ticksInState;
        /** Set when a calling has been asked for, until it is consumed. */
        private boolean callRequested;
        private @Nullable UUID boss;

        private Coven(CovenLedger ledger, BlockPos altar, int bloodNeeded) {
            this.ledger = ledger;
            this.altar = altar;
            this.bloodNeeded = bloodNeeded;
        }

        public BlockPos altar() { return altar; }
        public State state() { return state; }
        public int ticksInState() { return ticksInState; }
        public int bloodNeeded() { return bloodNeeded; }
        public int willing() { return willing; }
        public int taken() { return taken; }
        public int paid() { return willing + taken; }
        public int reserveSize() { return reserve.size(); }

        public void setState(State next) {
            state = next;
            // The counter resets even when next equals the current state.
            ticksInState = 0;
            ledger.setDirty();
        }

        /** Counts ticks in the current state; the ledger is marked dirty every 20 ticks. */
        public void tick() {
            ticksInState++;
            // Between other changes, a save may store a tick count up to 19 behind.
            if (ticksInState % 20 == 0) ledger.setDirty();
        }

        /** Whether enough blood has been paid. */
        public boolean debtCleared() {
            return paid() >= bloodNeeded;
        }

        /** Whether no member is left, neither sworn nor in reserve. */
        public boolean nobodyLeft() {
            return reserve.isEmpty() && sworn.isEmpty();
        }

        // --- Members ---

        /** Removes one member of the given kind from the reserve. */
        public boolean take(CultistKind kind) {
            // Removes only the first matching entry; returns false when none of that kind is left.
            if (!reserve.remove(kind)) return false;
            ledger.setDirty();
            return true;
        }

        /** Empties the reserve and returns what was in it. */
        public List<CultistKind> drawAll() {
            // The copy is taken before clearing, so the returned list stays intact.
            var all = List.copyOf(reserve);
            if (!all.isEmpty()) {
                reserve.clear();
                ledger.setDirty();
            }
            return all;
        }

        /** Binds a member entity to the coven. */
        public void swear(UUID id, CultistKind kind) {
            // Swearing the same id again replaces its kind without adding a second member.
            sworn.put(id, kind);
            ledger.setDirty();
        }

        public boolean isSworn(UUID id) { return sworn.containsKey(id); }
        public List<UUID> sworn() { return List.copyOf(sworn.keySet()); }

        /** Unbinds a member without payment and puts its kind back in the reserve. */
        public void release(UUID id) {
            // An id that is not sworn changes nothing.
            CultistKind kind = sworn.remove(id);
            if (kind != null) {
                reserve.add(kind);
                ledger.setDirty();
            }
        }

        /**
         * Settles the death of a sworn member. The member is unbound whenever it was sworn; the
         * result tells whether its blood was counted, which only happens while the state still
         * accepts blood.
         */
        public boolean pay(UUID id, boolean willingly) {
            CultistKind kind = sworn.remove(id);
            if (kind == null) return false;
            ledger.setDirty();
            // Unbound, but the coven no longer takes blood.
            if (!state.acceptsBlood()) return false;

            if (willingly) willing += kind.blood();
            else taken += kind.blood();
            return true;
        }

        // --- Prisoners ---

        public void keepPrisoner(UUID id) {
            prisoners.add(id);
            ledger.setDirty();
        }

        public List<UUID> prisoners() { return List.copyOf(prisoners); }

        /** Removes a prisoner that died outside a sacrifice. */
        public boolean freePrisoner(UUID id) {
            if (!prisoners.remove(id)) return false;
            // A prisoner always counts as exactly 1 blood. Past SUMMONING it is removed but not
            // counted.
            if (state.acceptsBlood()) taken++; // counts as taken
            ledger.setDirty();
            return true;
        }

        /** Removes a prisoner given up as a sacrifice. */
        public boolean sacrificePrisoner(UUID id) {
            if (!prisoners.remove(id)) return false;
            if (state.acceptsBlood()) willing++; // counts as willing
            ledger.setDirty();
            return true;
        }

        // --- The call ---

        /** Pays whatever blood is still owed as willing blood. */
        public void payRemainder() {
            // With 10 needed and 7 paid, 3 is added as willing blood. When the coven is already
            // paid up or overpaid, nothing changes.
            int remaining = bloodNeeded - paid();
            if (remaining > 0) {
                willing += remaining;
                ledger.setDirty();
            }
        }

        /** Asks for a calling; it is taken once by consumeCallRequest(). */
        public void requestCalling() {
            callRequested = true;
            ledger.setDirty();
        }

        public boolean consumeCallRequest() {
            // True once per request. Several requests before a consume collapse into one.
            if (!callRequested) return false;
            callRequested = false;
            ledger.setDirty();
            return true;
        }

        public @Nullable UUID boss() { return boss; }

        public void setBoss(@Nullable UUID boss) {
            this.boss = boss;
            ledger.setDirty();
        }

        // --- Persistence ---

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putLong("Altar", altar.asLong());
            tag.putInt("Need", bloodNeeded);
            tag.putInt("State", state.ordinal());
            tag.putInt("Willing", willing);
            tag.putInt("Taken", taken);
            tag.putInt("Ticks", ticksInState);
            tag.putBoolean("CallRequested", callRequested);

            ListTag reserveTag = new ListTag();
            for (CultistKind kind : reserve) reserveTag.add(StringTag.valueOf(kind.name()));
            tag.put("Reserve", reserveTag);

            ListTag swornTag = new ListTag();
            for (var entry : sworn.entrySet()) {
                CompoundTag one = new CompoundTag();
                one.putUUID("Id", entry.getKey());
                one.putString("Kind", entry.getValue().name());
                swornTag.add(one);
            }
            tag.put("Sworn", swornTag);

            ListTag prisonerTag = new ListTag();
            // Prisoner ids are stored as int-array UUID tags; load reads the same tag type.
            for (UUID id : prisoners) prisonerTag.add(NbtUtils.createUUID(id));
            tag.put("Prisoners", prisonerTag);

            if (boss != null) tag.putUUID("Boss", boss);
            return tag;
        }

        private static Coven load(CovenLedger ledger, CompoundTag tag) {
            // Missing keys read as 0 or false, giving a DORMANT coven that needs 0 blood.
            Coven coven = new Coven(ledger, BlockPos.of(tag.getLong("Altar")), tag.getInt("Need"));
            coven.state = State.byId(tag.getInt("State"));
            coven.willing = tag.getInt("Willing");
            coven.taken = tag.getInt("Taken");
            coven.ticksInState = tag.getInt("Ticks");
            coven.callRequested = tag.getBoolean("CallRequested");

            // A list stored with another element type reads as empty.
            for (var kind : tag.getList("Reserve", Tag.TAG_STRING)) {
                coven.reserve.add(CultistKind.byName(kind.getAsString()));
            }
            ListTag swornTag = tag.getList("Sworn", Tag.TAG_COMPOUND);
            for (int i = 0; i < swornTag.size(); i++) {
                CompoundTag one = swornTag.getCompound(i);
                // Entries without an Id are skipped.
                if (one.hasUUID("Id")) coven.sworn.put(one.getUUID("Id"), CultistKind.byName(one.getString("Kind")));
            }
            if (tag.hasUUID("Boss")) coven.boss = tag.getUUID("Boss");
            for (var id : tag.getList("Prisoners", Tag.TAG_INT_ARRAY)) {
                coven.prisoners.add(NbtUtils.loadUUID(id));
            }
            return coven;
        }
    }

    /**
     * Keyed by altar.asLong(), the same key used by get, open and close. Opening at an existing
     * altar replaces that coven.
     */
    private final Map<Long, Coven> covens = new HashMap<>();
    /** Chunk positions of structure starts whose coven has been cleansed. */
    private final Set<Long> cleansedStarts = new HashSet<>();

    public void markCleansed(ChunkPos start) {
        // Marks dirty only when the start is new.
        if (cleansedStarts.add(start.toLong())) setDirty();
    }

    public boolean isCleansed(ChunkPos start) {
        return cleansedStarts.contains(start.toLong());
    }

    public static CovenLedger of(ServerLevel level) {
        // Loads the ledger from disk or creates an empty one, then keeps one instance per level.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(CovenLedger::new, CovenLedger::load), NAME);
    }

    public @Nullable Coven get(BlockPos altar) {
        return covens.get(altar.asLong());
    }

    /** First coven whose altar lies within the horizontal radius and vertical distance of pos. */
    public @Nullable Coven near(BlockPos pos, double horizontal, int vertical) {
        // HashMap order, so when several altars are in range, which one is returned is not
        // defined.
        for (Coven coven : covens.values()) {
            double dx = coven.altar().getX() - pos.getX();
            double dz = coven.altar().getZ() - pos.getZ();
            // With horizontal 24, offsets dx 20 and dz 10 give 500 ≤ 576 and are in range; dx 20
            // and dz 15 give 625 and are not.
            if (dx * dx + dz * dz <= horizontal * horizontal
                    && Math.abs(coven.altar().getY() - pos.getY()) <= vertical) return coven;
        }
        return null;
    }

    /** Starts a coven at the altar with the given roster in reserve. */
    public Coven open(BlockPos altar, List<CultistKind> roster, int bloodNeeded) {
        // Stores an immutable copy, so a mutable position passed in cannot move the altar later.
        Coven coven = new Coven(this, altar.immutable(), bloodNeeded);
        coven.reserve.addAll(roster);
        covens.put(altar.asLong(), coven);
        setDirty();
        return coven;
    }

    /** Forgets the coven at the altar. */
    public void close(BlockPos altar) {
        if (covens.remove(altar.asLong()) != null) setDirty();
    }

    @Override
    public @NotNull CompoundTag save(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        ListTag list = new ListTag();
        for (Coven coven : covens.values()) list.add(coven.save());
        tag.put("Covens", list);

        // Cleansed starts are saved as packed chunk longs.
        tag.putLongArray("Cleansed", cleansedStarts.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    private static CovenLedger load(CompoundTag tag, HolderLookup.Provider registries) {
        CovenLedger ledger = new CovenLedger();
        ListTag list = tag.getList("Covens", Tag.TAG_COMPOUND);

        for (int i = 0; i < list.size(); i++) {
            Coven coven = Coven.load(ledger, list.getCompound(i));
            ledger.covens.put(coven.altar().asLong(), coven);
        }
        for (long start : tag.getLongArray("Cleansed")) ledger.cleansedStarts.add(start);
        return ledger;
    }
}
