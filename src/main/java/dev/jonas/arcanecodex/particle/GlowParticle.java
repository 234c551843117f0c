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
 * Soft glowing orb tinted by its options. It animates through its sprite set by
 * age: {@link #animate} stores the set and {@link #advance()} reapplies the
 * age-based frame every {@code tick()}. {@code alpha} and {@code quadSize} ramp
 * over the particle's life, so the dot fades to nothing as it expires. It is
 * always drawn at full brightness.
 */
@OnlyIn(Dist.CLIENT)
public class GlowParticle extends TextureSheetParticle {
    private final float baseSize;
    private final float baseR, baseG, baseB;
    private SpriteSet animation;

    /**
     * Velocity is assigned after super, so the particle moves at exactly the spawn velocity and
     * whatever the base constructor put in xd/yd/zd is replaced.
     */
    protected GlowParticle(GlowOptions opts, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        super(level, x, y, z, 0, 0, 0);
        this.baseR = opts.color.x;
        this.baseG = opts.color.y;
        this.baseB = opts.color.z;
        this.rCol = baseR;
        this.gCol = baseG;
        this.bCol = baseB;
        // Base size is scale times 0.12 to just under 0.18. With scale 1 that is 0.12 to 0.18.
        this.baseSize = opts.scale * (0.12f + random.nextFloat() * 0.06f);
        this.quadSize = baseSize;
        this.lifetime = opts.lifetimeOr(26 + random.nextInt(22));
        this.gravity = 0;
        this.friction = 0.9f;
        this.hasPhysics = false;
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.alpha = 1;
    }

    public void animate(SpriteSet sprites) {
        this.animation = sprites;
        setSpriteFromAge(sprites);
    }

    /**
     * Does nothing until animate has stored a sprite set.
     */
    protected void advance() {
        if (animation != null) {
            setSpriteFromAge(animation);
        }
    }

    @Override
    public void tick() {
        advance();
        super.tick();
        // Worked values for fade: ramp 0.1 gives 0.5, 0.2 gives 1, 0.6 gives 0.75 and 1 gives 0.
        float ramp = Mth.clamp((float) age / lifetime, 0f, 1f);
        // Quick fade-in over the first fifth of life, then a quadratic fade-out
        // so it dissolves right as it ends.
        float fade = Mth.clamp(ramp < 0.2f ? ramp / 0.2f : 1f - Mth.square((ramp - 0.2f) / 0.8f), 0f, 1f);
        rCol = baseR;
        gCol = baseG;
        bCol = baseB;
        alpha = fade;
        // Size never drops below 35% of baseSize, so the dot shrinks as it fades instead of
        // collapsing to a point.
        quadSize = baseSize * (0.35f + 0.65f * fade);
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Fixed packed light at maximum, so world light never dims it.
        return LightTexture.FULL_BRIGHT;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<GlowOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(@NotNull GlowOptions options, @NotNull ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            GlowParticle p = new GlowParticle(options, level, x, y, z, dx, dy, dz);
            p.animate(sprites);
            return p;
        }
    }
}
