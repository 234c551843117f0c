package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.ForceDomeEntity;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the force dome as a translucent sphere centred on the entity, with a lattice of
 * latitude rings and meridians. The shell thins as the dome loses integrity, flares where it was
 * last struck, pulses while mending and breaks apart while shattering.
 */
@OnlyIn(Dist.CLIENT)
public class ForceDomeRenderer extends EntityRenderer<ForceDomeEntity> {

    private static final ResourceLocation SOLID = ArcaneCodex.id("textures/entity/spell/beam_solid.png");

    /** Latitude bands from pole to pole, and meridians around the axis. */
    private static final int BANDS = 12;
    private static final int SEGMENTS = 24;

    public ForceDomeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull ForceDomeEntity entity) {
        return SOLID;
    }

    /** The shell is far larger than a usual entity, so it is never culled. */
    @Override
    public boolean shouldRender(@NotNull ForceDomeEntity entity, @NotNull Frustum frustum,
                                double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void render(@NotNull ForceDomeEntity dome, float entityYaw, float partialTick,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
        float radius = dome.radius();
        float shatter = dome.shatterProgress(partialTick);
        if (radius <= 0.0F || shatter >= 1.0F) return;
        float age = dome.age() + partialTick;
        float integrity = Mth.clamp(dome.integrity(), 0.0F, 1.0F);
        float flash = dome.hitFlash(partialTick);
        Vfx.Palette palette = dome.hostileToPlayers() ? Vfx.Colors.BLOOD : Vfx.Colors.FORCE;

        // A mending dome breathes; a shattering one swells slightly as it breaks.
        float mend = dome.isMending() ? 0.5F + 0.5F * Mth.sin(age * 0.2F) : 0.0F;
        float scale = radius * (1.0F + 0.06F * shatter);
        float fade = 1.0F - shatter;

        poseStack.pushPose();
        // A slow turn keeps the lattice from looking static.
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 0.4F));
        Matrix4f pose = poseStack.last().pose();
        VertexConsumer shell = HaloGeometry.shell(buffer);
        VertexConsumer core = HaloGeometry.core(buffer);

        Vector3f hit = new Vector3f(dome.hitDirection());
        if (hit.lengthSquared() > 1.0E-6F) hit.normalize();
        // Bring the strike direction into the turning frame of the lattice.
        hit.rotateY(-age * 0.4F * Mth.DEG_TO_RAD);

        // Translucent panels, brighter near the last strike. While shattering, panels drop out in
        // a fixed scattered order.
        float shellAlpha = (0.10F + 0.12F * integrity + 0.08F * mend) * fade;
        for (int band = 0; band < BANDS; band++) {
            float lat0 = Mth.PI * band / BANDS;
            float lat1 = Mth.PI * (band + 1) / BANDS;
            for (int seg = 0; seg < SEGMENTS; seg++) {
                if (shatter > 0.0F && ((band * 7 + seg * 13) % 17) / 17.0F < shatter) continue;
                float lon0 = Mth.TWO_PI * seg / SEGMENTS;
                float lon1 = Mth.TWO_PI * (seg + 1) / SEGMENTS;
                Vector3f a = point(lat0, lon0), b = point(lat0, lon1), c = point(lat1, lon1), d = point(lat1, lon0);
                float near = Math.max(0.0F, new Vector3f(a).add(c).normalize().dot(hit));
                float alpha = shellAlpha + 0.5F * flash * near * near * near;
                int rgb = Vfx.whiten(palette.body(), 0.6F * flash * near);
                panel(shell, pose, a, b, c, d, scale, rgb, alpha);
            }
        }

        // The lattice: latitude rings and meridians as thin struts over the panels.
        float lineAlpha = (0.35F + 0.45F * integrity + 0.2F * mend) * fade;
        int lineRgb = Vfx.whiten(palette.core(), 0.2F + 0.5F * flash);
        float width = 0.035F * Math.max(1.0F, radius * 0.25F);
        for (int band = 1; band < BANDS; band++) {
            float lat = Mth.PI * band / BANDS;
            for (int seg = 0; seg < SEGMENTS; seg++) {
                Vector3f p = point(lat, Mth.TWO_PI * seg / SEGMENTS).mul(scale);
                Vector3f q = point(lat, Mth.TWO_PI * (seg + 1) / SEGMENTS).mul(scale);
                HaloGeometry.strut(core, pose, p.x, p.y, p.z, q.x, q.y, q.z, width, lineRgb, lineAlpha);
            }
        }
        for (int seg = 0; seg < SEGMENTS; seg += 2) {
            float lon = Mth.TWO_PI * seg / SEGMENTS;
            for (int band = 0; band < BANDS; band++) {
                Vector3f p = point(Mth.PI * band / BANDS, lon).mul(scale);
                Vector3f q = point(Mth.PI * (band + 1) / BANDS, lon).mul(scale);
                HaloGeometry.strut(core, pose, p.x, p.y, p.z, q.x, q.y, q.z, width, lineRgb, lineAlpha * 0.8F);
            }
        }

        poseStack.popPose();
        super.render(dome, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** A unit-sphere point at polar angle {@code lat} from +Y and azimuth {@code lon}. */
    private static Vector3f point(float lat, float lon) {
        float s = Mth.sin(lat);
        return new Vector3f(s * Mth.cos(lon), Mth.cos(lat), s * Mth.sin(lon));
    }

    /** One double-sided panel between four unit-sphere corners, scaled to the dome. */
    private static void panel(VertexConsumer out, Matrix4f pose, Vector3f a, Vector3f b, Vector3f c, Vector3f d,
                              float scale, int rgb, float alpha) {
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float bl = (rgb & 0xFF) / 255.0F;
        HaloGeometry.quad(out, pose,
                a.x * scale, a.y * scale, a.z * scale, b.x * scale, b.y * scale, b.z * scale,
                c.x * scale, c.y * scale, c.z * scale, d.x * scale, d.y * scale, d.z * scale, r, g, bl, alpha);
        HaloGeometry.quad(out, pose,
                d.x * scale, d.y * scale, d.z * scale, c.x * scale, c.y * scale, c.z * scale,
                b.x * scale, b.y * scale, b.z * scale, a.x * scale, a.y * scale, a.z * scale, r, g, bl, alpha);
    }
}
