// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effective;

    public DifficultyInstance(Difficulty base, long dayTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effective = base == Difficulty.PEACEFUL ? 0f : base.ordinal() * 0.75f + 0.75f;
    }

    public Difficulty getDifficulty() { return base; }
}
