/*
 * A helmet whose wearer gains blood spell power and movement speed that grow with missing health,
 * and which fully heals the wearer when they kill something at low health, once per cooldown.
 * onWearerTick runs on the server every fifth tick. It computes wound and keeps two transient
 * attribute modifiers in step through modify, adding a brow drip and a heartbeat sound.
 * onWearerKill checks the same health threshold and the same item cooldown the heartbeat reads,
 * then heals, starts the cooldown and sends a blood stream from victim to wearer.
 */
package dev.jonas.arcanecodex.item;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.BloodFlowEntity;
import dev.jonas.arcanecodex.registry.ACArmorMaterials;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Die Dornenkrone. Sie verwandelt die eigene Zerstörung in Macht: je größer
 * die Wunde, desto stärker die Blutzauber, desto schneller die Flucht. Tötet
 * ihr Träger bei höchstens {@value #LAST_STAND_PERCENT}% Leben, wird er voll
 * geheilt und die Krone geht in Abklingzeit.
 */
@EventBusSubscriber(modid = "arcanecodex")
public class CrownOfThornsItem extends ArmorItem {
    /** Blutzauber-Macht bei aufgerissenem Schädel. */
    public static final int MAX_BLOOD_PERCENT = 75;
    /** Laufgeschwindigkeit bei aufgerissenem Schädel. */
    public static final int MAX_SPEED_PERCENT = 35;
    /** Schwelle des letzten Atemzugs. */
    public static final int LAST_STAND_PERCENT = 20;
    /** Erholung nach dem letzten Blutfest, in Ticks. */
    private static final int FEAST_COOLDOWN = 20 * 60;

    /**
     * Fixed ids let modify replace the previous amount instead of stacking a new modifier every
     * update, and they let the bonus be removed after the crown comes off.
     */
    private static final ResourceLocation BLOOD_POWER = ArcaneCodex.id("crown_of_thorns_blood");
    private static final ResourceLocation SPEED = ArcaneCodex.id("crown_of_thorns_speed");

    public CrownOfThornsItem(Properties properties) {
        super(ACArmorMaterials.CROWN, Type.HELMET, properties);
    }

    /** Trägt das Wesen die Krone? */
    public static boolean wearing(LivingEntity entity) {
        // Only the head slot is checked, and any CrownOfThornsItem subclass counts as worn.
        return entity.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof CrownOfThornsItem;
    }

    /** Maß der Wunde in [0, 1]: leichte Risse ziehen kaum, der blutende Schädel voll. */
    public static double wound(LivingEntity entity) {
        // The clamp keeps the value in [0, 1] even if health exceeds max health. The exponent 1.6
        // makes small wounds count little: 10 of 20 health gives 0.5^1.6 ≈ 0.33, while 10% missing
        // gives only about 0.025.
        double missing = Mth.clamp(1.0 - entity.getHealth() / entity.getMaxHealth(), 0.0, 1.0);
        return Math.pow(missing, 1.6);
    }

    /** Speist Blutmacht und Flucht; das volle Ausmaß erst bei großer Wunde. */
    @SubscribeEvent
    public static void onWearerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // The handler runs on the server every fifth tick. The later tickCount % 20 checks still
        // fire once a second, because every multiple of 20 is also a multiple of 5.
        if (!(player.level() instanceof ServerLevel server) || player.tickCount % 5 != 0) return;

        boolean worn = wearing(player);
        double wound = worn ? wound(player) : 0.0;
        // Both modifiers are updated even when the crown is not worn, with wound 0, so modify
        // strips them after removal. With ADD_MULTIPLIED_BASE, a wound of 0.33 adds about 25% of
        // base blood power and about 11.5% of base speed.
        modify(player, AttributeRegistry.BLOOD_SPELL_POWER, BLOOD_POWER, MAX_BLOOD_PERCENT / 100.0 * wound);
        modify(player, Attributes.MOVEMENT_SPEED, SPEED, MAX_SPEED_PERCENT / 100.0 * wound);

        if (!worn) return;

        // Die offene Stirn blutet bei tiefer Wunde.
        if (wound > 0.2 && player.tickCount % 20 == 0) {
            // The look vector has its vertical part zeroed but is not normalized, so the drip sits
            // up to 0.25 blocks in front of the eyes and moves closer when looking steeply up or
            // down.
            Vec3 brow = player.getEyePosition()
                    .add(player.getLookAngle().multiply(1, 0, 1).scale(0.25))
                    .add(0.0, 0.15, 0.0);
            BloodFx.drip(server, brow, BloodFx.FRESH);
        }
        // Herzschlag, solange das Blutfest bereit ist.
        boolean feastReady = player.getHealth() <= player.getMaxHealth() * LAST_STAND_PERCENT / 100.0F
                && !player.getCooldowns().isOnCooldown(player.getItemBySlot(EquipmentSlot.HEAD).getItem());
        // This uses the same threshold and head-item cooldown as onWearerKill, so the heartbeat
        // sounds exactly while a kill would trigger the heal. For example, at 20 max health it
        // sounds at 4 health or less.
        if (feastReady && player.tickCount % 20 == 0)
            server.playSound(null, player.blockPosition(), ACSounds.HEART_BEAT.get(),
                    SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    /** Setzt oder entfernt einen benannten, transienten Modifikator. */
    private static void modify(Player player, Holder<Attribute> attribute, ResourceLocation id, double amount) {
        // Entities without this attribute are left unchanged.
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;
        AttributeModifier current = instance.getModifier(id);
        // Amounts under 0.005 count as no bonus and remove any existing modifier.
        if (amount < 0.005) {
            if (current != null) instance.removeModifier(id);
            return;
        }
        // Changes under 0.01 are skipped, so the bonus is not rebuilt every five ticks and may lag
        // up to 0.01 behind. For example, 0.247 followed by 0.252 keeps the old value.
        if (current != null && Math.abs(current.amount() - amount) < 0.01) return; // unverändert
        // The modifier with the same id is removed first so the new amount replaces the old one
        // rather than colliding with it.
        instance.removeModifier(id);
        instance.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    /** Der letzte Atemzug: tötet der Träger bei niedrigem Leben, wird er voll geheilt und die Krone kühlt ab. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onWearerKill(LivingDeathEvent event) {
        // Only deaths credited to a player's entity in a server level count, and the wearer's own
        // death is excluded below.
        if (!(event.getSource().getEntity() instanceof Player player)
                || !(player.level() instanceof ServerLevel server)) return;
        if (!wearing(player) || event.getEntity() == player) return;

        ItemStack crown = player.getItemBySlot(EquipmentSlot.HEAD);
        // At 20 max health the threshold is 4.0, so 4 health triggers the heal and 4.5 does not.
        boolean arming = player.getHealth() <= player.getMaxHealth() * LAST_STAND_PERCENT / 100.0F;
        if (!arming || player.getCooldowns().isOnCooldown(crown.getItem())) return;

        LivingEntity victim = event.getEntity();
        // Healing comes first, then a 1200-tick cooldown (60 seconds at 20 ticks per second). The
        // cooldown is keyed on the item, so it blocks both the next heal and the heartbeat until
        // it expires.
        player.setHealth(player.getMaxHealth());
        player.getCooldowns().addCooldown(crown.getItem(), FEAST_COOLDOWN);

        // Das Leben des Opfers fließt als Blutstrom zum Träger.
        Vec3 from = victim.position().add(0.0, victim.getBbHeight() * 0.55, 0.0);
        Vec3 to = player.getEyePosition().add(0.0, 0.2, 0.0);
        // The curve's midpoint is lifted 1.2 blocks plus 10% of the distance, so a victim 10
        // blocks away gives a 2.2-block rise on the three-point path.
        Vec3 arc = from.add(to).scale(0.5).add(0.0, 1.2 + from.distanceTo(to) * 0.1, 0.0);
        BloodFlowEntity.launch(server, List.of(from, arc, to), Vfx.Colors.BLOOD.body(), 0.9, 0.0F, null);
        BloodFx.burst(server, from, 24, 0.45, BloodFx.FRESH);
        BloodFx.gather(server, to, 1.4, 14, BloodFx.FRESH);
        server.playSound(null, player.blockPosition(), ACSounds.HEART_SAVE.get(),
                SoundSource.PLAYERS, 1.4F, 1.2F);
        server.playSound(null, player.blockPosition(), ACSounds.TITHE_ROAR.get(),
                SoundSource.PLAYERS, 0.35F, 1.8F);
        // The message shows in the wearer's action bar, as the last step after the heal.
        player.displayClientMessage(
                Component.translatable("item.arcanecodex.crown_of_thorns.feast").withStyle(ChatFormatting.DARK_RED),
                true);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, @NotNull TooltipContext context,
                                @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        // The tooltip pulls its numbers from the constants, so the text stays in step with the
        // tick and kill logic.
        tooltip.add(Component.translatable("item.arcanecodex.crown_of_thorns.wound",
                MAX_BLOOD_PERCENT, MAX_SPEED_PERCENT).withStyle(ChatFormatting.RED));
        tooltip.add(Component.translatable("item.arcanecodex.crown_of_thorns.feast_info", LAST_STAND_PERCENT)
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.arcanecodex.crown_of_thorns.lore")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
    }

    @Override
    public boolean isFoil(@NotNull ItemStack stack) {
        // This always returns false, so the crown never shows the enchantment glint, even when
        // enchanted.
        return false;
    }
}
