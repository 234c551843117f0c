/*
 * Client-side particle whose tint, size and optional lifetime come from SigilOptions. The nested
 * Provider builds it and hands it the sprite set. After that, each tick picks a sprite by age,
 * turns the quad a little and sets opacity from how far through its life it is. It starts at a
 * random angle, drifts with the given velocity slowed by friction, and is drawn at full brightness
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

/** Slowly spinning particle that keeps full opacity, then fades out over the last part of its life. */
@OnlyIn(Dist.CLIENT)
public class SigilParticle extends TextureSheetParticle {
    /**
     * Null until animate is called, so a particle built without the Provider keeps no animation
     * and advance does nothing.
     */
    private SpriteSet animation;

    public void animate(SpriteSet sprites) {
        this.animation = sprites;
        this.setSpriteFromAge(sprites);
    }

    protected void advance() {
        // sprite follows the particle's age
        if (this.animation != null) {
            this.setSpriteFromAge(this.animation);
        }
    }

    protected SigilParticle(ClientLevel level, double x, double y, double z,
                            double dx, double dy, double dz, SigilOptions options) {
        super(level, x, y, z);
        this.setSize(0.02F, 0.02F);
        this.rCol = options.color.x();
        this.gCol = options.color.y();
        this.bCol = options.color.z();
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.quadSize = 0.22F * options.scale;
        // With no override the lifetime is 40 to 59 ticks, since nextInt(20) yields 0 to 19.
        this.lifetime = options.lifetimeOr(40 + this.random.nextInt(20));
        this.gravity = 0.0F;
        // Velocity is multiplied by this each tick, so after 10 ticks about 0.22 of the starting
        // speed remains.
        this.friction = 0.86F;
        this.roll = this.random.nextFloat() * Mth.TWO_PI;
        this.oRoll = this.roll;
    }

    @Override
    public void tick() {
        // Copying roll into oRoll first lets render interpolation blend from last tick's angle;
        // 0.02 rad per tick is about one full turn every 314 ticks.
        this.oRoll = this.roll;
        this.roll += 0.02F;
        this.advance();
        super.tick();
        // With lifetime 50, fading starts at age 35; at age 45 t is 0.9 and alpha is 1 - 0.2/0.3,
        // about 0.33.
        float t = (float) this.age / this.lifetime;
        // hold full brightness for ~70% of the lifetime, then dissolve
        this.alpha = t < 0.7f ? 1.0f : Mth.clamp(1.0f - (t - 0.7f) / 0.3f, 0.0f, 1.0f);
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
     * Holds the registered sprite set and attaches it to every particle it creates, so the
     * age-based sprite choice in tick has frames to use.
     */
    public static class Provider implements ParticleProvider<SigilOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(@NotNull SigilOptions options, @NotNull ClientLevel level,
                                       double x, double y, double z, double dx, double dy, double dz) {
            SigilParticle particle = new SigilParticle(level, x, y, z, dx, dy, dz, options);
            particle.animate(this.sprites);
            return particle;
        }
    }
}
