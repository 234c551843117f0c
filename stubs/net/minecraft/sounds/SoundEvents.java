// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod names, as plain events with their ids. */
public final class SoundEvents {
    private SoundEvents() {
    }

    /**
     * Builds the event without entering it in any registry, unlike Minecraft, which registers each
     * sound in the sound event registry under this id.
     */
    private static SoundEvent register(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }

    /**
     * Holder.direct here, so unwrapKey gives empty; in Minecraft these fields are registry
     * references that carry the sound's key.
     */
    private static Holder<SoundEvent> holder(String path) {
        return Holder.direct(register(path));
    }

    public static final SoundEvent AMBIENT_CAVE = register("ambient.cave");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("block.amethyst_block.resonate");
    public static final SoundEvent ANVIL_LAND = register("block.anvil.land");
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = holder("item.armor.equip_netherite");
    public static final SoundEvent BEACON_ACTIVATE = register("block.beacon.activate");
    public static final SoundEvent BEACON_AMBIENT = register("block.beacon.ambient");
    public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon.deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("block.beacon.power_select");
    public static final SoundEvent BELL_BLOCK = register("block.bell.use");
    public static final SoundEvent BELL_RESONATE = register("block.bell.resonate");
    public static final SoundEvent BLAZE_SHOOT = register("entity.blaze.shoot");
    public static final SoundEvent BOOK_PAGE_TURN = register("item.book.page_turn");
    public static final SoundEvent BOOK_PUT = register("item.book.put");
    public static final SoundEvent BUBBLE_COLUMN_UPWARDS_AMBIENT = register("block.bubble_column.upwards_ambient");
    public static final SoundEvent BUBBLE_COLUMN_WHIRLPOOL_AMBIENT = register("block.bubble_column.whirlpool_ambient");
    public static final SoundEvent CAMPFIRE_CRACKLE = register("block.campfire.crackle");
    public static final SoundEvent CHEST_LOCKED = register("block.chest.locked");
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = register("item.chorus_fruit.teleport");
    public static final SoundEvent DEEPSLATE_BRICKS_PLACE = register("block.deepslate_bricks.place");
    public static final SoundEvent DEEPSLATE_PLACE = register("block.deepslate.place");
    public static final SoundEvent ELDER_GUARDIAN_CURSE = register("entity.elder_guardian.curse");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("block.enchantment_table.use");
    public static final SoundEvent ENDERMAN_TELEPORT = register("entity.enderman.teleport");
    public static final SoundEvent ENDER_CHEST_OPEN = register("block.ender_chest.open");
    public static final SoundEvent END_PORTAL_FRAME_FILL = register("block.end_portal_frame.fill");
    public static final SoundEvent END_PORTAL_SPAWN = register("block.end_portal.spawn");
    public static final SoundEvent EVOKER_CAST_SPELL = register("entity.evoker.cast_spell");
    public static final SoundEvent EVOKER_HURT = register("entity.evoker.hurt");
    public static final SoundEvent EVOKER_PREPARE_ATTACK = register("entity.evoker.prepare_attack");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = register("entity.evoker.prepare_summon");
    public static final SoundEvent FIRECHARGE_USE = register("item.firecharge.use");
    public static final SoundEvent FIRE_AMBIENT = register("block.fire.ambient");
    public static final SoundEvent FIRE_EXTINGUISH = register("block.fire.extinguish");
    public static final SoundEvent GENERIC_DRINK = register("entity.generic.drink");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = holder("entity.generic.explode");
    public static final SoundEvent GLASS_BREAK = register("block.glass.break");
    public static final SoundEvent GLASS_HIT = register("block.glass.hit");
    public static final SoundEvent GLASS_PLACE = register("block.glass.place");
    public static final SoundEvent HUSK_AMBIENT = register("entity.husk.ambient");
    public static final SoundEvent HUSK_DEATH = register("entity.husk.death");
    public static final SoundEvent HUSK_HURT = register("entity.husk.hurt");
    public static final SoundEvent ILLUSIONER_MIRROR_MOVE = register("entity.illusioner.mirror_move");
    public static final SoundEvent ILLUSIONER_PREPARE_MIRROR = register("entity.illusioner.prepare_mirror");
    public static final SoundEvent INK_SAC_USE = register("item.ink_sac.use");
    public static final SoundEvent ITEM_FRAME_BREAK = register("entity.item_frame.break");
    public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = register("entity.item_frame.remove_item");
    public static final SoundEvent LAVA_POP = register("block.lava.pop");
    public static final SoundEvent LEASH_KNOT_BREAK = register("entity.leash_knot.break");
    public static final SoundEvent LEASH_KNOT_PLACE = register("entity.leash_knot.place");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("entity.lightning_bolt.impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("entity.lightning_bolt.thunder");
    public static final SoundEvent PHANTOM_FLAP = register("entity.phantom.flap");
    public static final SoundEvent PISTON_CONTRACT = register("block.piston.contract");
    public static final SoundEvent PLAYER_ATTACK_STRONG = register("entity.player.attack.strong");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("entity.player.attack.sweep");
    public static final SoundEvent PLAYER_HURT = register("entity.player.hurt");
    public static final SoundEvent PLAYER_SPLASH = register("entity.player.splash");
    public static final SoundEvent PORTAL_AMBIENT = register("block.portal.ambient");
    public static final SoundEvent PORTAL_TRAVEL = register("block.portal.travel");
    public static final SoundEvent RAVAGER_ATTACK = register("entity.ravager.attack");
    public static final SoundEvent RAVAGER_DEATH = register("entity.ravager.death");
    public static final SoundEvent RAVAGER_HURT = register("entity.ravager.hurt");
    public static final SoundEvent RAVAGER_ROAR = register("entity.ravager.roar");
    public static final SoundEvent RAVAGER_STUNNED = register("entity.ravager.stunned");
    public static final SoundEvent RESPAWN_ANCHOR_AMBIENT = register("block.respawn_anchor.ambient");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = register("block.respawn_anchor.charge");
    public static final SoundEvent RESPAWN_ANCHOR_DEPLETE = register("block.respawn_anchor.deplete");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = register("block.respawn_anchor.set_spawn");
    public static final SoundEvent SCULK_BLOCK_CHARGE = register("block.sculk.charge");
    public static final SoundEvent SCULK_CLICKING = register("block.sculk_sensor.clicking");
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = register("block.sculk_shrieker.shriek");
    public static final SoundEvent SHIELD_BLOCK = register("item.shield.block");
    public static final SoundEvent SHIELD_BREAK = register("item.shield.break");
    public static final SoundEvent SKELETON_AMBIENT = register("entity.skeleton.ambient");
    public static final SoundEvent SKELETON_HURT = register("entity.skeleton.hurt");
    public static final SoundEvent SKELETON_STEP = register("entity.skeleton.step");
    public static final SoundEvent STONE_BREAK = register("block.stone.break");
    public static final SoundEvent TRIDENT_HIT = register("item.trident.hit");
    public static final SoundEvent TRIDENT_HIT_GROUND = register("item.trident.hit_ground");
    public static final Holder<SoundEvent> TRIDENT_THUNDER = holder("item.trident.thunder");
    public static final SoundEvent TRIPWIRE_CLICK_ON = register("block.tripwire.click_on");
    public static final SoundEvent VEX_HURT = register("entity.vex.hurt");
    public static final SoundEvent VILLAGER_DEATH = register("entity.villager.death");
    public static final SoundEvent VILLAGER_HURT = register("entity.villager.hurt");
    public static final SoundEvent VINDICATOR_AMBIENT = register("entity.vindicator.ambient");
    public static final SoundEvent VINDICATOR_DEATH = register("entity.vindicator.death");
    public static final SoundEvent VINDICATOR_HURT = register("entity.vindicator.hurt");
    public static final SoundEvent WARDEN_DIG = register("entity.warden.dig");
    public static final SoundEvent WARDEN_EMERGE = register("entity.warden.emerge");
    public static final SoundEvent WARDEN_ROAR = register("entity.warden.roar");
    public static final SoundEvent WARDEN_SONIC_CHARGE = register("entity.warden.sonic_charge");
    public static final SoundEvent WARDEN_TENDRIL_CLICKS = register("entity.warden.tendril_clicks");
    public static final SoundEvent WOLF_HOWL = register("entity.wolf.howl");
    public static final SoundEvent WOLF_HURT = register("entity.wolf.hurt");
    public static final SoundEvent ZOMBIE_BREAK_WOODEN_DOOR = register("entity.zombie.break_wooden_door");
}
