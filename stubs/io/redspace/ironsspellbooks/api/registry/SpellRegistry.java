// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.entity.spells.blood_needle.BloodNeedle;
import io.redspace.ironsspellbooks.spells.blood.BloodStepSpell;
import io.redspace.ironsspellbooks.spells.ender.TeleportSpell;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import java.util.List;
import java.util.function.Supplier;

/**
 * The spell registry (mod spells join it through a DeferredRegister on SPELL_REGISTRY_KEY) and
 * the framework's own spells the mod names, registered when this class loads.
 */
public class SpellRegistry {
    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY =
            ResourceKey.createRegistryKey(IronsSpellbooks.id("spells"));
    /**
     * The spell registry is looked up and these spells are put into it when this class loads. The
     * framework builds its own spell registry and fills it through a DeferredRegister during mod
     * loading.
     */
    public static final Registry<AbstractSpell> REGISTRY = BuiltInRegistries.lookup(SPELL_REGISTRY_KEY);

    /**
     * In this stub these framework spells all share one instant effect: spell power as damage to
     * the locked or looked-at target. In the framework each of these spells has its own cast type
     * and effect.
     */
    public static final Supplier<AbstractSpell> ACUPUNCTURE_SPELL = register(new StrikeSpell("acupuncture", SchoolRegistry.BLOOD_RESOURCE, SpellRarity.UNCOMMON, 10, 5, 4, 10, 2));
    public static final Supplier<AbstractSpell> BLOOD_NEEDLES_SPELL = register(new NeedlesSpell());
    public static final Supplier<AbstractSpell> BLOOD_SLASH_SPELL = register(new StrikeSpell("blood_slash", SchoolRegistry.BLOOD_RESOURCE, SpellRarity.UNCOMMON, 5, 6, 30, 4, 1));
    public static final Supplier<AbstractSpell> HEARTSTOP_SPELL = register(new StrikeSpell("heartstop", SchoolRegistry.BLOOD_RESOURCE, SpellRarity.EPIC, 3, 0, 120, 0, 0));
    public static final Supplier<AbstractSpell> RAY_OF_SIPHONING_SPELL = register(new StrikeSpell("ray_of_siphoning", SchoolRegistry.BLOOD_RESOURCE, SpellRarity.RARE, 10, 4, 12, 4, 1));
    public static final Supplier<AbstractSpell> WITHER_SKULL_SPELL = register(new StrikeSpell("wither_skull", SchoolRegistry.BLOOD_RESOURCE, SpellRarity.COMMON, 10, 5, 2, 6, 1));
    public static final Supplier<AbstractSpell> FIRE_ARROW_SPELL = register(new StrikeSpell("fire_arrow", SchoolRegistry.FIRE_RESOURCE, SpellRarity.UNCOMMON, 10, 10, 40, 8, 1));
    public static final Supplier<AbstractSpell> BLOOD_STEP_SPELL = register(new BloodStepSpell());
    public static final Supplier<AbstractSpell> TELEPORT_SPELL = register(new TeleportSpell());

    private static Supplier<AbstractSpell> register(AbstractSpell spell) {
        REGISTRY.register(spell.getSpellResource(), spell);
        return () -> spell;
    }

    /** The spell with this id, or null. */
    public static AbstractSpell getSpell(ResourceLocation id) { return id == null ? null : REGISTRY.get(id); }

    /**
     * A null, empty, unparsable or unregistered id gives null in this stub. The framework returns
     * its placeholder "none" spell instead.
     */
    public static AbstractSpell getSpell(String id) {
        ResourceLocation location = id == null || id.isEmpty() ? null : ResourceLocation.tryParse(id);
        return getSpell(location);
    }

    /** Every registered spell of this school, in registration order. */
    public static List<AbstractSpell> getSpellsForSchool(SchoolType schoolType) {
        return REGISTRY.stream().filter(spell -> spell.getSchoolType() == schoolType).toList();
    }

    /** A framework spell as a plain stand-in: the target (locked or looked at) takes spell power as damage. */
    static class StrikeSpell extends AbstractSpell {
        private final ResourceLocation id;
        private final DefaultConfig config;

        StrikeSpell(String name, ResourceLocation school, SpellRarity rarity, int maxLevel, double cooldownSeconds,
                    int baseMana, int basePower, int powerPerLevel) {
            this.id = IronsSpellbooks.id(name);
            this.config = new DefaultConfig().setSchoolResource(school).setMinRarity(rarity).setMaxLevel(maxLevel)
                    .setCooldownSeconds(cooldownSeconds).build();
            this.baseManaCost = baseMana;
            this.manaCostPerLevel = Math.max(1, baseMana / 5);
            this.baseSpellPower = basePower;
            this.spellPowerPerLevel = powerPerLevel;
        }

        @Override public ResourceLocation getSpellResource() { return id; }

        @Override public DefaultConfig getDefaultConfig() { return config; }

        @Override public CastType getCastType() { return CastType.INSTANT; }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
            float damage = getSpellPower(spellLevel, entity);
            LivingEntity target = null;
            if (playerMagicData != null && playerMagicData.getAdditionalCastData() instanceof TargetEntityCastData cast
                    && level instanceof ServerLevel server) {
                target = cast.getTarget(server);
            }
            if (target == null) {
                HitResult hit = Utils.raycastForEntity(level, entity, 32, true, 0.5f);
                if (hit instanceof EntityHitResult e && e.getEntity() instanceof LivingEntity living) target = living;
            }
            if (target != null && damage > 0) DamageSources.applyDamage(target, damage, getDamageSource(entity));
            super.onCast(level, spellLevel, entity, castSource, playerMagicData);
        }
    }

    /** Blood needles: a fan of BloodNeedle projectiles along the caster's look, each dealing spell power. */
    static class NeedlesSpell extends StrikeSpell {
        NeedlesSpell() {
            super("blood_needles", SchoolRegistry.BLOOD_RESOURCE, SpellRarity.COMMON, 10, 10, 25, 4, 1);
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
            int count = Math.min(5, 1 + spellLevel / 2);
            Vec3 look = entity.getLookAngle();
            for (int i = 0; i < count; i++) {
                BloodNeedle needle = new BloodNeedle(level, entity);
                double offset = (i - (count - 1) / 2.0) * 0.15;
                Vec3 direction = look.add(look.z * offset, 0, -look.x * offset).normalize();
                needle.setPos(entity.getEyePosition().add(direction.scale(0.5)));
                needle.shoot(direction);
                needle.setDamage(getSpellPower(spellLevel, entity));
                level.addFreshEntity(needle);
            }
        }
    }
}
