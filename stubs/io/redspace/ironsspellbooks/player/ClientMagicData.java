// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

/** The client's view of magic state; the stand-in reads the shared per-entity MagicData. */
public class ClientMagicData {
    /** Whether the local player is casting. */
    public static boolean isCasting() {
        LivingEntity player = Minecraft.getInstance().player;
        return player != null && MagicData.getPlayerMagicData(player).isCasting();
    }

    /** The magic state synced for another entity. */
    public static MagicData getSyncedSpellData(LivingEntity entity) { return MagicData.getPlayerMagicData(entity); }
}
