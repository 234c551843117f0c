/*
 * Runs the mod's client tick and render handlers in a client world by posting their NeoForge
 * events directly. Each test calls ClientWorld.start for a new level and player, then drives
 * ambience and music, dominion light, the halo, effect dressing, or hiding of the held item.
 * Rendering writes into ClientWorld's shared vertex counter, so some tests compare vertex counts
 * taken before and after a change. The renderers come from the setup events the loader captured
 * when the mod started.
 */
package dev.jonas.arcanecodex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.dominion.DominionState;
import dev.jonas.arcanecodex.dominion.DominionTier;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.registry.ACSpells;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** The client tick and render handlers, run on their events in a client world. */
class ClientFeaturesTest {
    private static EntityRenderersEvent.AddLayers layers() {
        // The AddLayers event captured at client start holds the player skin renderers, with the
        // mod's layers already added.
        return (EntityRenderersEvent.AddLayers) TestWorld.start().setupEvents.get(EntityRenderersEvent.AddLayers.class);
    }

    /** Renders the entity with its renderer (players with the wide skin renderer); returns the vertices drawn. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int render(LivingEntity entity, LivingEntityRenderer renderer) {
        // The counter is reset so that the return value covers this render only; BUFFERS sends
        // every render type to the same counter.
        ClientWorld.vertices = 0;
        renderer.render(entity, 0F, 0F, new PoseStack(), ClientWorld.BUFFERS, LightTexture.FULL_BRIGHT);
        return ClientWorld.vertices;
    }

    private static PlayerRenderer playerRenderer() {
        return layers().getSkin(PlayerSkin.Model.WIDE);
    }

    private static void tick(int n) {
        // Each post is one client tick for every handler listening on ClientTickEvent.Post.
        for (int i = 0; i < n; i++) NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Test
    void covenAmbiencePlaysAndItsMusicIsChosenNearABasin() {
        LocalPlayer local = ClientWorld.start();
        var level = Minecraft.getInstance().level;
        local.moveTo(5000.5, 64, 0.5, 0F, 0F);
        BlockPos basin = new BlockPos(5010, 64, 0);
        level.setBlockAndUpdate(basin, ACBlocks.SUMMONING_BASIN.get().defaultBlockState());
        try {
            var played = Minecraft.getInstance().getSoundManager().played();
            // Only sounds played after this point are checked, so earlier entries in the manager's
            // list are ignored.
            int before = played.size();
            tick(400);
            Set<Object> ambient = Set.of(ACSounds.AMBIENT_SCREAM.get(), ACSounds.AMBIENT_MOAN.get(), ACSounds.AMBIENT_WHISPER.get(),
                    ACSounds.AMBIENT_CHAINS.get(), ACSounds.AMBIENT_DRUM.get(), ACSounds.AMBIENT_CRY.get());
            assertTrue(played.size() > before);
            // Every sound played over the 400 ticks must be one of the six ambient events.
            assertTrue(played.subList(before, played.size()).stream().allMatch(s -> ambient.contains(((SimpleSoundInstance) s).getSound())));

            level.setGameTime(10_000L);
            // With the player level with the basin, the music chosen is the cathedral track and
            // the event is left uncancelled.
            var onItsFloor = NeoForge.EVENT_BUS.post(new SelectMusicEvent(null));
            assertSame(ACSounds.MUSIC_CATHEDRAL.get(), onItsFloor.getMusic().getEvent().value());
            assertFalse(onItsFloor.isCanceled());

            local.moveTo(5000.5, 20, 0.5, 0F, 0F); // far below the basin's floor
            level.setGameTime(10_040L);
            // With the player 44 blocks lower at y 20, the same event chooses the undercroft
            // track.
            var below = NeoForge.EVENT_BUS.post(new SelectMusicEvent(null));
            assertSame(ACSounds.MUSIC_UNDERCROFT.get(), below.getMusic().getEvent().value());
        } finally {
            // The basin is removed even when an assertion above fails.
            level.setBlockAndUpdate(basin, Blocks.AIR.defaultBlockState());
        }
    }

    @Test
    void dominionLightShinesAroundAPlayerHoldingAFireDominion() {
        LocalPlayer local = ClientWorld.start();
        BlockPos eyes = BlockPos.containing(local.getX(), local.getEyeY(), local.getZ());
        // The state is set directly, as a server sync would set it, and one tick lets the light
        // handler pick it up.
        DominionState.set(local, new DominionState("fire", DominionTier.DOMINION, Long.MAX_VALUE)); // as synced from the server
        tick(1);
        // The light is 12 at the eye block and 0 twenty blocks east; apply raises the packed block
        // light from 2 to 12 and keeps the sky light at 4.
        assertEquals(12, DominionLight.at(eyes));
        assertEquals(0, DominionLight.at(eyes.offset(20, 0, 0)));
        assertEquals(LightTexture.pack(12, 4), DominionLight.apply(LightTexture.pack(2, 4), eyes));

        // Clearing the dominion state and ticking once turns the light off again.
        DominionState.clear(local);
        tick(1);
        assertEquals(0, DominionLight.at(eyes));
    }

    @Test
    void haloIsDrawnBehindAPlayerHoldingADominion() {
        LocalPlayer local = ClientWorld.start();
        // Without a dominion the player draws no vertices, so every later count belongs to the
        // halo alone.
        assertEquals(0, render(local, playerRenderer()));
        DominionState.set(local, new DominionState("holy", DominionTier.DOMINION, Long.MAX_VALUE));
        // Each two-sided plate counts 8 vertices, two faces of 4, so five plates give 40.
        assertEquals(5 * 8, render(local, playerRenderer())); // five two-sided plates
        DominionState.set(local, new DominionState("holy", DominionTier.EMPEROR, Long.MAX_VALUE));
        assertEquals(6 * 8, render(local, playerRenderer())); // and the emperor's counter-spinning plate
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void effectDressingEncasesFrostboundAndGrowsVinesOnRooted() {
        ClientWorld.start();
        var level = Minecraft.getInstance().level;
        var renderers = (EntityRenderersEvent.RegisterRenderers) TestWorld.start().setupEvents.get(EntityRenderersEvent.RegisterRenderers.class);
        var models = ((EntityRenderersEvent.RegisterLayerDefinitions) TestWorld.start().setupEvents
                .get(EntityRenderersEvent.RegisterLayerDefinitions.class)).createModelSet();
        // The acolyte's renderer is built from its registered provider, using the model set baked
        // from the registered layer definitions.
        var renderer = (LivingEntityRenderer) ((EntityRendererProvider) renderers.getEntityRenderers().get(ACEntities.ACOLYTE.get()))
                .create(new EntityRendererProvider.Context(models));
        LivingEntity acolyte = ACEntities.ACOLYTE.get().create(level);
        acolyte.tickCount = 20;
        // The block renderer's list records each block state drawn; its size before the first
        // render marks where this test's entries start.
        var blocks = Minecraft.getInstance().getBlockRenderer().rendered();
        int before = blocks.size();

        acolyte.addEffect(new MobEffectInstance(ACEffects.FROSTBOUND, 100));
        render(acolyte, renderer);
        // With FROSTBOUND on, the first block drawn is ice.
        assertEquals(Blocks.ICE.defaultBlockState(), blocks.get(before));

        acolyte.removeEffect(ACEffects.FROSTBOUND);
        // The vertex count with no effect is the baseline for the ROOTED comparison.
        int base = render(acolyte, renderer);
        acolyte.addEffect(new MobEffectInstance(ACEffects.ROOTED, 100));
        assertTrue(render(acolyte, renderer) > base);
        // Only the ice was added to the block list, so the vines ROOTED adds are drawn as
        // vertices, not as blocks.
        assertEquals(before + 1, blocks.size());
    }

    @Test
    void heldItemIsHiddenWhileThePlayerCasts() {
        LocalPlayer local = ClientWorld.start();
        local.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ItemRegistry.SCROLL.get()));
        // The item-in-hand renderer records each item it draws, and the size taken here is the
        // baseline.
        var drawn = layers().getContext().getItemInHandRenderer().rendered();
        int before = drawn.size();
        render(local, playerRenderer());
        assertEquals(before + 1, drawn.size());
        // While the player is not casting, the scroll is drawn once and the first-person hand
        // event goes uncancelled.
        assertFalse(NeoForge.EVENT_BUS.post(new RenderHandEvent()).isCanceled());

        MagicData magic = MagicData.getPlayerMagicData(local);
        // Starts a level-1 cast of magic missile from the spellbook in the main hand, with 40 as
        // the cast duration argument.
        magic.initiateCast(ACSpells.MAGIC_MISSILE.get(), 1, 40, CastSource.SPELLBOOK, "mainhand");
        try {
            render(local, playerRenderer());
            assertEquals(before + 1, drawn.size());
            // During the cast the third-person render draws no item and the hand event is
            // cancelled.
            assertTrue(NeoForge.EVENT_BUS.post(new RenderHandEvent()).isCanceled());
        } finally {
            // The casting state is reset even if an assertion fails.
            magic.resetCastingState();
        }
    }
}
