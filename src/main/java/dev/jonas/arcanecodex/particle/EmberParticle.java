/*
 * Client-side ember particle that rises, collides with blocks, fades faster near its end and
 * shifts colour as each channel decays at its own rate. Provider builds it from EmberOptions and
 * attaches sprites. Each tick advances the sprite, lets super.tick move and age it, and then sets
 * alpha and colour from the new age.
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

@OnlyIn(Dist.CLIENT)
public class EmberParticle extends TextureSheetParticle {

    private final int flickerOffset;
    private SpriteSet animation;

    protected EmberParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
                            EmberOptions options) {
        super(level, x, y, z);
        // A tiny collision box, used because hasPhysics is on.
        setSize(0.02f, 0.02f);
        this.quadSize = 0.1f * options.scale;
        // A fallback of 24 to 35 ticks goes to lifetimeOr; quadSize above is 0.1 times the option
        // scale.
        this.lifetime = options.lifetimeOr(24 + random.nextInt(12));

        this.rCol = options.color.x();
        this.gCol = options.color.y();
        this.bCol = options.color.z();

        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        // Negative gravity makes the ember rise, and friction 0.94 slows it each tick.
        this.gravity = -0.02f;
        this.friction = 0.94f;
        this.flickerOffset = random.nextInt(97);
        this.hasPhysics = true;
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
        super.tick();
        float t = (float) age / lifetime;
        // Quadratic fade that stays high early: t 0.5 gives 0.75, t 0.9 gives 0.19.
        alpha = Mth.clamp(1f - t * t, 0, 1);
        // White-hot glowing core cooling: keep bright early, shift to ember orange late
        rCol = Math.max(0.05f, rCol * 0.995f);
        gCol = Math.max(0.02f, gCol * 0.975f);
        bCol = Math.max(0.01f, bCol * 0.955f);
    }

    @Override
    public int getLightColor(float partialTick) {
        // Full brightness whatever the world light level.
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public @org.jetbrains.annotations.NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<EmberOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public @org.jetbrains.annotations.NotNull Particle createParticle(@org.jetbrains.annotations.NotNull EmberOptions options,
                                                                          @org.jetbrains.annotations.NotNull ClientLevel level,
                                                                          double x, double y, double z,
                                                                          double dx, double dy, double dz) {
            // The sprite set is attached right after construction, and advance then picks frames
            // by age.
            EmberParticle ember = new EmberParticle(level, x, y, z, dx, dy, dz, options);
            ember.animate(sprites);
            return ember;
        }
    }
}
