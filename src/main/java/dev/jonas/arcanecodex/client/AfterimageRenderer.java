/*
 * Draws an afterimage by re-rendering its owning living entity through the game's entity render
 * dispatcher at the afterimage's own position. The dispatcher is handed a buffer source that wraps
 * every vertex consumer in Tinted, which multiplies each vertex colour by a blue tint scaled by
 * the afterimage's current alpha. A static flag stops nested render calls while the owner is being
 * drawn. The flag is cleared in a finally block, so an exception thrown by the owner's renderer
 * cannot leave it stuck on.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.entity.AfterimageEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public class AfterimageRenderer extends EntityRenderer<AfterimageEntity> {

    public AfterimageRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The ghost casts no shadow.
        this.shadowRadius = 0F;
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull AfterimageEntity image) {
        // The block atlas is reported here, but render delegates all drawing to the owner's
        // renderer and never binds this texture itself.
        return InventoryMenu.BLOCK_ATLAS;
    }

    @Override
    public boolean shouldRender(@NotNull AfterimageEntity image, @NotNull Frustum frustum, double x, double y, double z) {
        // The frustum test is skipped, so the afterimage is drawn wherever it is.
        return true;
    }

    @Override
    public void render(@NotNull AfterimageEntity image, float entityYaw, float partialTick,
                       @NotNull PoseStack pose, @NotNull MultiBufferSource buffer, int packedLight) {
        // If the dispatcher reaches this renderer again while an owner is being drawn, nothing is
        // drawn at that nested level.
        if (drawing) return;
        Entity owner = image.level().getEntity(image.ownerId());
        // If the owner id no longer resolves to a living entity in the client level, nothing is
        // drawn.
        if (!(owner instanceof LivingEntity living)) return;

        float alpha = image.alphaAt(partialTick);
        // Below an alpha of 0.02 the ghost is skipped entirely.
        if (alpha <= 0.02F) return;

        // Tint the ghost a cold blue, scaled by its fade
        MultiBufferSource ghostBuffer = type -> new Tinted(buffer.getBuffer(type),
                0.62F * alpha, 0.34F * alpha, 1.0F * alpha);

        // With alpha 0.5 the tint factors are 0.31, 0.17 and 0.5, so a white vertex (255, 255,
        // 255) is emitted as (79, 43, 127).
        drawing = true;
        try {
            // Re-render the owner's model at the afterimage's position, fully lit
            Minecraft.getInstance().getEntityRenderDispatcher().render(living, 0, 0, 0,
                    living.getYRot(), partialTick, pose, ghostBuffer, LightTexture.FULL_BRIGHT);
        } finally {
            // Clearing the flag here means later afterimages in the same frame can draw.
            drawing = false;
        }
    }

    // Guards against re-entering this renderer while the owner is being drawn
    private static boolean drawing;

    /** A VertexConsumer that scales the RGB colour by the ghost's tint. */
    private record Tinted(VertexConsumer out, float r, float g, float b) implements VertexConsumer {
        /**
         * Each method returns this rather than the wrapped consumer, so the rest of a chained
         * vertex call still passes through the tint.
         */
        @Override
        public @NotNull VertexConsumer addVertex(float x, float y, float z) {
            out.addVertex(x, y, z);
            return this;
        }

        @Override
        public @NotNull VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // The int casts truncate toward zero. Vertex alpha passes through unchanged, so fading
            // only darkens the RGB values.
            out.setColor((int) (red * r), (int) (green * g), (int) (blue * b), alpha);
            return this;
        }

        @Override
        public @NotNull VertexConsumer setUv(float u, float v) {
            out.setUv(u, v);
            return this;
        }

        @Override
        public @NotNull VertexConsumer setUv1(int u, int v) {
            // The second and third UV sets are forwarded without change.
            out.setUv1(u, v);
            return this;
        }

        @Override
        public @NotNull VertexConsumer setUv2(int u, int v) {
            out.setUv2(u, v);
            return this;
        }

        @Override
        public @NotNull VertexConsumer setNormal(float x, float y, float z) {
            out.setNormal(x, y, z);
            return this;
        }
    }
}
