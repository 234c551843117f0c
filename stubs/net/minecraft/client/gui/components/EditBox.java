// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Stand-in: a text field holding its value; typing and backspace edit it. */
public class EditBox extends AbstractWidget {
    /**
     * Keeps the text cut to the max length and calls the responder on each change; typing only
     * appends at the end, with no cursor, unlike Minecraft's EditBox.
     */
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true, editable = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }
    /**
     * The color is ignored here, unlike Minecraft.
     */
    public void setTextColor(int color) { }
    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public String getValue() { return value; }

    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(value);
    }

    public boolean canConsumeInput() { return visible && isFocused() && editable; }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        setValue(value + codePoint);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        if (key == GLFW.GLFW_KEY_BACKSPACE && !value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }
}
