package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.block.CodexStandBlock;
import dev.jonas.arcanecodex.block.CodexStandBlockEntity;

import net.minecraft.client.model.BookModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the vanilla book model above the stand, tilted and turned to the
 * stand's facing. The cover spread and page flips come from the block entity
 * and are fed to {@link BookModel#setupAnim}, as the enchanting table does.
 */
@OnlyIn(Dist.CLIENT)
public class CodexStandRenderer implements BlockEntityRenderer<CodexStandBlockEntity> {

    private static final ResourceLocation BOOK_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/enchanting_table_book.png");

    private final BookModel book;

    public CodexStandRenderer(BlockEntityRendererProvider.Context context) {
        this.book = new BookModel(context.bakeLayer(ModelLayers.BOOK));
    }

    @Override
    public void render(@NotNull CodexStandBlockEntity stand, float partialTick, @NotNull PoseStack pose,
                       @NotNull MultiBufferSource buffers, int light, int overlay) {
        float spread = Mth.lerp(partialTick, stand.bookSpreadPrev, stand.bookSpread);
        // Below this the book counts as closed and nothing is drawn, so the push and pop below are
        // also skipped.
        if (spread <= 0.01F) return;

        // Every transform until the pop at the end applies only to the book and is undone
        // afterwards.
        pose.pushPose();
        pose.translate(0.5F, 0.78F, 0.5F);
        Direction facing = stand.getBlockState().getValue(CodexStandBlock.FACING);
        // Turn to match the stand's facing.
        pose.mulPose(Axis.YP.rotationDegrees(-facing.getClockWise().toYRot()));
        // Lean the book over so it lies open at an angle.
        pose.mulPose(Axis.ZP.rotationDegrees(67.5F));
        pose.translate(0.0F, -0.125F, 0.0F);

        float flip = Mth.lerp(partialTick, stand.pageFlipPrev, stand.pageFlip);
        // Each page runs a sawtooth over the fractional flip, half a cycle apart from the other.
        // For flip 0: left is 0.25 * 1.6 - 0.3 = 0.1, right is 0.75 * 1.6 - 0.3 = 0.9. The clamp
        // holds each at 0 or 1 near the ends of its cycle.
        float pageL = Mth.clamp((Mth.frac(flip + 0.25F) * 1.6F) - 0.3F, 0.0F, 1.0F);
        float pageR = Mth.clamp((Mth.frac(flip + 0.75F) * 1.6F) - 0.3F, 0.0F, 1.0F);
        // The open amount handed to the model is 1.2 times the spread, so a spread of 0.5 opens it
        // to 0.6.
        book.setupAnim(0.0F, pageL, pageR, spread * 1.2F);
        book.render(pose, buffers.getBuffer(RenderType.entitySolid(BOOK_TEXTURE)), light, overlay, -1);
        pose.popPose();
    }
}
