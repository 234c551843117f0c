package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.block.ScrollShelfBlock;
import dev.jonas.arcanecodex.block.ScrollShelfBlockEntity;
import dev.jonas.arcanecodex.util.SchoolLook;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/**
 * Draws a small glowing tab at the front of every filled drawer of a scroll shelf, in its
 * item's school colours. A drawer whose contents just changed flares for a moment.
 */
@OnlyIn(Dist.CLIENT)
public class ScrollShelfRenderer implements BlockEntityRenderer<ScrollShelfBlockEntity> {

    /** Ticks a drawer flares after its contents change. */
    private static final float FLARE_TICKS = 12.0F;
    /** Half-size of a drawer tab, in blocks. */
    private static final float TAB = 0.045F;

    public ScrollShelfRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(@NotNull ScrollShelfBlockEntity shelf, float partialTick, @NotNull PoseStack pose,
                       @NotNull MultiBufferSource buffers, int light, int overlay) {
        if (shelf.getLevel() == null) return;
        BlockState state = shelf.getBlockState();
        BlockPos pos = shelf.getBlockPos();
        long now = shelf.getLevel().getGameTime();
        Matrix4f matrix = pose.last().pose();
        VertexConsumer core = HaloGeometry.core(buffers);

        for (int slot = 0; slot < ScrollShelfBlockEntity.SLOTS; slot++) {
            ItemStack stack = shelf.getItem(slot);
            if (stack.isEmpty()) continue;
            // Block-local position of the drawer's front face.
            Vec3 at = ScrollShelfBlock.drawerCentre(state, pos, slot)
                    .subtract(pos.getX(), pos.getY(), pos.getZ());
            float since = now - shelf.changedAt(slot) + partialTick;
            float flare = since < FLARE_TICKS ? 1.0F - since / FLARE_TICKS : 0.0F;
            Vfx.Palette palette = SchoolLook.of(stack);
            float size = TAB * (1.0F + 0.6F * flare);
            float x = (float) at.x, y = (float) at.y, z = (float) at.z;
            // A short upright crossed tab, so it reads the same on every facing.
            HaloGeometry.strut(core, matrix, x, y - size, z, x, y + size, z, size,
                    Vfx.whiten(palette.body(), 0.5F * flare), Mth.clamp(0.55F + 0.45F * flare, 0.0F, 1.0F));
        }
    }
}
