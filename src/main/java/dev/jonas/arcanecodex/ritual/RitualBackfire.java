package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.codex.CodexChapter;
import dev.jonas.arcanecodex.codex.CodexChapters;
import dev.jonas.arcanecodex.codex.RitualKnowledge;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The <b>unread backfire</b> gate, shared by every rite whose codex chapter must be read
 * first. The chapter is passed in, so the same eruption applies to any ritual.
 */
public final class RitualBackfire {
    /** Most magic damage the eruption deals to the caster. */
    private static final float DAMAGE = 8.0F;
    /** Health the caster always keeps after the magic damage. */
    private static final float SURVIVAL = 1.0F;

    private RitualBackfire() {
        throw new AssertionError("no instances");
    }

    /**
     * Knowledge gate for a ritual guarded by {@code chapterPath}. A player who has read the
     * chapter passes and {@code true} is returned; otherwise the ritual erupts and
     * {@code false} is returned. A chapter missing from the registry lets everyone pass.
     */
    public static boolean gate(Level level, Player player, ItemStack essence, BlockPos focus,
                               String chapterPath, Vfx.Palette palette) {
        CodexChapter chapter = CodexChapters.byId(ArcaneCodex.id(chapterPath).toString()).orElse(null);
        if (chapter != null && !RitualKnowledge.knows(player, chapter.id())) {
            erupt(level, player, essence, focus, chapter, palette);
            return false;
        }
        return true;
    }

    /**
     * The <b>unread backfire</b>: the pedestals are emptied, one essence is taken (outside
     * creative), a block-safe explosion goes off, the caster takes capped magic damage, and
     * the chapter that teaches the rite is named in chat.
     */
    public static void erupt(Level level, Player player, ItemStack essence, BlockPos focus, CodexChapter chapter, Vfx.Palette palette) {
        Vec3 heart = Vec3.atCenterOf(focus).add(0, 1.0, 0);
        RiftRitual.consume(level, focus);
        if (!player.getAbilities().instabuild) essence.shrink(1);
        // Explosion that breaks no blocks.
        level.explode(null, heart.x, heart.y, heart.z, 2.6F, false, Level.ExplosionInteraction.NONE);
        // Magic damage is capped so the caster keeps at least SURVIVAL health.
        if (!player.getAbilities().instabuild) {
            float capped = Math.min(DAMAGE, Math.max(0.0F, player.getHealth() - SURVIVAL));
            if (capped > 0.0F) player.hurt(level.damageSources().magic(), capped);
        }
        Vfx.flash(level, heart, palette, 1.8F);
        Vfx.puff(level, heart, Vfx.ash(palette.deep(), 1.6F, 40), 40, 0.9, 0.04);
        Vfx.puff(level, heart, Vfx.sparkle(palette, 1.2F, 26), 30, 0.7, 0.05);
        level.playSound(null, focus, SoundEvents.EVOKER_CAST_SPELL, SoundSource.BLOCKS, 1.2F, 0.5F);
        player.displayClientMessage(Component
                .translatable("message.arcanecodex.unknown_rite", chapter.title().copy().withStyle(ChatFormatting.DARK_PURPLE))
                .withStyle(ChatFormatting.RED), false);
        ArcaneCodex.LOGGER.debug("Ritual {} backfired at {}: {} has not read it",
                chapter.id(), focus, player.getName().getString());
    }
}
