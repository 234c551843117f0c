// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.config;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import net.minecraft.resources.ResourceLocation;

/** A spell's default settings: school, level range, rarity, cooldown, enabled. */
public class DefaultConfig {
    public ResourceLocation schoolResource;
    public SpellRarity minRarity = SpellRarity.COMMON;
    public int maxLevel = 1;
    public double cooldownInSeconds = 0;
    public boolean enabled = true;
    public boolean allowCrafting = true;

    public DefaultConfig setSchoolResource(ResourceLocation schoolResource) {
        this.schoolResource = schoolResource;
        return this;
    }

    public DefaultConfig setMinRarity(SpellRarity minRarity) {
        this.minRarity = minRarity;
        return this;
    }

    public DefaultConfig setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
        return this;
    }

    public DefaultConfig setCooldownSeconds(double cooldownInSeconds) {
        this.cooldownInSeconds = cooldownInSeconds;
        return this;
    }

    public DefaultConfig build() { return this; }
}
