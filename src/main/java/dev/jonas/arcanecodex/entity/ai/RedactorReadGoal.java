package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.effect.RedactedEvents;
import dev.jonas.arcanecodex.entity.RedactorEntity;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.item.SpellBook;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The Redactor's signature move: stand and READ. A nearby player holding a
 * spellbook who cast recently has the school of their last cast redacted.
 *
 * The channel is slow and visible — a beam and glyphs drawn from the target
 * to the mob. Breaking line of sight, getting out of range, or damaging the
 * mob interrupts it. The mob stops moving when the channel starts.
 *
 * On completion, {@link RedactedEvents} applies the redaction and the mob
 * records the school it took.
 */
public class RedactorReadGoal extends Goal {

    /**
     * Starts within 12 blocks and breaks only beyond 16. The 4-block gap keeps a target near the
     * edge from breaking the read straight away.
     */
    private static final double RANGE = 12.0;
    private static final double BREAK_RANGE = 16.0;
    /**
     * Must stay at least 10. tick() returns early until elapsed reaches 10, so a shorter channel
     * would never reach finish().
     */
    private static final int CHANNEL = 50;
    private static final int COOLDOWN = 100;

    private final RedactorEntity mob;
    private Player target;
    private SchoolType school;
    private int channel;
    private int cooldown;
    // Any damage taken during the channel aborts it.
    private float healthAtStart;

    public RedactorReadGoal(RedactorEntity mob) {
        this.mob = mob;
        // MOVE keeps movement goals off while the read channels.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (cooldown-- > 0) return false;
        if (mob.hasStolenScroll()) return false;
        // Only the nearest player is checked. If that player fails a check, nobody is read this
        // poll.
        Player p = mob.level().getNearestPlayer(mob, RANGE);
        if (p == null || p.isCreative() || p.isSpectator()) return false;
        if (!holdsSpellbook(p)) return false;
        if (!mob.hasLineOfSight(p)) return false;
        // The school is captured here and not refreshed during the channel.
        SchoolType s = ReadTargets.lastSchoolOf(p);
        if (s == null) return false;
        this.target = p;
        this.school = s;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return channel > 0
                && target != null
                && target.isAlive()
                && !target.isSpectator()
                // Distance + LOS both matter — getting beyond BREAK_RANGE or
                // out of sight escapes the read.
                && mob.distanceTo(target) <= BREAK_RANGE
                && mob.hasLineOfSight(target)
                // Damage to the mob interrupts the read.
                && mob.getHealth() >= healthAtStart;
    }

    @Override
    public void start() {
        channel = CHANNEL;
        healthAtStart = mob.getHealth();
        mob.getNavigation().stop();
        mob.setPhase(RedactorEntity.Phase.READING);
        mob.level().playSound(null, mob.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 1.0f, 0.6f);
    }

    @Override
    public void tick() {
        channel--;
        mob.getLookControl().setLookAt(target, 30.0f, 30.0f);

        // elapsed runs from 1 to 50.
        int elapsed = CHANNEL - channel;
        // No beam for the first few ticks while the book opens.
        if (elapsed < 10) return;

        // Visible channel link from the mob to the target's chest, plus
        // glyphs drifting back toward the book.
        if (elapsed % 8 == 0) drawLine();
        // Glyphs run every tick after the first 10. The line is drawn every 8th tick.
        pullGlyphs();

        // finish() runs after the visuals on the last tick. Channel 0 then fails canContinueToUse,
        // so stop() follows.
        if (channel <= 0) finish();
    }

    private void drawLine() {
        Vec3 from = mob.getEyePosition().add(0, -0.1, 0);
        Vec3 to = target.position().add(0, target.getBbHeight() * 0.6, 0);
        VfxBeam.polyGlyph(mob.level(), List.of(from, to), Vfx.Colors.ENDER.body(), 0.12f, 10);
    }

    private void pullGlyphs() {
        if (!(mob.level() instanceof ServerLevel sl)) return;
        Vec3 chest = target.position().add(0, target.getBbHeight() * 0.6, 0);
        // Inward-drift: glyphs move toward the book (from target to mob).
        // With a count of 0 the offset arguments act as the velocity.
        Vec3 toBook = mob.getEyePosition().subtract(chest).normalize().scale(0.16);
        for (int i = 0; i < 2; i++) {
            sl.sendParticles(Vfx.rune(Vfx.Colors.ENDER.core(), 0.42f, 16, mob.getRandom().nextInt(8)),
                    chest.x, chest.y, chest.z, 0, toBook.x, toBook.y, toBook.z, 1.0);
        }
    }

    private void finish() {
        // Applies the redaction first, then records the school on the mob.
        RedactedEvents.redact(target, school);
        mob.level().playSound(null, target.blockPosition(), SoundEvents.BOOK_PUT, SoundSource.HOSTILE, 1.0f, 0.8f);
        if (mob.level() instanceof ServerLevel sl) {
            Vec3 chest = target.position().add(0, target.getBbHeight() * 0.6, 0);
            sl.sendParticles(Vfx.ash(Vfx.Colors.EVOCATION.deep(), 0.7f, 26),
                    chest.x, chest.y, chest.z, 16, 0.25, 0.35, 0.25, 0.02);
        }
        // Record which school was taken.
        mob.setFedSchool(school.getId().toString());
    }

    @Override
    public void stop() {
        // Same fixed cooldown after an interrupt or a finish.
        cooldown = COOLDOWN;
        channel = 0;
        target = null;
        school = null;
        // Resets the phase only if it is still READING, so a phase set by something else during
        // the read is left as it is.
        if (mob.getPhase() == RedactorEntity.Phase.READING) {
            mob.setPhase(RedactorEntity.Phase.IDLE);
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    private static boolean holdsSpellbook(Player p) {
        return p.getMainHandItem().getItem() instanceof SpellBook
                || p.getOffhandItem().getItem() instanceof SpellBook;
    }

    /**
     * Null or empty gives null. A malformed id throws from ResourceLocation.parse instead of
     * returning null.
     */
    public static SchoolType schoolById(String id) {
        if (id == null || id.isEmpty()) return null;
        return SchoolRegistry.REGISTRY.get(ResourceLocation.parse(id));
    }
}
