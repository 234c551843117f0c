// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
