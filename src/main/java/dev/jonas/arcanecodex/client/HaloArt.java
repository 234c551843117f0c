package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.ArcaneCodex;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Resolves halo textures to their current animation frame.
 *
 * <p>Each school has 8 frames of 3 ticks each, named {@code <school>_N.png}
 * for the plate and {@code <school>_flow_N.png} for the flow layer under
 * {@code textures/entity/halo/}. Schools without their own art fall back to
 * evocation.
 */
@OnlyIn(Dist.CLIENT)
public final class HaloArt {

    /** Frames in the halo animation. */
    public static final int FRAMES = 8;
    /** Ticks each frame holds (a full loop takes 8 * 3 = 24 ticks). */
    private static final int FRAME_TICKS = 3;

    private HaloArt() {
        // Blocks instantiation, even through reflection.
        throw new AssertionError("no instances");
    }

    /** Plate texture for a school at the given age. */
    public static ResourceLocation plate(String schoolId, float ageInTicks) {
        return ArcaneCodex.id("textures/entity/halo/" + known(schoolId) + "_" + frame(ageInTicks) + ".png");
    }

    /** Flow texture for a school at the given age. */
    public static ResourceLocation flow(String schoolId, float ageInTicks) {
        return ArcaneCodex.id("textures/entity/halo/" + known(schoolId) + "_flow_" + frame(ageInTicks) + ".png");
    }

    private static int frame(float ageInTicks) {
        // floorMod keeps frames in 0..7 even for negative ages. Age 25 gives floor(8.33) = 8 and
        // frame 0; age -1 gives -1 and frame 7.
        return Math.floorMod(Mth.floor(ageInTicks / FRAME_TICKS), FRAMES);
    }

    /**
     * The schools with dedicated textures; anything else falls back to evocation.
     */
    private static String known(String schoolId) {
        // A null school id throws NullPointerException here, as Java string switches do.
        return switch (schoolId) {
            case "fire", "ice", "lightning", "holy", "ender", "blood", "evocation", "nature", "eldritch" ->
                    schoolId;
            default -> "evocation";
        };
    }
}
