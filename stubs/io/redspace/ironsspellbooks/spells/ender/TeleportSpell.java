// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.spells.ender;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Teleport: moves the caster to the destination in its TeleportData, or straight ahead. */
public class TeleportSpell extends AbstractSpell {
    private final ResourceLocation id;
    private final DefaultConfig config;

    public TeleportSpell() {
        this("teleport", SchoolRegistry.ENDER_RESOURCE);
    }

    protected TeleportSpell(String name, ResourceLocation school) {
        this.id = IronsSpellbooks.id(name);
        this.config = new DefaultConfig().setSchoolResource(school).setMinRarity(SpellRarity.UNCOMMON)
                .setMaxLevel(5).setCooldownSeconds(3).build();
        this.baseManaCost = 20;
        this.manaCostPerLevel = 2;
        this.baseSpellPower = 10;
        this.spellPowerPerLevel = 10;
    }

    @Override public ResourceLocation getSpellResource() { return id; }

    @Override public DefaultConfig getDefaultConfig() { return config; }

    @Override public CastType getCastType() { return CastType.INSTANT; }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Without TeleportData this stub moves the caster spell power blocks along the flattened
        // look direction with no check for blocks or a safe landing spot, unlike the framework,
        // which searches for a clear position; looking straight up flattens the direction to zero,
        // so the caster stays in place.
        Vec3 destination = playerMagicData != null && playerMagicData.getAdditionalCastData() instanceof TeleportData data
                ? data.getTeleportTargetPosition()
                : entity.position().add(entity.getLookAngle().multiply(1, 0, 1).normalize().scale(getSpellPower(spellLevel, entity)));
        entity.teleportTo(destination.x, destination.y, destination.z);
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /** Where the teleport lands. */
    public static class TeleportData implements ICastData {
        private Vec3 teleportTargetPosition;

        public TeleportData(Vec3 teleportTargetPosition) {
            this.teleportTargetPosition = teleportTargetPosition;
        }

        public Vec3 getTeleportTargetPosition() { return teleportTargetPosition; }
    }
}
