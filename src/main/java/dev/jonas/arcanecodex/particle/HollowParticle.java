/*
 * Builds and ticks the hollow wisp on the client. The provider constructs it from HollowOptions
 * and then calls animate, which stores the sprite set. Each tick, advance reapplies the age-based
 * frame before the base tick moves the particle. Opacity and size are then updated from its age.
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
 * A small tinted wisp that slowly rises, shrinks a little every tick and fades
 * out linearly over its life. It animates through its sprite set by age and
 * uses the world light at its position.
 */
@OnlyIn(Dist.CLIENT)
public class HollowParticle extends TextureSheetParticle {
    private SpriteSet animation;

    public void animate(SpriteSet sprites) {
        this.animation = sprites;
        setSpriteFromAge(sprites);
    }

    protected void advance() {
        if (animation != null) setSpriteFromAge(animation);
    }

    protected HollowParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, HollowOptions options) {
        super(level, x, y, z);
        // A tiny 0.02 box, so collision and culling treat the wisp as almost a point.
        this.setSize(0.02f, 0.02f);
        this.rCol = options.color.x();
        this.gCol = options.color.y();
        this.bCol = options.color.z();
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.quadSize = 0.26f * options.scale;
        // The options decide the lifetime through lifetimeOr, which is offered a random default of
        // 22 to 35 ticks.
        this.lifetime = options.lifetimeOr(22 + random.nextInt(14));
        // Negative gravity makes the base tick add 0.04 * 0.005 = 0.0002 to yd each tick, so the
        // wisp drifts upward. Friction 0.9 cuts all motion by a tenth per tick.
        this.gravity = -0.005f;
        this.friction = 0.9f;
    }

    @Override
    public void tick() {
        advance();
        super.tick();
        float t = (float) this.age / this.lifetime;
        // Linear fade from the age ratio; at age 11 of a 22-tick life, alpha is 0.5.
        this.alpha = Mth.clamp(1.0f - t, 0.0f, 1.0f);
        // Compounding shrink that ignores lifetime: after 10 ticks the quad is 0.96^10, about 0.66
        // of its starting size.
        this.quadSize *= 0.96f;
    }

    @Override
    public int getLightColor(float partialTick) {
        return super.getLightColor(partialTick);
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }


    public static class Provider implements ParticleProvider<HollowOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(@NotNull HollowOptions options, @NotNull ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            HollowParticle p = new HollowParticle(level, x, y, z, dx, dy, dz, options);
            p.animate(sprites);
            return p;

        }
    }
}
