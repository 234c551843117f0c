// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

/**
 * Render types here keep only a name, format and mode; the setup and clear actions, buffer size
 * and flags passed in are dropped, and nothing is ever drawn.
 */
public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name);
        this.format = format;
        this.mode = mode;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new Simple(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return textured("entity_cutout_no_cull", texture); }
    public static RenderType entitySolid(ResourceLocation texture) { return textured("entity_solid", texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return textured("entity_translucent", texture); }
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return textured("entity_translucent_emissive", texture); }
    public static RenderType eyes(ResourceLocation texture) { return textured("eyes", texture); }
    public static RenderType lightning() { return plain("lightning"); }
    public static RenderType translucent() { return plain("translucent"); }

    private static RenderType plain(String name) {
        return new Simple(name, null, VertexFormat.Mode.QUADS, 256, false, true, CompositeState.builder().createCompositeState(false));
    }

    /**
     * Each call builds a fresh type with a null vertex format and only a texture shard, unlike
     * Minecraft, which caches these entity types per texture with a full state.
     */
    private static RenderType textured(String name, ResourceLocation texture) {
        return new Simple(name, null, VertexFormat.Mode.QUADS, 256, false, true,
                CompositeState.builder().setTextureState(new TextureStateShard(texture, false, false)).createCompositeState(false));
    }

    private static final class Simple extends RenderType {
        final CompositeState state;

        Simple(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
               boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, null, null);
            this.state = state;
        }
    }

    public static final class CompositeState {
        final List<RenderStateShard> shards;
        final boolean outline;

        CompositeState(List<RenderStateShard> shards, boolean outline) { this.shards = shards; this.outline = outline; }

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private Builder add(RenderStateShard s) { shards.add(s); return this; }

            public Builder setShaderState(RenderStateShard s) { return add(s); }
            public Builder setTextureState(RenderStateShard s) { return add(s); }
            public Builder setTexturingState(RenderStateShard s) { return add(s); }
            public Builder setTransparencyState(RenderStateShard s) { return add(s); }
            public Builder setCullState(RenderStateShard s) { return add(s); }
            public Builder setWriteMaskState(RenderStateShard s) { return add(s); }
            public Builder setLightmapState(RenderStateShard s) { return add(s); }
            public Builder setOverlayState(RenderStateShard s) { return add(s); }
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(List.copyOf(shards), outline); }
        }
    }
}
