/*
 * Client-side spark particle that starts brighter than its tint, cools toward it, falls, bounces
 * on the ground and fades at the end of its life. Provider builds each spark from SparkOptions and
 * attaches the sprite set. Each tick refreshes the sprite through advance and recomputes colour
 * and alpha from age, and only then calls super.tick, which moves and ages the particle.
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
public class ArcaneSparkParticle extends TextureSheetParticle {

    /**
     * Jittered tint the spark settles on: each channel is the option colour times a random factor
     * from 0.85 to 1.0.
     */
    private final float targetR;
    private final float targetG;
    private final float targetB;
    private float hotR;
    private float hotG;
    private float hotB;
    /**
     * Ticks taken to go from hot to target colour, 4 to 11; it is never zero, so the division in
     * tick is always defined.
     */
    private final int coolTime;
    /**
     * Share of vertical speed kept after a ground bounce, 0.45 to 0.70 at birth, multiplied by 0.7
     * on each grounded tick, e.g. 0.6, then 0.42, then 0.294.
     */
    private float bounciness;
    /**
     * Null until animate is called; in that case advance leaves the sprite unchanged.
     */
    private SpriteSet animation;

    protected ArcaneSparkParticle(SparkOptions options, ClientLevel level, double x, double y,
                                  double z, double dx, double dy, double dz) {
        // Zero velocity goes to super because xd, yd and zd are overwritten at the end, so the
        // spark moves with exactly dx, dy, dz.
        super(level, x, y, z, 0, 0, 0);
        // The spark is born hot (1.5x + 0.25 of its jittered tint, capped at 1)
        // and cools to the jittered tint over coolTime ticks.
        targetR = options.color.x() * (0.85f + random.nextFloat() * 0.15f);
        targetG = options.color.y() * (0.85f + random.nextFloat() * 0.15f);
        targetB = options.color.z() * (0.85f + random.nextFloat() * 0.15f);
        // Example: option red 0.6 with jitter 0.9 gives target 0.54, and 0.54 * 1.5 + 0.25 = 1.06,
        // which caps to 1.0.
        hotR = Math.min(1.0f, targetR * 1.5f + 0.25f);
        hotG = Math.min(1.0f, targetG * 1.5f + 0.25f);
        hotB = Math.min(1.0f, targetB * 1.5f + 0.25f);
        rCol = hotR;
        gCol = hotG;
        bCol = hotB;
        quadSize = options.scale * (0.04f + random.nextFloat() * 0.03f);
        // A random fallback of 18 to 43 ticks is passed to lifetimeOr.
        lifetime = options.lifetimeOr(18 + random.nextInt(26));
        // Positive gravity pulls the spark down so it can land and bounce; friction 0.97 keeps
        // most of its speed each tick.
        gravity = 1.1f;
        friction = 0.97f;
        coolTime = 4 + random.nextInt(8);
        bounciness = 0.45f + random.nextFloat() * 0.25f;
        xd = dx;
        yd = dy;
        zd = dz;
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
        // Cooling progress from 0 to 1, e.g. coolTime 8 at age 4 gives 0.5, halfway from hot to
        // target colour.
        float cooled = Mth.clamp((float) age / coolTime, 0, 1);
        // Bounce off solid ground: reflect & damp vertical velocity, shrink a touch.
        if (onGround) {
            // Runs on every tick that onGround is true, not once per impact, so damping and
            // shrinking repeat while the spark stays down.
            yd *= -bounciness;
            bounciness *= 0.7f;
            quadSize *= 0.86f;
        }
        // Hold brightness, then fade out over the final third of life.
        float life = (float) age / lifetime;
        // Example: lifetime 30 at age 25 gives life 0.833, so fade = 1 - 0.173 / 0.34, about 0.49.
        float fade = life < 0.66f ? 1f : 1f - (life - 0.66f) / 0.34f;
        fade = Mth.clamp(fade, 0, 1);
        rCol = Mth.lerp(cooled, hotR, targetR);
        gCol = Mth.lerp(cooled, hotG, targetG);
        bCol = Mth.lerp(cooled, hotB, targetB);
        alpha = fade;
        // Colour and alpha are based on the age before this call advances it.
        super.tick();
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Full-bright light keeps the spark equally bright in dark and lit places.
     */
    protected int getLightColor(float pPartialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SparkOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public @NotNull Particle createParticle(@NotNull SparkOptions options, @NotNull ClientLevel level, double x, double y,
                                              double z, double dx, double dy, double dz) {
            ArcaneSparkParticle particle = new ArcaneSparkParticle(options, level, x, y, z, dx, dy, dz);
            particle.animate(sprites);
            return particle;
        }
    }
}
