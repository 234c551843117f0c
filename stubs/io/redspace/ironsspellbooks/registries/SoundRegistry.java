// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;

import java.util.function.Supplier;

public class SoundRegistry {
    public static final Supplier<SoundEvent> CLEANSE_CAST = sound("cast.cleanse");
    public static final Supplier<SoundEvent> DARK_SPELL_02 = sound("cast.generic.dark_02");
    public static final Supplier<SoundEvent> GUST_CHARGE = sound("cast.gust.charge");
    public static final Supplier<SoundEvent> LIGHTNING_WOOSH_01 = sound("cast.generic.lightning_woosh_01");
    public static final Supplier<SoundEvent> RECALL_PREPARE = sound("cast.recall.prepare");
    public static final Supplier<SoundEvent> SCORCH_PREPARE = sound("cast.scorch.prepare");
    public static final Supplier<SoundEvent> SHOCKWAVE_PREPARE = sound("cast.shockwave.prepare");
    public static final Supplier<SoundEvent> SMALL_LIGHTNING_STRIKE = sound("cast.generic.small_lightning_strike");
    public static final Supplier<SoundEvent> SUNBEAM_WINDUP = sound("cast.sunbeam.windup");
    public static final Supplier<SoundEvent> THUNDERSTORM_PREPARE = sound("cast.thunderstorm.prepare");

    /**
     * Creates and registers each event when the class loads, whereas the framework registers its
     * sounds through a deferred register.
     */
    private static Supplier<SoundEvent> sound(String name) {
        SoundEvent event = SoundEvent.createVariableRangeEvent(IronsSpellbooks.id(name));
        BuiltInRegistries.SOUND_EVENT.register(IronsSpellbooks.id(name), event);
        return () -> event;
    }
}
