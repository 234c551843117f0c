// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns the mob's head and body to the wanted point on tick() (instantly). */
public class LookControl {
    protected final Mob mob;
    protected boolean lookAtCooldown;
    protected double wantedX, wantedY, wantedZ;
    protected boolean hasWanted;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Vec3 pos) { setLookAt(pos.x, pos.y, pos.z); }

    public void setLookAt(Entity entity) { setLookAt(entity.getX(), entity.getEyeY(), entity.getZ()); }

    public void setLookAt(Entity entity, float yMax, float xMax) { setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMax, xMax); }

    public void setLookAt(double x, double y, double z) { setLookAt(x, y, z, 10.0F, 40.0F); }

    /**
     * yMax and xMax are ignored: Minecraft's LookControl turns at most that many degrees per tick,
     * while this one snaps fully on the next tick().
     */
    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        wantedX = x; wantedY = y; wantedZ = z;
        hasWanted = true;
    }

    public void tick() {
        if (!hasWanted) return;
        hasWanted = false;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
        double h = Math.sqrt(dx * dx + dz * dz);
        if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) {
            float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            mob.setYHeadRot(yaw);
        }
        mob.setXRot((float) (-(Math.atan2(dy, h) * (180.0 / Math.PI))));
    }
}
