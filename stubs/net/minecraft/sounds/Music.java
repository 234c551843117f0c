// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/** A music track choice: the sound and its delays. */
public class Music {
    private final Holder<SoundEvent> event;
    private final int minDelay;
    private final int maxDelay;
    private final boolean replaceCurrentMusic;

    public Music(Holder<SoundEvent> event, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
        this.event = event;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.replaceCurrentMusic = replaceCurrentMusic;
    }

    public Holder<SoundEvent> getEvent() { return event; }
    public boolean replaceCurrentMusic() { return replaceCurrentMusic; }
}
