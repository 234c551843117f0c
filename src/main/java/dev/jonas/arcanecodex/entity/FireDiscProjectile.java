package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;
import dev.jonas.arcanecodex.util.VfxFire;
import dev.jonas.arcanecodex.util.VfxForm;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Firering — a spinning disc of flame ({@link SpellDiscProjectile}) that heats up in flight: heat climbs
 * with flight time and with every cut, raising its contact damage. While hot it flings licks of flame off
 * its rim and lays cinder hazards on the ground below, and when it is removed it detonates in a fireball
 * scaled to the heat it reached.
 *
 * <p>The disc shell and flight are {@link SpellDiscProjectile}'s. Heat is computed on the server and synced
 * to clients; cinders, licks and detonation run server-side.
 */
@SuppressWarnings("removal")
public class FireDiscProjectile extends SpellDiscProjectile {

    /** Synced heat level (0..1), so the disc's colour intensifies on every client. */
    private static final EntityDataAccessor<Float> DATA_HEAT =
            SynchedEntityData.defineId(FireDiscProjectile.class, EntityDataSerializers.FLOAT);

    /** Ticks of flight to reach peak heat (the passive waxing). */
    private static final float HEAT_TIME = 55f;
    /** Heat gained per enemy cut (superheating from cutting). */
    private static final float HEAT_PER_CUT = 0.22f;

    /** Server ticks between cinders laid in the trail. */
    private static final int CINDER_INTERVAL = 5;
    /** Ticks between licks of flame flung from the disc's rim. */
    private static final int LICK_INTERVAL = 4;
    /** Rim radius the licks root at (blocks). */
    private static final double RIM = 0.8;
    /**
     * Widths of the lick's segments root to tip — the lick roots at the disc's rim and tapers toward the tip,
     * one {@link VfxBeam#polyFlame} segment per pair of nodes.
     */
    private static final float[] LICK_WIDTHS = {0.115f, 0.065f, 0.032f};
    /** Lifespan of a lick's root segment; each segment further out lasts one less. */
    private static final int LICK_LIFE = 4;
    /** Cap on cinders laid over the whole flight, so a long flight doesn't carpet the ground. */
    private static final int CINDER_BUDGET = 14;

    private int burnTicks = 80;
    private float baseDamage = 1f;
    private int cuts = 0;
    private int cindersDropped = 0;
    /** Set once the disc has detonated or been dispelled, so the blast runs at most once. */
    private boolean detonated = false;

    private float lastHeat = 0f;

    public FireDiscProjectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public FireDiscProjectile(Level level, LivingEntity shooter) {
        this(ACEntities.FIRE_DISC.get(), level);
        setOwner(shooter);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_HEAT, 0f);
    }

    public void setBurnTicks(int v) { this.burnTicks = v; }
    /**
     * Sets the contact damage now too, so it is right before the first server tick rescales it.
     */
    public void setBaseDamage(float v) { this.baseDamage = v; setDamage(v); }
    public float getHeat() { return entityData.get(DATA_HEAT); }
    /** The heat at a partial tick — for the renderer, so the colour ramps smoothly between server heat steps. */
    public float getHeat(float partialTick) { return Mth.lerp(partialTick, lastHeat, getHeat()); }

    @Override public float getSpeed() { return 0.7f; }

    @Override
    public void tick() {
        // Capture the heat from before this tick's update, so getHeat(partialTick) can blend from
        // the previous value to the newly synced one on both sides.
        lastHeat = getHeat();
        super.tick();   // flight and despawn are the base's
        if (level().isClientSide) return;       // server owns gameplay
        // The base tick may remove the disc. This is where the end-of-life blast fires, once, and
        // the detonated flag blocks it after a dispel.
        if (isRemoved()) { detonate(position()); return; }  // spent → the blast

        // Flight time and cuts add together, clamped to 1. For example, tick 22 with one cut gives
        // 0.4 + 0.22 = 0.62. Peak heat comes by tick 55 with no cuts, or sooner with them.
        float heat = Mth.clamp(tickCount / HEAT_TIME + cuts * HEAT_PER_CUT, 0f, 1f);
        entityData.set(DATA_HEAT, heat);
        // Recomputed from baseDamage every tick, so the bonus never compounds. Full heat gives 1.6
        // × base.
        setDamage(baseDamage * (1f + heat * 0.6f));         // hotter = harder contact damage

        if (tickCount % CINDER_INTERVAL == 0) dropCinder(heat);
        if (tickCount % LICK_INTERVAL == 0) throwLick(heat);
    }

    // ---- heated effects: a lick of flame, drawn with {@link VfxBeam#polyFlame} ------------
    //
    // A short polyline reaching out from a random point on the disc's rim and bending back along the
    // disc's trail, drawn as tapered flame segments from a hot root to a cooler tip.

    private void throwLick(float heat) {
        // With no cuts, 0.15 heat is reached only after about 8 ticks.
        if (heat < 0.15f) return;                                   // only once it's genuinely hot

        Vec3 center = position();
        double a = random.nextDouble() * Math.PI * 2;                     // one rim point to root the lick at
        Vec3 rim = center.add(Math.cos(a) * RIM, 0, Math.sin(a) * RIM);
        Vec3 trail = getDeltaMovement().scale(-0.45);                     // drag the lick back behind the motion
        double reach = 0.55 + heat * 0.8;                                 // longer when it's hotter
        // Outward reach runs 0.55 to 1.35 blocks with heat. The rise is random, 0.14 to 0.48.
        Vec3 out = new Vec3(Math.cos(a) * reach, 0.14 + random.nextDouble() * 0.34, Math.sin(a) * reach);

        // The lick's nodes: each further out along the outward reach and swept progressively further back
        // along the trail, so the flame curves behind the moving disc.
        Vec3 jab = rim.add(out.scale(0.34)).add(trail.scale(0.18));
        Vec3 buckle = rim.add(out.scale(0.72)).add(trail.scale(0.62));
        Vec3 tip = rim.add(out).add(trail);

        // Colour runs from the hot core tint at the root to a cooler ember tint at the tip, and LICK_WIDTHS
        // thins root to tip as well.
        Vec3[] node = {rim, jab, buckle, tip};
        int hot = heatCoreTint(heat);
        // Half the heat on the ember stop keeps the tip cooler than the root.
        int cool = emberTint(heat * 0.5f);
        for (int i = 0; i < LICK_WIDTHS.length; i++) {
            // With three widths, t is 0, 0.5 and 1. node needs one more entry than LICK_WIDTHS,
            // and LICK_WIDTHS needs at least two entries.
            float t = (float) i / (LICK_WIDTHS.length - 1);
            // Segment lifetimes run 4, 3, 2, and widths are scaled by 0.8 to 1.3 with heat.
            VfxBeam.polyFlame(level(), List.of(node[i], node[i + 1]),
                    lerpRgb(hot, cool, t), LICK_WIDTHS[i] * (0.8f + heat * 0.5f), LICK_LIFE - i);
        }
    }

    /** Lay a smouldering cinder on the ground beneath the disc. */
    private void dropCinder(float heat) {
        // A missed ground probe doesn't spend the budget, so up to 14 cinders can still land later
        // in flight.
        if (cindersDropped >= CINDER_BUDGET) return;

        Vec3 from = position();
        // Probes only 4 blocks down. Higher up, no cinder is laid.
        BlockHitResult ground = level().clip(new ClipContext(from, from.add(0, -4, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (ground.getType() != HitResult.Type.BLOCK) return;     // don't float cinders in the air

        Entity shooter = getOwner();
        // A non-living owner is passed as null. At heat 1 the size and lifetime arguments are 1.6
        // and 120, and the burn never drops below 20 ticks.
        CinderZoneEntity cinder = new CinderZoneEntity(level(), shooter instanceof LivingEntity le ? le : null,
                1.1f + heat * 0.5f, 70 + (int) (heat * 50f), baseDamage * 0.22f, Math.max(20, burnTicks / 2));
        cinder.setPos(ground.getLocation().add(0, 0.02, 0));
        level().addFreshEntity(cinder);
        cindersDropped++;
    }

    // ---- detonation -----------------------------------------------------------------

    /** Burst where the heated disc dies: a blast scaled to how hot it got. */
    private void detonate(Vec3 at) {
        if (detonated) return;
        detonated = true;

        // Reads the heat synced on the last live tick, because tick returns before recomputing
        // once the disc is removed.
        float heat = getHeat();
        // At heat 0.5 the radius is 3.1 blocks and the damage 1.35 × base. At heat 1 they are 4.0
        // and 2.0 ×.
        float radius = 2.2f + heat * 1.8f;                          // hotter disc = bigger radius
        float damage = baseDamage * (0.7f + heat * 1.3f);           // hotter = bigger bang
        Entity shooter = getOwner();

        // The box is a cube. The distance check below trims it to a sphere.
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius))) {
            if (e == shooter || !e.isAlive()) continue;
            // The ally skip needs an owner. With no owner, every living entity in range is hit.
            if (shooter != null && Utils.shouldHealEntity(shooter, e)) continue;
            double dist = Math.sqrt(e.distanceToSqr(at));
            if (dist > radius) continue;
            // Falloff runs from 1 at the centre to 0.4 at the rim.
            float falloff = 1f - (float) (dist / radius) * 0.6f;   // heavy up close, grazing at the rim
            // With no owner the disc itself is credited as the source.
            DamageSources.applyDamage(e, damage * falloff, spell().getDamageSource(this, shooter == null ? this : shooter));
            e.igniteForTicks(burnTicks);
        }
        // The whole effect scales with the heat it saved up: a cold disc pops small, a hot one detonates big.
        float power = 1f + heat * 0.8f;
        VfxFire.fireBurst(level(), at, 1.5f * power, random);

        // The plume — flame tongues fanned in two rings around the bang (a lower skirt, then an upper crown),
        // running from the full core tint to a dim ember tint.
        int plumeA = heatCoreTint(1f);
        int plumeB = emberTint(0.3f);
        for (int ring = 0; ring < 2; ring++) {
            // The skirt has 12 full-radius tongues. The crown has 8, offset 0.4 rad and drawn at
            // 0.65 of the radius.
            int count = ring == 0 ? 12 : 8;
            double low = ring == 0 ? 0.25 : 0.75, jitter = ring == 0 ? 0 : 0.4;
            for (int i = 0; i < count; i++) {
                double angle = Math.PI * 2 * i / count + random.nextDouble() * 0.3 + jitter;
                double r = radius * (0.5 + random.nextDouble() * 0.5) * (ring == 0 ? 1.0 : 0.65);
                VfxFire.flameTongue(level(), at.add(0, low * power, 0),
                        new Vec3(Math.cos(angle) * r, (0.3 + low) * power, Math.sin(angle) * r),
                        new Vec3(0, 0.45 * power, 0),
                        plumeA, plumeB, 0.22f * power, 8);
            }
        }
        // A core sheaf of upright tongues rising near the blast's centre.
        for (int i = 0; i < 5; i++) {
            double a = random.nextDouble() * Math.PI * 2, rr = random.nextDouble() * radius * 0.3;
            VfxFire.flameTongue(level(), at.add(Math.cos(a) * rr, 0.2, Math.sin(a) * rr),
                    new Vec3(0, 1.6 * power, 0), new Vec3(0, 0.5 * power, 0),
                    heatCoreTint(1f), emberTint(0.2f), 0.26f * power, 10);
        }
        VfxFire.emberRain(level(), at, radius, power, random);

        // The ground shockwave ring, then the residual smoke pall, shortly after.
        VfxForm.shockwave(level(), at, Vfx.Colors.FIRE, 0.5f, radius, 14);
        Vfx.after(level(), 3, () ->
                Vfx.smoke(level(), at.add(0, 0.4, 0), Vfx.Colors.FIRE, 10, radius * 0.5, 0.04, 55));
    }

    // ---- overrides ------------------------------------------------------------------

    @Override
    public void onAntiMagic(@NotNull MagicData playerMagicData) {
        // Dispelled mid-flight: it never gets to bloom — fizzles out in smoke instead.
        detonated = true;   // suppress the death-detonation
        Vfx.smoke(level(), position(), Vfx.Colors.FIRE, 8, 0.5, 0.03, 40);
        // The flag is set before the base dispel runs, so a removal caused by it finds the blast
        // already suppressed.
        super.onAntiMagic(playerMagicData);
    }

    @Override
    protected AbstractSpell spell() { return ACSpells.FIRE_DISC.get(); }

    @Override
    protected Vfx.Palette palette() {
        // The heat itself is the colour: the mid and core bands follow the heat ramp.
        float heat = getHeat();
        return new Vfx.Palette(Vfx.Colors.FIRE.deep(), heatTint(heat), heatCoreTint(heat));
    }

    @Override
    protected void strike(Vec3 at, float power) {
        // Every cut puts out a burst of fire at the cut; the big bloom is detonate()'s, at end of life.
        VfxFire.fireBurst(level(), at, power, random);
    }

    @Override
    protected void onCut(Entity e) {
        e.igniteForTicks(burnTicks);
        // Cuts are unbounded, but heat stays clamped at 1.
        cuts++;     // every cut superheats the disc
    }

    /** No trail particles: the disc's flame is carried by its licks of flame instead. */
    public void trailParticles() { }

    // ---- persistence ----------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("BurnTicks", burnTicks);
        tag.putFloat("BaseDamage", baseDamage);
        tag.putInt("Cuts", cuts);
        tag.putInt("Cinders", cindersDropped);
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Keys missing from the tag read as 0. Heat isn't stored, and the next server tick
        // recomputes it from tickCount and cuts.
        burnTicks = tag.getInt("BurnTicks");
        baseDamage = tag.getFloat("BaseDamage");
        cuts = tag.getInt("Cuts");
        cindersDropped = tag.getInt("Cinders");
    }

    // ---- PALETTE: the disc's heat ramp ----------------------------------------------
    //
    // The disc owns the colour of its own heat, so every surface can answer the same curve, each
    // through its own stop of the same heat value.

    /** heat → dark red-orange up to bright orange. */
    public static int heatTint(float heat) { return lerpRgb(0xC02405, 0xFF7A0A, heat); }

    /** The plate colour: a blend between the heat tint and the core tint at the same heat. */
    public static int heatPlateTint(float heat) {
        // The plate sits 55% of the way from the heat tint toward the core tint.
        return lerpRgb(heatTint(heat), heatCoreTint(heat), 0.55f);
    }

    /** Dark red → orange, the ember tone the glowing bits cool toward. */
    public static int emberTint(float k) { return lerpRgb(0xB01A04, 0xFF8A12, k); }
    /** The core stop alone: red-orange → golden yellow — also used for the plume and licks. */
    public static int heatCoreTint(float k) { return lerpRgb(0xFF5A10, 0xFFC427, k); }

    /** Per-channel linear blend between two RGB colours, with {@code t} clamped to 0..1. */
    private static int lerpRgb(int a, int b, float t) {
        // Clamping stops out-of-range heat from overshooting either end colour. So heatTint(0) is
        // exactly 0xC02405 and heatTint(1) is 0xFF7A0A.
        t = Mth.clamp(t, 0f, 1f);
        int r = Mth.lerpInt(t, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int g = Mth.lerpInt(t, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int bl = Mth.lerpInt(t, a & 0xFF, b & 0xFF);
        // Only 24 bits of RGB are returned, and the alpha byte is always zero.
        return r << 16 | g << 8 | bl;
    }
}
