package dev.jonas.arcanecodex.item;

import dev.jonas.arcanecodex.entity.BloodFlowEntity;
import dev.jonas.arcanecodex.registry.ACDataComponents;
import dev.jonas.arcanecodex.registry.ACItems;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.entity.spells.blood_needle.BloodNeedle;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.jetbrains.annotations.NotNull;

/**
 * The Tithe Heart. Every kill the bearer makes feeds blood into the heart, up to
 * {@link #MAX_BLOOD}. Two ways to spend it:
 * <ul>
 *   <li><b>Right-click</b> — release it into every enemy near you, hurt them, and
 *       heal yourself.</li>
 *   <li><b>The cheat</b> — carried in the inventory or offhand with at least
 *       {@link #SAVE_COST} blood, it cancels a death and fires a ring of blood
 *       needles around you. The blood is spent either way.</li>
 * </ul>
 * Blood is kept on the item.
 */
@EventBusSubscriber(modid = "arcanecodex")
public class TitheHeartItem extends Item {

    /**
     * Upper bound on stored blood; setBlood clamps every write into 0..MAX_BLOOD, and the bar and
     * tooltip divide by it.
     */
    public static final int MAX_BLOOD = 30;
    /** Minimum blood to release it by hand. */
    public static final int MIN_COLLECT = 6;
    /** Holding below this, it will not save you from dying. */
    public static final int SAVE_COST = 20;
    /**
     * Radius of a sphere, not a box: the search box below is trimmed to it by squared distance.
     */
    public static final double COLLECT_RADIUS = 12.0;

    /**
     * Item cooldowns count ticks; at 20 ticks a second, 400 is 20s and 1800 is 90s.
     */
    private static final int COLLECT_COOLDOWN = 400; // 20s
    /**
     * Cooldowns are kept per item, not per stack, so a right-click release also blocks the death
     * save until it expires.
     */
    private static final int SAVE_COOLDOWN = 1800; // 90s

    public TitheHeartItem(Properties properties) {
        super(properties);
    }

    public static int blood(ItemStack stack) {
        // A stack that has never stored blood reads as 0.
        return stack.getOrDefault(ACDataComponents.TITHE_BLOOD.get(), 0);
    }

    public static void setBlood(ItemStack stack, int blood) {
        // Overflow and negatives are clamped, not rejected: 28 + 10 stores 30, and -5 stores 0.
        stack.set(ACDataComponents.TITHE_BLOOD.get(), Mth.clamp(blood, 0, MAX_BLOOD));
    }

    // ---------------------------------------------------------------- collecting

    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(@NotNull Level level, @NotNull Player player,
            @NotNull InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        int blood = blood(stack);
        // Below the minimum nothing is spent and no cooldown starts.
        if (blood < MIN_COLLECT) {
            player.displayClientMessage(Component.translatable(
                    "item.arcanecodex.tithe_heart.hungry", MIN_COLLECT).withStyle(ChatFormatting.DARK_RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // The client only reports success; blood, damage, healing and cooldown change on the
        // server alone.
        if (!(level instanceof ServerLevel server)) {
            return InteractionResultHolder.success(stack);
        }

        // Hurt every enemy in range, draw a blood stream from each one hit back to the
        // bearer's chest, and heal for it.
        Vec3 chest = player.position().add(0, player.getBbHeight() * 0.6, 0);
        // The box is centered on the bearer's block and inflated by the radius. The filter then
        // keeps living Enemy instances within the sphere, never the bearer.
        List<LivingEntity> debtors = server.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(COLLECT_RADIUS),
                e -> e != player && e.isAlive() && e instanceof Enemy && e.distanceToSqr(player) <= COLLECT_RADIUS * COLLECT_RADIUS);

        // Damage grows with stored blood: 6 blood deals 5.1 and 30 blood deals 13.5.
        float damage = 3f + blood * 0.35f;
        float healed = 0f;
        for (LivingEntity debtor : debtors) {
            Vec3 from = debtor.position().add(0, debtor.getBbHeight() * 0.55, 0);
            // Only hits that land draw a stream and add 1.5 to the heal.
            if (debtor.hurt(server.damageSources().indirectMagic(player, player), damage)) {
                BloodFx.burst(server, from, 10, 0.3, BloodFx.FRESH);
                Vec3 ground = new Vec3(from.x, debtor.getY() + 0.1, from.z);
                Vec3 feet = new Vec3(chest.x, player.getY() + 0.1, chest.z);
                // The stream runs down from the enemy's body to its ground, across to the bearer's
                // feet, then up to the chest.
                BloodFlowEntity.launch(server, List.of(from, ground, feet, chest),
                        Vfx.Colors.BLOOD.body(), 0.8, 0f, null);
                healed += 1.5f;
            }
        }
        // The heal is capped at 10 and happens even if no enemy was hit. With 30 blood and 4 hits,
        // 6 + 4.5 = 10.5 becomes 10; with 6 blood and no hits it is 0.9.
        player.heal(Math.min(10f, healed + blood * 0.15f));

        // The debt is surrendered — spent or not.
        setBlood(stack, 0);
        player.getCooldowns().addCooldown(this, COLLECT_COOLDOWN);
        server.playSound(null, player.blockPosition(), ACSounds.HEART_BEAT.get(),
                SoundSource.PLAYERS, 1.6f, 0.8f);
        server.playSound(null, player.blockPosition(), ACSounds.TITHE_ROAR.get(),
                SoundSource.PLAYERS, 0.5f, 1.6f);
        BloodFx.stain(server, player.position(), 16, COLLECT_RADIUS * 0.4, BloodFx.DARK);
        return InteractionResultHolder.consume(stack);
    }

    // ---------------------------------------------------------- the visible bar

    /** The durability bar shows the stored blood. */
    @Override
    public boolean isBarVisible(@NotNull ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(@NotNull ItemStack stack) {
        // Maps 0..MAX_BLOOD onto the 13-pixel bar: 15 of 30 gives 6.5, which rounds to 7.
        return Math.round(13f * blood(stack) / MAX_BLOOD);
    }

    @Override
    public int getBarColor(@NotNull ItemStack stack) {
        // Bright red once the heart can save its bearer, dark red below that.
        return blood(stack) >= SAVE_COST ? 0xFF3040 : 0x9A1020;
    }

    /** Glints once it holds enough blood to save its bearer. */
    @Override
    public boolean isFoil(@NotNull ItemStack stack) {
        return blood(stack) >= SAVE_COST;
    }

    // ------------------------------------------------------------------ tooltip

    @Override
    public void appendHoverText(@NotNull ItemStack stack, @NotNull TooltipContext context,
            @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.translatable("item.arcanecodex.tithe_heart.blood",
                blood(stack), MAX_BLOOD).withStyle(ChatFormatting.RED));
        tooltip.add(Component.translatable("item.arcanecodex.tithe_heart.paid").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.arcanecodex.tithe_heart.collect", MIN_COLLECT).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.arcanecodex.tithe_heart.save", SAVE_COST).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.arcanecodex.tithe_heart.lore")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
    }

    /** While selected and charged, it plays a heartbeat every 50 ticks. */
    @Override
    public void inventoryTick(@NotNull ItemStack stack, @NotNull Level level, @NotNull Entity entity,
            int slot, boolean selected) {
        // Server only, only in the selected slot, and only at or above the save threshold;
        // tickCount % 50 limits it to one beat every 50 ticks.
        if (!level.isClientSide && selected && blood(stack) >= SAVE_COST && entity.tickCount % 50 == 0) {
            level.playSound(null, entity.blockPosition(), ACSounds.HEART_BEAT.get(),
                    SoundSource.PLAYERS, 0.5f, 1.0f);
        }
    }

    // --------------------------------------------------------------- the cheat

    private static ItemStack findHeart(Player player) {
        // The main inventory is searched before the offhand, and the first heart found is the only
        // one read or spent. With several hearts, a charged one later in the search is ignored.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ACItems.TITHE_HEART.get())) return stack;
        }
        ItemStack off = player.getOffhandItem();
        return off.is(ACItems.TITHE_HEART.get()) ? off : ItemStack.EMPTY;
    }

    /** Cancels the bearer's death when a charged heart is carried and off cooldown. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBearerDeath(LivingDeathEvent event) {
        // Only players are saved, and only on the server.
        if (!(event.getEntity() instanceof Player player) || !(player.level() instanceof ServerLevel server)) return;
        ItemStack heart = findHeart(player);
        // An empty result, too little blood or an active cooldown lets the death proceed
        // untouched.
        if (heart.isEmpty() || blood(heart) < SAVE_COST
                || player.getCooldowns().isOnCooldown(heart.getItem())) {
            return;
        }

        // HIGH priority makes this run before onKill (LOW), so a saved death never pays blood to
        // any heart.
        event.setCanceled(true);
        // Health is restored to at least 8 or 40% of max: 20 max gives 8, and 40 max gives 16.
        player.setHealth(Math.max(8f, player.getMaxHealth() * 0.4f));
        // Clearing comes before the resistance, or the new effect would be stripped as well.
        // Beneficial effects are cleared too.
        player.removeAllEffects();
        // 60 ticks is 3 seconds; amplifier 3 is Resistance IV.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 3));
        setBlood(heart, 0);
        player.getCooldowns().addCooldown(heart.getItem(), SAVE_COOLDOWN);

        // A ring of blood needles fired outward from the chest.
        Vec3 chest = player.position().add(0, player.getBbHeight() * 0.6, 0);
        // 18 needles space the ring every 20 degrees.
        int needles = 18;
        for (int i = 0; i < needles; i++) {
            double angle = 2 * Math.PI * i / needles;
            // The 0.12 vertical part tilts each needle slightly upward before normalizing.
            Vec3 dir = new Vec3(Math.cos(angle), 0.12, Math.sin(angle)).normalize();
            BloodNeedle needle = new BloodNeedle(server, player);
            // Each needle starts 0.8 blocks out from the chest along its own direction.
            needle.setPos(chest.add(dir.scale(0.8)));
            needle.shoot(dir);
            needle.setDamage(8f);
            server.addFreshEntity(needle);
        }
        BloodFx.burst(server, chest, 40, 0.6, BloodFx.FRESH);
        BloodFx.stain(server, player.position(), 20, 2.5, BloodFx.DARK);

        server.playSound(null, player.blockPosition(), ACSounds.HEART_SAVE.get(),
                SoundSource.PLAYERS, 2.0f, 1.0f);
        player.displayClientMessage(Component.translatable("item.arcanecodex.tithe_heart.saved")
                .withStyle(ChatFormatting.DARK_RED), true);
    }

    // ---------------------------------------------------------------- collecting

    /**
     * Every kill the bearer makes feeds the heart: 10 for creatures with at least 100
     * max health, 2 for enemies, 1 for anything else.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onKill(LivingDeathEvent event) {
        // Deaths already cancelled, including bearers saved by the heart, pay nothing.
        if (event.isCanceled()) return;
        // Only deaths whose causing entity is a player count, and a bearer's own death is skipped.
        if (!(event.getSource().getEntity() instanceof Player player)
                || !(player.level() instanceof ServerLevel server) || event.getEntity() == player) {
            return;
        }
        ItemStack heart = findHeart(player);
        // A full heart skips the payment, stream and sound entirely.
        if (heart.isEmpty() || blood(heart) >= MAX_BLOOD) return;

        LivingEntity victim = event.getEntity();
        // The max-health check comes first, so an Enemy with 100 or more max health pays 10, not
        // 2.
        int paid = victim.getMaxHealth() >= 100f ? 10
                : victim instanceof Enemy ? 2 : 1;
        // The clamp keeps overflow out: 25 + 10 stores 30.
        setBlood(heart, blood(heart) + paid);

        Vec3 from = victim.position().add(0, victim.getBbHeight() * 0.5, 0);
        // The stream is drawn only when the victim is within 24 blocks (576 squared).
        if (from.distanceToSqr(player.position()) < 24 * 24) {
            Vec3 chest = player.position().add(0, player.getBbHeight() * 0.6, 0);
            BloodFlowEntity.launch(server, List.of(from,
                    new Vec3(from.x, victim.getY() + 0.1, from.z),
                    new Vec3(chest.x, player.getY() + 0.1, chest.z), chest),
                    Vfx.Colors.BLOOD.body(), 0.9, 0f, null);
        }
        // Pitch rises with the stored amount, from 0.9 when empty to 1.3 when full; 15 of 30 gives
        // 1.1.
        server.playSound(null, player.blockPosition(), ACSounds.HEART_PAY.get(),
                SoundSource.PLAYERS, 0.6f, 0.9f + blood(heart) / (float) MAX_BLOOD * 0.4f);
    }
}
