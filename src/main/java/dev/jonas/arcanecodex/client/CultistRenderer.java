package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.coven.CovenPose;
import dev.jonas.arcanecodex.entity.CultistEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Renders Coven combatants with layered luminous rank thread and an Overload glow, plus a
 * Dominion-transit drop that sinks them into the ground.
 */
@OnlyIn(Dist.CLIENT)
public class CultistRenderer<T extends CultistEntity> extends MobRenderer<T, CultistModel<T>> {

    /**
     * Layer the constructor bakes the body model from; the same location has to be registered with
     * the layer definition.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ArcaneCodex.id("cultist"), "main");

    private final ResourceLocation skin;
    private final float scale;

    public CultistRenderer(EntityRendererProvider.Context context, String rank, float scale) {
        // The shadow radius grows with the rank's scale, e.g. scale 1.5 gives a 0.675-block
        // shadow.
        super(context, new CultistModel<>(context.bakeLayer(LAYER)), 0.45f * scale);
        this.skin = ArcaneCodex.id("textures/entity/coven/" + rank + ".png");
        this.scale = scale;
        // Layers draw in the order added: the two glow layers, then the drained skin, then the
        // overload surge. This one is the idle eye glow; the next is the cast glow that appears
        // only while casting.
        addLayer(new Light<>(this, ArcaneCodex.id("textures/entity/coven/" + rank + "_eyes.png"), false));
        addLayer(new Light<>(this, ArcaneCodex.id("textures/entity/coven/" + rank + "_cast.png"), true));
        addLayer(new Withered<>(this, ArcaneCodex.id("textures/entity/coven/" + rank + "_drained.png")));
        addLayer(new Overload<>(this, ArcaneCodex.id("textures/entity/coven/" + rank + "_overload.png")));
    }

    /** Translucent drained skin layered over the body whose alpha tracks the drain progress. */
    private static final class Withered<T extends CultistEntity> extends RenderLayer<T, CultistModel<T>> {

        private final ResourceLocation texture;

        Withered(RenderLayerParent<T, CultistModel<T>> parent, ResourceLocation texture) {
            super(parent);
            this.texture = texture;
        }

        @Override
        public void render(@NotNull PoseStack poseStack, @NotNull MultiBufferSource buffers, int light,
                           @NotNull T entity, float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            // Below a 2% drain nothing is drawn, which avoids a near-invisible overlay pass.
            float drain = entity.drainProgress(partialTick);
            if (drain < 0.02f) return;
            // The drained skin reaches full opacity at about 71% drain, e.g. drain 0.5 gives 0.7,
            // which is alpha 178.
            int alpha = (int) (Mth.clamp(drain * 1.4f, 0f, 1f) * 255);
            VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(texture));
            getParentModel().renderToBuffer(poseStack, consumer, light, OverlayTexture.NO_OVERLAY,
                    net.minecraft.util.FastColor.ARGB32.color(alpha, 255, 255, 255));
        }
    }

    /**
     * A white surge over the skin that swells and quickens as a martyr winds up to a detonation,
     * with a full flash just before release.
     */
    private static final class Overload<T extends CultistEntity> extends RenderLayer<T, CultistModel<T>> {

        private final RenderType type;

        Overload(RenderLayerParent<T, CultistModel<T>> parent, ResourceLocation texture) {
            super(parent);
            this.type = RenderType.eyes(texture);
        }

        @Override
        public void render(@NotNull PoseStack poseStack, @NotNull MultiBufferSource buffers, int light,
                           @NotNull T entity, float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            // Only a living martyr winding up glows with the swelling white shimmer.
            if (entity.covenPose() != CovenPose.MARTYR || entity.deathTime > 0) return;
            // At least one tick, so a zero or negative wind-up never divides by zero below.
            float windUp = Math.max(1, entity.poseArg());
            float age = entity.poseAge(partialTick);
            float p = Mth.clamp(age / windUp, 0f, 1f);
            // Pulse that quickens and deepens as it nears the end.
            float rate = 0.35f + 2.2f * p * p;
            // The pulse swings between 0.10 and 1.00.
            float pulse = 0.55f + 0.45f * Mth.sin(age * rate);
            // The ramp saturates at about 77% of the wind-up; after that only the pulse varies the
            // glow.
            float strength = Mth.clamp(p * 1.3f, 0f, 1f) * pulse;
            // Final flash right before detonation.
            if (age > windUp - 4f) strength = 1f;
            int alpha = (int) (Mth.clamp(strength, 0f, 1f) * 255);
            // Full-bright light, so the surge ignores world light.
            getParentModel().renderToBuffer(poseStack, buffers.getBuffer(type), LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY,
                    net.minecraft.util.FastColor.ARGB32.color(alpha, 255, 255, 255));
        }
    }

    /** Additive luminous thread at full brightness; animates or builds on the cast pose. */
    private static final class Light<T extends CultistEntity> extends RenderLayer<T, CultistModel<T>> {

        private final RenderType type;
        private final boolean cast;

        Light(RenderLayerParent<T, CultistModel<T>> parent, ResourceLocation texture, boolean cast) {
            super(parent);
            this.type = RenderType.eyes(texture);
            this.cast = cast;
        }

        @Override
        public void render(@NotNull PoseStack poseStack, @NotNull MultiBufferSource buffers, int light,
                           @NotNull T entity, float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            float strength;
            if (cast) {
                strength = entity.castGlow(partialTick);
                if (strength < 0.02f) return;
            } else {
                // The idle glow flickers between 0.70 and 1.00. The entity id shifts the phase so
                // neighbours do not pulse in step.
                strength = 0.85f + 0.15f * Mth.sin(ageInTicks * 0.21f + entity.getId() * 1.7f);
            }
            // Dominion draws the light out too.
            strength *= 1f - entity.drainProgress(partialTick);
            // Pin the additive light to full brightness.
            VertexConsumer consumer = buffers.getBuffer(type);
            // Drain above 1 would push strength below zero, so alpha is clamped to 0–255.
            int alpha = (int) (Mth.clamp(strength, 0f, 1f) * 255);
            getParentModel().renderToBuffer(poseStack, consumer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                    net.minecraft.util.FastColor.ARGB32.color(alpha, 255, 255, 255));
        }
    }

    // The martyr overload burst is drawn after the swell transform is popped, at the cultist's
    // true origin.
    @Override
    public void render(@NotNull T entity, float yaw, float partialTick, @NotNull PoseStack poseStack,
                       @NotNull MultiBufferSource buffers, int light) {
        // Set before any branch renders so the model animates with this frame's interpolation.
        model.partialTick = partialTick;
        // Dominion overrides every pose: the body thins and shivers progressively.
        float drain = entity.drainProgress(partialTick);
        if (drain > 0f) {
            // A dying cultist past 97% drain is not rendered at all, and that includes its name
            // tag. This branch runs before the death branch, so a drained corpse thins instead of
            // sinking.
            if (entity.deathTime > 0 && drain > 0.97f) return; // gone
            poseStack.pushPose();
            // At full drain the body is 78% as wide and 94% as tall.
            float thin = 1f - 0.22f * drain;
            // The shiver starts only past 60% drain and reaches at most 0.02 blocks. It moves
            // diagonally, so x and z shift in opposite directions.
            float shiver = drain > 0.6f ? Mth.sin(entity.tickCount * 2.3f) * 0.02f * drain : 0f;
            poseStack.translate(shiver, 0f, -shiver);
            poseStack.scale(thin, 1f - 0.06f * drain, thin);
            super.render(entity, yaw, partialTick, poseStack, buffers, light);
            poseStack.popPose();
            return;
        }
        // The corpse sinks into the ground as it dies; the lie-down tip comes from setupRotations.
        if (entity.deathTime > 0) {
            poseStack.pushPose();
            // At full sink the corpse drops half a block, times the rank scale.
            poseStack.translate(0f, -0.5f * entity.corpseSink(partialTick) * scale, 0f);
            super.render(entity, yaw, partialTick, poseStack, buffers, light);
            poseStack.popPose();
            return;
        }
        // A martyr only reaches this pose after the death check, so a dying martyr sinks rather
        // than swelling.
        if (entity.covenPose() == CovenPose.MARTYR) {
            // Wind-up: the body swells and trembles with rising magick until detonation.
            float windUp = Math.max(1, entity.poseArg());
            float age = entity.poseAge(partialTick);
            float p = Mth.clamp(age / windUp, 0f, 1f);
            // Collapse inward over the last four ticks before release.
            float implode = Mth.clamp((age - (windUp - 4f)) / 4f, 0f, 1f);
            poseStack.pushPose();
            // At the end (p = 1, implode = 1) the body is 0.94 as wide and 0.96 as tall, and the
            // shake has faded to zero.
            float swell = 1f + 0.16f * p * p - 0.22f * implode;
            float shake = 0.035f * p * p * (1f - implode);
            poseStack.translate(Mth.sin(age * 3.1f) * shake, 0f, Mth.cos(age * 2.7f) * shake);
            poseStack.scale(swell, 1f + 0.08f * p * p - 0.12f * implode, swell);
            super.render(entity, yaw, partialTick, poseStack, buffers, light);
            poseStack.popPose();
            // The pose stack passed here has the swell popped but not the rank scale, so the scale
            // is handed over separately.
            MartyrOverload.render(entity, p, implode, age, scale, poseStack, buffers);
            return;
        }
        // Transit sinking applies only when no drain, death or martyr pose took the frame.
        float depth = entity.transitDepth(partialTick);
        if (depth <= 0f) {
            super.render(entity, yaw, partialTick, poseStack, buffers, light);
            return;
        }
        poseStack.pushPose();
        // Sink the whole figure below ground by the transit depth.
        poseStack.translate(0f, -2.1f * depth * scale, 0f);
        super.render(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.popPose();
    }

    @Override
    protected float getFlipDegrees(@NotNull T entity) {
        // This disables the vanilla sideways death flip; the forward tip in setupRotations
        // replaces it.
        return 0f; // never upside-down, even in the death tip
    }

    @Override
    protected void setupRotations(@NotNull T entity, @NotNull PoseStack poseStack, float bob,
                                  float yBodyRot, float partialTick, float scale) {
        // The base rotations come first, so the tip happens around the body's own yaw.
        super.setupRotations(entity, poseStack, bob, yBodyRot, partialTick, scale);
        // Instead of the sideways flip, the corpse holds upright a moment and then tips forward.
        if (entity.deathTime > 0) {
            // On the first death tick with no partial tick this is 0.
            float t = (entity.deathTime - 1 + partialTick);
            // Nothing through the first 6 ticks, then an accelerating roll over 12 ticks.
            float x = Mth.clamp((t - 6f) / 12f, 0f, 1f);
            float fall = x * x;
            poseStack.translate(0f, 0f, 0f);
            poseStack.mulPose(Axis.XP.rotationDegrees(-78f * fall)); // forward, easing over
        }
    }

    @Override
    protected void scale(@NotNull T entity, @NotNull PoseStack poseStack, float partialTick) {
        // The scale is uniform, so the model keeps its proportions at every rank.
        poseStack.scale(scale, scale, scale);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull T entity) {
        return skin;
    }
}
