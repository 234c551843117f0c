// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.util.Utils;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Applies spell damage. */
public class DamageSources {
    /**
     * Hurts the target. Spell damage is scaled by the target's resistance to the spell's school
     * (resist 1 = unchanged, 1.5 = half, 2 = none) and, when it lands, sets the source's fire and
     * freeze ticks and heals the attacker by its lifesteal share.
     */
    public static boolean applyDamage(Entity target, float baseAmount, DamageSource damageSource) {
        if (!(damageSource instanceof SpellDamageSource spellSource) || !(target instanceof LivingEntity living)) {
            return target.hurt(damageSource, baseAmount);
        }
        float amount = baseAmount * getResist(living, spellSource.spell().getSchoolType());
        boolean hit = living.hurt(spellSource, amount);
        if (hit) {
            if (spellSource.getFireTicks() > 0) living.igniteForTicks(spellSource.getFireTicks());
            if (spellSource.getFreezeTicks() > 0) {
                living.setTicksFrozen(living.getTicksFrozen() + spellSource.getFreezeTicks());
            }
            if (spellSource.getLifestealPercent() > 0 && spellSource.getEntity() instanceof LivingEntity attacker) {
                attacker.heal(amount * spellSource.getLifestealPercent());
            }
        }
        return hit;
    }

    /** Damage multiplier from the general and the school resistance attributes. */
    public static float getResist(LivingEntity entity, SchoolType school) {
        double general = Utils.attributeValue(entity, io.redspace.ironsspellbooks.api.registry.AttributeRegistry.SPELL_RESIST);
        double schoolResist = school == null ? 1.0 : Utils.attributeValue(entity, school.getResistanceAttribute());
        double resist = general * schoolResist;
        return (float) (2 - Math.max(0, Math.min(2, resist)));
    }
}
