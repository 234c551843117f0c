/*
 * When renderer layers are added on the mod bus, each player skin renderer has its held-item layer
 * replaced in place by a subclass that returns early while casting and otherwise falls back to the
 * vanilla drawing. Any reflective or runtime failure is logged and leaves the vanilla layer
 * untouched.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.jonas.arcanecodex.ArcaneCodex;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Replaces the vanilla {@link PlayerItemInHandLayer} on every player skin renderer with a
 * wrapper that skips drawing the held item while {@link HeldItemHider} is hiding it.
 * The layer list is reached by reflection.
 */
@EventBusSubscriber(modid = "arcanecodex", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class HeldItemLayerSwap {

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // One item-in-hand renderer from the context is shared by every wrapper built in this
        // loop.
        ItemInHandRenderer inHand = event.getContext().getItemInHandRenderer();
        for (PlayerSkin.Model skin : event.getSkins()) {
            // The cast through Object lets the returned renderer be treated as a PlayerRenderer
            // whatever its declared generic type.
            PlayerRenderer renderer = (PlayerRenderer) (Object) event.getSkin(skin);
            swap(renderer, inHand);
        }
    }

    @SuppressWarnings("unchecked")
    private static void swap(LivingEntityRenderer<?, ?> renderer, ItemInHandRenderer inHand) {
        // A skin with no renderer is skipped instead of failing the reflective lookup.
        if (renderer == null) return;
        try {
            // Looked up on LivingEntityRenderer itself, because getDeclaredField does not search
            // superclasses and the renderer is a subclass.
            Field layersField = LivingEntityRenderer.class.getDeclaredField("layers");
            layersField.setAccessible(true);
            // This is the renderer's own list, so setting an entry changes which layers it draws.
            List<RenderLayer> layers = (List<RenderLayer>) layersField.get(renderer);
            for (int i = 0; i < layers.size(); i++) {
                if (layers.get(i) instanceof PlayerItemInHandLayer) {
                    // Replaced at the same index, so the order in which layers draw is kept.
                    layers.set(i,
                            new Hidden<>((RenderLayerParent) renderer, inHand));
                    ArcaneCodex.LOGGER.info("Arcane Codex: swapped ItemInHandLayer on {}",
                            renderer.getClass().getSimpleName());
                    // Stops at the first match, so only one layer per renderer is swapped.
                    return;
                }
            }
            // Reached only when the loop found no item-in-hand layer.
            ArcaneCodex.LOGGER.warn("Arcane Codex: no ItemInHandLayer found on {}",
                    renderer.getClass().getSimpleName());
        } catch (ReflectiveOperationException | RuntimeException e) {
            ArcaneCodex.LOGGER.warn("Arcane Codex: could not swap ItemInHandLayer; the held item will stay "
                    + "visible in third person during channels", e);
        }
    }

    /** The held-item layer that simply does not draw while {@link HeldItemHider} is hiding. */
    private static class Hidden<T extends Player, M extends EntityModel<T> & ArmedModel & HeadedModel>
            extends PlayerItemInHandLayer<T, M> {

        /**
         * Built from the same parent and item-in-hand renderer that the vanilla layer would use.
         */
        Hidden(RenderLayerParent<T, M> parent, ItemInHandRenderer inHand) {
            super(parent, inHand);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                           T entity, float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            // Returning here skips only the held item; every other layer of the renderer still
            // draws.
            if (HeldItemHider.isHidingFor(entity)) {
                return;
            }
            super.render(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount,
                    partialTick, ageInTicks, netHeadYaw, headPitch);
        }
    }
}
