// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

/** A block's sounds; the vanilla constants here carry no sound events (sounds do nothing). */
public class SoundType {
    /**
     * All ten constants pass null for every sound event, unlike Minecraft, where each carries its
     * own break, step, place, hit and fall sounds.
     */
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType WOOL = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType MUD = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType POLISHED_DEEPSLATE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType HONEY_BLOCK = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SCULK_VEIN = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CANDLE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType BONE_BLOCK = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CHAIN = new SoundType(1.0F, 1.0F, null, null, null, null, null);

    public final float volume;
    public final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound,
                     SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
}
