// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.BookModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Stand-in: the layer definitions renderers bake from (vanilla ones the mod bakes, plus registered ones). */
public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public EntityModelSet() { roots.put(ModelLayers.BOOK, BookModel.createBodyLayer()); }

    public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> layers) {
        this();
        roots.putAll(layers);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.bakeRoot();
    }
}
