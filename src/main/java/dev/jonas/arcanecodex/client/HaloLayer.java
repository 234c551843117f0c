package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.dominion.Dominion;
import dev.jonas.arcanecodex.dominion.DominionState;
import dev.jonas.arcanecodex.dominion.DominionTier;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * The halo: stacked glowing plates behind the head of a visible player whose dominion
 * school is resolved. The emperor tier gets a larger halo, a fully opaque top glow layer
 * and an extra, larger counter-spinning plate.
 */
@EventBusSubscriber(modid = "arcanecodex", value = Dist.CLIENT)
public final class HaloLayer {
    private HaloLayer() {
        throw new AssertionError("no instances");
    }

    private static final float RADIUS = 0.72F;          // blocks: half-size of the halo plate
    private static final float EMPEROR_SCALE = 1.25F;
    private static final float BEHIND = 0.42F;          // blocks: offset behind the body
    private static final float TILT = -22.0F;           // degrees
    private static final float SPIN_PER_TICK = 0.25F;

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        // Only players are handled, and invisible ones get no halo.
        if (!(entity instanceof Player player) || entity.isInvisible()) return;
        DominionState state = DominionState.of(player);
        if (state == null) return;
        Dominion.School school = state.resolved();
        if (school == null) return;

        // Partial ticks keep the spin smooth between game ticks.
        float age = entity.tickCount + event.getPartialTick();
        boolean emperor = state.tier() == DominionTier.EMPEROR;
        Vfx.Palette palette = school.palette();
        // 0.72 for most tiers, and 0.72 × 1.25 = 0.9 for the emperor.
        float radius = RADIUS * (emperor ? EMPEROR_SCALE : 1.0F);

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // up to head height
        pose.translate(0, entity.getBbHeight() * 0.86F, 0);
        // follow the body yaw, so the halo stays behind the back while the head turns
        float bodyYaw = Mth.rotLerp(event.getPartialTick(), entity.yBodyRotO, entity.yBodyRot);
        // The rotation comes before the backward translate, so the BEHIND offset is measured along
        // the body's facing rather than the world axis.
        pose.mulPose(Axis.YP.rotationDegrees(-bodyYaw));
        pose.translate(0, 0, -BEHIND);
        MultiBufferSource buffers = event.getMultiBufferSource();
        // Spin is in degrees. At 0.25° per tick and 20 ticks per second that is 5° per second, a
        // full turn every 72 seconds.
        float spin = age * SPIN_PER_TICK;

        // backing plate tinted with the school's deep colour, set slightly behind the rest
        pose.pushPose();
        pose.translate(0, 0, -0.015F);   // 1.5cm behind: no z-fighting with the plate
        plate(pose, buffers.getBuffer(RenderType.entityTranslucentEmissive(HaloArt.flow(school.id(), age))),
                radius, spin, argb(255, palette.deep()));
        pose.popPose();
        // Body plate: white, so the art keeps its own colours.
        plate(pose, buffers.getBuffer(RenderType.entityTranslucentEmissive(HaloArt.plate(school.id(), age))),
                radius, spin, argb(255, 0xFFFFFF));
        // Additive glow layers, stacked for brightness; white so the art is not re-tinted.
        VertexConsumer additive = buffers.getBuffer(
                ACRenderTypes.ADDITIVE_TEXTURED_CULLED.apply(HaloArt.flow(school.id(), age)));
        // All three layers go into one additive buffer, so their brightness adds up. The third
        // layer is slightly weaker (alpha 200) unless the player is emperor.
        plate(pose, additive, radius, spin, argb(255, 0xFFFFFF));
        plate(pose, additive, radius, spin, argb(255, 0xFFFFFF));
        plate(pose, additive, radius, spin, argb(emperor ? 255 : 200, 0xFFFFFF));

        // This translate has no matching pop of its own. The popPose at the end of the method
        // undoes it, and anything drawn after it in this block inherits the offset.
        if (emperor) {
            // larger, slower, counter-spinning plate further behind.
            pose.translate(0, 0, -0.10F);
            // The emperor radius is 0.9 × 1.38 ≈ 1.24. The plate spins backwards at 0.55 of the
            // speed, and its art animates at half speed.
            plate(pose, buffers.getBuffer(RenderType.entityTranslucentEmissive(HaloArt.plate(school.id(), age * 0.5F))),
                    radius * 1.38F, -spin * 0.55F, argb(110, 0xFFFFFF));
        }
        pose.popPose();
    }

    private static int argb(int alpha, int rgb) {
        // Replaces any alpha in rgb. For example, alpha 200 with 0xFFFFFF gives 0xC8FFFFFF.
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * One square in local XZ, rotated 112° about X (nearly vertical, a slight lean) and
     * spun about its own normal by {@code spinDegrees}. Two quads — front then back — so
     * the pair survives back-face culling from any angle.
     */
    private static void plate(PoseStack pose, VertexConsumer buffer, float r, float spinDegrees, int colour) {
        pose.pushPose();
        // 112° is 22° past the vertical 90°, which gives the plate its lean.
        pose.mulPose(Axis.XP.rotationDegrees(112.0F));
        // Applied after the tilt, so the spin turns about the plate's own normal, not the world Y
        // axis.
        pose.mulPose(Axis.YP.rotationDegrees(spinDegrees));
        PoseStack.Pose entry = pose.last();
        // Front face (+Y normal)
        vertex(entry, buffer, -r, -r, 0, 0, colour, 1);
        vertex(entry, buffer, -r, r, 0, 1, colour, 1);
        vertex(entry, buffer, r, r, 1, 1, colour, 1);
        vertex(entry, buffer, r, -r, 1, 0, colour, 1);
        // Back face (-Y normal, reversed winding)
        vertex(entry, buffer, r, -r, 1, 0, colour, -1);
        vertex(entry, buffer, r, r, 1, 1, colour, -1);
        vertex(entry, buffer, -r, r, 0, 1, colour, -1);
        vertex(entry, buffer, -r, -r, 0, 0, colour, -1);
        pose.popPose();
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer,
                               float x, float z, float u, float v, int colour, float normalY) {
        // The normal goes through the pose, so it follows the same tilt and spin as the positions.
        buffer.addVertex(pose, x, 0, z).setColor(colour).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0, normalY, 0);
    }
}
