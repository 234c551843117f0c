package dev.jonas.arcanecodex.mixin;

import dev.jonas.arcanecodex.client.DominionLight;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Raises the block light an entity is rendered with to at least the dominion light at its
 * position.
 */
@Mixin(EntityRenderer.class)
public class EntityRendererLightMixin
{
    /**
     * Injected at RETURN, so the vanilla value is computed first and can only be raised here,
     * never lowered.
     */
    @Inject(method = "getBlockLightLevel", at = @At("RETURN"), cancellable = true)
    private void arcanecodex$dominionLight(Entity entity, BlockPos pos, CallbackInfoReturnable<Integer> cir)
    {
        int boost = DominionLight.at(pos);
        // Takes the larger of the two: vanilla 4 with a boost of 12 gives 12, and a boost of 3
        // leaves 4.
        if (boost > cir.getReturnValueI()) cir.setReturnValue(boost);
    }
}
