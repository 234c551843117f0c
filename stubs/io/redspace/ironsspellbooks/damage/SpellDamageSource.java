// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/** Damage dealt by a spell: its school's damage type, plus fire and freeze ticks to apply. */
public class SpellDamageSource extends DamageSource {
    private final AbstractSpell spell;
    private int fireTicks;
    private int freezeTicks;
    private float lifestealPercent;

    public SpellDamageSource(@Nullable Entity directEntity, Entity causingEntity, AbstractSpell spell) {
        super(ISSDamageTypes.forSchool(spell.getSchoolType()), directEntity, causingEntity);
        this.spell = spell;
    }

    /** Caused by the attacker, delivered by the projectile (or the attacker when null). */
    public static SpellDamageSource source(Entity attacker, @Nullable Entity projectile, AbstractSpell spell) {
        return new SpellDamageSource(projectile == null ? attacker : projectile, attacker, spell);
    }

    public static SpellDamageSource source(Entity attacker, AbstractSpell spell) { return source(attacker, attacker, spell); }

    public AbstractSpell spell() { return spell; }

    public int getFireTicks() { return fireTicks; }

    public SpellDamageSource setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
        return this;
    }

    public int getFreezeTicks() { return freezeTicks; }

    public SpellDamageSource setFreezeTicks(int freezeTicks) {
        this.freezeTicks = freezeTicks;
        return this;
    }

    public float getLifestealPercent() { return lifestealPercent; }
}
