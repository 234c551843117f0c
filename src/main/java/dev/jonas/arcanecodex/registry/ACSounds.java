/*
 * Registers the mod's sound events and builds one block sound type from two of them. Every sound
 * goes through a single helper, which registers it under the given name and creates a
 * variable-range event located by ArcaneCodex.id with that same name. The holders fill in only
 * after the register runs. For that reason the FLESH sound type takes the holders themselves
 * rather than their values, which do not exist yet when this class loads.
 */
package dev.jonas.arcanecodex.registry;

import dev.jonas.arcanecodex.ArcaneCodex;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.common.util.DeferredSoundType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ACSounds {

    /**
     * The private constructor throws, so even a reflective call cannot create an instance; the
     * class only holds static registrations.
     */
    private ACSounds() {
        throw new AssertionError("no instances");
    }

    /**
     * Every sound id below is registered under the arcanecodex namespace; dotted names such as
     * "coven.chant" are plain paths, and the dots create no nesting.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "arcanecodex");

    /**
     * Registers one sound under name and returns its holder. A variable-range event has no fixed
     * range, so its audible distance grows with the volume it is played at: vanilla uses 16 blocks
     * times any volume above 1, so volume 2.0 reaches 32 blocks.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        // The supplier runs later, during registration, so ArcaneCodex.id is called then and not
        // when the field is initialised.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ArcaneCodex.id(name)));
    }

    /**
     * Registering the same name twice throws, so each string passed to sound must be unique across
     * this class.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> COVEN_CHANT = sound("coven.chant");
    public static final DeferredHolder<SoundEvent, SoundEvent> COVEN_ALARM = sound("coven.alarm");
    public static final DeferredHolder<SoundEvent, SoundEvent> COVEN_COMMAND = sound("coven.command");
    public static final DeferredHolder<SoundEvent, SoundEvent> COVEN_RITE = sound("coven.rite");
    public static final DeferredHolder<SoundEvent, SoundEvent> COVEN_MARTYR = sound("coven.martyr");
    /**
     * The transit field names omit the coven prefix that their registered names carry; code uses
     * the field, while data and sound definitions use the registered name.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> TRANSIT_SINK = sound("coven.transit_sink");
    public static final DeferredHolder<SoundEvent, SoundEvent> TRANSIT_RISE = sound("coven.transit_rise");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLOOD_FLOW = sound("blood.flow");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLOOD_SPLASH = sound("blood.splash");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLOOD_DRIP = sound("blood.drip");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLOOD_BOIL = sound("blood.boil");
    public static final DeferredHolder<SoundEvent, SoundEvent> TITHE_HEARTBEAT = sound("tithe.heartbeat");
    public static final DeferredHolder<SoundEvent, SoundEvent> TITHE_ROAR = sound("tithe.roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> TITHE_SLAM = sound("tithe.slam");
    public static final DeferredHolder<SoundEvent, SoundEvent> TITHE_STEP = sound("tithe.step");
    public static final DeferredHolder<SoundEvent, SoundEvent> TITHE_AMBIENT = sound("tithe.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> TITHE_HURT = sound("tithe.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> TITHE_DEATH = sound("tithe.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> PRISONER_PLEA = sound("prisoner.plea");
    public static final DeferredHolder<SoundEvent, SoundEvent> PRISONER_FREED = sound("prisoner.freed");
    public static final DeferredHolder<SoundEvent, SoundEvent> CAGE_RATTLE = sound("cage.rattle");
    public static final DeferredHolder<SoundEvent, SoundEvent> DOOR_FILL = sound("door.fill");
    public static final DeferredHolder<SoundEvent, SoundEvent> DOOR_OPEN = sound("door.open");
    public static final DeferredHolder<SoundEvent, SoundEvent> BONES = sound("bones");
    public static final DeferredHolder<SoundEvent, SoundEvent> TITHE_WING_FLAP = sound("tithe.wing_flap");
    public static final DeferredHolder<SoundEvent, SoundEvent> TITHE_UNFURL = sound("tithe.unfurl");
    public static final DeferredHolder<SoundEvent, SoundEvent> TITHE_SPIKE = sound("tithe.spike");
    public static final DeferredHolder<SoundEvent, SoundEvent> TITHE_DIVE = sound("tithe.dive");
    public static final DeferredHolder<SoundEvent, SoundEvent> TITHE_RAIN = sound("tithe.rain");
    public static final DeferredHolder<SoundEvent, SoundEvent> HOUND_GROWL = sound("hound.growl");
    public static final DeferredHolder<SoundEvent, SoundEvent> COVEN_DEATH = sound("coven.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> COVEN_DRAINED = sound("coven.drained");
    public static final DeferredHolder<SoundEvent, SoundEvent> COVEN_CRUMBLE = sound("coven.crumble");
    public static final DeferredHolder<SoundEvent, SoundEvent> CAGE_OPEN = sound("cage.open");
    /**
     * MARTYR_OVERLOAD and MARTYR_BLAST likewise drop the coven prefix of their registered names.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MARTYR_OVERLOAD = sound("coven.martyr_overload");
    public static final DeferredHolder<SoundEvent, SoundEvent> MARTYR_BLAST = sound("coven.martyr_blast");
    public static final DeferredHolder<SoundEvent, SoundEvent> TRAP_SPIKES = sound("trap.spikes");
    public static final DeferredHolder<SoundEvent, SoundEvent> TRAP_SIGIL = sound("trap.sigil");
    public static final DeferredHolder<SoundEvent, SoundEvent> TRAP_LEECH = sound("trap.leech");
    public static final DeferredHolder<SoundEvent, SoundEvent> SUMMON_RUMBLE = sound("summon.rumble");
    public static final DeferredHolder<SoundEvent, SoundEvent> SUMMON_CHOIR = sound("summon.choir");
    public static final DeferredHolder<SoundEvent, SoundEvent> SUMMON_ERUPT = sound("summon.erupt");
    public static final DeferredHolder<SoundEvent, SoundEvent> SUMMON_TEAR = sound("summon.tear");
    public static final DeferredHolder<SoundEvent, SoundEvent> SUMMON_BELL = sound("summon.bell");
    /**
     * The heart sounds are registered under an item.tithe_heart path, while their field names
     * start with HEART.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HEART_BEAT = sound("item.tithe_heart.beat");
    public static final DeferredHolder<SoundEvent, SoundEvent> HEART_PAY = sound("item.tithe_heart.pay");
    public static final DeferredHolder<SoundEvent, SoundEvent> HEART_SAVE = sound("item.tithe_heart.save");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIENT_SCREAM = sound("ambient.coven.scream");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIENT_MOAN = sound("ambient.coven.moan");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIENT_WHISPER = sound("ambient.coven.whisper");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIENT_CHAINS = sound("ambient.coven.chains");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIENT_DRUM = sound("ambient.coven.drum");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIENT_CRY = sound("ambient.coven.cry");
    /**
     * The three flesh sounds use block.flesh paths; only break and step feed the FLESH sound type,
     * and pulse stays separate.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FLESH_STEP = sound("block.flesh.step");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLESH_BREAK = sound("block.flesh.break");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLESH_PULSE = sound("block.flesh.pulse");
    public static final DeferredHolder<SoundEvent, SoundEvent> BRAZIER = sound("block.brazier");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLOOD_FALL_RUSH = sound("block.blood_fall");
    /**
     * Arguments are volume 1.0, pitch 1.0, then the break, step, place, hit and fall sounds, so
     * flesh plays its break sound when broken and its step sound for the other four. FLESH_BREAK
     * and FLESH_STEP must stay declared above this field: static fields initialise in source
     * order, so moving them below would pass null holders here.
     */
    public static final DeferredSoundType FLESH = new DeferredSoundType(
            1.0F, 1.0F, ACSounds.FLESH_BREAK, ACSounds.FLESH_STEP, ACSounds.FLESH_STEP, ACSounds.FLESH_STEP, ACSounds.FLESH_STEP);

    /**
     * Music tracks are registered the same way as every other sound here, so each is a
     * variable-range event too.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_TITHE = sound("music.tithe");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_TITHE_WINGED = sound("music.tithe_winged");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_CATHEDRAL = sound("music.cathedral");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_UNDERCROFT = sound("music.undercroft");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_SUMMONING = sound("music.summoning");

}
