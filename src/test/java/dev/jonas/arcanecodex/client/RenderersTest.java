/*
 * Creates each registered entity and block-entity renderer from models baked out of the registered
 * layer definitions. It renders one instance of each type into the shared vertex counter and
 * checks that the pose stack comes back to its starting entry. A second test forces a blood wraith
 * into its synced drain state, then checks that the dying pose leaves both arms below the
 * shoulders.
 */
package dev.jonas.arcanecodex.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.entity.BloodWraithEntity;
import dev.jonas.arcanecodex.registry.ACEntities;
import java.lang.reflect.Field;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.Test;

/** Every registered renderer, baked from the registered layers, renders an instance of its type. */
class RenderersTest {
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyEntityAndBlockEntityRendererRendersItsType() {
        ClientWorld.start();
        StandInLoader loader = TestWorld.start();
        var layers = (EntityRenderersEvent.RegisterLayerDefinitions) loader.setupEvents.get(EntityRenderersEvent.RegisterLayerDefinitions.class);
        var renderers = (EntityRenderersEvent.RegisterRenderers) loader.setupEvents.get(EntityRenderersEvent.RegisterRenderers.class);
        var models = layers.createModelSet();
        var level = Minecraft.getInstance().level;

        // A single context built from the baked model set serves every entity renderer.
        var entityContext = new EntityRendererProvider.Context(models);
        renderers.getEntityRenderers().forEach((type, provider) -> {
            EntityRenderer renderer = ((EntityRendererProvider) provider).create(entityContext);
            // Each type must be able to create an entity in the client level.
            Entity entity = type.create(level);
            assertNotNull(entity, type.toString());
            entity.moveTo(2.5, 64, 2.5, 30F, 0F);
            entity.tickCount = 20;
            PoseStack pose = new PoseStack();
            // The starting entry is captured so the assertion can check that every push during the
            // render was popped.
            var top = pose.last();
            renderer.render(entity, 30F, 0.5F, pose, ClientWorld.BUFFERS, LightTexture.FULL_BRIGHT);
            assertSame(top, pose.last(), "pose stack left unbalanced by " + type);
            // The texture lookup must not throw for any type.
            renderer.getTextureLocation(entity);
        });

        var blockContext = new BlockEntityRendererProvider.Context(models);
        renderers.getBlockEntityRenderers().forEach((type, provider) -> {
            BlockEntityRenderer renderer = ((BlockEntityRendererProvider) provider).create(blockContext);
            BlockPos pos = new BlockPos(4, 64, 4);
            // Places the first valid block for the type, which is what makes the level create the
            // matching block entity.
            level.setBlockAndUpdate(pos, type.getValidBlocks().iterator().next().defaultBlockState());
            BlockEntity be = level.getBlockEntity(pos);
            assertNotNull(be, type.toString());
            PoseStack pose = new PoseStack();
            var top = pose.last();
            renderer.render(be, 0.5F, pose, ClientWorld.BUFFERS, LightTexture.FULL_BRIGHT, 0);
            assertSame(top, pose.last(), "pose stack left unbalanced by " + type);
            // Clearing the position lets the next type be placed at the same spot.
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        });
        // At least one renderer must have drawn vertices.
        assertTrue(ClientWorld.vertices > 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    void wraithKilledMidDrainLetsItsArmsDrop() throws ReflectiveOperationException {
        ClientWorld.start();
        var layers = (EntityRenderersEvent.RegisterLayerDefinitions) TestWorld.start().setupEvents.get(EntityRenderersEvent.RegisterLayerDefinitions.class);
        var model = new WraithModel(layers.createModelSet().bakeLayer(WraithRenderer.LAYER));
        var wraith = ACEntities.BLOOD_WRAITH.get().create(Minecraft.getInstance().level);
        // The server's drain reaches the client as the synced state.
        Field state = BloodWraithEntity.class.getDeclaredField("DATA_STATE");
        state.setAccessible(true);
        wraith.getEntityData().set((EntityDataAccessor<Byte>) state.get(null), (byte) BloodWraithEntity.State.DRAIN.ordinal());
        for (int i = 0; i < 10; i++) wraith.tick();

        // A death time of 14 puts the wraith partway through dying, and tickCount is passed as the
        // age in ticks.
        wraith.deathTime = 14;
        model.setupAnim(wraith, 0F, 0F, wraith.tickCount, 0F, 0F);

        // Both hands end below the shoulders rather than swung over the head.
        for (String arm : new String[] {"arm_l", "arm_r"}) {
            // An absolute xRot under HALF_PI, that is 90 degrees, means the arm is not raised
            // above the shoulder.
            assertTrue(Math.abs(WraithMesh.part(model.root(), arm).xRot) < Mth.HALF_PI, arm);
        }
    }
}
