/*
 * Registers every Arcane Codex spell with Iron's Spells registry under the "arcanecodex" namespace
 * and keeps handles to them. Each named holder and each dominion spell goes through spell(), which
 * bumps a run-wide counter and queues a constructor on SPELLS, so no spell object exists until the
 * registry fires. The dominion block adds one spell per school and tier and keys those holders by
 * id. randomScroll and count read this state afterwards: one draws from all queued entries, the
 * other reports how many were queued.
 */
package dev.jonas.arcanecodex.registry;

import dev.jonas.arcanecodex.dominion.Dominion;
import dev.jonas.arcanecodex.dominion.DominionTier;
import dev.jonas.arcanecodex.spells.AfterimageSpell;
import dev.jonas.arcanecodex.spells.ArcSpell;
import dev.jonas.arcanecodex.spells.BloodLightningSpell;
import dev.jonas.arcanecodex.spells.DominionSpell;
import dev.jonas.arcanecodex.spells.FeatherFallSpell;
import dev.jonas.arcanecodex.spells.FireDiscSpell;
import dev.jonas.arcanecodex.spells.FlameRaySpell;
import dev.jonas.arcanecodex.spells.ForceOrbSpell;
import dev.jonas.arcanecodex.spells.FreezeSpell;
import dev.jonas.arcanecodex.spells.FrostNovaSpell;
import dev.jonas.arcanecodex.spells.GlacierWallSpell;
import dev.jonas.arcanecodex.spells.HasteSpell;
import dev.jonas.arcanecodex.spells.IceShardsSpell;
import dev.jonas.arcanecodex.spells.IgniteSpell;
import dev.jonas.arcanecodex.spells.LevinBeamSpell;
import dev.jonas.arcanecodex.spells.LevitateSpell;
import dev.jonas.arcanecodex.spells.LightningBlinkSpell;
import dev.jonas.arcanecodex.spells.LightningBridgeSpell;
import dev.jonas.arcanecodex.spells.MagicMissileSpell;
import dev.jonas.arcanecodex.spells.MagmaFissureSpell;
import dev.jonas.arcanecodex.spells.MagnetizeSpell;
import dev.jonas.arcanecodex.spells.ManaSiphonSpell;
import dev.jonas.arcanecodex.spells.OverloadSpell;
import dev.jonas.arcanecodex.spells.ShatterSpell;
import dev.jonas.arcanecodex.spells.SmiteSpell;
import dev.jonas.arcanecodex.spells.StormDiscSpell;
import dev.jonas.arcanecodex.spells.SwapSpell;
import dev.jonas.arcanecodex.spells.WardSpell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All Arcane Codex spells. Ids are registered to the path given, without amendment. */
public class ACSpells {
    /**
     * Every holder in this class, named or dominion, is queued here, so SPELLS.getEntries() is the
     * full list that randomScroll draws from.
     */
    public static final DeferredRegister<AbstractSpell> SPELLS =
            DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "arcanecodex");

    /** The count registered this run. */
    private static int registered = 0;

    /**
     * The counter is bumped once per call, before the entry is queued. Static initializers run in
     * text order, so the counter's "= 0" must stay above the first holder; placed lower, it would
     * wipe out the counts already made.
     */
    private static DeferredHolder<AbstractSpell, AbstractSpell> spell(String name, Supplier<AbstractSpell> make) {
        registered++;
        return SPELLS.register(name, make);
    }

    /**
     * The registry id is "arcane_dart", not the field name; the string passed here is the key this
     * spell is stored under.
     */
    public static final DeferredHolder<AbstractSpell, AbstractSpell> MAGIC_MISSILE =
            spell("arcane_dart", MagicMissileSpell::new);

    public static final DeferredHolder<AbstractSpell, AbstractSpell> FORCE_ORB =
            spell("force_orb", ForceOrbSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> LEVITATE =
            spell("levitate", LevitateSpell::new);

    public static final DeferredHolder<AbstractSpell, AbstractSpell> IGNITE =
            spell("ignite", IgniteSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> FLAME_RAY =
            spell("flame_ray", FlameRaySpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> FIRE_DISC =
            spell("fire_disc", FireDiscSpell::new);

    public static final DeferredHolder<AbstractSpell, AbstractSpell> FREEZE =
            spell("freeze", FreezeSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> FROST_NOVA =
            spell("frost_nova", FrostNovaSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> ICE_SHARDS =
            spell("ice_shards", IceShardsSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> SHATTER =
            spell("shatter", ShatterSpell::new);

    public static final DeferredHolder<AbstractSpell, AbstractSpell> ARC =
            spell("arc", ArcSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> STORM_DISC =
            spell("storm_disc", StormDiscSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> OVERLOAD =
            spell("overload", OverloadSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> LEVIN_BEAM =
            spell("levin_beam", LevinBeamSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> SWAP =
            spell("swap", SwapSpell::new);

    public static final DeferredHolder<AbstractSpell, AbstractSpell> SMITE =
            spell("smite", SmiteSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> FEATHER_FALL =
            spell("feather_fall", FeatherFallSpell::new);

    /**
     * Registered as "quicken" while the field is HASTE; code that looks the spell up by id must
     * use "quicken".
     */
    public static final DeferredHolder<AbstractSpell, AbstractSpell> HASTE =
            spell("quicken", HasteSpell::new);

    public static final DeferredHolder<AbstractSpell, AbstractSpell> MANA_SIPHON =
            spell("mana_siphon", ManaSiphonSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> BLOOD_LIGHTNING =
            spell("blood_lightning", BloodLightningSpell::new);

    public static final DeferredHolder<AbstractSpell, AbstractSpell> LIGHTNING_BLINK =
            spell("lightning_blink", LightningBlinkSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> LIGHTNING_BRIDGE =
            spell("lightning_bridge", LightningBridgeSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> GLACIER_WALL =
            spell("glacier_wall", GlacierWallSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> MAGMA_FISSURE =
            spell("magma_fissure", MagmaFissureSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> AFTERIMAGE =
            spell("afterimage", AfterimageSpell::new);

    public static final DeferredHolder<AbstractSpell, AbstractSpell> WARD =
            spell("ward", WardSpell::new);
    public static final DeferredHolder<AbstractSpell, AbstractSpell> MAGNETIZE =
            spell("magnetize", MagnetizeSpell::new);

    /** A random enabled spell, bound into a scroll at a level it can actually cast at. */
    public static ItemStack randomScroll(RandomSource random) {
        // Resolves every queued holder, the dominion spells included, so it can only run once
        // registration has finished. Disabled spells are dropped before the draw, so they can
        // never land on a scroll.
        List<AbstractSpell> spells = SPELLS.getEntries().stream()
                .<AbstractSpell>map(DeferredHolder::get)
                .filter(AbstractSpell::isEnabled)
                .toList();
        // If every spell is disabled there is nothing to bind, and the caller gets an empty stack
        // rather than a blank scroll.
        if (spells.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Each enabled spell is equally likely, whatever its school or tier.
        AbstractSpell spell = spells.get(random.nextInt(spells.size()));
        // The level is the spell's minimum plus 0, 1 or 2, capped at its maximum. For example,
        // with a minimum of 1, a maximum of 2 and a roll of 2, the result is min(2, 3) = 2.
        int level = Math.min(spell.getMaxLevel(), spell.getMinLevel() + random.nextInt(3));

        ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
        // Writes the chosen spell and level into the new scroll stack, which is why the stack is
        // built first and only then returned.
        ISpellContainer.createScrollContainer(spell, level, scroll);
        return scroll;
    }

    /**
     * Counts calls to spell(), dominion ones included. By the time any caller can reach this,
     * class initialization has run every holder, so the value is 27 named spells plus one per
     * school and tier.
     */
    public static int count() {
        return registered;
    }

    // ============================================================ Dominions

    /** Dominion spells, one for every school and tier, keyed by spell id. */
    public static final Map<String, DeferredHolder<AbstractSpell, AbstractSpell>> DOMINIONS =
            registerDominions();

    /**
     * The local map shadows the static counter's name; spell() still bumps the static field, not
     * this map.
     */
    private static Map<String, DeferredHolder<AbstractSpell, AbstractSpell>> registerDominions() {
        Map<String, DeferredHolder<AbstractSpell, AbstractSpell>> registered =
                new LinkedHashMap<>();
        // Iterating schools outside and tiers inside fixes the map's order: all tiers of the first
        // school come first, in DominionTier declaration order.
        for (Dominion.School school : Dominion.all()) {
            for (DominionTier tier : DominionTier.values()) {
                String id = tier.spellId(school.id());
                // The lambda captures this school and tier, so each DominionSpell is built only
                // when the registry asks for it.
                registered.put(id, spell(id, () -> new DominionSpell(school, tier)));
            }
        }
        // Callers get a read-only view, so the id-to-holder table cannot change after class
        // initialization.
        return Collections.unmodifiableMap(registered);
    }

}
