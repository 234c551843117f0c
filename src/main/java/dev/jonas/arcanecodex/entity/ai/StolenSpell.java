package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.ArcaneCodex;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.spells.blood.BloodStepSpell;
import io.redspace.ironsspellbooks.spells.ender.TeleportSpell;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Reads a spell from the scrolls and books the Redactor carries, and casts it directly through the spell's
 * {@code onCast}, with a scratch {@link MagicData} that carries the cast target.
 */
public final class StolenSpell {

    private StolenSpell() {
        // Guards against creating an instance through reflection.
        throw new AssertionError("no instances");
    }

    /** Ids of spells that threw while being cast; they are never cast again. */
    private static final Set<String> UNREADABLE = ConcurrentHashMap.newKeySet();

    /* ------------------------------------------------------------------ read */

    /** The first active spell in {@code stack}, or {@code null} if it is not a castable scroll or book. */
    @Nullable
    public static SpellData read(ItemStack stack) {
        if (stack.isEmpty() || !ISpellContainer.isSpellContainer(stack)) {
            return null;
        }
        ISpellContainer container = ISpellContainer.get(stack);
        List<SpellSlot> slots = container.getActiveSpells();
        if (slots.isEmpty()) {
            return null;
        }
        // Only the first active slot counts; any later spells in a book are ignored.
        SpellData data = slots.getFirst().spellData();
        return data != null && data.getSpell() != null ? data : null;
    }

    /** Whether this item holds a spell the Redactor could recite. */
    public static boolean isReadable(ItemStack stack) {
        SpellData data = read(stack);
        // A non-null result from read() always has a spell, so getSpell() is safe to call here.
        return data != null && !UNREADABLE.contains(data.getSpell().getSpellId());
    }

    /* ------------------------------------------------------------------ cast */

    /**
     * Casts {@code data} as {@code caster}, pointed at {@code target}. Does nothing on the client.
     *
     * @return {@code true} if the spell was cast; {@code false} if it was refused or threw, in which case it is
     *         refused from then on
     */
    public static boolean cast(LivingEntity caster, SpellData data, @Nullable LivingEntity target) {
        AbstractSpell spell = data.getSpell();
        // Checked again because a spell may have been struck off after the item was judged
        // readable.
        if (spell == null || UNREADABLE.contains(spell.getSpellId())) {
            return false;
        }
        Level level = caster.level();
        // Returns before face(), so a client-side call changes nothing.
        if (level.isClientSide) {
            return false;
        }
        if (target != null) {
            // Facing comes first because spells that aim along the caster's look would otherwise
            // fire wherever it happened to face.
            face(caster, target);
        }

        // A fresh holder each cast, so no cast data carries over from one recital to the next.
        MagicData scratch = new MagicData(false);
        if (spell instanceof BloodStepSpell) {
            // the step needs a destination: just behind the target or, with none, straight ahead
            Vec3 to = target != null
                    ? target.position().add(target.getLookAngle().multiply(1, 0, 1).normalize().scale(-2))
                    : caster.position().add(caster.getLookAngle().multiply(1, 0, 1).normalize().scale(8));
            scratch.setAdditionalCastData(new TeleportSpell.TeleportData(to));
        } else if (target != null) {
            scratch.setAdditionalCastData(new TargetEntityCastData(target));
        }

        // A spell that throws here is struck off and never tried again.
        try {
            // Any Throwable is caught, Errors included. A failing spell is struck off for every
            // Redactor for the life of the process.
            spell.onCast(level, data.getLevel(), caster, CastSource.SCROLL, scratch);
            return true;
        } catch (Throwable failure) {
            UNREADABLE.add(spell.getSpellId());
            ArcaneCodex.LOGGER.warn("Redactor could not recite {} — not trying it again", spell.getSpellId(), failure);
            return false;
        }
    }

    /** Turns the Redactor to face its target, so an aimed spell goes where it was aimed. */
    public static void face(LivingEntity caster, LivingEntity target) {
        Vec3 from = caster.getEyePosition();
        // Aims at 60% of the target's height, rather than its feet.
        Vec3 to = target.position().add(0, target.getBbHeight() * 0.6, 0);
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        // Converts radians to degrees. The -90 turns atan2's +X zero into Minecraft's +Z-facing
        // yaw: a target due +Z gives atan2 = 90°, so yaw is 0.
        float yaw = (float) (Mth.atan2(dz, dx) * 57.2957763671875) - 90.0F;
        // Negated because Minecraft pitch is negative when looking up.
        float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 57.2957763671875);
        caster.setYRot(yaw);
        // The previous-tick values are set too, so head and body snap round at once instead of
        // swinging in over the next frame.
        caster.yRotO = yaw;
        caster.setYHeadRot(yaw);
        caster.yHeadRotO = yaw;
        caster.setYBodyRot(yaw);
        caster.yBodyRotO = yaw;
        caster.setXRot(pitch);
        caster.xRotO = pitch;
    }

}
