/*
 * Client-side blood effects built from eight particle classes, each paired with a Provider that
 * the particle engine calls with a BloodOptions value and a sprite set. The particles feed one
 * another by spawning new BloodOptions through the level. Landing drops leave splats, stains and
 * smaller drops, drips detach into drops, bubbles burst into a splat and sometimes a drop, and
 * clots leave stains, splats and trailing drops. Most classes tie their light level to their red
 * channel through bloodLight. Drop and Stain draw their own geometry through quad instead of the
 * default camera-facing billboard.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Client-side blood particle types and their providers. Drops and stains render
 * their own quads through {@link #quad}.
 */
@OnlyIn(Dist.CLIENT)
public final class BloodParticles {

    /**
     * Throwing here means the class cannot be instantiated even through reflection, so it serves
     * only as a holder for the nested types and static helpers.
     */
    private BloodParticles() {
        throw new AssertionError("no instances");
    }

    /**
     * Callers pass the particle's red channel as shade, so redder blood gets a higher block-light
     * floor. For example, shade 0.6 gives 3 + 6 = 9, shade 1.0 gives 13 clamped to 12, and shade 0
     * gives 3. The floor only raises block light when the world value is lower, and sky light
     * passes through unchanged.
     */
    static int bloodLight(int packed, float shade) {
        int block = Mth.clamp(3 + Math.round(shade * 10.0F), 3, 12);
        return LightTexture.pack(Math.max(LightTexture.block(packed), block), LightTexture.sky(packed));
    }

    /**
     * Scales each channel by shade and caps it at 1, writing into out, which must hold at least
     * three entries. For example, channel 0.9 with shade 1.15 gives 1.035, capped to 1.0, while
     * 0.5 gives 0.575.
     */
    private static void tint(Particle p, Vector3f color, float shade, float[] out) {
        out[0] = Math.min(1.0F, color.x() * shade);
        out[1] = Math.min(1.0F, color.y() * shade);
        out[2] = Math.min(1.0F, color.z() * shade);
    }

    // ── flying spray droplet ─────────────────────────────────────────────

    public static class Drop extends TextureSheetParticle {
        /**
         * Kept for its color and scale, which tick and land reuse when spawning trail droplets,
         * splats and stains.
         */
        private final BloodOptions.Drop options;

        Drop(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                BloodOptions.Drop opts, SpriteSet sprites) {
            super(level, x, y, z);
            this.options = opts;
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            // The jitter lies in [0.7, 1.3) and scales both size and gravity, so bigger drops also
            // fall faster. At scale 1 and jitter 1 that is quadSize 0.055 and gravity 0.95.
            float jitter = 0.7F + this.random.nextFloat() * 0.6F;
            this.quadSize = 0.055F * opts.scale * jitter;
            // The fallback handed to lifetimeOr is 60 to 99 ticks, since nextInt(40) yields 0 to
            // 39.
            this.lifetime = opts.lifetimeOr(60 + this.random.nextInt(40));
            this.gravity = 0.7F + 0.25F * opts.scale * jitter;
            this.friction = 0.985F;
            // Collision is required, because the base tick sets onGround from it and tick relies
            // on that flag to detect landing.
            this.hasPhysics = true;
            this.setSize(0.04F, 0.04F);
            float[] c = new float[3];
            // Shade lies in [0.85, 1.15), so drops vary slightly in brightness. The resulting red
            // channel also drives bloodLight.
            tint(this, opts.color, 0.85F + this.random.nextFloat() * 0.3F, c);
            this.rCol = c[0];
            this.gCol = c[1];
            this.bCol = c[2];
            this.pickSprite(sprites);
        }

        @Override
        public void tick() {
            // The base tick ages the particle, applies gravity, movement and friction, and removes
            // it at its lifetime. The removed check stops an expired drop from landing or spawning
            // trails afterwards.
            super.tick();
            if (this.removed) {
                return;
            }
            // Returning after land skips the jitter and trail code for a particle that land has
            // already removed.
            if (this.onGround) {
                land();
                return;
            }
            // small random sideways jitter while in flight
            this.xd += (this.random.nextFloat() - 0.5F) * 0.004F * this.options.scale;
            this.zd += (this.random.nextFloat() - 0.5F) * 0.004F * this.options.scale;
            // Only drops above scale 1.1 shed trail droplets: on every third tick with a one in
            // three chance, so about once per nine ticks. A child is 0.3× the scale, so 1.5 gives
            // 0.45, which is below 1.1 and so never sheds again, bounding the chain.
            if (this.options.scale > 1.1F && this.age % 3 == 0 && this.random.nextInt(3) == 0) {
                this.level.addParticle(
                        new BloodOptions.Drop(this.options.color, this.options.scale * 0.3F, 10),
                        this.x, this.y, this.z, this.xd * 0.3, this.yd * 0.3, this.zd * 0.3);
            }
            // Fades linearly over the last 8 ticks. With lifetime 80, age 76 gives alpha 4/8 =
            // 0.5, and age 80 gives 0.
            if (this.age > this.lifetime - 8) {
                this.alpha = Math.max(0.0F, (this.lifetime - this.age) / 8.0F);
            }
        }

        @Override
        protected int getLightColor(float partialTicks) {
            // The red channel fixed at construction sets the light floor, so this drop's glow
            // never changes over its life.
            return bloodLight(super.getLightColor(partialTicks), this.rCol);
        }

        private void land() {
            // Spread is scale × [0.8, 1.3) and sizes both ground marks, so one impact's splat and
            // stain stay proportional.
            float spread = this.options.scale * (0.8F + this.random.nextFloat() * 0.5F);
            // The splat sits 0.03 above the impact and the stain 0.01 above it, so the burst draws
            // over the stain it leaves.
            this.level.addParticle(new BloodOptions.Splat(this.options.color, spread, 0),
                    this.x, this.y + 0.03, this.z, 0.0, 0.0, 0.0);
            // About three landings in four leave a stain, 1.3× the spread wide.
            if (this.random.nextFloat() < 0.75F) {
                this.level.addParticle(
                        new BloodOptions.Stain(this.options.color, spread * 1.3F, 0),
                        this.x, this.y + 0.01, this.z, 0.0, 0.0, 0.0);
            }
            // larger drops sometimes throw two smaller droplets off the impact
            if (this.options.scale > 0.9F && this.random.nextFloat() < 0.5F) {
                for (int i = 0; i < 2; i++) {
                    this.level.addParticle(
                            new BloodOptions.Drop(this.options.color, this.options.scale * 0.45F, 25),
                            this.x, this.y + 0.05, this.z,
                            (this.random.nextFloat() - 0.5F) * 0.14F, 0.07F + this.random.nextFloat() * 0.06F,
                            (this.random.nextFloat() - 0.5F) * 0.14F);
                }
            }
            // The drop is removed in the same tick it lands, so only the spawned ground effects
            // remain visible.
            remove();
        }

        @Override
        public void render(@NotNull VertexConsumer consumer, @NotNull Camera camera, float partialTicks) {
            // stretch the quad along the velocity so fast drops read as streaks
            Vector3f v = new Vector3f((float) this.xd, (float) this.yd, (float) this.zd);
            float speed = v.length();
            Vector3f eyeVec = camera.getLookVector();
            // Slow drops, under 0.03 per tick, use the default billboard, because a streak would
            // be barely longer than the sprite.
            if (speed < 0.03F) {
                super.render(consumer, camera, partialTicks);
                return;
            }
            v.div(speed);
            // The side axis is perpendicular to both the motion and the view direction, so the
            // streak's width faces the camera. Motion along the look vector makes this cross
            // product near zero, hence the fallback to the billboard.
            Vector3f side = new Vector3f(v).cross(eyeVec);
            if (side.lengthSquared() < 1.0e-6F) {
                super.render(consumer, camera, partialTicks);
                return;
            }
            side.normalize();
            Vec3 cam = camera.getPosition();
            // The position is interpolated between the last and current tick for smooth motion,
            // and made camera-relative because quad writes camera-relative vertices.
            float px = (float) (Mth.lerp(partialTicks, this.xo, this.x) - cam.x());
            float py = (float) (Mth.lerp(partialTicks, this.yo, this.y) - cam.y());
            float pz = (float) (Mth.lerp(partialTicks, this.zo, this.z) - cam.z());
            float size = getQuadSize(partialTicks);
            // The length grows with speed, capped at 4× the size: speed 0.1 gives 2×, and 0.3 or
            // more gives 4×. Both h and w are half-extents, because quad adds and subtracts them
            // from the center.
            float length = size * Math.min(4.0F, 1.0F + speed * 10.0F);
            float width = size * 0.8F;
            Vector3f h = new Vector3f(v).mul(length);
            Vector3f w = new Vector3f(side).mul(width);
            int light = getLightColor(partialTicks);
            quad(consumer, px, py, pz, h, w, light,
                    getU0(), getU1(), getV0(), getV1(), this.rCol, this.gCol, this.bCol, this.alpha);
        }

        @Override
        public @NotNull ParticleRenderType getRenderType() {
            // Translucent rendering is needed for the alpha fade near the end of life.
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        /**
         * Passes the spawn velocity and options straight through, so whoever spawns a Drop
         * controls its initial direction.
         */
        public static class Provider implements ParticleProvider<BloodOptions.Drop> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(@NotNull BloodOptions.Drop options, @NotNull ClientLevel level,
                    double x, double y, double z, double vx, double vy, double vz) {
                return new Drop(level, x, y, z, vx, vy, vz, options, this.sprites);
            }
        }
    }

    // ── impact burst ─────────────────────────────────────────────────────

    public static class Splat extends TextureSheetParticle {
        private final SpriteSet sprites;

        Splat(ClientLevel level, double x, double y, double z, BloodOptions.Splat options, SpriteSet sprites) {
            super(level, x, y, z);
            this.sprites = sprites;
            // With no gravity and no collision, the splat stays where it was spawned. Its short
            // default life of 6 to 8 ticks makes it a brief burst.
            this.quadSize = 0.13F * options.scale;
            this.lifetime = options.lifetimeOr(6 + this.random.nextInt(3));
            this.gravity = 0.0F;
            this.hasPhysics = false;
            // A random roll angle, copied into oRoll so the first frame does not interpolate,
            // varies how repeated splats look.
            this.roll = this.random.nextFloat() * (float) (Math.PI * 2);
            this.oRoll = this.roll;
            this.rCol = options.color.x();
            this.gCol = options.color.y();
            this.bCol = options.color.z();
            // Frames are chosen by age relative to lifetime, so the sprite sequence spans the
            // splat's whole short life. tick refreshes the frame each tick.
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            setSpriteFromAge(this.sprites);
        }

        @Override
        protected int getLightColor(float partialTicks) {
            return bloodLight(super.getLightColor(partialTicks), this.rCol);
        }

        @Override
        public @NotNull ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<BloodOptions.Splat> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(@NotNull BloodOptions.Splat options, @NotNull ClientLevel level,
                    double x, double y, double z, double vx, double vy, double vz) {
                return new Splat(level, x, y, z, options, this.sprites);
            }
        }
    }

    // ── lingering cloud/mist ─────────────────────────────────────────────

    public static class Mist extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final float baseSize;
        private final float spin;

        Mist(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                BloodOptions.Mist options, SpriteSet sprites) {
            super(level, x, y, z);
            this.sprites = sprites;
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            // The base size is kept separately because tick rescales quadSize from it each tick,
            // growing to 2.3× at the end of life.
            this.baseSize = 0.12F * options.scale * (0.8F + this.random.nextFloat() * 0.5F);
            this.quadSize = this.baseSize;
            this.lifetime = options.lifetimeOr(20 + this.random.nextInt(20));
            // Negative gravity makes the mist drift upward, and the strong 0.88 friction damps its
            // spawn velocity within a few ticks.
            this.gravity = -0.01F;
            this.friction = 0.88F;
            this.hasPhysics = false;
            // Spin lies in [-0.05, 0.05) radians per tick. It also shifts the swirl phase, so
            // neighboring puffs do not move in step.
            this.spin = (this.random.nextFloat() - 0.5F) * 0.1F;
            this.roll = this.random.nextFloat() * (float) (Math.PI * 2);
            this.oRoll = this.roll;
            this.rCol = options.color.x();
            this.gCol = options.color.y();
            this.bCol = options.color.z();
            setSpriteFromAge(this.sprites);
        }

        @Override
        public void tick() {
            super.tick();
            // p runs from 0 toward 1 over the particle's life and drives the size, alpha and
            // sprite frame.
            float p = (float) this.age / this.lifetime;
            setSpriteFromAge(this.sprites);
            // oRoll must be saved before roll changes so the renderer can interpolate between the
            // two.
            this.oRoll = this.roll;
            this.roll += this.spin;
            // The size grows linearly with life. For example, p = 0.5 gives 1.65× the base size.
            this.quadSize = this.baseSize * (1.0F + 1.3F * p);
            // gentle age-driven swirl, offset per particle by its spin
            this.xd += Mth.sin(this.age * 0.4F + this.spin * 40.0F) * 0.0015;
            this.zd += Mth.cos(this.age * 0.37F + this.spin * 40.0F) * 0.0015;
            // slowly darken over life
            this.rCol *= 0.985F;
            this.gCol *= 0.97F;
            this.bCol *= 0.97F;
            // Alpha falls quadratically, so the mist stays mostly opaque early on. p = 0.5 gives
            // 0.75, and p = 0.9 gives 0.19.
            this.alpha = 1.0F - p * p;
        }

        @Override
        protected int getLightColor(float partialTicks) {
            // Because rCol shrinks each tick, the light floor from bloodLight also sinks as the
            // mist darkens.
            return bloodLight(super.getLightColor(partialTicks), this.rCol);
        }

        @Override
        public @NotNull ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<BloodOptions.Mist> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(@NotNull BloodOptions.Mist options, @NotNull ClientLevel level,
                    double x, double y, double z, double vx, double vy, double vz) {
                return new Mist(level, x, y, z, vx, vy, vz, options, this.sprites);
            }
        }
    }

    // ── ground stain ─────────────────────────────────────────────────────

    public static class Stain extends TextureSheetParticle {
        /**
         * The angle is a fixed horizontal rotation chosen once, so the stain never spins.
         */
        private final float angle;
        private final float fresh;
        /**
         * This is the target size reached after the growth phase in tick.
         */
        private final float fullSize;

        Stain(ClientLevel level, double x, double y, double z, double vx, double vz,
                BloodOptions.Stain options, SpriteSet sprites) {
            super(level, x, y, z);
            // Only horizontal velocity is kept, since stains lie flat. land passes zero, so most
            // stains never move.
            this.xd = vx;
            this.zd = vz;
            this.fullSize = 0.16F * options.scale * (0.8F + this.random.nextFloat() * 0.5F);
            // The stain starts at half size and grows over its first ticks.
            this.quadSize = this.fullSize * 0.5F;
            // small height offset so overlapping stains don't z-fight
            this.y += this.random.nextFloat() * 0.004F;
            // The default life is 110 to 169 ticks, much longer than the airborne particles.
            this.lifetime = options.lifetimeOr(110 + this.random.nextInt(60));
            this.gravity = 0.0F;
            this.hasPhysics = false;
            this.angle = this.random.nextFloat() * (float) (Math.PI * 2);
            this.fresh = 1.0F;
            this.rCol = options.color.x();
            this.gCol = options.color.y();
            this.bCol = options.color.z();
            pickSprite(sprites);
        }

        @Override
        public void tick() {
            // This tick replaces the base tick entirely, so no gravity, friction or collision
            // applies. Saving the previous position keeps render's interpolation correct.
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            // The check uses age before the increment, so the stain is removed on the tick its age
            // has reached the lifetime.
            if (this.age++ >= this.lifetime) {
                remove();
                return;
            }
            // Stationary stains skip the movement entirely. Moving ones slide and lose 3% of their
            // speed per tick.
            if (this.xd != 0.0 || this.zd != 0.0) {
                this.x += this.xd;
                this.z += this.zd;
                this.xd *= 0.97;
                this.zd *= 0.97;
            }
            float p = (float) this.age / this.lifetime;
            // Ease-out growth from half size. Age 1 gives about 0.62× the full size, age 4 gives
            // 0.875×, and age 7 gives about 0.99×. From age 8 on, quadSize keeps that last value.
            if (this.age < 8) {
                // grow out of the center over the first ticks
                float t = 1.0F - (this.age / 8.0F);
                this.quadSize = this.fullSize * (0.5F + 0.5F * (1.0F - t * t));
            }
            // slow drying: darker and redder over life
            this.rCol *= 0.994F;
            this.gCol *= 0.99F;
            this.bCol *= 0.99F;
            // The stain is fully opaque until 75% of its life, then fades linearly. p = 0.875
            // gives alpha 0.5.
            this.alpha = p < 0.75F ? 1.0F : 1.0F - (p - 0.75F) / 0.25F;
        }

        @Override
        public void render(@NotNull VertexConsumer consumer, @NotNull Camera camera, float partialTicks) {
            // flat horizontal quad rotated by the stain's fixed angle
            Vec3 cam = camera.getPosition();
            float px = (float) (Mth.lerp(partialTicks, this.xo, this.x) - cam.x());
            // Y is not interpolated because tick never changes the stain's height.
            float py = (float) (this.y - cam.y());
            float pz = (float) (Mth.lerp(partialTicks, this.zo, this.z) - cam.z());
            float s = this.quadSize;
            // h and w are perpendicular horizontal half-axes, each of length quadSize, so the
            // square is 2·quadSize wide, rotated by angle. quad draws both faces, so it also shows
            // from below.
            float c = Mth.cos(this.angle) * s;
            float sn = Mth.sin(this.angle) * s;
            Vector3f h = new Vector3f(c, 0.0F, sn);
            Vector3f w = new Vector3f(-sn, 0.0F, c);
            int light = getLightColor(partialTicks);
            quad(consumer, px, py, pz, h, w, light,
                    getU0(), getU1(), getV0(), getV1(), this.rCol, this.gCol, this.bCol, this.alpha);
        }

        @Override
        public @NotNull ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<BloodOptions.Stain> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(@NotNull BloodOptions.Stain options, @NotNull ClientLevel level,
                    double x, double y, double z, double vx, double vy, double vz) {
                // The vertical spawn velocity is dropped, because a stain only moves horizontally.
                return new Stain(level, x, y, z, vx, vz, options, this.sprites);
            }
        }

        @Override
        protected int getLightColor(float partialTick) {
            return bloodLight(super.getLightColor(partialTick), this.rCol);
        }
    }

    // ── hanging drip ─────────────────────────────────────────────────────

    public static class Drip extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final BloodOptions.Drip options;

        Drip(ClientLevel level, double x, double y, double z, BloodOptions.Drip options, SpriteSet sprites) {
            super(level, x, y, z);
            this.sprites = sprites;
            this.options = options;
            // The drip hangs for 18 to 47 ticks by default before it falls.
            this.lifetime = options.lifetimeOr(18 + this.random.nextInt(30));
            this.gravity = 0.0F;
            this.hasPhysics = false;
            this.quadSize = 0.03F * options.scale;
            this.rCol = options.color.x();
            this.gCol = options.color.y();
            this.bCol = options.color.z();
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            // A manual tick with no movement: the drip stays fixed where it was spawned while it
            // swells.
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            // On expiry the drip hands off to a Drop at 0.8× its scale, starting 0.05 lower with a
            // small downward speed, so the fall continues from the drip's spot.
            if (this.age++ >= this.lifetime) {
                // detach into a real falling drop
                this.level.addParticle(new BloodOptions.Drop(this.options.color, this.options.scale * 0.8F, 0),
                        this.x, this.y - 0.05, this.z, 0.0, -0.02, 0.0);
                remove();
                return;
            }
            float p = (float) this.age / this.lifetime;
            // The size swells linearly from 0.03 to 0.08 times the scale across the drip's life.
            this.quadSize = (0.03F + 0.05F * p) * this.options.scale;
            setSpriteFromAge(this.sprites);
        }

        @Override
        protected int getLightColor(float partialTicks) {
            return bloodLight(super.getLightColor(partialTicks), this.rCol);
        }

        @Override
        public @NotNull ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<BloodOptions.Drip> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(@NotNull BloodOptions.Drip options, @NotNull ClientLevel level,
                    double x, double y, double z, double vx, double vy, double vz) {
                return new Drip(level, x, y, z, options, this.sprites);
            }
        }
    }

    // ── rising bubble ────────────────────────────────────────────────────

    public static class Bubble extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final BloodOptions.Bubble options;
        private final float wobble;

        Bubble(ClientLevel level, double x, double y, double z, BloodOptions.Bubble options, SpriteSet sprites) {
            super(level, x, y, z);
            this.sprites = sprites;
            this.options = options;
            // The bubble lives 10 to 23 ticks by default before it bursts.
            this.lifetime = options.lifetimeOr(10 + this.random.nextInt(14));
            this.gravity = 0.0F;
            this.hasPhysics = false;
            // A random phase offset keeps bubbles from fluttering in sync.
            this.wobble = this.random.nextFloat() * (float) (Math.PI * 2);
            this.rCol = options.color.x();
            this.gCol = options.color.y();
            this.bCol = options.color.z();
            this.quadSize = 0.02F * options.scale;
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            // The burst always leaves a splat at 0.45× the scale, and half the time also flings a
            // droplet upward at 0.06 to 0.10 per tick.
            if (this.age++ >= this.lifetime) {
                this.level.addParticle(new BloodOptions.Splat(this.options.color, this.options.scale * 0.45F, 5),
                        this.x, this.y, this.z, 0.0, 0.0, 0.0);
                if (this.random.nextFloat() < 0.5F) {
                    this.level.addParticle(
                            new BloodOptions.Drop(this.options.color, this.options.scale * 0.35F, 14),
                            this.x, this.y + 0.02, this.z,
                            (this.random.nextFloat() - 0.5F) * 0.05F, 0.06F + this.random.nextFloat() * 0.04F,
                            (this.random.nextFloat() - 0.5F) * 0.05F);
                }
                remove();
                return;
            }
            float p = (float) this.age / this.lifetime;
            // swell, then wobble in size shortly before bursting
            float swell = 1.0F - (1.0F - p) * (1.0F - p);
            // Flutter applies only in the last quarter of life, varying the size by up to ±12%.
            float flutter = p > 0.75F ? Mth.sin(this.age * 2.2F + this.wobble) * 0.12F : 0.0F;
            this.quadSize = (0.02F + 0.06F * swell) * this.options.scale * (1.0F + flutter);
            // rise slightly during the first half of its life
            this.y = this.yo + (p < 0.5F ? 0.002 : 0.0);
            setSpriteFromAge(this.sprites);
        }

        @Override
        protected int getLightColor(float partialTicks) {
            int packed = super.getLightColor(partialTicks);
            // The light floor is a fixed 13, independent of color, which makes bubbles brighter
            // than bloodLight's cap of 12.
            return LightTexture.pack(Math.max(LightTexture.block(packed), 13), LightTexture.sky(packed));
        }

        @Override
        public @NotNull ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<BloodOptions.Bubble> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(@NotNull BloodOptions.Bubble options, @NotNull ClientLevel level,
                    double x, double y, double z, double vx, double vy, double vz) {
                return new Bubble(level, x, y, z, options, this.sprites);
            }
        }
    }

    // ── cooling clot (tumbling chunk) ────────────────────────────────────

    public static class Clot extends TextureSheetParticle {
        private final BloodOptions.Clot options;
        private final float spin;
        /**
         * bounces counts ground contacts.
         */
        private int bounces;
        /**
         * -1 means the clot has not settled. From 0 upward it counts the ticks since settling.
         */
        private int resting = -1;

        Clot(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                BloodOptions.Clot options, SpriteSet sprites) {
            super(level, x, y, z);
            this.options = options;
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            this.quadSize = 0.07F * options.scale * (0.8F + this.random.nextFloat() * 0.4F);
            this.lifetime = options.lifetimeOr(60 + this.random.nextInt(30));
            // The heavier gravity makes clots drop faster than drops, and the larger collision box
            // makes them land on coarser geometry.
            this.gravity = 1.15F;
            this.friction = 0.97F;
            this.hasPhysics = true;
            this.setSize(0.08F, 0.08F);
            // The clot tumbles at up to ±0.25 radians per tick, but only while airborne.
            this.spin = (this.random.nextFloat() - 0.5F) * 0.5F;
            this.roll = this.random.nextFloat() * (float) (Math.PI * 2);
            this.oRoll = this.roll;
            float shade = 0.75F + this.random.nextFloat() * 0.25F;
            this.rCol = options.color.x() * shade;
            this.gCol = options.color.y() * shade;
            this.bCol = options.color.z() * shade;
            pickSprite(sprites);
        }

        @Override
        public void tick() {
            // The downward speed is captured before the base tick, whose collision handling can
            // zero yd on impact. The bounce test needs the impact speed.
            double fallingYd = this.yd;
            super.tick();
            if (this.removed) {
                return;
            }
            this.oRoll = this.roll;
            // A settled clot shrinks and darkens each tick. After 30 resting ticks, alpha drops by
            // 0.05 per tick, so it vanishes about 20 ticks later unless its lifetime ends first.
            if (this.resting >= 0) {
                this.quadSize *= 0.995F;
                this.rCol *= 0.99F;
                if (++this.resting > 30) {
                    this.alpha = Math.max(0.0F, this.alpha - 0.05F);
                    if (this.alpha <= 0.0F) {
                        remove();
                    }
                }
                return;
            }
            this.roll += this.spin;
            if (this.onGround) {
                // every contact stains; a fast first landing hops once, otherwise the
                // clot settles, dries and fades out
                this.level.addParticle(new BloodOptions.Stain(this.options.color, this.options.scale * 1.6F, 0),
                        this.x, this.y + 0.01, this.z, 0.0, 0.0, 0.0);
                // Only the first contact can bounce, because of the post-increment, and only when
                // falling faster than 0.12. A fall at -0.2 rebounds at 0.06, with horizontal speed
                // halved.
                if (this.bounces++ == 0 && fallingYd < -0.12) {
                    this.yd = -fallingYd * 0.3;
                    this.xd *= 0.5;
                    this.zd *= 0.5;
                    // Clearing onGround lets this tick's state read as airborne after the bounce.
                    this.onGround = false;
                    this.level.addParticle(new BloodOptions.Splat(this.options.color, this.options.scale, 0),
                            this.x, this.y + 0.03, this.z, 0.0, 0.0, 0.0);
                } else {
                    // Any later contact, or a slow first one, settles the clot and stops its
                    // sliding.
                    this.resting = 0;
                    this.xd = 0.0;
                    this.zd = 0.0;
                }
                return;
            }
            // While airborne the clot has a one in four chance per tick of leaving a droplet at
            // 0.3× its scale, moving at 20% of its speed.
            if (this.random.nextInt(4) == 0) {
                this.level.addParticle(
                        new BloodOptions.Drop(this.options.color, this.options.scale * 0.3F, 12),
                        this.x, this.y, this.z, this.xd * 0.2, this.yd * 0.2, this.zd * 0.2);
            }
        }

        @Override
        protected int getLightColor(float partialTicks) {
            return bloodLight(super.getLightColor(partialTicks), this.rCol);
        }

        @Override
        public @NotNull ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<BloodOptions.Clot> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(@NotNull BloodOptions.Clot options, @NotNull ClientLevel level,
                    double x, double y, double z, double vx, double vy, double vz) {
                return new Clot(level, x, y, z, vx, vy, vz, options, this.sprites);
            }
        }
    }

    // ── glowing ember ────────────────────────────────────────────────────

    public static class Ember extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final float phase;
        private final float r0;
        private final float g0;
        private final float b0;
        private final float baseSize;
        private final Vector3f tint;

        Ember(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                BloodOptions.Ember options, SpriteSet sprites) {
            super(level, x, y, z);
            this.sprites = sprites;
            this.xd = vx;
            // An extra upward kick of 0.015 to 0.045 adds to the spawn velocity, and negative
            // gravity keeps the ember rising.
            this.yd = vy + 0.015 + this.random.nextFloat() * 0.03;
            this.zd = vz;
            this.lifetime = options.lifetimeOr(18 + this.random.nextInt(22));
            this.gravity = -0.02F;
            this.friction = 0.93F;
            this.hasPhysics = false;
            this.phase = this.random.nextFloat() * (float) (Math.PI * 2);
            this.baseSize = 0.035F * options.scale * (0.7F + this.random.nextFloat() * 0.6F);
            this.quadSize = this.baseSize;
            // The hot start color brightens each channel, capped at 1. For example, (0.6, 0.05,
            // 0.05) becomes (1.0, 0.40, 0.17).
            this.r0 = Math.min(1.0F, options.color.x() + 0.45F);
            this.g0 = Math.min(1.0F, options.color.y() + 0.35F);
            this.b0 = Math.min(1.0F, options.color.z() + 0.12F);
            this.rCol = this.r0;
            this.gCol = this.g0;
            this.bCol = this.b0;
            // This is the cooling target. tick lerps toward a darkened version of it.
            this.tint = options.color;
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) {
                return;
            }
            float p = (float) this.age / this.lifetime;
            this.xd += Mth.sin(this.age * 0.35F + this.phase) * 0.0025;
            this.zd += Mth.cos(this.age * 0.31F + this.phase) * 0.0025;
            // cool from the hot, brightened start color toward a darker tint
            float cool = Mth.clamp(p * 1.6F, 0.0F, 1.0F);
            this.rCol = Mth.lerp(cool, this.r0, this.tint.x() * 0.6F);
            this.gCol = Mth.lerp(cool, this.g0, this.tint.y() * 0.5F);
            this.bCol = Mth.lerp(cool, this.b0, this.tint.z() * 0.5F);
            // Flicker scales alpha between 0.5 and 1.0, on top of the quadratic fade.
            float flicker = 0.75F + 0.25F * Mth.sin(this.age * 1.7F + this.phase);
            this.alpha = (1.0F - p * p) * flicker;
            // The ember shrinks linearly to half its base size by the end of life.
            this.quadSize = this.baseSize * (1.0F - 0.5F * p);
            setSpriteFromAge(this.sprites);
        }

        @Override
        protected int getLightColor(float partialTicks) {
            // embers glow on their own
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public @NotNull ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<BloodOptions.Ember> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(@NotNull BloodOptions.Ember options, @NotNull ClientLevel level,
                    double x, double y, double z, double vx, double vy, double vz) {
                return new Ember(level, x, y, z, vx, vy, vz, options, this.sprites);
            }
        }
    }

    // ── geometry helper ──────────────────────────────────────────────────

    static void quad(VertexConsumer consumer, float px, float py, float pz, Vector3f h, Vector3f w,
            int light, float u0, float u1, float v0, float v1, float r, float g, float b, float a) {
        // The corners are the center ± h ± w. The +h corners take v0 and the -h corners v1, while
        // the +w corners take u1, so the texture's vertical axis runs along h.
        float[][] corners = {
                {px + h.x() + w.x(), py + h.y() + w.y(), pz + h.z() + w.z(), u1, v0},
                {px + h.x() - w.x(), py + h.y() - w.y(), pz + h.z() - w.z(), u0, v0},
                {px - h.x() - w.x(), py - h.y() - w.y(), pz - h.z() - w.z(), u0, v1},
                {px - h.x() + w.x(), py - h.y() + w.y(), pz - h.z() + w.z(), u1, v1}
        };
        // submit the four corners in order, then again reversed, so the quad
        // is visible from both sides
        for (int i = 0; i < 4; i++) {
            vertex(consumer, corners[i], light, r, g, b, a);
        }
        for (int i = 3; i >= 0; i--) {
            vertex(consumer, corners[i], light, r, g, b, a);
        }
    }

    private static void vertex(VertexConsumer consumer, float[] c, int light, float r, float g, float b,
            float a) {
        // One vertex is written with its camera-relative position, the texture coordinate stored
        // in the corner array, the color and the packed light.
        consumer.addVertex(c[0], c[1], c[2]).setUv(c[3], c[4]).setColor(r, g, b, a).setLight(light);
    }
}
