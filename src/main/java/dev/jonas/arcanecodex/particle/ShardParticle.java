/*
 * Creates and ticks a tumbling shard on the client. The provider constructs it from ShardOptions
 * and calls animate, which stores the sprite set. Each tick, advance picks the age-based frame and
 * roll is advanced. Only then does the base tick apply gravity, movement that collides with
 * blocks, and friction; alpha is recomputed from age afterwards.
 */
package dev.jonas.arcanecodex.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * A small tumbling shard. It falls under gravity with block collision, spins
 * every tick in the direction of its x motion and fades out over its life.
 * Its block light is kept at least 4 so it stays visible in the dark.
 */
@OnlyIn(Dist.CLIENT)
public class ShardParticle extends TextureSheetParticle {
    private net.minecraft.client.particle.SpriteSet animation;

    protected ShardParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, ShardOptions options) {
        super(level, x, y, z);
        this.setSize(0.02f, 0.02f);
        this.quadSize = 0.09f * options.scale;
        // The default offered to lifetimeOr is 30 to 49 ticks.
        this.lifetime = options.lifetimeOr(30 + random.nextInt(20));
        this.rCol = options.color.x();
        this.gCol = options.color.y();
        this.bCol = options.color.z();
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        // Gravity 0.35 makes the base tick subtract 0.014 from yd every tick. With hasPhysics set,
        // movement stops against blocks.
        this.gravity = 0.35f;
        this.friction = 0.98f;
        this.hasPhysics = true;
        this.roll = random.nextFloat() * Mth.TWO_PI;
        this.oRoll = roll;
    }

    public void animate(net.minecraft.client.particle.SpriteSet sprites) {
        this.animation = sprites;
        setSpriteFromAge(sprites);
    }

    protected void advance() {
        if (animation != null) {
            setSpriteFromAge(animation);
        }
    }

    @Override
    public void tick() {
        advance();
        oRoll = roll;
        // 0.12 radians per tick, signed by the x motion; an xd of exactly 0 counts as positive.
        roll += 0.12f * (xd >= 0 ? 1f : -1f);
        super.tick();
        // Opaque for the first fifth of life, then linear. With a lifetime of 40, age 20 gives
        // 0.7, and at age 40 alpha is still 0.2.
        alpha = Mth.clamp(1.2f - (float) age / lifetime, 0f, 1f);
    }

    @Override
    public int getLightColor(float partialTick) {
        // Only the block-light half of the packed value is raised, and sky light is repacked
        // unchanged. Block light 0 becomes 4, while brighter values pass through.
        int packed = super.getLightColor(partialTick);
        int block = Math.max(net.minecraft.client.renderer.LightTexture.block(packed), 4);
        return net.minecraft.client.renderer.LightTexture.pack(block, net.minecraft.client.renderer.LightTexture.sky(packed));
    }

    @Override
    public @org.jetbrains.annotations.NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }


    public static class Provider implements ParticleProvider<ShardOptions> {
        private final net.minecraft.client.particle.SpriteSet sprites;

        public Provider(net.minecraft.client.particle.SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(@NotNull ShardOptions options, @NotNull ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            ShardParticle p = new ShardParticle(level, x, y, z, dx, dy, dz, options);
            p.animate(sprites);
            return p;

        }
    }
}
