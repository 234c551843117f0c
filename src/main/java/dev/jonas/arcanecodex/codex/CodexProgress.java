/*
 * Reads and updates the list of unlocked chapter ids stored as a component on a codex stack. has
 * treats the opening chapter as unlocked without storing it, and knownCount and complete are both
 * built on has.
 */
package dev.jonas.arcanecodex.codex;

import dev.jonas.arcanecodex.registry.ACDataComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Which chapters a copy of the codex has unlocked, stored as a data component
 * on the item.
 */
public final class CodexProgress {
    private CodexProgress() {
        throw new AssertionError("no instances");
    }

    public static List<String> unlocked(ItemStack codex) {
        List<String> stored = codex.get(ACDataComponents.UNLOCKED_CHAPTERS.get());
        // A stack with no component yet reads as an empty list, so has and unlock need no null
        // check.
        return stored == null ? List.of() : stored;
    }

    public static boolean has(ItemStack codex, CodexChapter chapter) {
        return CodexChapters.isFree(chapter) || unlocked(codex).contains(chapter.id().toString());
    }

    public static int knownCount(ItemStack codex) {
        return (int) CodexChapters.all().stream().filter(chapter -> has(codex, chapter)).count();
    }

    /** True if this call changed the contents (false = already known). */
    public static boolean unlock(ItemStack codex, CodexChapter chapter) {
        List<String> current = unlocked(codex);
        String id = chapter.id().toString();
        if (current.contains(id)) {
            return false;
        }
        // The list is copied before adding because the stored list is kept immutable through
        // List.copyOf.
        List<String> next = new ArrayList<>(current);
        next.add(id);
        codex.set(ACDataComponents.UNLOCKED_CHAPTERS.get(), List.copyOf(next));
        return true;
    }

    public static boolean complete(ItemStack codex) {
        return knownCount(codex) >= CodexChapters.count();
    }
}
