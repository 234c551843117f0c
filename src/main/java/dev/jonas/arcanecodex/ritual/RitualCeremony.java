package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.entity.OfferingEntity;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxForm;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.Vec3;

/**
 * The effects and staging shared by the fixture rituals: lifting the offerings off their
 * pedestals, carving the sigil, gathering at the heart, and the refusals.
 *
 * <p>{@link #span()} is how many ticks {@link #raise} needs before every offering has set out;
 * a caller schedules its climax after it.
 */
public final class RitualCeremony {
    private RitualCeremony() {
        throw new AssertionError("no instances");
    }

    /** Ticks between one offering setting out and the next. */
    public static final int STAGGER = 2;

    /** The wait before the focus item sets out, after every ring offering. */
    private static final int FOCUS_DELAY = RitualSlot.values().length * STAGGER;

    /** Colour used to mark refused slots. */
    private static final int REFUSAL = 0xD1284A;

    /** Ticks a caller waits after {@link #raise} before its climax. */
    public static int span() {
        // FOCUS_DELAY is when the focus item sets out, and the last ring offering leaves one
        // STAGGER before it; the extra 40 ticks give the offerings time to travel before a climax.
        return FOCUS_DELAY + 40;
    }

    /** The point {@code height} above the bottom of the {@code focus} block, centred on it. */
    public static Vec3 heart(BlockPos focus, double height) {
        // atCenterOf already sits 0.5 above the block's bottom, so 0.5 is taken off: a height of
        // 0.9 lands 0.9 above the bottom face.
        return Vec3.atCenterOf(focus).add(0.0, height - 0.5, 0.0);
    }

    /** What is laid out on the ring and on the focus, as copies. */
    public record Offerings(Map<RitualSlot, ItemStack> ring, ItemStack focus) { }

    /** Copies the stacks held on the ring and on the focus, before they are consumed. */
    public static Offerings take(LevelReader level, BlockPos focus) {
        EnumMap<RitualSlot, ItemStack> ring = new EnumMap<>(RitualSlot.class);
        for (RitualSlot slot : RitualSlot.values()) {
            // Copies are kept so the stacks survive once the pedestals are consumed, since raise
            // only runs later.
            ring.put(slot, RiftRitual.heldAt(level, slot.offsetFrom(focus)).copy());
        }
        return new Offerings(ring, RiftRitual.heldAt(level, focus).copy());
    }

    /**
     * Sends every offering from its pedestal towards the heart as an {@link OfferingEntity}.
     *
     * <p>Each ring offering sets out {@link #STAGGER} ticks after the previous one, with a rising
     * pitch; the focus item follows last, after {@link #FOCUS_DELAY} ticks.
     */
    public static void raise(Level level, BlockPos focus, Offerings offerings,
                             double heartHeight, Vfx.Palette palette) {
        RitualSlot[] slots = RitualSlot.values();
        for (int i = 0; i < slots.length; i++) {
            RitualSlot slot = slots[i];
            ItemStack stack = offerings.ring().get(slot);
            // Empty slots are skipped but keep their index, so each slot's delay and pitch depend
            // on its place in the slot order, not on how many slots are filled.
            if (stack == null || stack.isEmpty()) {
                continue;
            }
            Vec3 from = Vec3.atCenterOf(slot.offsetFrom(focus)).add(0.0, 0.35, 0.0);
            // The pitch rises 0.05 per slot index: slot 0 plays at 0.8 and slot 4 at 1.0.
            float note = 0.8f + i * 0.05f;
            // The stack, start point and pitch are fixed for each pass of the loop; the entity is
            // only created i * STAGGER ticks later.
            Vfx.after(level, i * STAGGER, () -> level.addFreshEntity(new OfferingEntity(
                    level, from, focus, heartHeight, stack, palette, note)));
        }

        ItemStack key = offerings.focus();
        if (!key.isEmpty()) {
            Vec3 from = Vec3.atCenterOf(focus).add(0.0, 0.35, 0.0);
            Vfx.after(level, FOCUS_DELAY, () -> level.addFreshEntity(new OfferingEntity(
                    level, from, focus, heartHeight, key, palette, 1.35f)));
        }

        // This sound plays at once, before any offering sets out.
        level.playSound(null, focus, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.8f, 0.6f);
    }

    /**
     * Carves the sigil and a rune circle around the altar and sends a ring of ash motes drifting
     * inward.
     */
    public static void figure(Level level, BlockPos focus, Vfx.Palette palette, int glyph,
                              float radius, int life) {
        Vec3 altar = Vec3.atCenterOf(focus);
        VfxForm.sigil(level, altar.add(0.0, 0.06, 0.0), palette, radius, life);
        // The circle sits above the sigil and at 0.72 of its radius, so the two do not overlap.
        VfxForm.runeCircle(level, altar.add(0.0, 0.12, 0.0), radius * 0.72, 8, palette.body(), 1.2f, glyph, life);

        int motes = 24;
        for (int i = 0; i < motes; i++) {
            double a = 2.0 * Math.PI * i / motes;
            // The spawn radius cycles through 0.75, 0.90 and 1.05 of radius as i % 3 steps.
            double r = radius * (0.75 + 0.45 * ((i % 3) / 3.0));
            // Heights alternate between 0.10 and 0.28 above the altar centre.
            Vec3 from = altar.add(Math.cos(a) * r, 0.10 + (i % 2) * 0.18, Math.sin(a) * r);
            // The velocity is the negated outward direction, so every mote drifts towards the
            // altar at 0.13 per tick.
            Vfx.mote(level, Vfx.ash(palette.deep(), 1.0f + (i % 3) * 0.30f, 30), from,
                    new Vec3(-Math.cos(a) * 0.13, 0.006, -Math.sin(a) * 0.13));
        }
    }

    /** Draws particles inward to the heart with a flash and a sound. */
    public static void gather(Level level, Vec3 heart, Vfx.Palette palette, double radius) {
        Vfx.implode(level, heart, radius, 34, Vfx.sparkle(palette, 1.1f, 20), 0.3);
        Vfx.flash(level, heart, palette, 1.4f);
        level.playSound(null, BlockPos.containing(heart), SoundEvents.RESPAWN_ANCHOR_SET_SPAWN,
                SoundSource.BLOCKS, 1.0f, 0.7f);
    }

    /**
     * Marks each refused slot with a puff and a rune in the refusal colour rather than the
     * palette.
     */
    public static void markBadSlots(Level level, BlockPos focus, List<RitualSlot> bad) {
        // An empty list marks nothing, but the sound below still plays.
        for (RitualSlot slot : bad) {
            Vec3 at = Vec3.atCenterOf(slot.offsetFrom(focus)).add(0.0, 0.9, 0.0);
            Vfx.puff(level, at, Vfx.glow(REFUSAL, 1.1f, 24), 6, 0.18, 0.02);
            Vfx.mote(level, Vfx.rune(REFUSAL, 1.4f, 30, 8), at.add(0.0, 0.3, 0.0), new Vec3(0, 0.01, 0));
        }
        level.playSound(null, focus, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 0.7f, 0.5f);
    }

    /** A plain refusal: smoke over the focus and an extinguish sound. */
    public static void refuse(Level level, BlockPos focus, Vfx.Palette palette) {
        Vfx.smoke(level, Vec3.atCenterOf(focus).add(0.0, 1.0, 0.0), palette, 6, 0.4, 0.02, 28);
        level.playSound(null, focus, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.9f, 0.7f);
    }
}
