/*
 * Registers the mod's client-only visuals on the mod event bus: model layer definitions, a
 * renderer factory for each entity and block entity type, sprite-backed particle providers, and
 * screens for two menus. The annotation makes NeoForge find the static @SubscribeEvent methods and
 * register them only on the physical client, so none of them runs on a dedicated server. Each
 * handler only records factories. The game calls those factories later, when it bakes models and
 * builds renderers, and passes each one a context. Two handlers listen for the same
 * RegisterRenderers event, one binding entity types and one binding block entity types.
 */
package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.particle.ArcaneSparkParticle;
import dev.jonas.arcanecodex.particle.AshParticle;
import dev.jonas.arcanecodex.particle.BloodParticles;
import dev.jonas.arcanecodex.particle.EmberParticle;
import dev.jonas.arcanecodex.particle.FractureParticle;
import dev.jonas.arcanecodex.particle.GlowParticle;
import dev.jonas.arcanecodex.particle.HollowParticle;
import dev.jonas.arcanecodex.particle.LightningParticle;
import dev.jonas.arcanecodex.particle.PetalParticle;
import dev.jonas.arcanecodex.particle.RuneParticle;
import dev.jonas.arcanecodex.particle.ShardParticle;
import dev.jonas.arcanecodex.particle.SigilParticle;
import dev.jonas.arcanecodex.particle.SparkleParticle;
import dev.jonas.arcanecodex.particle.WispParticle;
import dev.jonas.arcanecodex.registry.ACBlockEntities;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACMenus;
import dev.jonas.arcanecodex.registry.ACParticles;
import dev.jonas.arcanecodex.util.Vfx;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

@EventBusSubscriber(modid = "arcanecodex", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ACClient {

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each LAYER key is paired with the method that builds that layer's mesh. A renderer that
        // bakes a layer not registered here has no definition to bake from, so every new model
        // layer needs its own line.
        event.registerLayerDefinition(SpellOrbRenderer.LAYER, SpellOrbRenderer::createBodyLayer);
        // From here on the mesh builder often sits in a separate model or mesh class rather than
        // the renderer, but the key still comes from the renderer. Both sides therefore share one
        // identifier.
        event.registerLayerDefinition(RedactorRenderer.LAYER, RedactorModel::createBodyLayer);
        event.registerLayerDefinition(ConcordanceRenderer.LAYER, ConcordanceModel::createBodyLayer);
        event.registerLayerDefinition(PageRenderer.LAYER, PageRenderer::createBodyLayer);
        event.registerLayerDefinition(TitheRenderer.LAYER, TitheMesh::createBodyLayer);
        event.registerLayerDefinition(CultistRenderer.LAYER, CultistMesh::createBodyLayer);
        event.registerLayerDefinition(HoundRenderer.LAYER, HoundMesh::createBodyLayer);
        event.registerLayerDefinition(AbominationRenderer.LAYER, AbominationMesh::createBodyLayer);
        event.registerLayerDefinition(WraithRenderer.LAYER, WraithMesh::createBodyLayer);
        event.registerLayerDefinition(SentinelRenderer.LAYER, SentinelMesh::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // One SpellOrbRenderer class serves three projectiles, told apart only by the colour and
        // the float passed in: 0.55 for the missile, 1.00 for the force orb and 0.45 for the ice
        // shard. The lambda receives the renderer context c each time the game builds renderers.
        event.registerEntityRenderer(ACEntities.MAGIC_MISSILE.get(), c -> new SpellOrbRenderer(c, Vfx.Colors.EVOCATION, 0.55f));
        event.registerEntityRenderer(ACEntities.FORCE_ORB.get(),     c -> new SpellOrbRenderer(c, Vfx.Colors.FORCE,     1.00f));
        event.registerEntityRenderer(ACEntities.ICE_SHARD.get(),     c -> new SpellOrbRenderer(c, Vfx.Colors.ICE,       0.45f));
        event.registerEntityRenderer(ACEntities.FIRE_DISC.get(), c -> new FireDiscRenderer(c, 1.35f));
        // NoopRenderer draws nothing, so the cinder zone has no visible model of its own. The same
        // holds for the ritual controller, the glacier wall and pillar, and the blood flow below.
        // A renderer is still bound because the game expects one for every entity type it renders.
        event.registerEntityRenderer(ACEntities.CINDER_ZONE.get(), net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(ACEntities.STORM_DISC.get(), c -> new StormDiscRenderer(c, Vfx.Colors.LIGHTNING, 1.00f));
        event.registerEntityRenderer(ACEntities.BEAM.get(),       BeamRenderer::new);
        event.registerEntityRenderer(ACEntities.RITUAL_CONTROLLER.get(), net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(ACEntities.RIFT.get(),    RiftEntityRenderer::new);
        event.registerEntityRenderer(ACEntities.MAGIC_CIRCLE.get(),   MagicCircleRenderer::new);
        event.registerEntityRenderer(ACEntities.CAST_CIRCLE.get(),    CastCircleRenderer::new);
        event.registerEntityRenderer(ACEntities.BLOCK_SHARD.get(),    BlockShardRenderer::new);
        event.registerEntityRenderer(ACEntities.GLACIER_WALL.get(),    net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(ACEntities.GLACIER_PILLAR.get(),  net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(ACEntities.AFTERIMAGE.get(), AfterimageRenderer::new);
        event.registerEntityRenderer(ACEntities.SMITE_BEAM.get(), SmiteBeamRenderer::new);
        event.registerEntityRenderer(ACEntities.FORCE_DOME.get(),    ForceDomeRenderer::new);
        event.registerEntityRenderer(ACEntities.WARD_SHIELD.get(),   WardShieldRenderer::new);
        event.registerEntityRenderer(ACEntities.FORCE_DOME_CRYSTAL.get(), ForceDomeCrystalRenderer::new);
        event.registerEntityRenderer(ACEntities.SUN_SENTINEL.get(), SunSentinelRenderer::new);
        event.registerEntityRenderer(ACEntities.SARCOPHAGUS.get(), SarcophagusRenderer::new);
        event.registerEntityRenderer(ACEntities.OFFERING.get(),             OfferingRenderer::new);
        event.registerEntityRenderer(ACEntities.SANCTUM.get(),            SanctumRenderer::new);

        // The renderer classes here and in the cultist and combatant groups below all have LAYER
        // keys registered in registerLayers.
        event.registerEntityRenderer(ACEntities.REDACTOR.get(),     RedactorRenderer::new);
        event.registerEntityRenderer(ACEntities.CONCORDANCE.get(), ConcordanceRenderer::new);
        event.registerEntityRenderer(ACEntities.PAGE.get(),             PageRenderer::new);

        // cultists
        event.registerEntityRenderer(ACEntities.ACOLYTE.get(),       c -> new CultistRenderer<>(c, "acolyte", 1.0f));
        // All cultist variants share CultistRenderer and differ only by a name string and a float:
        // 1.15 for the high priest, 0.95 for the prisoner and 1.0 for the rest. The diamond lets
        // the generic type follow each entity type.
        event.registerEntityRenderer(ACEntities.BLOOD_MAGE.get(),    c -> new CultistRenderer<>(c, "blood_mage", 1.0f));
        event.registerEntityRenderer(ACEntities.BLOODBINDER.get(),   c -> new CultistRenderer<>(c, "bloodbinder", 1.0f));
        event.registerEntityRenderer(ACEntities.ZEALOT.get(),        c -> new CultistRenderer<>(c, "zealot", 1.0f));
        event.registerEntityRenderer(ACEntities.HIGH_PRIEST.get(),   c -> new CultistRenderer<>(c, "high_priest", 1.15f));
        event.registerEntityRenderer(ACEntities.THRALL.get(),        c -> new CultistRenderer<>(c, "thrall", 1.0f));
        event.registerEntityRenderer(ACEntities.PRISONER.get(),      c -> new CultistRenderer<>(c, "prisoner", 0.95f));
        // blood-magic combatants
        event.registerEntityRenderer(ACEntities.BLOOD_HOUND.get(),        HoundRenderer::new);
        event.registerEntityRenderer(ACEntities.FLESH_ABOMINATION.get(),  AbominationRenderer::new);
        event.registerEntityRenderer(ACEntities.BLOOD_WRAITH.get(),       WraithRenderer::new);
        event.registerEntityRenderer(ACEntities.BONE_SENTINEL.get(),      SentinelRenderer::new);
        event.registerEntityRenderer(ACEntities.TITHE.get(),         TitheRenderer::new);
        event.registerEntityRenderer(ACEntities.BLOOD_FLOW.get(), net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(ACEntities.WELLSPRING.get(), WellspringRenderer::new);
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // registerSpriteSet hands each provider constructor the sprite set the game loads for that
        // particle type. Each provider then builds particles from those sprites.
        event.registerSpriteSet(ACParticles.GLOW.get(),   GlowParticle.Provider::new);
        event.registerSpriteSet(ACParticles.ASH.get(),    AshParticle.Provider::new);
        event.registerSpriteSet(ACParticles.EMBER.get(),  EmberParticle.Provider::new);
        event.registerSpriteSet(ACParticles.SHARD.get(),  ShardParticle.Provider::new);
        event.registerSpriteSet(ACParticles.SIGIL.get(),   SigilParticle.Provider::new);
        event.registerSpriteSet(ACParticles.WISP.get(),    WispParticle.Provider::new);
        event.registerSpriteSet(ACParticles.HOLLOW.get(), HollowParticle.Provider::new);
        event.registerSpriteSet(ACParticles.PETAL.get(),       PetalParticle.Provider::new);
        event.registerSpriteSet(ACParticles.FRACTURE.get(), FractureParticle.Provider::new);
        event.registerSpriteSet(ACParticles.SPARKLE.get(), SparkleParticle.Provider::new);
        event.registerSpriteSet(ACParticles.LIGHTNING.get(), LightningParticle.Provider::new);
        event.registerSpriteSet(ACParticles.SPARK.get(),        ArcaneSparkParticle.Provider::new);
        event.registerSpriteSet(ACParticles.RUNE.get(),         RuneParticle.Provider::new);
        // The blood particle kinds are nested classes of BloodParticles, and each has its own
        // provider. Every one of them is bound in the same way as the particles above.
        event.registerSpriteSet(ACParticles.BLOOD_DROP.get(),   BloodParticles.Drop.Provider::new);
        event.registerSpriteSet(ACParticles.BLOOD_SPLAT.get(),  BloodParticles.Splat.Provider::new);
        event.registerSpriteSet(ACParticles.BLOOD_MIST.get(),   BloodParticles.Mist.Provider::new);
        event.registerSpriteSet(ACParticles.BLOOD_STAIN.get(),  BloodParticles.Stain.Provider::new);
        event.registerSpriteSet(ACParticles.BLOOD_DRIP.get(),   BloodParticles.Drip.Provider::new);
        event.registerSpriteSet(ACParticles.BLOOD_BUBBLE.get(), BloodParticles.Bubble.Provider::new);
        event.registerSpriteSet(ACParticles.BLOOD_CLOT.get(),   BloodParticles.Clot.Provider::new);
        event.registerSpriteSet(ACParticles.BLOOD_EMBER.get(),  BloodParticles.Ember.Provider::new);
    }

    @SubscribeEvent
    public static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // This handler listens to the same RegisterRenderers event as registerRenderers, but it
        // binds block entity types, whose renderers are built from a block entity renderer
        // context. The scroll shelf and codex stand also get screens below.
        event.registerBlockEntityRenderer(ACBlockEntities.SCROLL_SHELF.get(), ScrollShelfRenderer::new);
        event.registerBlockEntityRenderer(ACBlockEntities.CODEX_STAND.get(), CodexStandRenderer::new);
        event.registerBlockEntityRenderer(ACBlockEntities.SUMMONING_BASIN.get(), SummoningBasinRenderer::new);
        event.registerBlockEntityRenderer(ACBlockEntities.BLOOD_SPOUT.get(), BloodSpoutRenderer::new);
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each menu type is paired with the screen constructor the client calls when a menu of
        // that type is opened.
        event.register(ACMenus.SCROLL_SHELF.get(), ScrollShelfScreen::new);
        event.register(ACMenus.CODEX_STAND.get(), CodexStandScreen::new);
    }
}
