// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    SoundSource getSource();
    float getVolume();
    float getPitch();
    double getX();
    double getY();
    double getZ();
}
