/*
 * Creates and ticks the rune glyph on the client. The provider builds the particle from
 * RuneOptions and then sets its single sprite once, either randomly or by glyph index; tick never
 * changes the frame. Each tick rotates roll by a fixed per-particle spin and runs the base
 * movement. It then recomputes alpha and quad size from the age ratio, using the base size and
 * tint stored at construction.
 */
package dev.jonas.arcanecodex.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * A single floating, full-bright rune glyph. It hangs roughly in place and turns
 * slowly while it runs through a pulse: fade in, hold, fade out. The glyph is
 * either picked at random or chosen by the options.
 */
@OnlyIn(Dist.CLIENT)
public class RuneParticle extends TextureSheetParticle {
    /** Frames in the rune sprite set, one per glyph; the provider clamps glyphs to it. */
    private static final int GLYPHS = RuneOptions.GLYPHS;

    private final float baseSize;
    private final float spin;
    private final float baseR, baseG, baseB;

    protected RuneParticle(RuneOptions opts, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        super(level, x, y, z, 0, 0, 0);
        this.baseR = opts.color.x;
        this.baseG = opts.color.y;
        this.baseB = opts.color.z;
        this.rCol = baseR;
        this.gCol = baseG;
        this.bCol = baseB;
        // Base size is 0.2 per unit of scale; tick keeps the drawn size between 0.8 and 1.0 times
        // this.
        this.baseSize = opts.scale * 0.2f;
        this.quadSize = baseSize;
        // The random default offered to lifetimeOr is 46 to 73 ticks.
        this.lifetime = opts.lifetimeOr(46 + random.nextInt(28));
        this.gravity = 0;
        this.friction = 0.94f;
        this.hasPhysics = false;
        // Random direction, at a rate of 0.01 to 0.03 radians per tick.
        this.spin = (random.nextBoolean() ? 1 : -1) * (0.01f + random.nextFloat() * 0.02f);
        this.roll = random.nextFloat() * Mth.TWO_PI;
        this.oRoll = roll;
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.alpha = 1;
    }

    @Override
    public void tick() {
        // The old angle is saved before roll changes, so rendering can interpolate between the two
        // within a tick.
        oRoll = roll;
        roll += spin;
        super.tick();
        float ramp = Mth.clamp((float) age / lifetime, 0f, 1f);
        // Three linear phases: quick fade-in, long hold, soft fade-out.
        float fade = Mth.clamp(ramp < 0.25f ? ramp / 0.25f
                : ramp > 0.6f ? 1f - (ramp - 0.6f) / 0.4f : 1f, 0f, 1f);
        // The tint is rewritten from the stored base values on every tick.
        rCol = baseR;
        gCol = baseG;
        bCol = baseB;
        alpha = fade;
        // Example: at ramp 0.8, fade is 1 - 0.2 / 0.4 = 0.5, giving alpha 0.5 and a quad size of
        // 0.9 * baseSize.
        quadSize = baseSize * (0.8f + 0.2f * fade);
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<RuneOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(@NotNull RuneOptions options, @NotNull ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            RuneParticle p = new RuneParticle(options, level, x, y, z, dx, dy, dz);

            // Any negative glyph, including the codec default of -1, selects a random frame.
            if(options.glyph < 0) {
                p.pickSprite(sprites);
            } else {
                int g = Math.min(options.glyph, GLYPHS - 1);
                // SpriteSet.get(age, lifetime) maps g to frame g * (frames - 1) / 15, so with 16
                // frames glyph 5 gives frame 5. Larger indices were capped first, so 20 becomes
                // 15.
                p.setSprite(sprites.get(g, GLYPHS - 1));
            }

            return p;

        }
    }
}
