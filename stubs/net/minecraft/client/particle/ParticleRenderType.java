// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType() { public String toString() { return "PARTICLE_SHEET_TRANSLUCENT"; } };
}
