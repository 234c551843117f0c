// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Stand-in: remembers every sound played; plays nothing. */
public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) { played.add(sound); }

    public List<SoundInstance> played() { return Collections.unmodifiableList(played); }
}
