// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * Shards here keep only a name and apply no render state, unlike Minecraft, whose shards run setup
 * and clear actions around each draw.
 */
public abstract class RenderStateShard {
    protected final String name;

    protected RenderStateShard(String name) { this.name = name; }

    @Override public String toString() { return name; }

    protected static final RenderStateShard RENDERTYPE_ENERGY_SWIRL_SHADER = new Plain("energy_swirl_shader");
    protected static final RenderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER = new Plain("entity_translucent_emissive_shader");
    protected static final RenderStateShard ADDITIVE_TRANSPARENCY = new Plain("additive_transparency");
    protected static final RenderStateShard TRANSLUCENT_TRANSPARENCY = new Plain("translucent_transparency");
    protected static final RenderStateShard NO_CULL = new Plain("no_cull");
    protected static final RenderStateShard CULL = new Plain("cull");
    protected static final RenderStateShard COLOR_WRITE = new Plain("color_write");
    protected static final RenderStateShard LIGHTMAP = new Plain("lightmap");
    protected static final RenderStateShard OVERLAY = new Plain("overlay");

    private static final class Plain extends RenderStateShard {
        Plain(String name) { super(name); }
    }

    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture " + texture);
        }
    }

    public static class OffsetTexturingStateShard extends RenderStateShard {
        public OffsetTexturingStateShard(float u, float v) { super("offset_texturing"); }
    }
}
