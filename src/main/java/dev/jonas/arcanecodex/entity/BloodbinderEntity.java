package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.coven.CovenPose;
import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.entity.ai.CovenCastGoal;
import dev.jonas.arcanecodex.util.BloodFx;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds the nearest unbound cultist of the same anchor to herself as her ward, stays near it and
 * heals it with her own health when it runs low. When she dies the ward is released and forced
 * into martyrdom.
 */
public class BloodbinderEntity extends CultistEntity {

    /** Search radius for a new ward. */
    private static final double REACH = 16.0;
    /** Past this distance the ward no longer counts as bound to her. */
    private static final double TETHER = 20.0;
    /** Fraction of damage shared across the bind. */
    private static final float SHARE = 0.6f;

    /**
     * Stored as a UUID and saved with the entity. It is resolved through ward() on every use.
     */
    @Nullable
    private UUID ward;

    public BloodbinderEntity(EntityType<? extends BloodbinderEntity> type, Level level) {
        super(type, level);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return CultistEntity.createAttributes().add(Attributes.MAX_HEALTH, 34.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28);
    }

    /** Fraction of damage shared across the bind. */
    public static float share() {
        return SHARE;
    }

    /** The bind's snapping distance, in blocks. */
    public static double tetherReach() {
        return TETHER;
    }

    /**
     * Game time of the last carried-wound pulse, so pulses are at least 8 ticks apart.
     */
    private long lastPulse = Long.MIN_VALUE;

    /**
     * Shows a wound carried over from the ward: a beam and flowing blood from the ward to her,
     * mist at the ward, drips above both, and the tether pose.
     */
    public void showCarriedWound(ServerLevel server, CultistEntity ward) {
        long now = server.getGameTime();
        if (lastPulse != Long.MIN_VALUE && now - lastPulse < 8L) {
            return;
        }
        lastPulse = now;
        Vec3 from = ward.position().add(0, ward.getBbHeight() * 0.6, 0);
        Vec3 to = position().add(0, getBbHeight() * 0.6, 0);
        server.addFreshEntity(new BeamVisualEntity(server, from, List.of(from, to),
                Vfx.Colors.BLOOD.body(), 0.07f, 8, BeamVisualEntity.Style.GLYPH));
        BloodFlowEntity.launch(server, List.of(from, to), Vfx.Colors.BLOOD.core(), 0.9, 0f, null);
        BloodFx.mist(server, from, 6, 0.2, BloodFx.FRESH);
        for (CultistEntity marked : List.of(ward, this)) {
            BloodFx.drip(server, marked.position().add(0, marked.getBbHeight() + 0.6, 0),
                    BloodFx.FRESH);
        }
        setCovenPose(CovenPose.TETHER, 0, 12);
    }

    @Override
    protected void registerCombatGoals() {
        // Blood spells first.
        goalSelector.addGoal(1, new CovenCastGoal(this,
                List.of(SpellRegistry.ACUPUNCTURE_SPELL, SpellRegistry.BLOOD_NEEDLES_SPELL,
                        SpellRegistry.HEARTSTOP_SPELL),
                6, 60, 3.0, 18.0, 12, true));
        // Then keep near the ward.
        goalSelector.addGoal(2, new StayWithWardGoal());
        // Melee last.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0, false));
    }

    @Override
    public CultistKind kind() {
        return CultistKind.BLOODBINDER;
    }

    /**
     * Intentionally gives no coven equipment.
     */
    @Override
    public void equipForCoven() {
    }

    /** Her ward, if it is alive and within tether reach. */
    @Nullable
    public CultistEntity ward() {
        // Always null on the client. A ward that is dead or beyond TETHER also reads as none, but
        // this field keeps its UUID.
        if (ward != null && level() instanceof ServerLevel server) {
            return server.getEntity(ward) instanceof CultistEntity cultist
                    && cultist.isAlive() && cultist.distanceTo(this) <= TETHER ? cultist : null;
        }
        return null;
    }

    @Override
    public void tick() {
        super.tick();
        // The bind runs only on the server, while she is alive and has an anchor; findWard()
        // relies on that anchor being non-null.
        if (!(level() instanceof ServerLevel server) || !isAlive() || anchor() == null) {
            return;
        }
        // Claim a ward if she has none, preferring the nearest candidate.
        CultistEntity bound = ward();
        // A new ward is searched for only every 20 ticks.
        if (bound == null && tickCount % 20 == 0) {
            bound = findWard(server);
        }
        if (bound == null) {
            return;
        }
        // The bind: she heals him when he runs low, and pays for it with her own health.
        if (tickCount % 60 == 0 && !isMartyr() && bound.getHealth() < bound.getMaxHealth() * 0.7f
                && getHealth() > getMaxHealth() * 0.45f) {
            bound.heal(6f);
            hurt(damageSources().magic(), 3f);
            setCovenPose(CovenPose.TETHER, 0, 20);
            Vec3 from = position().add(0, getBbHeight() * 0.6, 0);
            Vec3 to = bound.position().add(0, bound.getBbHeight() * 0.6, 0);
            server.addFreshEntity(new BeamVisualEntity(server, from, List.of(from, to),
                    Vfx.Colors.BLOOD.core(), 0.14f, 10,
                    BeamVisualEntity.Style.GLYPH));
            BloodFx.mist(server, to, 8, 0.25, BloodFx.FRESH);
            playSound(SoundEvents.GENERIC_DRINK, 1.0f, 0.6f);
        }
    }

    @Nullable
    private CultistEntity findWard(ServerLevel server) {
        // Only living, unbound cultists of the same anchor qualify. Other binders are excluded, so
        // binds never chain.
        List<CultistEntity> candidates = server.getEntitiesOfClass(CultistEntity.class,
                getBoundingBox().inflate(REACH), c -> c != this && c.isAlive()
                        && !(c instanceof BloodbinderEntity)
                        && c.boundBy() == null && anchor().equals(c.anchor()));
        CultistEntity nearest = null;
        for (CultistEntity candidate : candidates) {
            // Squared distances are compared; the order is the same and no square root is needed.
            if (nearest == null || candidate.distanceToSqr(this) < nearest.distanceToSqr(this)) {
                nearest = candidate;
            }
        }
        if (nearest != null) {
            // A previous ward that drifted out of reach is released before the new bind.
            if (ward != null && server.getEntity(ward) instanceof CultistEntity old
                    && getUUID().equals(old.boundBy())) {
                old.setBoundBy(null);
            }
            ward = nearest.getUUID();
            // The mark lets other binders skip this cultist when they search.
            nearest.setBoundBy(getUUID());
        }
        return nearest;
    }

    /**
     * Her death releases the ward and forces it into martyrdom.
     */
    @Override
    public void die(@NotNull DamageSource source) {
        // Only a ward alive and within tether reach at her death is released and martyred. A
        // far-off ward keeps its boundBy mark.
        CultistEntity bound = ward();
        super.die(source);
        if (bound != null) {
            bound.setBoundBy(null);
            bound.forceMartyrdom();
        }
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ward != null) {
            tag.putUUID("Ward", ward);
        }
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // With no saved tag the field resets to no ward.
        ward = tag.hasUUID("Ward") ? tag.getUUID("Ward") : null;
    }

    /**
     * Walks back to the ward when more than five blocks away.
     */
    private final class StayWithWardGoal extends Goal {
        StayWithWardGoal() {
            // Claims only MOVE, so it can run alongside goals that only look or target.
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            CultistEntity bound = ward();
            // Only when farther than 5 blocks and not a martyr.
            return bound != null && !isMartyr() && bound.distanceTo(BloodbinderEntity.this) > 5f;
        }

        @Override
        public void tick() {
            CultistEntity bound = ward();
            // The path is refreshed every 10 ticks at 1.1 speed instead of every tick.
            if (bound != null && tickCount % 10 == 0) {
                getNavigation().moveTo(bound, 1.1);
            }
        }
    }
}
