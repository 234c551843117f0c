/*
 * Client-side wisp built by its Provider from WispOptions. At creation it is tilted to the angle
 * of its starting velocity. Each tick it then picks a sprite by age, moves with friction and no
 * gravity, loses opacity along 1 - t² and shrinks its quad by 3%. It is drawn at full brightness
 * on the translucent sheet.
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

/** Short-lived particle tilted along its initial velocity that shrinks and fades as it ages. */
@OnlyIn(Dist.CLIENT)
public class WispParticle extends TextureSheetParticle {
    /**
     * Null until animate runs; advance skips sprite updates while it is unset.
     */
    private SpriteSet animation;

    public void animate(SpriteSet sprites) {
        this.animation = sprites;
        this.setSpriteFromAge(sprites);
    }

    protected void advance() {
        if (this.animation != null) {
            this.setSpriteFromAge(this.animation);
        }
    }

    protected WispParticle(ClientLevel level, double x, double y, double z,
                           double dx, double dy, double dz, WispOptions options) {
        super(level, x, y, z);
        this.setSize(0.02F, 0.02F);
        this.rCol = options.color.x();
        this.gCol = options.color.y();
        this.bCol = options.color.z();
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.quadSize = 0.16F * options.scale;
        // With no override the lifetime is 16 to 25 ticks.
        this.lifetime = options.lifetimeOr(16 + this.random.nextInt(10));
        this.gravity = 0.0F;
        this.friction = 0.92F;
        // Angle of the velocity above the horizontal plane; e.g. dx 1, dy 1, dz 0 gives atan2(1,
        // 1) = π/4. Roll is set only here, so the tilt stays fixed.
        this.roll = (float) Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz));
        this.oRoll = this.roll;
    }

    @Override
    public void tick() {
        // Keeping oRoll equal to roll means interpolation shows no rotation between ticks.
        this.oRoll = this.roll;
        this.advance();
        super.tick();
        float t = (float) this.age / this.lifetime;
        // Fading speeds up with age: alpha is 0.75 at t 0.5 and 0.19 at t 0.9.
        this.alpha = Mth.clamp(1.0f - t * t, 0.0f, 1.0f);
        // The shrink compounds, so after 20 ticks the quad is about 0.54 of its starting size.
        this.quadSize *= 0.97f;
    }

    @Override
    public int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Attaches its sprite set to each created particle through animate.
     */
    public static class Provider implements ParticleProvider<WispOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(@NotNull WispOptions options, @NotNull ClientLevel level,
                                       double x, double y, double z, double dx, double dy, double dz) {
            WispParticle particle = new WispParticle(level, x, y, z, dx, dy, dz, options);
            particle.animate(this.sprites);
            return particle;
        }
    }
}
