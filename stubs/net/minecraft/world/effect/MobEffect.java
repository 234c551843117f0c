// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import java.util.LinkedHashMap;
import java.util.Map;

/** An effect kind: category, colour, attribute modifiers applied while active, and the tick hooks. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, Template> modifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public int getColor() { return color; }

    /** Returns false to end the effect early. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }

    public void onEffectStarted(LivingEntity entity, int amplifier) { }

    public void onEffectAdded(LivingEntity entity, int amplifier) { }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new Template(id, amount, operation));
        return this;
    }

    public void addAttributeModifiers(AttributeMap map, int amplifier) {
        modifiers.forEach((attribute, t) -> {
            AttributeInstance inst = map.getInstance(attribute);
            if (inst != null) {
                inst.removeModifier(t.id());
                inst.addTransientModifier(new AttributeModifier(t.id(), t.amount() * (amplifier + 1), t.operation()));
            }
        });
    }

    public void removeAttributeModifiers(AttributeMap map) {
        modifiers.forEach((attribute, t) -> {
            AttributeInstance inst = map.getInstance(attribute);
            if (inst != null) inst.removeModifier(t.id());
        });
    }

    private record Template(ResourceLocation id, double amount, AttributeModifier.Operation operation) { }
}
