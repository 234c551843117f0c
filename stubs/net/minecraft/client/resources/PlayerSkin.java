// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.resources;

public record PlayerSkin() {
    public enum Model { SLIM, WIDE }
}
