package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.block.SummoningBasinBlockEntity;
import dev.jonas.arcanecodex.coven.CovenLedger;
import dev.jonas.arcanecodex.entity.TitheEntity;
import dev.jonas.arcanecodex.registry.ACSounds;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.Music;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

/**
 * Picks the music that the <em>Coven</em> wants: the Undercroft's air, the high
 * cathedral's, the basin's call to ritual, and the Tithe themes. The Tithe and
 * summoning themes override the current track; the others only replace the next one.
 */
@EventBusSubscriber(modid = "arcanecodex", value = Dist.CLIENT)
public final class CovenMusic {

    private static final Music BOSS =
            new Music(ACSounds.MUSIC_TITHE, 0, 0, true);
    private static final Music BOSS_WINGED =
            new Music(ACSounds.MUSIC_TITHE_WINGED, 0, 0, true);
    private static final Music SUMMONING =
            new Music(ACSounds.MUSIC_SUMMONING, 0, 0, true);
    private static final Music CATHEDRAL =
            new Music(ACSounds.MUSIC_CATHEDRAL, 0, 40, true);
    private static final Music UNDERCROFT =
            new Music(ACSounds.MUSIC_UNDERCROFT, 0, 60, true);

    /**
     * Starting far in the past makes the first event always choose.
     */
    private static long checkedAt = -1000;
    private static Music chosen;

    private CovenMusic() {
        throw new AssertionError("no instances");
    }

    @SubscribeEvent
    public static void onSelectMusic(SelectMusicEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        long now = mc.level.getGameTime();
        // Recompute at most once every 20 ticks; a clock that ran backwards, as after joining
        // another world, forces a fresh choice.
        if (now - checkedAt >= 20 || now < checkedAt) {
            checkedAt = now;
            // A null choice leaves the game's own music untouched.
            chosen = choose(mc);
        }
        // Boss and summoning themes interrupt whatever is playing; the
        // cathedral and undercroft themes only take over the next track.
        if (chosen == BOSS || chosen == BOSS_WINGED || chosen == SUMMONING) {
            event.overrideMusic(chosen);
        } else if (chosen != null) {
            event.setMusic(chosen);
        }
    }

    private static Music choose(Minecraft mc) {
        List<TitheEntity> tithes = mc.level.getEntitiesOfClass(TitheEntity.class,
                mc.player.getBoundingBox().inflate(64), LivingEntity::isAlive);
        if (!tithes.isEmpty()) {
            // Winged theme if any Tithe is winged; the summoning theme only
            // while all of them are still forming.
            boolean winged = false, forming = true;
            for (TitheEntity tithe : tithes) {
                winged |= tithe.phase() >= 2 || tithe.pose() == TitheEntity.Pose.UNFURL;
                forming &= tithe.isForming();
            }
            // Forming outranks winged, so a forming Tithe keeps the summoning theme even beside a
            // winged one.
            return forming ? SUMMONING : winged ? BOSS_WINGED : BOSS;
        }

        BlockPos here = mc.player.blockPosition();
        BlockPos basin = SummoningBasinBlockEntity.clientNearestBasin(here, 72);
        if (basin == null) return null; // no basin nearby: keep the default music
        // Squared distances avoid a square root; a basin can be found within 72 blocks, but only
        // one within 56 plays the summoning theme.
        if (basin.distSqr(here) < 56 * 56
                && mc.level.getBlockEntity(basin) instanceof SummoningBasinBlockEntity be
                && be.state() == CovenLedger.State.SUMMONING) {
            return SUMMONING;
        }
        double dx = basin.getX() - here.getX();
        double dz = basin.getZ() - here.getZ();
        // The cathedral needs the player within 14 blocks vertically and 34 horizontally; any
        // other nearby basin gives the undercroft theme.
        boolean onItsFloor = Math.abs(basin.getY() - here.getY()) < 14;
        return onItsFloor && dx * dx + dz * dz < 34 * 34 ? CATHEDRAL : UNDERCROFT;
    }
}
