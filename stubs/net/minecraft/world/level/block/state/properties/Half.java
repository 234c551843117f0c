// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum Half implements StringRepresentable {
    TOP, BOTTOM;

    @Override
    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
