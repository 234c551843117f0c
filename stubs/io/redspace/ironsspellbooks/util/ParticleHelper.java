// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.util;

import io.redspace.ironsspellbooks.registries.ParticleRegistry;
import net.minecraft.core.particles.ParticleOptions;

/** Ready-made particle options of the framework. */
public class ParticleHelper {
    /**
     * Each field creates and registers a new particle type when the class loads, unlike the
     * framework's helper, which refers to types its particle registry already holds.
     */
    public static final ParticleOptions ACID = ParticleRegistry.particle("acid");
    public static final ParticleOptions BLOOD_GROUND = ParticleRegistry.particle("blood_ground");
    public static final ParticleOptions ELECTRIC_SPARKS = ParticleRegistry.particle("electric_sparks");
    public static final ParticleOptions EMBERS = ParticleRegistry.particle("embers");
    public static final ParticleOptions ENDER_SPARKS = ParticleRegistry.particle("ender_sparks");
    public static final ParticleOptions FIERY_SMOKE = ParticleRegistry.particle("fiery_smoke");
    public static final ParticleOptions FIERY_SPARKS = ParticleRegistry.particle("fiery_sparks");
    public static final ParticleOptions FIRE = ParticleRegistry.particle("fire");
    public static final ParticleOptions FIREFLY = ParticleRegistry.particle("firefly");
    public static final ParticleOptions SNOWFLAKE = ParticleRegistry.particle("snowflake");
    public static final ParticleOptions SNOW_DUST = ParticleRegistry.particle("snow_dust");
    public static final ParticleOptions UNSTABLE_ENDER = ParticleRegistry.particle("unstable_ender");
    public static final ParticleOptions WISP = ParticleRegistry.particle("wisp");
}
