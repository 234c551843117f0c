// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /** Keeps every layer definition registered, by location. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> supplier) {
            if (layers.putIfAbsent(layer, supplier) != null) throw new IllegalArgumentException("Duplicate layer " + layer);
        }

        @Override public String toString() { return layers.size() + " layer definition(s)"; }

        /** Stand-in: the vanilla layers plus every registered one, ready to bake. */
        public EntityModelSet createModelSet() {
            Map<ModelLayerLocation, LayerDefinition> built = new LinkedHashMap<>();
            layers.forEach((location, supplier) -> built.put(location, supplier.get()));
            return new EntityModelSet(built);
        }
    }

    /** Keeps the renderer provider registered per entity type and per block-entity type. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
            entityRenderers.put(entityType, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> getEntityRenderers() { return Collections.unmodifiableMap(entityRenderers); }
        public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> getBlockEntityRenderers() { return Collections.unmodifiableMap(blockEntityRenderers); }

        @Override public String toString() {
            return entityRenderers.size() + " entity renderer(s), " + blockEntityRenderers.size() + " block-entity renderer(s)";
        }
    }

    /** Offers the player renderers (one per skin model) for layers to be added or changed. */
    public static class AddLayers extends EntityRenderersEvent {
        private final EntityRendererProvider.Context context;
        private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins = new EnumMap<>(PlayerSkin.Model.class);

        /**
         * Builds a context over an empty EntityModelSet, and the other constructor makes new
         * PlayerRenderers; NeoForge fires this event with the game's own context and the player
         * renderers it has already created.
         */
        public AddLayers() { this(new EntityRendererProvider.Context(new EntityModelSet())); }

        public AddLayers(EntityRendererProvider.Context context) {
            this.context = context;
            for (PlayerSkin.Model model : PlayerSkin.Model.values()) skins.put(model, new PlayerRenderer(context, model == PlayerSkin.Model.SLIM));
        }

        public EntityRendererProvider.Context getContext() { return context; }
        public Set<PlayerSkin.Model> getSkins() { return Collections.unmodifiableSet(skins.keySet()); }

        @Override public String toString() { return skins.size() + " player skin renderer(s)"; }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends Player>> R getSkin(PlayerSkin.Model skinModel) { return (R) skins.get(skinModel); }
    }
}
