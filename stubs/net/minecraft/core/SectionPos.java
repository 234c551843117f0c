// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.core;

/** 16-block section coordinates. */
public final class SectionPos {
    private SectionPos() {}

    public static int blockToSectionCoord(int block) { return block >> 4; }

    public static int blockToSectionCoord(double block) { return ((int) Math.floor(block)) >> 4; }

    public static int sectionToBlockCoord(int section) { return section << 4; }

    public static int sectionToBlockCoord(int section, int offset) { return (section << 4) + offset; }
}
