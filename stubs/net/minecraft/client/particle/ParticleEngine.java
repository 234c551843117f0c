// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** Stand-in: a sprite set with one blank sprite. */
    public static final class PlainSpriteSet implements SpriteSet {
        private final TextureAtlasSprite sprite = new TextureAtlasSprite(ResourceLocation.withDefaultNamespace("missingno"));

        @Override public TextureAtlasSprite get(int age, int lifetime) { return sprite; }
        @Override public TextureAtlasSprite get(RandomSource random) { return sprite; }
    }
}
