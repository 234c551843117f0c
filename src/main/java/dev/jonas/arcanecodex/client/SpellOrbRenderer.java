/*
 * Draws a spell projectile as three nested, centred cubes at full brightness. A translucent shell
 * in the palette body colour spins one way and pulses in size, while two additive cores spin the
 * other way: a mid core halfway to white and a small white seed. createBodyLayer defines the two
 * cube parts, which the constructor pulls out of the baked layer under the same child names. The
 * render order is shell first, then core, then seed, each in its own pushed pose inside an outer
 * pose that centres on the hitbox and applies the constructor scale.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a spell projectile as a glowing orb: a translucent, breathing
 * outer shell in the palette's body colour and two additive inner cores
 * spinning against it.
 */
@OnlyIn(Dist.CLIENT)
public class SpellOrbRenderer extends EntityRenderer<Projectile> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ArcaneCodex.id("spell_orb"), "main");
    private static final ResourceLocation SOLID = ArcaneCodex.id("textures/entity/spell/beam_solid.png");

    private final ModelPart core;
    private final ModelPart shell;
    private final float scale;
    private final Vfx.Palette palette;

    public SpellOrbRenderer(EntityRendererProvider.Context context, Vfx.Palette palette, float scale) {
        super(context);
        ModelPart root = context.bakeLayer(LAYER);
        this.core = root.getChild("core");
        this.shell = root.getChild("shell");
        this.palette = palette;
        this.scale = scale;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Six-unit cube centred on the origin; it is drawn twice, at 1.2 and at 0.6, giving 7.2
        // and 3.6 units before the constructor scale.
        root.addOrReplaceChild("core",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.ZERO);
        // Eight-unit cube centred on the origin; with the breathing pulse it spans roughly 7.3 to
        // 8.7 units.
        root.addOrReplaceChild("shell",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.ZERO);
        // A 64 by 64 UV space; both cubes sample from offset 0,0.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull Projectile entity) {
        return SOLID;
    }

    @Override
    public void render(@NotNull Projectile entity, float yaw, float partialTicks,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int light) {
        // Adding partialTicks to the tick count makes spin and pulse advance smoothly between
        // ticks.
        float age = entity.tickCount + partialTicks;
        poseStack.pushPose();
        // centre on the hitbox
        poseStack.translate(0.0, entity.getBoundingBox().getYsize() * 0.5, 0.0);
        // Applied to the outer pose, so the constructor scale resizes all three layers together.
        poseStack.scale(scale, scale, scale);

        // A mix factor of 0 returns the body colour unchanged, so the rim is simply the body
        // colour at alpha 130.
        int rimColour = argb(mix(palette.body(), 0xFFFFFF, 0.0F), 130);
        // Halfway to white: a black body gives 127 per channel, that is 0x7F7F7F, at alpha 190.
        int shoulderColour = argb(mix(palette.body(), 0xFFFFFF, 0.5F), 190);
        int coreColour = argb(0xFFFFFF, 255);

        // the outer shell: a slow opposing spin and a faint breathing pulse
        poseStack.pushPose();
        // The shell turns -11 degrees per tick about Y and 5 about Z, against the cores' positive
        // spin.
        poseStack.mulPose(Axis.YP.rotationDegrees(age * -11.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(age * 5.0F));
        // The pulse keeps the shell between 0.91 and 1.09 of its size.
        float breathe = 1.0F + 0.09F * Mth.sin(age * 0.45F);
        poseStack.scale(breathe, breathe, breathe);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucentEmissive(SOLID));
        shell.render(poseStack, consumer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, rimColour);
        poseStack.popPose();

        // the core proper, half-way to white and rotating on two axes
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 6.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(age * 3.0F));
        poseStack.scale(1.2F, 1.2F, 1.2F);
        consumer = buffer.getBuffer(ACRenderTypes.ADDITIVE_TEXTURED.apply(SOLID));
        core.render(poseStack, consumer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, shoulderColour);
        poseStack.popPose();
        // a small white seed inside the core
        poseStack.pushPose();
        // Same rotation as the core, so the seed stays aligned inside it.
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 6.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(age * 3.0F));
        poseStack.scale(0.6F, 0.6F, 0.6F);
        consumer = buffer.getBuffer(ACRenderTypes.ADDITIVE_TEXTURED.apply(SOLID));
        core.render(poseStack, consumer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, coreColour);
        poseStack.popPose();

        poseStack.popPose();
        // Called after the outer pop, so the base renderer works in the entity's untransformed
        // pose.
        super.render(entity, yaw, partialTicks, poseStack, buffer, light);
    }

    /**
     * Uses only the low 24 bits of rgb; alpha is supplied separately.
     */
    private static int argb(int rgb, int alpha) {
        return FastColor.ARGB32.color(alpha, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    /**
     * Blends each 8-bit channel on its own through Mth.lerpInt and repacks them as 0xRRGGBB with
     * no alpha.
     */
    private static int mix(int from, int to, float t) {
        int r = Mth.lerpInt(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = Mth.lerpInt(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = Mth.lerpInt(t, from & 0xFF, to & 0xFF);
        return (r << 16) | (g << 8) | b;
    }
}
