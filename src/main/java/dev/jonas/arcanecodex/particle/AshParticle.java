/*
 * Client-side ash particle that rises slowly without block collision and turns at a fixed random
 * rate, with size and opacity following its age-to-lifetime ratio. Provider creates it from
 * AshOptions and attaches sprites. Each tick advances the sprite and roll, calls super.tick to
 * move and age it, and then derives alpha and size from the new age.
 */
package dev.jonas.arcanecodex.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Ash flake that drifts upward while spinning, growing as it ages and fading
 * in and out.
 */
@OnlyIn(Dist.CLIENT)
public class AshParticle extends TextureSheetParticle {

    /**
     * Peak opacity; tick scales the envelope into the range 0 to 0.62.
     */
    private static final float MAX_ALPHA = 0.62f;

    /**
     * Option scale times 0.22 to 0.32; quadSize runs from 0.55 to 1.40 times this value over the
     * lifetime.
     */
    private final float baseSize;
    private final float spin;
    private SpriteSet animation;

    protected AshParticle(AshOptions options, ClientLevel level, double x, double y, double z,
                          double dx, double dy, double dz) {
        super(level, x, y, z, 0, 0, 0);
        rCol = options.color.x();
        gCol = options.color.y();
        bCol = options.color.z();
        baseSize = options.scale * (0.22f + random.nextFloat() * 0.1f);
        quadSize = baseSize * 0.55f;
        lifetime = options.lifetimeOr(34 + random.nextInt(20));
        // Small negative gravity makes the flake rise, and with hasPhysics off it passes through
        // blocks.
        gravity = -0.006f;
        friction = 0.92f;
        hasPhysics = false;
        // Radians per tick, magnitude 0.004 to 0.014 with a random sign, so flakes turn either
        // way.
        spin = (random.nextBoolean() ? 1 : -1) * (0.004f + random.nextFloat() * 0.01f);
        roll = random.nextFloat() * (float) Math.PI * 2f;
        oRoll = roll;
        xd = dx;
        yd = dy;
        zd = dz;
        // Starts invisible; the first tick sets the real alpha.
        alpha = 0f;
    }

    public void animate(SpriteSet sprites) {
        this.animation = sprites;
        this.setSpriteFromAge(sprites);
    }

    protected void advance() {
        if (animation != null) {
            this.setSpriteFromAge(animation);
        }
    }

    @Override
    public void tick() {
        advance();
        // oRoll keeps the previous angle so rendering can interpolate toward the new roll.
        this.oRoll = roll;
        this.roll += spin;
        super.tick();
        float t = Mth.clamp((float) age / lifetime, 0, 1);
        // Linear rise over the first 15% of life, then a linear drop to 0 at the end; e.g. t 0.075
        // and t 0.575 both give 0.5, which is alpha 0.31.
        float envelope = t < 0.15f ? t / 0.15f : 1f - (t - 0.15f) / 0.85f;
        alpha = Mth.clamp(envelope, 0, 1) * MAX_ALPHA;
        // Grows with age, e.g. at t 0.5 the size is 0.975 times baseSize.
        quadSize = baseSize * (0.55f + 0.85f * t);
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        // Translucent, not additive.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<AshOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public @NotNull Particle createParticle(@NotNull AshOptions options, @NotNull ClientLevel level,
                                                double x, double y, double z, double dx, double dy, double dz) {
            AshParticle particle = new AshParticle(options, level, x, y, z, dx, dy, dz);
            particle.animate(sprites);
            return particle;
        }
    }
}
