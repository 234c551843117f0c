// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Stand-in: remembers every held item it was asked to draw; draws nothing. */
public class ItemInHandRenderer {
    private final List<ItemStack> rendered = new ArrayList<>();

    public void renderItem(LivingEntity entity, ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        rendered.add(stack);
    }

    public List<ItemStack> rendered() { return Collections.unmodifiableList(rendered); }
}
