// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.server.network.Filterable;

/** The pages of a book and quill. */
public record WritableBookContent(List<Filterable<String>> pages) {
    public static final WritableBookContent EMPTY = new WritableBookContent(List.of());
}
