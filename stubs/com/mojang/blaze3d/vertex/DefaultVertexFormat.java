// Stand-in for Mojang's blaze3d API: only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY");
}
