package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.entity.WellspringEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/**
 * The wellspring: a beacon-style beam whose height follows how much of the well is left, and a
 * small pool of water at its base.
 *
 * <p>The beam uses the vanilla beacon-beam rendering. Its rotation is driven by the game time,
 * scaled by a faster rate while the well is being drawn.
 */
@OnlyIn(Dist.CLIENT)
public class WellspringRenderer extends EntityRenderer<WellspringEntity> {

    /** Beam height at a full well, in blocks. */
    private static final float MAX_HEIGHT = 28f;
    /** Beam height at an empty well, in blocks. */
    private static final float MIN_HEIGHT = 3f;
    /** Colour of the beam and the pool. */
    private static final int MANA = 0x4FA8FF;

    private static final float POOL_RADIUS = 1.4f;
    private static final int POOL_SIDES = 24;

    private static final ResourceLocation WATER = ResourceLocation.withDefaultNamespace("block/water_still");

    public WellspringRenderer(final EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(final @NotNull WellspringEntity entity) {
        return BeaconRenderer.BEAM_LOCATION;
    }

    @Override
    public boolean shouldRender(final @NotNull WellspringEntity entity, final @NotNull Frustum frustum,
                                final double camX, final double camY, final double camZ) {
        // Always drawn, so the tall beam is not culled with the entity's small box.
        return true;
    }

    @Override
    public void render(final @NotNull WellspringEntity entity, final float entityYaw, final float partialTick,
                       final @NotNull PoseStack pose, final @NotNull MultiBufferSource buffer,
                       final int packedLight) {
        // Nothing to draw while the well is (almost) closed.
        float close = entity.closingProgress(partialTick);
        // At 2% or less nothing is drawn, the beam included.
        if (close <= 0.02f) return;
        float age = entity.tickCount + partialTick;
        float fill = entity.fill();
        // Doubles both the breath rate and the beam's spin while the well is drawn.
        float speed = entity.drawn() ? 2f : 1f;
        // Height of the beam's base, relative to the entity.
        final float mouth = -1.18f;
        // The breath: +-10% pulse, twice as fast while drawn.
        float breathe = 1f + 0.10f * (float) Math.sin(age * speed * 0.22f);
        // Low when the well is low, tall when the well is full.
        float height = MIN_HEIGHT + (MAX_HEIGHT - MIN_HEIGHT) * (float) Math.pow(fill, 0.7);
        // Fill 0 gives 3 blocks and fill 1 gives 28. Fill 0.5 gives about 3 + 25 × 0.62 ≈ 18.4.
        // The height is then scaled by close and rounded, with a floor of 1 so the beam always has
        // some height.
        int top = Math.max(1, Math.round(height * close));

        // The push keeps the corner offset away from the pool, which is drawn centred on the
        // entity after the pop.
        pose.pushPose();
        pose.translate(-0.5, mouth, -0.5);    // column x,z at the cell's corner, beacon-style
        // The beam itself, through the vanilla beacon-beam rendering, its radii pulsing with the
        // breath and shrinking as the well closes.
        BeaconRenderer.renderBeaconBeam(pose, buffer, BeaconRenderer.BEAM_LOCATION, partialTick, 1f,
                (long) (entity.level().getGameTime() * speed), 0, top, 0xFF000000 | MANA,
                0.16f * breathe * close, 0.28f * breathe * close);
        pose.popPose();

        // Before breath and close, the radius runs from 1.4 × 0.55 = 0.77 at an empty well to 1.4
        // at a full one. The pool sits 0.01 above the beam's base so the two surfaces do not share
        // a plane.
        pool(pose, buffer, mouth + 0.01f, POOL_RADIUS * (0.55f + 0.45f * fill) * breathe * close, close);
    }

    /**
     * The pool at the beam's base: a translucent fan of water-textured wedges around the centre,
     * tinted with the mana colour and fully lit.
     */
    private void pool(final PoseStack pose, final MultiBufferSource buffer, final float y,
                      final float radius, final float close) {
        // The buffer below binds the whole block atlas, so UVs must stay inside this sprite's
        // rectangle.
        TextureAtlasSprite frame = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(WATER);
        VertexConsumer out = buffer.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        Matrix4f m = pose.last().pose();
        // Unpacks MANA into 0..1 channels; 0x4F gives 79 / 255 ≈ 0.31 red.
        float r = ((MANA >> 16) & 0xFF) / 255f;
        float g = ((MANA >> 8) & 0xFF) / 255f;
        float b = (MANA & 0xFF) / 255f;
        float a = 0.82f * close;
        // Centre and half size of the sprite. Rim points map onto the circle inscribed in the
        // sprite.
        float cu = (frame.getU0() + frame.getU1()) * 0.5f;
        float cv = (frame.getV0() + frame.getV1()) * 0.5f;
        float hu = (frame.getU1() - frame.getU0()) * 0.5f;
        float hv = (frame.getV1() - frame.getV0()) * 0.5f;
        // 24 wedges of 15 degrees each.
        for (int i = 0; i < POOL_SIDES; i++) {
            double a0 = 2 * Math.PI * i / POOL_SIDES;
            double a1 = 2 * Math.PI * (i + 1) / POOL_SIDES;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            vertex(out, m, 0, y, 0, r, g, b, a, cu, cv);
            // The rim is drawn at 90% of the centre's alpha.
            vertex(out, m, c1 * radius, y, s1 * radius, r, g, b, a * 0.9f, cu + c1 * hu, cv + s1 * hv);
            vertex(out, m, c0 * radius, y, s0 * radius, r, g, b, a * 0.9f, cu + c0 * hu, cv + s0 * hv);
            // The centre again, closing the wedge as a quad.
            vertex(out, m, 0, y, 0, r, g, b, a, cu, cv);
        }
    }

    private static void vertex(final VertexConsumer out, final Matrix4f m, final float x, final float y,
                               final float z, final float r, final float g, final float b, final float a,
                               final float u, final float v) {
        // Full brightness with an upward normal, so the world light does not shade the pool.
        out.addVertex(m, x, y, z).setColor(r, g, b, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(0, 1, 0);
    }
}
