// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

/**
 * Each Context makes its own fresh dispatcher, renderers and font, unlike Minecraft's, which hands
 * out the game's shared ones.
 */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
        private final ItemRenderer itemRenderer = new ItemRenderer();
        private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
        private final Font font = new Font();
        private final EntityModelSet modelSet;

        /** Stand-in: a context over empty renderers that bakes layers from the given set. */
        public Context(EntityModelSet modelSet) { this.modelSet = modelSet; }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
        public ItemRenderer getItemRenderer() { return itemRenderer; }
        public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }
        public Font getFont() { return font; }

        public ModelPart bakeLayer(ModelLayerLocation location) { return modelSet.bakeLayer(location); }
    }
}
