// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    public CubeListBuilder texOffs(int u, int v) { this.u = u; this.v = v; return this; }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        // Builds the cube here from its corners, unlike the game, which waits until baking.
        cubes.add(new ModelPart.Cube(x, y, z, x + w, y + h, z + d, u, v));
        return this;
    }

    List<ModelPart.Cube> cubes() { return List.copyOf(cubes); }
}
