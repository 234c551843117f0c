// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

/** A typed key for a loot context value. */
public class LootContextParam<T> {
    private final ResourceLocation name;

    public LootContextParam(ResourceLocation name) { this.name = name; }

    public ResourceLocation getName() { return name; }

    @Override
    public String toString() { return "<parameter " + name + ">"; }
}
