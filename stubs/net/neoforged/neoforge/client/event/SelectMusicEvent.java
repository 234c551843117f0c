// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class SelectMusicEvent extends Event implements ICancellableEvent {
    private final Music originalMusic;
    private Music music;

    public SelectMusicEvent(Music music) {
        this.originalMusic = music;
        this.music = music;
    }

    public Music getMusic() { return music; }
    public void setMusic(Music music) { this.music = music; }

    /** Sets the music and stops other listeners from changing it. */
    public void overrideMusic(Music music) {
        this.music = music;
        setCanceled(true);
    }
}
