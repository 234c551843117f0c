// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }

    public double sanitizeValue(double value) { return value; }

    public String getDescriptionId() { return descriptionId; }

    @Override
    public String toString() { return "Attribute[" + descriptionId + "]"; }
}
