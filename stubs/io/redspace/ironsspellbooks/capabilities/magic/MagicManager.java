// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.capabilities.magic;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Server-side magic helpers. */
public class MagicManager {
    /** Sends particles from the server; the stand-in level shows none. */
    public static void spawnParticles(Level level, ParticleOptions particle, double x, double y, double z, int count,
                                      double deltaX, double deltaY, double deltaZ, double speed, boolean force) {
        if (level instanceof ServerLevel server) {
            server.sendParticles(particle, x, y, z, count, deltaX, deltaY, deltaZ, speed);
        }
    }
}
