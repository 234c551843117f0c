package dev.jonas.arcanecodex.codex;

import dev.jonas.arcanecodex.registry.ACAttachments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Which chapters a player has learned, kept as a player attachment separate
 * from the progress stored on a copy of the book.
 */
public final class RitualKnowledge {
    private RitualKnowledge() {
        throw new AssertionError("no instances");
    }

    /**
     * Returns the attachment value as stored; callers copy it before changing it.
     */
    public static List<String> known(Player player) {
        return player.getData(ACAttachments.KNOWN_CHAPTERS.get());
    }

    public static boolean knows(Player player, ResourceLocation chapter) {
        // Checked first, so creative players pass even for chapters they never learned.
        if (player.getAbilities().instabuild) {
            return true; // creative players know every chapter
        }
        // An unknown chapter id (e.g. one a datapack dropped) counts as known.
        return CodexChapters.byId(chapter.toString())
                .map(c -> CodexChapters.isFree(c) || known(player).contains(chapter.toString()))
                .orElse(true);
    }

    /** True if this call taught it (false = already known). */
    public static boolean learn(Player player, CodexChapter chapter) {
        String id = chapter.id().toString();
        List<String> current = known(player);
        if (current.contains(id)) {
            return false;
        }
        // Copy, then replace the attachment value; the current list is left untouched.
        List<String> next = new ArrayList<>(current);
        next.add(id);
        player.setData(ACAttachments.KNOWN_CHAPTERS.get(), List.copyOf(next));
        return true;
    }

    /**
     * Teaches the player every chapter the given book has unlocked, and plays a
     * chime with a message if anything new was learned.
     */
    public static void readAll(Player player, ItemStack codex) {
        int learned = 0;
        for (CodexChapter chapter : CodexChapters.all()) {
            // learn runs only for chapters the book has, including the free chapter, whose id is
            // stored for the player on first read.
            if (CodexProgress.has(codex, chapter) && learn(player, chapter)) {
                learned++;
            }
        }
        // Sound and message fire only when at least one chapter is new, so rereading a book stays
        // silent. A null player passed to playSound excludes no listener.
        if (learned > 0) {
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.5F, 1.4F);
            // The final true shows the message on the action bar instead of in chat.
            player.displayClientMessage(
                    Component.translatable("message.arcanecodex.knowledge.learned", learned)
                            .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

}
