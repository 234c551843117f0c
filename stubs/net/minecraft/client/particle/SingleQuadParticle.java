// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
    /**
     * Fixed here; Minecraft randomizes the starting quad size.
     */
    protected float quadSize = 0.1f;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }
    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) { super(level, x, y, z, xd, yd, zd); }

    public float getQuadSize(float partialTick) { return quadSize; }
    protected float getU0() { return 0f; }
    protected float getU1() { return 1f; }
    protected float getV0() { return 0f; }
    protected float getV1() { return 1f; }
}
