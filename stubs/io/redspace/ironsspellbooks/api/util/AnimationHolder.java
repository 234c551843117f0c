// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.util;

/** Names a caster animation; the stand-in plays nothing. */
public class AnimationHolder {
    private final String path;
    private final boolean playOnce;

    public AnimationHolder(String path, boolean playOnce) {
        this.path = path;
        this.playOnce = playOnce;
    }

    public static AnimationHolder none() { return new AnimationHolder("none", true); }

    public String getPath() { return path; }

    @Override
    public String toString() { return "AnimationHolder[" + path + "]"; }
}
