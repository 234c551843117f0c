/*
 * Coven cultist that fights with blood spells and raised hounds. It overrides CultistEntity's
 * attribute set, the combat-goal hook, the kind it reports and the equipment hook. Its goals are
 * to cast from a fixed spell list, to raise hounds, and to hold formation.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.entity.ai.CovenCastGoal;
import dev.jonas.arcanecodex.entity.ai.CovenFormationGoal;
import dev.jonas.arcanecodex.entity.ai.CovenRaiseHoundGoal;
import dev.jonas.arcanecodex.registry.ACSpells;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * The coven's blood caster. Casts blood spells, raises hounds and keeps to the
 * coven's formation.
 */
public class BloodMageEntity extends CultistEntity {

    public BloodMageEntity(EntityType<? extends BloodMageEntity> type, Level level) {
        super(type, level);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the cultist attributes and overrides health, attack damage, armour and
        // speed.
        return CultistEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 22.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27);
    }

    @Override
    protected void registerCombatGoals() {
        // Spells are drawn from this fixed list of one mod spell and four spell-library spells;
        // the remaining arguments are passed unchanged to CovenCastGoal.
        this.goalSelector.addGoal(1, new CovenCastGoal(this, List.of(
                ACSpells.BLOOD_LIGHTNING,
                SpellRegistry.BLOOD_NEEDLES_SPELL,
                SpellRegistry.HEARTSTOP_SPELL,
                SpellRegistry.ACUPUNCTURE_SPELL,
                SpellRegistry.RAY_OF_SIPHONING_SPELL
        ), 6, 36, 0.0, 20.0, 15, true));
        // Shares priority 1 with the cast goal; the formation goal at 2 comes after both.
        this.goalSelector.addGoal(1, new CovenRaiseHoundGoal(this));
        this.goalSelector.addGoal(2, new CovenFormationGoal(this, 1.0));
    }

    @Override
    public CultistKind kind() {
        return CultistKind.BLOOD_MAGE;
    }

    /** Blood mages carry no equipment. */
    @Override
    public void equipForCoven() {
    }
}
