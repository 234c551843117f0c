// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.attribute;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attribute;

/** A framework attribute with a default value clamped to [min, max]. */
public class MagicRangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    public MagicRangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        super(descriptionId, defaultValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public double sanitizeValue(double value) { return Double.isNaN(value) ? minValue : Mth.clamp(value, minValue, maxValue); }
}
