/*
 * Draws a page projectile as two thin leaves joined along a spine on the z axis, tinted and lit
 * according to its kind. The constructor bakes the layer that createBodyLayer defines and keeps
 * the two leaves by their child names. Each frame, render lifts the model to the middle of the
 * bounding box, turns it by yaw and pitch, adds a roll wobble and shrinks swarm pages to 0.6. It
 * then sets opposite flap angles on the leaves and draws the root, which carries both leaves.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.PageProjectile;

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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a {@link PageProjectile} as a folded sheet of paper whose two leaves flap as it flies,
 * turned along its heading. Ink shots are drawn dark, swarm pages small.
 */
@OnlyIn(Dist.CLIENT)
public class PageRenderer extends EntityRenderer<PageProjectile> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ArcaneCodex.id("page"), "main");

    /** The Redactor's library sheet, which carries the page texture. */
    private static final ResourceLocation TEXTURE = ArcaneCodex.id("textures/entity/redactor_library.png");

    private final ModelPart leafLeft;
    private final ModelPart leafRight;
    private final ModelPart root;

    public PageRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.root = context.bakeLayer(LAYER);
        // These names must match the children added in createBodyLayer, because that layer is what
        // gets baked under LAYER.
        this.leafLeft = root.getChild("leaf_left");
        this.leafRight = root.getChild("leaf_right");
    }

    /**
     * Two thin leaves hinged on a shared spine along z, each 4 wide and 6 long, on a 32x32 sheet.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The left leaf spans x 0 to 4 and the right leaf spans x -4 to 0, so both hinge on x 0
        // and a z rotation swings each one out from the spine.
        root.addOrReplaceChild("leaf_left",
                CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, 0.0F, -3.0F, 4.0F, 0.1F, 6.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("leaf_right",
                CubeListBuilder.create().texOffs(0, 8).addBox(-4.0F, 0.0F, -3.0F, 4.0F, 0.1F, 6.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull PageProjectile entity) {
        return TEXTURE;
    }

    @Override
    public void render(@NotNull PageProjectile page, float entityYaw, float partialTick,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
        float age = page.tickCount + partialTick;
        PageProjectile.Kind kind = page.getKind();
        float size = kind == PageProjectile.Kind.SWARM ? 0.6F : 1.0F;

        poseStack.pushPose();
        // Rotating about the box centre, rather than about the entity's feet, keeps the page
        // spinning in place.
        poseStack.translate(0.0, page.getBoundingBox().getYsize() * 0.5, 0.0);
        // Face along the flight path, then rock gently around it.
        poseStack.mulPose(Axis.YP.rotationDegrees(-page.getYRot()));
        poseStack.mulPose(Axis.XP.rotationDegrees(page.getXRot()));
        // Adding the entity id shifts each page's phase, so nearby pages do not rock in step; the
        // roll stays within 15 degrees either way.
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.sin(age * 0.4F + page.getId()) * 15.0F));
        poseStack.scale(size, size, size);

        // The leaves beat like wings: up to 50 degrees each side of flat, in opposite directions.
        float flap = Mth.sin(age * 0.9F + page.getId() * 0.7F) * 50.0F * Mth.DEG_TO_RAD;
        leafLeft.zRot = flap;
        leafRight.zRot = -flap;

        int color = kind == PageProjectile.Kind.INK
                ? FastColor.ARGB32.color(255, 40, 32, 48)
                : FastColor.ARGB32.color(255, 255, 255, 255);
        // Ink pages take world light and a dark tint, while every other kind is drawn full bright
        // in white.
        int light = kind == PageProjectile.Kind.INK ? packedLight : LightTexture.FULL_BRIGHT;
        root.render(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), light,
                OverlayTexture.NO_OVERLAY, color);

        poseStack.popPose();
        // The pose is popped first, so the base renderer runs in the entity's own frame and not
        // the rotated, scaled one.
        super.render(page, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
