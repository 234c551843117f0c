// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

import java.util.HashMap;
import java.util.Map;

/** Vanilla damage type keys; holder() registers the type (with its tags) in the damage type registry on first use. */
public class DamageTypes {
    private static final Map<ResourceKey<DamageType>, Holder.Reference<DamageType>> HOLDERS = new HashMap<>();

    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> WITHER = key("wither");
    public static final ResourceKey<DamageType> FREEZE = key("freeze");
    public static final ResourceKey<DamageType> THORNS = key("thorns");
    public static final ResourceKey<DamageType> ARROW = key("arrow");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /**
     * Unlike the real game, which takes damage types from the data registry and their tags from
     * data files, this registers any missing key on first use. It uses the key path as the message
     * id, where vanilla in_fire uses inFire, and its tags are only the hard-coded ones below.
     */
    public static synchronized Holder.Reference<DamageType> holder(ResourceKey<DamageType> key) {
        return HOLDERS.computeIfAbsent(key, k -> {
            Registry<DamageType> registry = BuiltInRegistries.lookup(Registries.DAMAGE_TYPE);
            Holder.Reference<DamageType> ref = registry.getHolder(k.location()).orElse(null);
            if (ref == null) ref = registry.register(k.location(), new DamageType(k.location().getPath()));
            String p = k.location().getPath();
            if (p.equals("out_of_world") || p.equals("generic_kill")) {
                tag(ref, DamageTypeTags.BYPASSES_INVULNERABILITY);
                tag(ref, DamageTypeTags.BYPASSES_SHIELD);
                tag(ref, DamageTypeTags.BYPASSES_ARMOR);
            }
            if (p.equals("magic") || p.equals("indirect_magic") || p.equals("wither") || p.equals("fall") || p.equals("freeze")) {
                tag(ref, DamageTypeTags.BYPASSES_ARMOR);
            }
            if (p.equals("magic") || p.equals("indirect_magic") || p.equals("wither") || p.equals("fall") || p.equals("on_fire")) {
                tag(ref, DamageTypeTags.BYPASSES_SHIELD);
            }
            if (p.equals("arrow") || p.equals("mob_projectile")) tag(ref, DamageTypeTags.IS_PROJECTILE);
            return ref;
        });
    }

    private static void tag(Holder.Reference<DamageType> ref, TagKey<DamageType> tag) { ref.addTag(tag); }
}
