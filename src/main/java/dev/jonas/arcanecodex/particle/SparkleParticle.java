/*
 * Client-side sparkle built by its Provider from SparkleOptions. It copies start and end colours
 * into fields at creation. Every tick it advances the base motion, blends the tint linearly from
 * start to end by age, fades opacity over the last 18% of life and picks the sprite for the
 * current age. It moves only by the given velocity slowed by friction, with no gravity or block
 * collision, and draws full bright on the translucent sheet.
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

/** Non-physical sparkle that shifts from its start colour to its fade colour while animating
 * through its sprite set. */
@OnlyIn(Dist.CLIENT)
public class SparkleParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    /**
     * Start and end tints are held as plain floats, so the particle keeps no reference to the
     * options object.
     */
    private final float fromR;
    private final float fromG;
    private final float fromB;
    private final float toR;
    private final float toG;
    private final float toB;

    protected SparkleParticle(SparkleOptions options, ClientLevel level, SpriteSet sprites,
                              double x, double y, double z, double dx, double dy, double dz) {
        // The velocity given to the super constructor is replaced below by dx, dy and dz.
        super(level, x, y, z, 0, 0, 0);
        this.sprites = sprites;
        this.fromR = options.color.x;
        this.fromG = options.color.y;
        this.fromB = options.color.z;
        this.toR = options.fade.x;
        this.toG = options.fade.y;
        this.toB = options.fade.z;
        this.rCol = this.fromR;
        this.gCol = this.fromG;
        this.bCol = this.fromB;
        this.quadSize = options.scale * 0.11f;
        // With no override the lifetime is 48 to 59 ticks.
        this.lifetime = options.lifetimeOr(48 + this.random.nextInt(12));
        this.gravity = 0;
        // Multiplied into velocity each tick, leaving about 0.66 of the speed after 10 ticks.
        this.friction = 0.96f;
        this.hasPhysics = false;
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.alpha = 1;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Clamping stops the lerp from overshooting the fade colour if age passes lifetime; e.g.
        // lifetime 50 and age 25 give progress 0.5, a tint halfway between the two colours.
        float progress = Mth.clamp((float) age / lifetime, 0, 1);
        this.rCol = Mth.lerp(progress, fromR, toR);
        this.gCol = Mth.lerp(progress, fromG, toG);
        this.bCol = Mth.lerp(progress, fromB, toB);
        // At progress 0.91 alpha is 1 - 0.09/0.18 = 0.5, and it reaches 0 at progress 1.
        this.alpha = progress < 0.82f ? 1 : 1 - (progress - 0.82f) / 0.18f;
        // The sprite is chosen after super.tick, so it matches the age just advanced.
        this.setSpriteFromAge(sprites);
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Full block and sky light, so the sparkle ignores world lighting.
        return LightTexture.FULL_BRIGHT;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SparkleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
                @NotNull SparkleOptions options, @NotNull ClientLevel level,
                double x, double y, double z, double dx, double dy, double dz) {
            return new SparkleParticle(options, level, sprites, x, y, z, dx, dy, dz);
        }
    }
}
