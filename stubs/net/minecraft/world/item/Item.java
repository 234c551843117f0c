// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** An item type: its properties and the behaviour hooks items override. */
public class Item implements ItemLike {
    /** Block -> its block item, filled by BlockItem. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
    }

    @Override
    public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public int getMaxDamage() { return maxDamage; }

    public Rarity getRarity() { return rarity; }

    /** item.<namespace>.<path> from the item's registry id. */
    public String getDescriptionId() {
        if (descriptionId == null) {
            descriptionId = BuiltInRegistries.ITEM.getResourceKey(this).map(ResourceKey::location)
                    .map(id -> "item." + id.getNamespace() + "." + id.getPath().replace('/', '.'))
                    .orElse("item.unregistered");
        }
        return descriptionId;
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Always passes here; Minecraft's version starts eating when the stack carries a food
        // component and the player can eat.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    /**
     * Always false in this stub, whereas Minecraft glints any enchanted stack.
     */
    public boolean isFoil(ItemStack stack) { return false; }

    public boolean isBarVisible(ItemStack stack) { return stack.isDamaged(); }

    public int getBarWidth(ItemStack stack) {
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / Math.max(1, stack.getMaxDamage()));
    }

    public int getBarColor(ItemStack stack) {
        // A linear red-to-green mix here; Minecraft takes the hue from the remaining durability
        // fraction via HSV, so colours between the ends differ.
        float f = Math.max(0.0F, ((float) stack.getMaxDamage() - stack.getDamageValue()) / Math.max(1, stack.getMaxDamage()));
        return (int) ((1.0F - f) * 255) << 16 | (int) (f * 255) << 8;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getResourceKey(this).map(k -> k.location().toString()).orElse(getClass().getSimpleName());
    }

    /** What a tooltip may look up: the level, if there is one. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };

        default Level level() { return null; }

        static TooltipContext of(Level level) {
            return level == null ? EMPTY : new TooltipContext() {
                @Override
                public Level level() { return level; }
            };
        }
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;

        public Properties stacksTo(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            this.maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }
    }
}
