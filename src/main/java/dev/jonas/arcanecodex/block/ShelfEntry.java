package dev.jonas.arcanecodex.block;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * One shelf slot as the index shows it: where it lives (shelf position +
 * slot) and a copy of its stack.
 */
public record ShelfEntry(BlockPos shelf, int slot, ItemStack stack) {

    /**
     * The order of the pairs fixes the wire order: position, then slot, then stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShelfEntry> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ShelfEntry::shelf,
                    ByteBufCodecs.VAR_INT, ShelfEntry::slot,
                    // OPTIONAL: empty slots are sent too.
                    ItemStack.OPTIONAL_STREAM_CODEC, ShelfEntry::stack,
                    ShelfEntry::new);

    /** The first active spell of the stack, or null if it holds none. */
    public SpellData spell() {
        // Stacks that are not spell containers have no spell.
        if (!ISpellContainer.isSpellContainer(stack)) return null;
        List<SpellSlot> spells = ISpellContainer.get(stack).getActiveSpells();
        // Only the first active spell counts, so a book holding several is found only by its
        // first.
        return spells.isEmpty() ? null : spells.getFirst().spellData();
    }

    /** Case-insensitive match on the spell's display name or id; blank matches all. */
    public boolean matches(String search) {
        // Runs before the spell check, so a blank search keeps empty and spell-less entries too.
        if (search == null || search.isBlank()) return true;
        SpellData data = spell();
        if (data == null) return false;
        // Both sides are lowercased. "FIRE" matches a spell whose name contains "fire".
        String needle = search.toLowerCase();
        return data.getDisplayName().getString().toLowerCase().contains(needle)
                || data.getSpell().getSpellId().toLowerCase().contains(needle);
    }
}
