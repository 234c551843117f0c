// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

/** Factory of the damage sources the mod asks for (Level.damageSources(), Entity.damageSources()). */
public class DamageSources {
    public DamageSources() { }

    /**
     * Ignores the registry access: types come from DamageTypes.holder, not from this registry as
     * in the real class.
     */
    public DamageSources(RegistryAccess registryAccess) { }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(DamageTypes.holder(key)); }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) { return new DamageSource(DamageTypes.holder(key), entity); }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(DamageTypes.holder(key), direct, causing);
    }

    /**
     * Builds a new source on every call, where the real class returns one cached instance for each
     * fixed type.
     */
    public DamageSource generic() { return source(DamageTypes.GENERIC); }

    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }

    public DamageSource magic() { return source(DamageTypes.MAGIC); }

    public DamageSource indirectMagic(@Nullable Entity direct, @Nullable Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }

    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }

    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }

    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }

    public DamageSource fall() { return source(DamageTypes.FALL); }

    public DamageSource wither() { return source(DamageTypes.WITHER); }

    public DamageSource freeze() { return source(DamageTypes.FREEZE); }

    public DamageSource thorns(Entity source) { return source(DamageTypes.THORNS, source); }

    public DamageSource arrow(Entity arrow, @Nullable Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
}
