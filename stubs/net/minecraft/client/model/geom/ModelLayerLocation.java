// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
    public ResourceLocation getModel() { return model; }

    @Override public String toString() { return model + "#" + layer; }
}
