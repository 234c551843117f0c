/*
 * Handles the tomb rite when a player right-clicks a pedestal with ritual essence. The click is
 * claimed on both sides once the pedestal holds a known focus, but every check and effect runs
 * only on the server. That side checks the offerings, the headroom, the backfire gate and the
 * toll. Only when all of these pass does it take the essence, offerings and focus. It then
 * schedules a timed sequence through Vfx.after that ends with spawning a SarcophagusEntity bonded
 * to the caster.
 */
package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.SarcophagusEntity;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxForm;

import io.redspace.ironsspellbooks.block.pedestal.PedestalTile;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The whole tomb rite: lay the focus and offerings on the pedestals, then use an Arcane Essence on the
 * altar. The tomb is raised bonded to the caster.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class TombEvents {
    private TombEvents() {
        throw new AssertionError("no instances");
    }

    private static final ResourceLocation ARCANE_ESSENCE = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "arcane_essence");

    /**
     * Shared by heart() and raise(), so the point the offerings rise to is the same point they
     * gather at.
     */
    private static final double HEART_HEIGHT = 2.0;

    /** Ticks between the altar going dark and the tomb being raised. */
    private static final int SILENCE = 22;

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        // Any other held item returns here, before any block lookup, so ordinary clicks are left
        // untouched.
        if (!isRitualEssence(held)) {
            return;
        }
        Level level = event.getLevel();
        BlockPos focus = event.getPos();
        if (!(level.getBlockEntity(focus) instanceof PedestalTile)) {
            return;
        }
        TombRitual.Match match = TombRitual.match(level, focus);
        // A pedestal whose focus is not a tomb focus returns without cancelling, so the click goes
        // on as it normally would.
        if (match.tier() == null) {
            return;
        }

        // Cancelling on the client as well keeps both sides agreeing that the click was used; the
        // client then stops and leaves the rest to the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (level.isClientSide) {
            return;
        }

        // A wrong layout only marks the bad pedestals; nothing is consumed.
        if (!match.complete()) {
            RitualCeremony.markBadSlots(level, focus, match.badSlots());
            return;
        }
        if (!RiftRitual.hasHeadroom(level, focus)) {
            RitualCeremony.refuse(level, focus, Vfx.Colors.ENDER);
            return;
        }

        TombRitual.Tier tier = match.tier();
        // Gate and toll both run before anything is taken, so if either refuses, the essence,
        // offerings and focus all stay in place.
        if (!RitualBackfire.gate(level, player, held, focus, "tomb", Vfx.Colors.ENDER)) {
            return;
        }
        if (!RitualToll.pay(player, focus, RitualToll.tomb(tier), Vfx.Colors.ENDER)) {
            return;
        }

        // Players in instant-build (creative) mode keep their essence.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
        // The offerings are captured here because the delayed raise step at tick 6 animates them
        // after the pedestals are emptied.
        RitualCeremony.Offerings offerings = RitualCeremony.take(level, focus);
        RiftRitual.consume(level, focus);

        Vec3 altar = Vec3.atCenterOf(focus);
        Vec3 heart = RitualCeremony.heart(focus, HEART_HEIGHT);

        RitualCeremony.figure(level, focus, Vfx.Colors.ENDER, 8, 4.0F, 150);
        level.playSound(null, focus, SoundEvents.SCULK_BLOCK_CHARGE, SoundSource.BLOCKS, 1.0f, 0.6f);
        level.playSound(null, focus, SoundEvents.RESPAWN_ANCHOR_AMBIENT, SoundSource.BLOCKS, 0.7f, 0.5f);

        // Timeline in ticks after the click, with S = RitualCeremony.span(): raise at 6, gather at
        // 6+S, darkening at 10+S, spawn at 32+S. For example, S = 10 gives 16, 20 and 42.
        Vfx.after(level, 6, () -> RitualCeremony.raise(level, focus, offerings, HEART_HEIGHT, Vfx.Colors.ENDER));

        // --- Gather: offerings converge on heart at height ---
        int gathered = 6 + RitualCeremony.span();
        Vfx.after(level, gathered, () -> {
            RitualCeremony.gather(level, heart, Vfx.Colors.ENDER, 2.6);
            level.playSound(null, focus, SoundEvents.SCULK_CLICKING, SoundSource.BLOCKS, 1.0f, 0.5f);
        });

        // --- Instability: the altar goes dark as the ground takes its due ---
        Vfx.after(level, gathered + 4, () -> {
            VfxForm.column(
                    level, altar.add(0.0, 0.05, 0.0), 1.95, Vfx.Colors.ENDER, 0.09F, 14);
            // Fourteen ash motes, spaced 2π/14 apart on a ring of radius 0.5, drift slightly
            // outward and downward.
            for (int i = 0; i < 14; i++) {
                double a = Math.PI * 2.0 * i / 14;
                Vfx.mote(
                        level,
                        Vfx.ash(Vfx.Colors.ENDER.deep(), 1.3F, 34),
                        altar.add(Math.cos(a) * 0.5, 0.9, Math.sin(a) * 0.5),
                        new Vec3(Math.cos(a) * 0.02, -0.05, Math.sin(a) * 0.02));
            }
            level.playSound(null, focus, SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.BLOCKS, 0.5f, 0.6f);
        });

        // --- Birth: the stone is laid in courses, each rising in pitch, then the tomb rings and seals ---
        int raise = gathered + 4 + SILENCE;
        Vfx.after(level, raise, () -> {
            Vec3 at = altar.add(0.0, SarcophagusEntity.ALTAR_LIFT, 0.0);
            // The spawned tomb receives the tier and the caster, which is the bond that answersFor
            // later checks.
            level.addFreshEntity(new SarcophagusEntity(level, at, tier, player));
            VfxForm.shockwave(level, altar.add(0.0, 0.05, 0.0), Vfx.Colors.ENDER, 0.4F, 3.2F, 18);
            Vfx.smoke(level, altar.add(0.0, 0.2, 0.0), Vfx.Colors.ENDER, 10, 1.3, 0.015, 40);
            level.playSound(null, focus, SoundEvents.DEEPSLATE_PLACE, SoundSource.BLOCKS, 1.3f, 0.5f);
        });

        // Three stone courses sound 8, 16 and 24 ticks after the spawn, at pitches 0.56, 0.62 and
        // 0.68; each lambda captures its own pitch.
        for (int course = 1; course <= 3; course++) {
            int when = raise + course * 8;
            float pitch = 0.5f + course * 0.06f;
            Vfx.after(
                    level, when, () -> level.playSound(null, focus, SoundEvents.DEEPSLATE_PLACE, SoundSource.BLOCKS, 1.0f, pitch));
        }

        // The sealing burst is timed to the entity's ASSEMBLY_TICKS, counted from its spawn.
        Vfx.after(level, raise + SarcophagusEntity.ASSEMBLY_TICKS, () -> {
            Vec3 at = altar.add(0.0, 1.45, 0.0);
            Vfx.implode(level, at, 1.5, 18, Vfx.sparkle(Vfx.Colors.ENDER, 1.0F, 16), 0.18);
            Vfx.puff(level, at, Vfx.ash(Vfx.Colors.ENDER.deep(), 1.5F, 30), 8, 0.5, 0.02);
            level.playSound(null, focus, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.BLOCKS, 1.1f, 0.5f);
            level.playSound(null, focus, SoundEvents.DEEPSLATE_BRICKS_PLACE, SoundSource.BLOCKS, 1.2f, 0.45f);
        });

        // Logged at cast time, before the delayed spawn; an unlimited tier is shown as "dimension"
        // instead of its reach value.
        ArcaneCodex.LOGGER.info(
                "Tomb raised at {}, reach {}, {} catches",
                focus,
                tier.unlimited() ? "dimension" : tier.reach(),
                tier.catches());
    }

    private static boolean isRitualEssence(ItemStack stack) {
        return RitualEssence.lights(stack);
    }
}
