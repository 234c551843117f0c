// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.ChatFormatting;

public enum SpellRarity {
    COMMON(ChatFormatting.GRAY),
    UNCOMMON(ChatFormatting.GREEN),
    RARE(ChatFormatting.AQUA),
    EPIC(ChatFormatting.LIGHT_PURPLE),
    LEGENDARY(ChatFormatting.GOLD);

    private final ChatFormatting chatFormatting;

    SpellRarity(ChatFormatting chatFormatting) {
        this.chatFormatting = chatFormatting;
    }

    public ChatFormatting getChatFormatting() { return chatFormatting; }

    public int getValue() { return ordinal(); }
}
