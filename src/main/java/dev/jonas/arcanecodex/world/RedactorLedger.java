package dev.jonas.arcanecodex.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

/**
 * The pages the Redactors have taken.
 *
 * <p>Kept on the overworld's data storage, so every dimension shares
 * one ledger.
 *
 * <p>The count gates the summoning: below {@link #SUMMON_AT} pages no
 * boss is owed.
 */
public class RedactorLedger extends SavedData {

    private static final String NAME = "arcanecodex_redactor_ledger";

    /** How many pages must go missing before a boss comes to collect. */
    public static final int SUMMON_AT = 7;

    /** Most stolen pages kept; the oldest are dropped beyond this. */
    private static final int CAPACITY = 12;

    /** The stolen pages themselves, oldest first. */
    private final List<ItemStack> stolen = new ArrayList<>();

    /**
     * Always resolves the overworld's storage, whatever level is passed, so every dimension reads
     * and writes one ledger.
     */
    public static RedactorLedger of(ServerLevel level) {
        ServerLevel home = level.getServer().overworld();
        return home.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(RedactorLedger::new, RedactorLedger::load),
                NAME);
    }

    /** Add a copy of a page to the ledger; empty stacks are ignored. */
    public void record(ItemStack page) {
        if (page.isEmpty()) return;
        // Stored as a copy, so later changes to the caller's stack do not alter the ledger.
        stolen.add(page.copy());
        while (stolen.size() > CAPACITY) stolen.removeFirst();
        setDirty();
    }

    public int count() {
        return stolen.size();
    }

    public boolean owesABoss() {
        return stolen.size() >= SUMMON_AT;
    }

    /** Hand over all recorded pages and clear the ledger. */
    public List<ItemStack> collect() {
        // The returned list is an unmodifiable snapshot, so clearing the ledger afterwards does
        // not empty it.
        List<ItemStack> pages = List.copyOf(stolen);
        stolen.clear();
        setDirty();
        return pages;
    }

    @Override
    public @NotNull CompoundTag save(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        ListTag list = new ListTag();
        for (ItemStack page : stolen) {
            list.add(page.save(registries));
        }
        tag.put("Stolen", list);
        return tag;
    }

    private static RedactorLedger load(CompoundTag tag, HolderLookup.Provider registries) {
        RedactorLedger ledger = new RedactorLedger();
        ListTag list = tag.getList("Stolen", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // Entries that fail to parse are dropped without error. CAPACITY is not reapplied on
            // load.
            ItemStack.parse(registries, list.getCompound(i)).ifPresent(ledger.stolen::add);
        }
        return ledger;
    }
}
