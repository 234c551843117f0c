// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    public TextureAtlasSprite(ResourceLocation name) { }

    public float getU0() { return 0f; }
    public float getU1() { return 1f; }
    public float getV0() { return 0f; }
    public float getV1() { return 1f; }
    public float getU(float f) { return f; }
    public float getV(float f) { return f; }
}
