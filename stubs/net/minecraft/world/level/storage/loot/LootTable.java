// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.storage.loot;

/** A loot table; the stand-in names tables by ResourceKey and rolls nothing. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable();
}
