/*
 * Renders the basin in two independent layers each frame: a ritual effect driven by the ledger
 * state and the ticks since the client saw that state, and a textured liquid surface whose height
 * follows the fill fraction. During SUMMONING, three counter-spinning sigil quads widen and
 * brighten over 120 ticks while a column of red blades rises from the centre. In the BOSS state
 * they keep widening and fade out by tick 150. The surface takes its light from the block with a
 * floor of 11, switching to full brightness and a pulse from CALLED onward. Infinite bounds and
 * off-screen rendering keep the oversized effect from being culled.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.block.SummoningBasinBlockEntity;
import dev.jonas.arcanecodex.coven.CovenLedger;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/**
 * Draws the blood surface in the basin and, while summoning and shortly after
 * the boss appears, the sigil rings and the pillar of the ritual.
 */
public class SummoningBasinRenderer implements BlockEntityRenderer<SummoningBasinBlockEntity> {

    /** Height of the empty pool's floor inside the block. */
    private static final float FLOOR = 3 / 16.0F;
    /** How far the surface rises from the floor when full. */
    private static final float DEPTH = 0.53125F;
    /**
     * Insets the surface quad 2/16 from each side, so it spans 2/16 to 14/16.
     */
    private static final float INSET = 2 / 16.0F;

    private static final ResourceLocation SIGIL =
            ArcaneCodex.id("textures/entity/coven/martyr_sigil.png");

    /** Height of the red column. */
    private static final float HEART = 6.5F;

    public SummoningBasinRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(@NotNull SummoningBasinBlockEntity be, float partialTick,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffers,
                       int packedLight, int packedOverlay) {
        // The effect is drawn before the fill check so it still shows when the basin is empty.
        summoning(be, partialTick, poseStack, buffers);

        float fill = be.fill();
        // A near-empty basin draws no surface at all.
        if (fill <= 0.001F) return;

        Minecraft mc = Minecraft.getInstance();
        TextureAtlasSprite sprite = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(ArcaneCodex.id("block/coven_blood"));

        // Once the Coven has been called, the pool pulses and is drawn at full
        // light.
        float light = 1.0F;
        // Raises block light to at least 11 so the surface is not black in the dark, and keeps sky
        // light as it is.
        int lm = LightTexture.pack(Math.max(LightTexture.block(packedLight), 11),
                LightTexture.sky(packedLight));
        // The ordinal comparison relies on enum order, so every state declared after CALLED also
        // lights the pool.
        if (be.getLevel() != null && be.state().ordinal() >= CovenLedger.State.CALLED.ordinal()) {
            float gameTime = be.getLevel().getGameTime() + partialTick;
            // The pulse swings between 0.7 and 1.0 with a period of about 21 ticks (2π / 0.3).
            light = 0.85F + 0.15F * Mth.sin(gameTime * 0.3F);
            lm = LightTexture.FULL_BRIGHT;
        }

        // A flat surface quad, inset from the rim, at the current fill height.
        float y = FLOOR + DEPTH * fill;
        float min = INSET, max = 1 - INSET;

        VertexConsumer consumer = buffers.getBuffer(RenderType.translucent());
        PoseStack.Pose pose = poseStack.last();

        // Samples the sprite over the same 2/16 to 14/16 range as the quad, so the texture is
        // cropped rather than stretched.
        float u0 = sprite.getU(min), u1 = sprite.getU(max);
        float v0 = sprite.getV(min), v1 = sprite.getV(max);

        vertex(consumer, pose, min, y, min, u0, v0, light, lm);
        vertex(consumer, pose, min, y, max, u0, v1, light, lm);
        vertex(consumer, pose, max, y, max, u1, v1, light, lm);
        vertex(consumer, pose, max, y, min, u1, v0, light, lm);
    }

    // --------------------------------------------------------------- summon

    private static void summoning(SummoningBasinBlockEntity be, float partialTick,
                                  PoseStack poseStack, MultiBufferSource buffers) {
        if (be.getLevel() == null) return;
        CovenLedger.State state = be.state();

        // Ticks since the client saw the current state, plus the partial tick for smooth motion
        // between frames.
        float age = be.getLevel().getGameTime() - be.clientStateSince() + partialTick;

        float strength;    // overall strength of the effect
        float spread;  // how far the circle has opened, in blocks
        if (state == CovenLedger.State.SUMMONING) {
            // t eases from 0 to 1 over 120 ticks, taking strength from 0.25 to 1 and spread from
            // 1.2 to 8 blocks; 8 is where the BOSS branch starts.
            float t = ease(age / 120.0F); // 6 s
            strength = 0.25F + 0.75F * t;
            spread = 1.2F + 6.8F * t;
        } else if (state == CovenLedger.State.BOSS && age < 150) {
            // After the boss appears the circle fades out between ticks 60 and
            // 150 while it keeps widening.
            float t = age / 60.0F;
            // t - 1 stays at or below 0 until tick 60 and then ramps over 90 ticks; at age 105 the
            // eased value is 0.5, so strength is 0.5.
            strength = 1.0F - ease(Math.max(0, t - 1) / 1.5F);
            spread = 8.0F + 3.0F * ease(age / 150.0F);
        } else {
            return;
        }

        // Pulse varies between 0.6 and 1.0.
        float pulse = 0.8F + 0.2F * Mth.sin(age * 0.35F);
        float alpha = Mth.clamp(strength * pulse, 0.0F, 1.0F);
        int a = (int) (alpha * 255);
        // Below 3/255 the effect is skipped entirely.
        if (a < 3) return;

        poseStack.pushPose();
        // Just above the block's floor; each ring is lifted slightly so they
        // don't z-fight.
        poseStack.translate(0.5F, 0.03F, 0.5F);

        // Rings at 100%, 62% and 30% of spread spin at 0.5, -1.1 and 2.4 degrees per tick, the
        // middle one in reverse at 90% alpha; radius is the quad's half-width.
        ring(poseStack, buffers, spread, age * 0.5F, a);
        poseStack.translate(0.0F, 0.01F, 0.0F);
        ring(poseStack, buffers, spread * 0.62F, -age * 1.1F, (int) (a * 0.9F));
        poseStack.translate(0.0F, 0.01F, 0.0F);
        ring(poseStack, buffers, spread * 0.3F, age * 2.4F, a);

        if (state == CovenLedger.State.SUMMONING) {
            pillar(poseStack, buffers, age, strength);
        }
        // Undoes the centring translation and both ring lifts.
        poseStack.popPose();
    }

    private static void ring(PoseStack poseStack, MultiBufferSource buffers,
                             float radius, float spinDegrees, int alpha) {
        poseStack.pushPose();
        // Spins the quad about the vertical axis through the block centre.
        poseStack.mulPose(Axis.YP.rotationDegrees(spinDegrees));
        VertexConsumer consumer = buffers.getBuffer(RenderType.eyes(SIGIL));
        PoseStack.Pose pose = poseStack.last();
        sigilVertex(consumer, pose, -radius, -radius, 0, 0, alpha);
        sigilVertex(consumer, pose, -radius, radius, 0, 1, alpha);
        sigilVertex(consumer, pose, radius, radius, 1, 1, alpha);
        sigilVertex(consumer, pose, radius, -radius, 1, 0, alpha);
        poseStack.popPose();
    }

    /**
     * Six rotating, flickering red blades that narrow and fade towards the
     * top of the column.
     */
    private static void pillar(PoseStack poseStack, MultiBufferSource buffers,
                               float age, float strength) {
        VertexConsumer consumer = buffers.getBuffer(RenderType.lightning());
        Matrix4f matrix = poseStack.last().pose();

        int blades = 6;
        float twist = age * 0.06F;
        // The blade half-width grows from 0.155 at the start of summoning to 0.38 at full
        // strength.
        float base = 0.08F + 0.30F * strength;

        for (int i = 0; i < blades; i++) {
            float angle = twist + i * Mth.TWO_PI / blades;
            // Each blade gets its own frequency and phase, so the blades flicker out of step
            // between 0.3 and 1.0.
            float flicker = 0.65F + 0.35F * Mth.sin(age * (0.9F + i * 0.23F) + i);

            float ox = Mth.cos(angle) * base, oz = Mth.sin(angle) * base;
            // The top edge is a quarter of the width and turned 0.9 radians, which twists each
            // blade as it rises.
            float tx = Mth.cos(angle + 0.9F) * base * 0.25F;
            float tz = Mth.sin(angle + 0.9F) * base * 0.25F;

            int aBase = (int) (190 * strength * flicker);
            int aTop = (int) (90 * strength * flicker); // thins out toward the sky

            // The quad runs from the bottom edge at height 0.6 to the top edge at HEART, pale at
            // the base and deeper red at the top.
            consumer.addVertex(matrix, -ox, 0.6F, -oz)
                    .setColor(0xFF, 0xAA, 0xA0, aBase);
            consumer.addVertex(matrix, ox, 0.6F, oz)
                    .setColor(0xFF, 0xAA, 0xA0, aBase);
            consumer.addVertex(matrix, tx, HEART, tz)
                    .setColor(0xE6, 0x1E, 0x32, aTop);
            consumer.addVertex(matrix, -tx, HEART, -tz)
                    .setColor(0xE6, 0x1E, 0x32, aTop);
        }
    }

    /** The rings and the pillar reach far beyond the block itself. */
    @Override
    public boolean shouldRenderOffScreen(@NotNull SummoningBasinBlockEntity be) {
        return true;
    }

    @Override
    public int getViewDistance() {
        // In blocks.
        return 96;
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull SummoningBasinBlockEntity be) {
        // Infinite bounds keep frustum culling from ever dropping the rings or the pillar.
        return AABB.INFINITE;
    }

    private static void sigilVertex(VertexConsumer consumer, PoseStack.Pose pose,
                                    float x, float z, float u, float v, int alpha) {
        // Colour is white apart from alpha, at full brightness, so the sigil texture shows its own
        // colours.
        consumer.addVertex(pose, x, 0, z)
                .setColor(0xFF, 0xFF, 0xFF, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0, 1, 0);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose,
                               float x, float y, float z, float u, float v,
                               float light, int lightmap) {
        consumer.addVertex(pose, x, y, z)
                .setColor(light, light, light, 0.95F)
                .setUv(u, v)
                .setLight(lightmap)
                .setNormal(pose, 0, 1, 0);
    }

    private static float ease(float x) {
        // Smoothstep: eases in and out.
        float c = Mth.clamp(x, 0, 1);
        // For example, ease(0.5) = 0.5 and ease(0.25) = 0.15625; input outside 0..1 is clamped
        // first.
        return c * c * (3 - 2 * c);
    }

    static int bodyColour() {
        return Vfx.Colors.BLOOD.body();
    }
}
