// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo, yo, zo, x, y, z, xd, yd, zd;
    protected boolean onGround, hasPhysics = true, removed;
    protected int age, lifetime;
    protected float gravity, friction = 0.98f;
    protected float rCol = 1f, gCol = 1f, bCol = 1f, alpha = 1f, roll, oRoll;
    protected float bbWidth = 0.6f, bbHeight = 1.8f;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x; this.yo = y; this.zo = z;
        // Fixed at 20 here; Minecraft picks a random lifetime.
        this.lifetime = 20;
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // Taken as given here; Minecraft adds a random spread to the velocity.
        this.xd = xd; this.yd = yd; this.zd = zd;
    }

    public void tick() {
        xo = x; yo = y; zo = z;
        if (age++ >= lifetime) { remove(); return; }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction; yd *= friction; zd *= friction;
    }

    /**
     * Moves without collision here; Minecraft checks blocks when hasPhysics is set.
     */
    public void move(double dx, double dy, double dz) { x += dx; y += dy; z += dz; }
    public void render(VertexConsumer consumer, Camera camera, float partialTicks) { }
    public abstract ParticleRenderType getRenderType();
    protected int getLightColor(float partialTick) { return 0; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    protected void setSize(float width, float height) { bbWidth = width; bbHeight = height; }
    public void setColor(float r, float g, float b) { rCol = r; gCol = g; bCol = b; }
    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
}
