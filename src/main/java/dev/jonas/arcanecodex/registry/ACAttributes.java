/*
 * Supplies the default attribute sets for fourteen of the mod's entity types. The class is
 * auto-subscribed on the mod event bus, and its single handler pairs each registered EntityType
 * with the builder returned by its entity class's static createAttributes. Because every
 * registered EntityType is paired through these holders, the entity types must already be
 * registered when the handler runs.
 */
package dev.jonas.arcanecodex.registry;

import dev.jonas.arcanecodex.entity.BloodHoundEntity;
import dev.jonas.arcanecodex.entity.BloodMageEntity;
import dev.jonas.arcanecodex.entity.BloodWraithEntity;
import dev.jonas.arcanecodex.entity.BloodbinderEntity;
import dev.jonas.arcanecodex.entity.BoneSentinelEntity;
import dev.jonas.arcanecodex.entity.ConcordanceEntity;
import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.entity.FleshAbominationEntity;
import dev.jonas.arcanecodex.entity.HighPriestEntity;
import dev.jonas.arcanecodex.entity.PrisonerEntity;
import dev.jonas.arcanecodex.entity.RedactorEntity;
import dev.jonas.arcanecodex.entity.ThrallEntity;
import dev.jonas.arcanecodex.entity.TitheEntity;
import dev.jonas.arcanecodex.entity.ZealotEntity;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

/**
 * Both dists are listed so the attributes exist wherever these entities are created, whether in
 * singleplayer on the client or on a dedicated server.
 */
@EventBusSubscriber(modid = "arcanecodex", bus = EventBusSubscriber.Bus.MOD, value = {Dist.CLIENT, Dist.DEDICATED_SERVER})
public class ACAttributes {

    @SubscribeEvent
    public static void createAttributes(EntityAttributeCreationEvent event) {
        // The raw EntityType casts drop the generic bound on put, so the compiler no longer checks
        // each holder's entity class against the builder it is given. The holders are populated
        // before this event fires, which is why get() is valid here.
        event.put((EntityType) ACEntities.REDACTOR.get(),     RedactorEntity.createAttributes().build());
        event.put((EntityType) ACEntities.CONCORDANCE.get(),  ConcordanceEntity.createAttributes().build());
        // ACOLYTE is paired with CultistEntity's builder, so edits to that method change this
        // type's attributes.
        event.put((EntityType) ACEntities.ACOLYTE.get(),        CultistEntity.createAttributes().build());
        event.put((EntityType) ACEntities.TITHE.get(),          TitheEntity.createAttributes().build());
        event.put((EntityType) ACEntities.BLOOD_MAGE.get(),     BloodMageEntity.createAttributes().build());
        event.put((EntityType) ACEntities.BLOODBINDER.get(),    BloodbinderEntity.createAttributes().build());
        event.put((EntityType) ACEntities.ZEALOT.get(),         ZealotEntity.createAttributes().build());
        event.put((EntityType) ACEntities.HIGH_PRIEST.get(),    HighPriestEntity.createAttributes().build());
        event.put((EntityType) ACEntities.THRALL.get(),             ThrallEntity.createAttributes().build());
        event.put((EntityType) ACEntities.PRISONER.get(),           PrisonerEntity.createAttributes().build());
        event.put((EntityType) ACEntities.BLOOD_HOUND.get(),        BloodHoundEntity.createAttributes().build());
        event.put((EntityType) ACEntities.FLESH_ABOMINATION.get(),  FleshAbominationEntity.createAttributes().build());
        event.put((EntityType) ACEntities.BLOOD_WRAITH.get(),       BloodWraithEntity.createAttributes().build());
        // An entity type missing from this list gets no default attribute set, so each new living
        // entity added to ACEntities needs its own put here.
        event.put((EntityType) ACEntities.BONE_SENTINEL.get(),      BoneSentinelEntity.createAttributes().build());
    }
}
