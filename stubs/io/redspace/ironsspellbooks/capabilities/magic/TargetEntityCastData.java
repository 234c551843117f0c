// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.ICastData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import java.util.UUID;

/** Cast data naming a target entity. */
public class TargetEntityCastData implements ICastData {
    private final UUID targetUUID;

    public TargetEntityCastData(LivingEntity target) {
        this.targetUUID = target.getUUID();
    }

    /** The target if it is a living entity in this level, else null. */
    public LivingEntity getTarget(ServerLevel level) {
        Entity entity = level.getEntity(targetUUID);
        return entity instanceof LivingEntity living ? living : null;
    }
}
