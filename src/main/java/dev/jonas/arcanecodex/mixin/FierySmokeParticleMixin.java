package dev.jonas.arcanecodex.mixin;

import io.redspace.ironsspellbooks.particle.FierySmokeParticle;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Guards a particle that reads the render dispatcher's camera: while there is no camera, the
 * alpha factor is simply full opacity.
 *
 * <p>{@code require = 0}: the mixin is skipped if the target method is not present.
 */
@Mixin(FierySmokeParticle.class)
public class FierySmokeParticleMixin
{
    /**
     * Runs at HEAD so the original body, which reads the camera, is skipped when there is none.
     * The two arguments are not used.
     */
    @Inject(method = "cameraAlphaFactor(FF)F", at = @At("HEAD"), cancellable = true, require = 0)
    private void arcanecodex$guardMissingCamera(float first, float second, CallbackInfoReturnable<Float> cir)
    {
        // With a camera present, the original method runs unchanged.
        if (Minecraft.getInstance().getEntityRenderDispatcher().camera == null)
            cir.setReturnValue(1f);
    }
}
