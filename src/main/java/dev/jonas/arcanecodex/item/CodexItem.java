/*
 * The codex book: right-clicking hands the player and stack to RitualKnowledge.readAll on the
 * server and opens the codex view through CodexClient.open on the client. Its tooltip compares
 * CodexProgress.knownCount with CodexChapters.count.
 */
package dev.jonas.arcanecodex.item;

import dev.jonas.arcanecodex.client.CodexClient;
import dev.jonas.arcanecodex.codex.CodexChapters;
import dev.jonas.arcanecodex.codex.CodexProgress;
import dev.jonas.arcanecodex.codex.RitualKnowledge;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Der Kodex. Rechtsklick öffnet ihn; auf dem Server liest er dabei das
 * Ritualwissen des Spielers ein. Der Tooltip zeigt den Forschungsstand an.
 */
public class CodexItem extends Item {
    public CodexItem(Properties properties) {
        super(properties.stacksTo(1)); // der Kodex lässt sich nicht stapeln
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(@NotNull Level level, @NotNull Player player,
                                                          @NotNull InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Each call takes exactly one of the two branches depending on the side, and sidedSuccess
        // reports success to both.
        if (!level.isClientSide)
            RitualKnowledge.readAll(player, stack);
        if (level.isClientSide)
            CodexClient.open(stack);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, @NotNull TooltipContext context,
                                @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        // For example, 3 of 8 chapters shows "3/8" in gray, and 8 or more known turns the line
        // light purple. Because the check is known <= 1, a codex with a single chapter (1/8) also
        // gets the empty hint.
        int known = CodexProgress.knownCount(stack);
        int total = CodexChapters.count();
        tooltip.add(Component.translatable("item.arcanecodex.codex.progress", known, total)
                .withStyle(known >= total ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY));
        if (known <= 1)
            tooltip.add(Component.translatable("item.arcanecodex.codex.empty")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
