// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;

/**
 * A player: inventory (hands and armour read from it), abilities, food, item cooldowns, the open
 * menu, and every message sent to it kept in a list (receivedMessages). tick() posts
 * PlayerTickEvent.Pre and Post around the living tick.
 */
public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final String name;
    private final List<Component> receivedMessages = new ArrayList<>();
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int containerCounter;

    public Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public Player(Level level, BlockPos pos, float yRot, String name) {
        this(level, name);
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.ATTACK_KNOCKBACK);
    }

    // --- state ---

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public boolean isCreative() { return abilities.instabuild; }
    /**
     * Always false here; in Minecraft the answer follows the player's game mode.
     */
    @Override public boolean isSpectator() { return false; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public boolean hasDisconnected() { return false; }
    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    // --- messages ---

    /** Every message sent to this player (system and action-bar), oldest first. */
    public List<Component> receivedMessages() { return Collections.unmodifiableList(receivedMessages); }

    public void displayClientMessage(Component message, boolean actionBar) { receivedMessages.add(message); }

    // --- names ---

    @Override public Component getName() { return Component.literal(name); }
    @Override public Component getDisplayName() { return getName(); }

    // --- equipment via the inventory ---

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            default -> { }
        }
    }

    /** Drops a stack in front of the player; death drops are captured for LivingDropsEvent. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (captureDrops() != null) captureDrops().add(item);
        else level().addFreshEntity(item);
        return item;
    }

    @Override
    protected void dropEquipment() { inventory.dropAll(); }

    // --- menus ---

    public OptionalInt openMenu(@Nullable MenuProvider provider) { return OptionalInt.empty(); }

    /**
     * Leaves no menu open; Minecraft's player falls back to its own inventory menu instead.
     */
    public void closeContainer() { containerMenu = null; }

    // --- damage ---

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // There are no game-rule checks for drowning, fall, fire or freeze damage, which
        // Minecraft's player applies here.
        return super.isInvulnerableTo(source)
                || abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean canBeSeenAsEnemy() { return !isSpectator() && super.canBeSeenAsEnemy(); }

    // --- tick ---

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Inventory, abilities, food and experience progress are neither saved nor loaded, unlike
        // in Minecraft.
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
    }

}
