// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.nbt.CompoundTag;

/** Cast data that can be written to and read from a tag. */
public interface ICastDataSerializable extends ICastData {
    default CompoundTag serializeNBT() { return new CompoundTag(); }

    default void deserializeNBT(CompoundTag tag) {}
}
