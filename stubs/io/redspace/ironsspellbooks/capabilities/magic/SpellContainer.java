// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A fixed number of spell slots. */
public class SpellContainer implements ISpellContainer {
    /**
     * Slots are a fixed-size array that never grows, and addSpell fills the first free one. The
     * stream codec writes the slot count, then each filled slot's index, spell id and level, and
     * rebuilds a container of that size from them.
     */
    private final SpellSlot[] slots;

    public SpellContainer(int maxSpells) {
        this.slots = new SpellSlot[Math.max(0, maxSpells)];
    }

    @Override
    public List<SpellSlot> getActiveSpells() {
        List<SpellSlot> active = new ArrayList<>();
        for (SpellSlot slot : slots) {
            if (slot != null) active.add(slot);
        }
        return Collections.unmodifiableList(active);
    }

    @Override
    public int getMaxSpellCount() { return slots.length; }

    /** Puts the spell in the first free slot; false when full. */
    @Override
    public boolean addSpell(AbstractSpell spell, int level, ItemStack stack) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = new SpellSlot(new SpellData(spell, level), i);
                return true;
            }
        }
        return false;
    }

    /** Slot index, spell id and level of each filled slot, and the slot count. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ISpellContainer> STREAM_CODEC = StreamCodec.of(
            (buf, container) -> {
                buf.writeVarInt(container.getMaxSpellCount());
                List<SpellSlot> active = container.getActiveSpells();
                buf.writeVarInt(active.size());
                for (SpellSlot slot : active) {
                    buf.writeVarInt(slot.index());
                    buf.writeUtf(slot.getSpell().getSpellId());
                    buf.writeVarInt(slot.getLevel());
                }
            },
            buf -> {
                SpellContainer container = new SpellContainer(buf.readVarInt());
                int count = buf.readVarInt();
                for (int i = 0; i < count; i++) {
                    int index = buf.readVarInt();
                    AbstractSpell spell = SpellRegistry.getSpell(buf.readUtf());
                    int level = buf.readVarInt();
                    // A spell id that is not registered, or an index at or past the slot count, is
                    // dropped instead of stored.
                    if (spell != null && index < container.slots.length) {
                        container.slots[index] = new SpellSlot(new SpellData(spell, level), index);
                    }
                }
                return container;
            });

    @Override
    public boolean equals(Object o) {
        return o instanceof SpellContainer other && Arrays.equals(slots, other.slots);
    }

    @Override
    public int hashCode() { return Arrays.hashCode(slots); }

    @Override
    public String toString() { return "SpellContainer" + getActiveSpells(); }
}
