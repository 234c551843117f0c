// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0f, 0f, 1f);

    public Vec3 getPosition() { return position; }
    public Vector3f getLookVector() { return forwards; }
}
