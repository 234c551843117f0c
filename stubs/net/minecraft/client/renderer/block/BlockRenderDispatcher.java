// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in: remembers every block state it was asked to draw; draws nothing. */
public class BlockRenderDispatcher {
    private final List<BlockState> rendered = new ArrayList<>();

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        rendered.add(state);
    }

    public List<BlockState> rendered() { return Collections.unmodifiableList(rendered); }
}
