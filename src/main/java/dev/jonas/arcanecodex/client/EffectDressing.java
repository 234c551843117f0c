package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.registry.ACEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Draws in-world visuals for two status effects: Frostbound encases the entity in an ice shell
 * that thaws as it lapses; Rooted grows vines up the body.
 */
@EventBusSubscriber(modid = "arcanecodex", value = Dist.CLIENT)
public final class EffectDressing {

    private EffectDressing() {
        throw new AssertionError("no instances");
    }

    // ===== Frostbound: the ice shell =====

    /** How much wider than the hitbox the shell sits, so it encloses the body. */
    private static final float ICE_MARGIN = 0.34f;
    /** The remaining duration, in ticks, over which the shell thaws. */
    private static final int ICE_BREAKING = 16;

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        // Invisible entities get neither the ice nor the vines.
        if (entity.isInvisible()) return;
        MobEffectInstance frost = entity.getEffect(ACEffects.FROSTBOUND);
        if (frost != null) ice(event, entity, frost);
        MobEffectInstance rooted = entity.getEffect(ACEffects.ROOTED);
        if (rooted != null) vines(event, entity, rooted);
    }

    private static void ice(RenderLivingEvent.Post<?, ?> event, LivingEntity entity, MobEffectInstance frost) {
        float age = entity.tickCount + event.getPartialTick();

        // In its last ticks the shell shrinks and trembles as it thaws, so it never winks off whole.
        float give = 1f;
        // During the last 16 ticks, t falls from 1 to 0. The shell shrinks from 1.0 to 0.92 of its
        // size while a tremble of up to ±0.02 grows. At 8 ticks left, for example, it is 0.96 ±
        // 0.01.
        if (!frost.isInfiniteDuration() && frost.getDuration() < ICE_BREAKING) {
            float t = frost.getDuration() / (float) ICE_BREAKING;
            give = 0.92f + 0.08f * t + Mth.sin(age * 1.7f) * 0.02f * (1f - t);
        }
        // For a 0.6 × 1.8 hitbox at full size, the shell is 0.94 wide and about 2.0 tall.
        float w = (entity.getBbWidth() + ICE_MARGIN) * give;
        float h = (entity.getBbHeight() + ICE_MARGIN * 0.6f) * give;

        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // The renderer's origin is the feet; sink the shell slightly into the ground so it
        // reads as sitting on it rather than floating.
        poseStack.translate(-w * 0.5f, -0.085f, -w * 0.5f);
        poseStack.scale(w, h, w);
        // This uses the entity's own packed light, so the ice darkens with its surroundings.
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                net.minecraft.world.level.block.Blocks.ICE.defaultBlockState(),
                poseStack, event.getMultiBufferSource(), event.getPackedLight(), OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    // ===== Rooted: the vines =====

    private static final ResourceLocation VINE_TEXTURE =
            ResourceLocation.withDefaultNamespace("block/vine");
    private static final int VINE_TINT = 0x4E9E2A;

    private static void vines(RenderLivingEvent.Post<?, ?> event, LivingEntity entity, MobEffectInstance rooted) {
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(VINE_TEXTURE);
        float age = entity.tickCount + event.getPartialTick();
        float height = entity.getBbHeight();
        float radius = 0.5f * entity.getBbWidth() + 0.02f;

        // They recede over the last half-second.
        float grown = rooted.isInfiniteDuration() || rooted.getDuration() > 10 ? Mth.clamp(age * 0.14f, 0f, 1f)
                : Mth.clamp(rooted.getDuration() / 10f, 0f, 1f);
        if (grown <= 0.02f) return;

        PoseStack poseStack = event.getPoseStack();
        VertexConsumer out = event.getMultiBufferSource()
                .getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
        float r = ((VINE_TINT >> 16) & 0xFF) / 255f;
        float g = ((VINE_TINT >> 8) & 0xFF) / 255f;
        float b = (VINE_TINT & 0xFF) / 255f;

        // Derived from the entity id, so each entity keeps the same vine layout frame to frame.
        int seed = entity.getId() * 31;
        // Six runners, climbing from the feet to varying heights, each swaying on its
        // own phase so the mass never moves as one thing.
        for (int i = 0; i < 6; i++) {
            // The fraction lies in [0, 1) and adds up to 0.8 radians to the evenly spaced angle.
            float spread = (seed + i * 7919) % 360 / 360f;
            float angle = Mth.TWO_PI * i / 6f + spread * 0.8f;
            // Each runner climbs to between 55% and 100% of the hitbox height, scaled by growth.
            float top = height * (0.55f + 0.45f * ((seed + i * 104729) % 100) / 100f) * grown;
            // Runners shorter than 0.15 blocks are skipped.
            if (top < 0.15f) continue;
            float sway = Mth.sin(age * 0.05f + i * 1.7f) * 0.05f;
            poseStack.pushPose();
            strip(out, poseStack.last().pose(), sprite, angle, radius, top, sway, r, g, b, event.getPackedLight());
            poseStack.popPose();
        }
        // Two shorter, darker outer tendrils leaning in toward the body.
        for (int i = 0; i < 2; i++) {
            // The two tendrils sit half a turn apart, both rotated by the same per-entity offset.
            float angle = Mth.PI * i + (seed % 90) / 90f;
            poseStack.pushPose();
            // They sit 0.22 blocks outside the runners, and a negative lean pulls their tops 0.12
            // inward.
            strip(out, poseStack.last().pose(), sprite, angle, radius + 0.22f, height * 0.45f * grown,
                    -0.12f, r * 0.8f, g * 0.8f, b * 0.8f, event.getPackedLight());
            poseStack.popPose();
        }
    }

    /**
     * A run of vine: two crossed quad strips climbing from the feet, so it reads as a ribbon
     * from any angle.
     */
    private static void strip(VertexConsumer out, org.joml.Matrix4f pose, TextureAtlasSprite sprite,
                              float angle, float radius, float top, float lean,
                              float r, float g, float b, int light) {
        float c = Mth.cos(angle);
        float s = Mth.sin(angle);
        float width = 0.30f; // blocks, across the strip
        // Segments are at most 0.6 blocks long. For example, a 1.62-block run gives 3 segments of
        // 0.54.
        int segments = Math.max(1, Mth.ceil(top / 0.6f));
        float step = top / segments;
        for (int k = 0; k < segments; k++) {
            float y0 = k * step;
            float y1 = (k + 1) * step;
            // The lean shifts the strip outward or inward in proportion to height.
            float r0 = radius + lean * (y0 / Math.max(0.01f, top));
            float r1 = radius + lean * (y1 / Math.max(0.01f, top));
            // Two faces crossed on the segment, so neither edge is ever seen edge-on.
            float tx = -s * width * 0.5f;
            float tz = c * width * 0.5f;
            quad(out, pose, sprite, c * r0 - tx, y0, s * r0 - tz, c * r0 + tx, y0, s * r0 + tz,
                    c * r1 + tx, y1, s * r1 + tz, c * r1 - tx, y1, s * r1 - tz, r, g, b, light);
            float px = c * width * 0.5f;
            float pz = s * width * 0.5f;
            quad(out, pose, sprite, c * r0 - px, y0, s * r0 - pz, c * r0 + px, y0, s * r0 + pz,
                    c * r1 + px, y1, s * r1 + pz, c * r1 - px, y1, s * r1 - pz, r, g, b, light);
        }
    }

    private static void quad(VertexConsumer out, org.joml.Matrix4f pose, TextureAtlasSprite sprite,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             float r, float g, float b, int light) {
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        // Every segment maps the whole sprite, with its bottom edge at the lower end, so the vine
        // texture repeats upright.
        vertex(out, pose, x0, y0, z0, u0, v1, r, g, b, light);
        vertex(out, pose, x1, y1, z1, u1, v1, r, g, b, light);
        vertex(out, pose, x2, y2, z2, u1, v0, r, g, b, light);
        vertex(out, pose, x3, y3, z3, u0, v0, r, g, b, light);
    }

    private static void vertex(VertexConsumer out, org.joml.Matrix4f pose,
                               float x, float y, float z, float u, float v,
                               float r, float g, float b, int light) {
        out.addVertex(pose, x, y, z)
                .setColor(r, g, b, 1f)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0f, 1f, 0f);
    }
}
