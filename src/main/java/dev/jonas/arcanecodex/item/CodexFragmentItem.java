/*
 * Lets a player right-click a page bundle to unlock one chapter in the first codex found in their
 * inventory. use finds that codex with findCodex, then picks the chapter in one of two ways: the
 * chapter id stored in the stack's FRAGMENT_CHAPTER component, read back by chapterOf, or
 * otherwise CodexChapters.nextLocked. Only the server then unlocks that chapter in the codex,
 * passes it to RitualKnowledge.learn and consumes one fragment. of writes a chapter id into a new
 * fragment, and getName reads it back to name the stack after that chapter.
 */
package dev.jonas.arcanecodex.item;

import dev.jonas.arcanecodex.codex.CodexChapter;
import dev.jonas.arcanecodex.codex.CodexChapters;
import dev.jonas.arcanecodex.codex.CodexProgress;
import dev.jonas.arcanecodex.codex.RitualKnowledge;
import dev.jonas.arcanecodex.registry.ACDataComponents;
import dev.jonas.arcanecodex.registry.ACItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Ein Seitenbündel des Kodex. Rechtsklick liest genau ein Kapitel direkt in
 * den Kodex im Inventar des Spielers ein.
 */
public class CodexFragmentItem extends Item {
    public CodexFragmentItem(Properties properties) {
        super(properties);
    }

    /** Das Kapitel, das dieses Fragment überliefert. */
    public static Optional<CodexChapter> chapterOf(ItemStack fragment) {
        // A stack without the chapter component counts as an unnamed fragment and returns an empty
        // Optional. A stored id is resolved through CodexChapters.byId.
        String id = fragment.get(ACDataComponents.FRAGMENT_CHAPTER.get());
        return id == null ? Optional.empty() : CodexChapters.byId(id);
    }

    public static ItemStack of(CodexChapter chapter) {
        ItemStack fragment = new ItemStack(ACItems.CODEX_FRAGMENT.get());
        // The chapter is stored as its id string, the same form that chapterOf hands to
        // CodexChapters.byId, so a stack built here leads back to its chapter.
        fragment.set(ACDataComponents.FRAGMENT_CHAPTER.get(), chapter.id().toString());
        return fragment;
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(@NotNull Level level, @NotNull Player player,
                                                          @NotNull InteractionHand hand) {
        ItemStack fragment = player.getItemInHand(hand);
        Optional<ItemStack> maybeCodex = findCodex(player);
        if (maybeCodex.isEmpty()) {
            // Both sides return fail so the fragment stays in hand, but only the client shows the
            // red hint in the action bar, so it appears once.
            if (level.isClientSide)
                player.displayClientMessage(Component.translatable("item.arcanecodex.codex_fragment.no_codex")
                        .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(fragment);
        }
        ItemStack codex = maybeCodex.get();

        Optional<CodexChapter> named = chapterOf(fragment);
        // Ein Fragment mit Kapitelnamen liest genau dieses Kapitel; ist es
        // bereits bekannt, schlägt die Benutzung fehl und das Fragment bleibt
        // unverbraucht. Namenlose Fragmente lesen das nächste noch gesperrte
        // Kapitel.
        Optional<CodexChapter> target = named.isPresent()
                ? named.filter(chapter -> !CodexProgress.has(codex, chapter))
                : CodexChapters.nextLocked(codex);
        if (target.isEmpty()) {
            if (level.isClientSide) {
                // A named target can only be empty here because the filter dropped an already
                // known chapter, which gives the duplicate message. An unnamed fragment with
                // nothing left to unlock gives the complete message instead.
                String key = named.isPresent()
                        ? "item.arcanecodex.codex_fragment.duplicate"
                        : "item.arcanecodex.codex_fragment.complete";
                player.displayClientMessage(Component.translatable(key)
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return InteractionResultHolder.fail(fragment);
        }

        // The state changes run only on the server, while the client merely returns sidedSuccess
        // for the swing. For example, a stack of 3 drops to 2 in survival, and a creative player
        // (instabuild) keeps all 3.
        if (!level.isClientSide) {
            CodexChapter chapter = target.get();
            CodexProgress.unlock(codex, chapter);
            RitualKnowledge.learn(player, chapter);
            if (!player.getAbilities().instabuild)
                fragment.shrink(1);

            // Passing a null player sends both sounds to everyone nearby, including the reader.
            level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.6F, 1.2F);

            player.displayClientMessage(Component.translatable("item.arcanecodex.codex_fragment.unlocked",
                    chapter.title().copy().withStyle(ChatFormatting.LIGHT_PURPLE)), true);
        }
        return InteractionResultHolder.sidedSuccess(fragment, level.isClientSide);
    }

    /**
     * Slots are scanned in inventory order, so with several codices only the first one receives
     * chapters. The returned stack is the inventory's own stack, so unlocking writes straight into
     * the player's codex.
     */
    private static Optional<ItemStack> findCodex(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(ACItems.CODEX.get()))
                return Optional.of(stack);
        }
        return Optional.empty();
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        // A named fragment is shown as the translated "named" text around the chapter title.
        // Fragments without a resolvable chapter keep the default item name.
        return chapterOf(stack)
                .<Component>map(c -> Component.translatable("item.arcanecodex.codex_fragment.named", c.title()))
                .orElseGet(() -> super.getName(stack));
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, @NotNull TooltipContext context,
                                @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        // Every fragment gets the same hint line, whether it is named or not.
        tooltip.add(Component.translatable("item.arcanecodex.codex_fragment.hint")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
