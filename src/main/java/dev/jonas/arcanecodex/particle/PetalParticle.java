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
 * A falling tinted petal. It drifts down under {@code gravity} /
 * {@code friction}, with a small sinusoidal lateral {@code xd}/{@code zd}
 * sway, stays fully opaque for most of its life and fades out over its last
 * stretch.
 */
@OnlyIn(Dist.CLIENT)
public class PetalParticle extends TextureSheetParticle {
    private SpriteSet animation;

    public void animate(SpriteSet sprites) {
        this.animation = sprites;
        setSpriteFromAge(sprites);
    }

    protected void advance() {
        if (animation != null) setSpriteFromAge(animation);
    }
    /**
     * sway is the phase in radians, and swayRate is its step per tick.
     */
    private float sway;
    private float swayRate;

    protected PetalParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, PetalOptions options) {
        super(level, x, y, z);
        this.setSize(0.02f, 0.02f);
        this.rCol = options.color.x();
        this.gCol = options.color.y();
        this.bCol = options.color.z();
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.quadSize = 0.14f * options.scale;
        // The default life is 50 to 79 ticks.
        this.lifetime = options.lifetimeOr(50 + random.nextInt(30));
        // Each tick yd drops by 0.04 × 0.06 = 0.0024 before friction, so petals sink slowly.
        this.gravity = 0.06f;
        this.friction = 0.97f;
        // A random starting phase keeps petals spawned together from swaying in step.
        this.sway = random.nextFloat() * Mth.TWO_PI;
        // 0.1 to 0.16 rad per tick gives one full sway every 39 to 63 ticks.
        this.swayRate = 0.1f + random.nextFloat() * 0.06f;
    }

    @Override
    public void tick() {
        advance();
        // Lateral sway: a slow sinusoidal nudge on x/z instead of a straight fall,
        // layered on top of the base gravity tick so the thing actually curls.
        sway += swayRate;
        // Added before super.tick, so this tick's move includes the nudge and friction then damps
        // it.
        xd += Mth.cos(sway) * 0.004;
        zd += Mth.sin(sway) * 0.004;
        super.tick();
        float t = (float) this.age / this.lifetime;
        // Opaque until 60% of life, then linear to 0. At 80% of life alpha is 0.5.
        this.alpha = t < 0.6f ? 1f : Mth.clamp(1f - (t - 0.6f) / 0.4f, 0f, 1f);
    }

    @Override
    public int getLightColor(float partialTick) {
        return super.getLightColor(partialTick);
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<PetalOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(@NotNull PetalOptions options, @NotNull ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            PetalParticle p = new PetalParticle(level, x, y, z, dx, dy, dz, options);
            p.animate(sprites);
            return p;

        }
    }
}
