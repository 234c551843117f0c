package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.network.SyncManaPacket;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The cost of a fixture ritual, paid through {@link #pay}.
 *
 * <p>Mana pays first; whatever mana cannot cover is taken from health at
 * {@link #MANA_PER_HEALTH} mana per point. If that would leave the player below
 * {@link #SURVIVAL} health, the toll is refused and nothing is spent. Creative players pay
 * nothing.
 */
public final class RitualToll {
    private RitualToll() {
        throw new AssertionError("no instances");
    }

    /**
     * Mana per point of health. A 200 toll with 150 mana takes all 150 mana and 50 / 20 = 2.5
     * health.
     */
    public static final float MANA_PER_HEALTH = 20.0f;

    /** The least health a player may be left with after paying. */
    private static final float SURVIVAL = 1.0f;

    /** The rift's toll, in mana. */
    public static final int RIFT = 200;

    /** The tomb ritual's toll: scales with its slots. */
    public static int tomb(TombRitual.Tier tier) {
        // A tier with 4 slots pays 60 + 20 = 80.
        return 60 + tier.slots() * 5;
    }

    /** The dome's toll: scales with its max hp. */
    public static int dome(ForceDomeRitual.Tier tier) {
        // A tier with 500 max hp pays 100 + 100 = 200.
        return Math.round(100.0f + tier.maxHp() / 5.0f);
    }

    /** The sun sentinel's toll: scales with its reserve. */
    public static int sun(SunSentinelRitual.Tier tier) {
        return Math.round(100.0f + tier.reserve() / 40.0f);
    }

    /** The sanctum's toll: scales with its judgements and radius. */
    public static int sanctum(HallowedGroundRitual.Rite rite) {
        return Math.round(80.0f + rite.judgements() / 12.0f + rite.radius() * 3.0f);
    }

    /** The wellspring's toll: scales with its capacity and radius. */
    public static int wellspring(WellspringRitual.Rite rite) {
        return Math.round(90.0f + rite.capacity() / 500.0f + rite.radius() * 3.0f);
    }

    /**
     * Pays {@code cost} from mana, then health. Returns {@code false} if refused, in which case
     * nothing was spent; the caller checks this before consuming anything.
     */
    public static boolean pay(Player player, BlockPos focus, int cost, Vfx.Palette palette) {
        Level level = player.level();
        // Creative players pay before any message or effect, so they see neither.
        if (player.getAbilities().instabuild) {
            return true;
        }


        MagicData magic = MagicData.getPlayerMagicData(player);
        float pool = magic.getMana();
        // Capped at the pool, so mana never goes negative, and a toll the pool covers takes only
        // the toll.
        float fromMana = Math.min(pool, cost);
        float shortfall = cost - fromMana;
        float fromHealth = shortfall / MANA_PER_HEALTH;

        // The check is strict: ending at exactly SURVIVAL is allowed. With no shortfall, the toll
        // is never refused, however low the player's health.
        if (fromHealth > 0.0f && player.getHealth() - fromHealth < SURVIVAL) {
            refuse(player, focus, cost, palette);
            return false;
        }

        // Mana is only changed after the refusal check, so a refused toll leaves it untouched.
        magic.setMana(pool - fromMana);
        // Only a server player has a client to tell. Other Player instances skip the sync.
        if (player instanceof ServerPlayer server) {
            // Tell the client its new mana.
            PacketDistributor.sendToPlayer(server,
                    new SyncManaPacket(magic));
        }

        if (fromHealth > 0.0f) {
            // setHealth goes around the damage path, so armour and resistance do not reduce the
            // toll. The max keeps float rounding from dropping below SURVIVAL.
            player.setHealth(Math.max(SURVIVAL, player.getHealth() - fromHealth));
            // Show the health cost as a hit.
            player.hurtTime = 10;
            player.hurtDuration = 10;
            level.playSound(null, focus, SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 0.7f, 0.7f);
            Vfx.puff(level, player.getBoundingBox().getCenter(), Vfx.sparkle(Vfx.Colors.BLOOD, 0.9f, 18),
                    10, 0.35, 0.03);
            player.displayClientMessage(Component.translatable("message.arcanecodex.toll.blood",
                    Mth.floor(fromMana), format(fromHealth)), true);
        } else {
            player.displayClientMessage(Component.translatable("message.arcanecodex.toll.mana",
                    Mth.floor(fromMana)), true);
        }
        Vec3 from = player.getBoundingBox().getCenter();
        Vec3 to = Vec3.atCenterOf(focus).add(0.0, 0.9, 0.0);
        Vfx.segment(level, from, to, Vfx.sparkle(palette, 0.8f, 22), 3);
        return true;
    }

    /** Tells the player the cost against their mana, with a sound and smoke; spends nothing. */
    private static void refuse(Player player, BlockPos focus, int cost, Vfx.Palette palette) {
        Level level = player.level();
        // The refusal shows the full cost against the current mana, floored.
        player.displayClientMessage(Component.translatable("message.arcanecodex.toll.refused",
                cost, Mth.floor(MagicData.getPlayerMagicData(player).getMana())), true);
        level.playSound(null, focus, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 0.8f, 0.4f);
        Vfx.smoke(level, Vec3.atCenterOf(focus).add(0.0, 0.8, 0.0), palette, 5, 0.5, -0.02, 24);
    }

    /**
     * Formats health with Locale.ROOT, so the decimal separator stays a point in every locale. For
     * example, 2.5 shows as "2.5".
     */
    private static String format(float health) {
        // one decimal, so a small toll does not show as 0
        return String.format(Locale.ROOT, "%.1f", health);
    }
}
