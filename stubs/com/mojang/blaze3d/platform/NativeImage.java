// Stand-in for Mojang's blaze3d API: an image kept as a plain pixel array.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void setPixelRGBA(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    @Override public void close() { }
}
