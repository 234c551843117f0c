// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/**
 * Here release only drops the entry without closing the texture, unlike Minecraft.
 */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private int next;

    public ResourceLocation register(String name, DynamicTexture texture) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + (++next));
        textures.put(id, texture);
        return id;
    }

    public void release(ResourceLocation id) { textures.remove(id); }
}
