package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.AfterimageEntity;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts;
import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.capabilities.magic.RecastResult;
import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Afterimage - blink forward and leave an image of yourself behind; recast while
 * the image waits and you snap back to its spot.
 *
 * The return uses the Recast system: the first cast blinks, leaves the image and
 * opens a recast window; a recast inside that window teleports back to the image.
 * If the window closes without a return, the image is cleared up.
 */
public class AfterimageSpell extends AbstractSpell {
    /** How long the image waits before you can no longer return to it. */
    private static final int WINDOW = 200;

    private final ResourceLocation spellId = ArcaneCodex.id("afterimage");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(SchoolRegistry.ENDER_RESOURCE)
            .setMaxLevel(8).setCooldownSeconds(10).build();

    public AfterimageSpell() {
        this.manaCostPerLevel = 2;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 1;
        this.castTime = 0;
        this.baseManaCost = 20;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.irons_spellbooks.distance",
                        Utils.stringTruncation(getDistance(spellLevel), 1)),
                Component.translatable("ui.arcanecodex.recall_window",
                        Utils.timeFromTicks(WINDOW, 1)));
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    /* 2 charges: one to leave the image, one to come back while it waits. */
    @Override
    public int getRecastCount(int spellLevel, @Nullable LivingEntity entity) {
        return 2;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource,
                       MagicData playerMagicData) {
        // Only a server player with recast data gets the return window. Mobs, and any caster
        // without that data, always take the plain blink in the else branch.
        if (entity instanceof ServerPlayer serverPlayer
                && playerMagicData != null && playerMagicData.getPlayerRecasts() != null) {
            PlayerRecasts recasts = playerMagicData.getPlayerRecasts();
            // An open recast for this spell makes this cast the return. It does not blink and does
            // not open a new window.
            if (recasts.hasRecastForSpell(getSpellId())) {
                returnToImage(level, serverPlayer);
            } else {
                /*
                 * Remember where we stood before the blink, so what you call back
                 * to is the place you left, not the place you are now.
                 */
                Vec3 origin = serverPlayer.position();
                // The image and the recast window exist only if the blink actually moved the
                // player. A failed blink leaves no image and opens no window.
                if (blink(level, serverPlayer, spellLevel)) {
                    // The image lives 10 ticks longer than the 200-tick window, so it still exists
                    // on the last tick a return can be cast.
                    AfterimageEntity.leave(level, serverPlayer, origin, WINDOW + 10);
                    recasts.addRecast(new RecastInstance(getSpellId(), spellLevel,
                            getRecastCount(spellLevel, entity), WINDOW, castSource, null),
                            playerMagicData);
                }
            }
        } else {
            /* Without a player's recast data there is no "return" window, so just blink. */
            blink(level, entity, spellLevel);
        }
        // This runs on every path: the return, a failed blink and the plain blink.
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    @Override
    public void onRecastFinished(ServerPlayer serverPlayer, RecastInstance recastInstance,
                                 RecastResult recastResult,
                                 ICastDataSerializable castDataSerializable) {
        /* If we did not get back to it, clear up the image we left. */
        if (recastResult != RecastResult.USED_ALL_RECASTS) {
            // Any result other than using all recasts, such as the window timing out, removes the
            // image here. A completed return has already dissolved it in returnToImage.
            AfterimageEntity image = AfterimageEntity.find(serverPlayer.level(), serverPlayer);
            if (image != null) {
                image.dissolve();
            }
        }
        super.onRecastFinished(serverPlayer, recastInstance, recastResult, castDataSerializable);
    }

    /**
     * Move the entity to roughly the point it is looking at, stopping just short of
     * whatever it meets.
     */
    private boolean blink(Level level, LivingEntity entity, int spellLevel) {
        Vec3 from = entity.getEyePosition();
        Vec3 look = entity.getLookAngle();
        Vec3 to = from.add(look.scale(getDistance(spellLevel)));

        // The ray stops at the first block collider and ignores fluids, so the blink passes
        // through water.
        BlockHitResult hit = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        // Back off 0.6 along the look line from the hit, then drop by eye height so the point is a
        // feet position.
        Vec3 destination = hit.getLocation().subtract(look.scale(0.6))
                .subtract(0.0, entity.getEyeHeight(), 0.0);

        /* Step back along the look line until a spot is actually free, so landing
           with your head in a wall never wastes a cast. */
        Vec3 spot = null;
        // Up to 16 tries, each 0.5 further back, so the search covers at most 8 blocks behind the
        // first point. Each try also tests one block higher.
        for (int tries = 0; tries < 16 && spot == null; tries++) {
            for (double lift : new double[]{0, 1}) {
                Vec3 candidate = destination.add(0, lift, 0);
                AABB box = entity.getDimensions(entity.getPose()).makeBoundingBox(candidate);
                if (level.noCollision(entity, box)) {
                    spot = candidate;
                    break;
                }
            }
            // The step comes after the check, so the first try tests the unshifted destination.
            destination = destination.subtract(look.scale(0.5));
        }
        // A free spot under one block from where the entity stands counts as a failed blink and
        // returns false.
        if (spot == null || spot.distanceTo(entity.position()) < 1.0) {
            return false;
        }

        // The departure effect is placed at mid-body of the old position before teleporting, while
        // that position is still current.
        departure(level, entity.position().add(0, entity.getBbHeight() * 0.5, 0));
        entity.teleportTo(spot.x, spot.y, spot.z);
        // This resets the fall distance for the same reason as in returnToImage.
        entity.resetFallDistance();
        arrival(level, spot.add(0, entity.getBbHeight() * 0.5, 0));
        return true;
    }

    /**
     * Snap back to wherever the image is.
     *
     * The fall distance is reset here, and that is not cosmetic. Teleporting does
     * not erase how far you have fallen, so without this the first fall after
     * returning is measured from where you left.
     */
    private void returnToImage(Level level, ServerPlayer player) {
        AfterimageEntity image = AfterimageEntity.find(level, player);
        if (image == null) {
            /* The image is gone: nothing to return to. */
            return;
        }
        // The destination is read before the image is dissolved.
        Vec3 destination = image.position();
        departure(level, player.position().add(0, player.getBbHeight() * 0.5, 0));
        image.dissolve();

        player.teleportTo(destination.x, destination.y, destination.z);
        player.resetFallDistance();

        arrival(level, destination.add(0, player.getBbHeight() * 0.5, 0));
        level.playSound(null, destination.x, destination.y, destination.z,
                SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    /* Leaving implodes; arriving flashes and puffs sparks. */
    private static void departure(Level level, Vec3 at) {
        Vfx.implode(level, at, 1.0, 16, Vfx.glow(Vfx.Colors.ENDER.body(), 1.0F, 6), 0.28);
    }

    private static void arrival(Level level, Vec3 at) {
        Vfx.flash(level, at, Vfx.Colors.ENDER, 0.5F);
        Vfx.puff(level, at, ParticleHelper.ENDER_SPARKS, 18, 0.4, 0.08);
    }

    private float getDistance(int spellLevel) {
        // Level 1 gives 8.8 blocks and level 8 gives 14.4.
        return 8f + spellLevel * 0.8f;
    }
}
