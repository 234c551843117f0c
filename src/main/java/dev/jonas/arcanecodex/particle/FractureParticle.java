/*
 * Client-side fracture flash: a short-lived, full-bright particle with no gravity, strong friction
 * and a fixed random roll, which dims on its last ticks. Provider builds it from FractureOptions
 * and attaches sprites. Each tick advances the sprite, lets super.tick move and age it, and then
 * picks alpha from the new age.
 */
package dev.jonas.arcanecodex.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public class FractureParticle extends TextureSheetParticle {

    private SpriteSet animation;

    /**
     * Stores the sprite set and shows the frame for the current age; advance picks the frame again
     * each tick.
     */
    public void animate(SpriteSet sprites) {
        this.animation = sprites;
        this.setSpriteFromAge(sprites);
    }

    protected void advance() {
        if (animation != null) {
            this.setSpriteFromAge(animation);
        }
    }

    protected FractureParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
                               FractureOptions options) {
        super(level, x, y, z);
        setSize(0.02f, 0.02f);
        this.rCol = options.color.x();
        this.gCol = options.color.y();
        this.bCol = options.color.z();
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.quadSize = 0.2f * options.scale;
        // A fallback of 4 to 8 ticks goes to lifetimeOr, so the flash is brief.
        this.lifetime = options.lifetimeOr(4 + random.nextInt(5));
        this.gravity = 0f;
        // Friction 0.7 removes 30% of speed each tick, so the starting velocity dies out quickly.
        this.friction = 0.7f;
        // Random starting angle; tick never changes roll, so the particle keeps this angle.
        this.roll = random.nextFloat() * (float)Math.PI * 2f;
        this.oRoll = this.roll;
    }

    @Override
    public void tick() {
        // Copying roll into oRoll keeps the interpolated angle equal to roll.
        this.oRoll = this.roll;
        advance();
        super.tick();
        // Dims to 0.35 once age reaches lifetime - 1, e.g. with lifetime 6 it dims at age 5.
        alpha = (age >= lifetime - 1) ? 0.35f : 1.0f;
    }

    @Override
    public int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public @org.jetbrains.annotations.NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<FractureOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        public @org.jetbrains.annotations.NotNull Particle createParticle(@org.jetbrains.annotations.NotNull FractureOptions options, @org.jetbrains.annotations.NotNull ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            FractureParticle fp = new FractureParticle(level, x, y, z, dx, dy, dz, options);
            fp.animate(sprites);
            return fp;
        }
    }
}
