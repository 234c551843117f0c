// Stand-in for Mojang's blaze3d API: only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) { this.name = name; }

    @Override public String toString() { return name; }

    public enum Mode { QUADS }
}
