package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.block.SummoningBasinBlockEntity;
import dev.jonas.arcanecodex.registry.ACSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side coven ambience. While the player is near a summoning basin, a random ambient
 * sound (scream, moan, whisper, chains, drum or cry) plays somewhere around them every few
 * seconds. Purely client-side: nothing here touches the server or persists.
 */
@EventBusSubscriber(modid = "arcanecodex", value = Dist.CLIENT)
public final class CovenAmbience {

    /**
     * Search radius handed to clientNearestBasin.
     */
    private static final int RANGE = 80;

    /** Ticks until the next sound. */
    private static int cooldown = 200;

    /**
     * Holds only static event handlers.
     */
    private CovenAmbience() {
        throw new AssertionError("no instances");
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The countdown freezes while paused or with no world loaded. cooldown is static, so its
        // value carries across worlds.
        if (player == null || mc.level == null || mc.isPaused()) return;
        // Pre-decrement: starting from 200, the first check fires on the 200th tick.
        if (--cooldown > 0) return;

        BlockPos basin = SummoningBasinBlockEntity.clientNearestBasin(player.blockPosition(), RANGE);
        if (basin == null) {
            // Retry after 100 ticks rather than searching for a basin every tick.
            cooldown = 100;
            return;
        }

        RandomSource rng = mc.level.getRandom();
        // nextInt(260) gives 0 to 259, so sounds come 120 to 379 ticks apart.
        cooldown = 120 + rng.nextInt(260);

        // Well above the basin, most voices come from below; near it they surround the player.
        boolean onSurface = player.getY() > basin.getY() + 35;

        // Pick a sound by weighted roll.
        SoundEvent sound;
        double radius;   // horizontal distance from the player
        double height;   // offset from the player's eye
        float volume;
        // Weights out of 100: scream 24, moan 20, whisper 18, chains 15, drum 11, cry 12.
        int roll = rng.nextInt(100);
        if (roll < 24) {
            sound = ACSounds.AMBIENT_SCREAM.get();
            radius = 14 + rng.nextDouble() * 18;
            height = onSurface ? -(10 + rng.nextDouble() * 20) : (rng.nextDouble() - 0.5) * 10;
            volume = 1.0f;
        } else if (roll < 44) {
            sound = ACSounds.AMBIENT_MOAN.get();
            radius = 8 + rng.nextDouble() * 10;
            height = onSurface ? -8 : (rng.nextDouble() - 0.5) * 4;
            volume = 0.9f;
        } else if (roll < 62) {
            sound = ACSounds.AMBIENT_WHISPER.get();
            radius = 2 + rng.nextDouble() * 2;
            height = 0.5;
            volume = 0.7f;
        } else if (roll < 77) {
            sound = ACSounds.AMBIENT_CHAINS.get();
            radius = 6 + rng.nextDouble() * 10;
            // Ranges from -1.8 to +4.2, so chains lean above eye level.
            height = (rng.nextDouble() - 0.3) * 6;
            volume = 0.8f;
        } else if (roll < 88) {
            sound = ACSounds.AMBIENT_DRUM.get();
            radius = 10 + rng.nextDouble() * 10;
            // Drums always sound from 15 to 40 below, whether or not the player is on the surface.
            height = -(15 + rng.nextDouble() * 25);
            volume = 1.0f;
        } else {
            sound = ACSounds.AMBIENT_CRY.get();
            radius = 8 + rng.nextDouble() * 12;
            height = onSurface ? -12 : (rng.nextDouble() - 0.5) * 4;
            volume = 0.8f;
        }

        // Whispers come from roughly the direction the player faces; everything else
        // from a random bearing.
        double bearing = rng.nextDouble() * Math.PI * 2;
        if (sound == ACSounds.AMBIENT_WHISPER.get()) {
            // Adding 90° turns the game yaw into a math angle, so cos and sin point along the
            // player's facing, spread ±30°.
            bearing = Math.toRadians(player.getYRot() + 90 + (rng.nextDouble() - 0.5) * 60);
        }

        double x = player.getX() + Math.cos(bearing) * radius;
        double z = player.getZ() + Math.sin(bearing) * radius;
        double y = player.getEyeY() + height;
        // Pitch ranges from 0.85 to 1.15. Each sound then gets its own seed drawn from the level
        // random.
        float pitch = 0.85f + rng.nextFloat() * 0.30f;

        // Play the sound at the chosen position with its own random seed.
        mc.getSoundManager().play(new SimpleSoundInstance(sound, SoundSource.AMBIENT,
                volume, pitch, RandomSource.create(rng.nextLong()), x, y, z));
    }
}
