// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    /** Where on an entity a look-at aims: its feet or its eyes. */
    public enum Anchor {
        FEET,
        EYES
    }
}
