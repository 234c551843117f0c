// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
    default boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) { return false; }
    default boolean keyPressed(int key, int scanCode, int modifiers) { return false; }
    default boolean charTyped(char codePoint, int modifiers) { return false; }
    void setFocused(boolean focused);
    boolean isFocused();
}
