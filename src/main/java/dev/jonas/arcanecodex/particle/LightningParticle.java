/*
 * Spawns and ticks a white spark on the client. The provider passes its sprite set into the
 * constructor, which keeps it for random frame picks every tick. Each tick, the base update moves
 * the spark by its velocity, then a random positional offset is added and a fresh frame is chosen.
 */
package dev.jonas.arcanecodex.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Short-lived, full-bright spark. Every tick it jitters its position by a small
 * random offset and picks a new random frame from its sprite set; it dims
 * shortly before it expires.
 */
@OnlyIn(Dist.CLIENT)
public class LightningParticle extends TextureSheetParticle {
    /**
     * Largest per-axis offset, in blocks, that jitter adds to the position each tick.
     */
    private static final float JITTER = 0.083333336f;
    private final SpriteSet sprites;

    protected LightningParticle(ClientLevel level, SpriteSet sprites, double x, double y, double z, double dx, double dy, double dz) {
        super(level, x, y, z, 0, 0, 0);
        this.sprites = sprites;
        this.rCol = 1;
        this.gCol = 1;
        this.bCol = 1;
        this.quadSize = 0.09f + random.nextFloat() * 0.05f;
        // Between 5 and 19 ticks.
        this.lifetime = 5 + random.nextInt(15);
        this.gravity = 0;
        // Friction 0.77 scales the given velocity down every tick, so after 5 ticks roughly 0.27
        // of it remains.
        this.friction = 0.77f;
        this.hasPhysics = false;
        // A random fixed angle. Roll is never changed afterwards, so keeping oRoll equal to it
        // stops any rotation from being interpolated.
        this.roll = random.nextFloat() * Mth.TWO_PI;
        this.oRoll = roll;
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        setSprite(sprites.get(random));
    }

    @Override
    public void tick() {
        this.oRoll = roll;
        super.tick();
        // Applied after the base tick's move, as a direct position change, so the jitter never
        // feeds into the velocity.
        setPos(x + jitter(), y + jitter(), z + jitter());
        setSprite(sprites.get(random));
        // Dims once age exceeds lifetime - 2; with a lifetime of 10, that is from age 9 onward.
        alpha = age > lifetime - 2 ? 0.55f : 1f;
    }

    private double jitter() {
        // Magnitude in [0, JITTER) with a random sign.
        return random.nextFloat() * JITTER * (random.nextBoolean() ? 1 : -1);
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
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(@NotNull SimpleParticleType options, @NotNull ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new LightningParticle(level, sprites, x, y, z, dx, dy, dz);
        }
    }
}
