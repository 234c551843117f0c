/*
 * Builds an altar fixture in the shared test world: the constructor lays stone, places a caster
 * holding a codex with the named chapters unlocked, and sets the caster's mana to 1000. Tests then
 * call lay or layDials to stand item-bearing pedestals, click to post the right-click that lights
 * a rite, and tick to advance the world, reading results back with all and held. Every position is
 * taken relative to this instance's focus, and click overwrites the codex in the caster's main
 * hand with essence.
 */
package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.codex.CodexChapters;
import dev.jonas.arcanecodex.codex.CodexProgress;
import dev.jonas.arcanecodex.registry.ACItems;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.registries.BlockRegistry;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** A pedestal ring on a stone floor at {@link #FOCUS} (or another focus), and a caster with mana who has read the given chapters. */
final class Altar {
    static final BlockPos FOCUS = new BlockPos(0, 64, 0);

    final ServerLevel level = TestWorld.level();
    final ServerPlayer caster;
    final BlockPos focus;

    Altar(String... chapters) {
        this(FOCUS, chapters);
    }

    Altar(BlockPos focus, String... chapters) {
        this.focus = focus;
        // A 9 by 9 floor, with x and z from -4 to 4, one block below the focus: 81 stone blocks.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                level.setBlockAndUpdate(focus.offset(x, -1, z), Blocks.STONE.defaultBlockState());
            }
        }
        // y runs from -5 to -2, so four more stone blocks stack under the floor's centre.
        for (int y = -5; y < -1; y++) {
            level.setBlockAndUpdate(focus.above(y), Blocks.STONE.defaultBlockState());
        }
        // The caster stands level with the focus, centred on x and 5.5 blocks out along +z, just
        // past the floor's edge.
        caster = TestWorld.player(level, focus.getX() + 0.5, focus.getY(), focus.getZ() + 5.5);
        ItemStack codex = new ItemStack(ACItems.CODEX.get());
        for (String chapter : chapters) {
            // Ids get the "arcanecodex:" prefix, and an id that names no chapter makes orElseThrow
            // fail the constructor.
            CodexProgress.unlock(codex, CodexChapters.byId("arcanecodex:" + chapter).orElseThrow());
        }
        caster.setItemSlot(EquipmentSlot.MAINHAND, codex);
        // The codex goes into the main hand first because use is called for MAIN_HAND.
        codex.getItem().use(level, caster, InteractionHand.MAIN_HAND);
        MagicData.getPlayerMagicData(caster).setMana(1000);
    }

    static Item arcane() {
        return ItemRegistry.ARCANE_ESSENCE.get();
    }

    static Item cinder() {
        return ItemRegistry.CINDER_ESSENCE.get();
    }

    /** The focus item on the centre pedestal and the ring's offerings on theirs. */
    Altar lay(Item centre, Map<RitualSlot, Item> ring) {
        put(focus, centre);
        ring.forEach((slot, item) -> put(slot.offsetFrom(focus), item));
        return this;
    }

    /** The first item each dial of a paired rite accepts. */
    Altar layDials(Item centre, Map<RitualSlot, List<Item>> dials) {
        put(focus, centre);
        // Only index 0 of each list is laid, so an empty list throws.
        dials.forEach((slot, items) -> put(slot.offsetFrom(focus), items.get(0)));
        return this;
    }

    /** Stands a pedestal at {@code pos} if none is there; the caster takes back what it holds and lays the item. */
    void put(BlockPos pos, Item item) {
        // The pedestal block is set on every call, whatever stood at pos. useWithoutItem then runs
        // before useItemOn, which is given a fresh one-item stack rather than the caster's hand.
        level.setBlockAndUpdate(pos, BlockRegistry.PEDESTAL.get().defaultBlockState());
        BlockState pedestal = level.getBlockState(pos);
        pedestal.useWithoutItem(level, caster, hit(pos));
        pedestal.useItemOn(new ItemStack(item), level, caster, InteractionHand.MAIN_HAND, hit(pos));
    }

    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    ItemStack held(BlockPos pos) {
        return RiftRitual.heldAt(level, pos);
    }

    /** The caster right-clicks the focus pedestal holding four of the essence. */
    PlayerInteractEvent.RightClickBlock click(Item essence) {
        caster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(essence, 4));
        var event = new PlayerInteractEvent.RightClickBlock(caster, InteractionHand.MAIN_HAND, focus, hit(focus));
        NeoForge.EVENT_BUS.post(event);
        return event;
    }

    <T extends Entity> List<T> all(Class<T> type) {
        // The focus block inflated by 48 each way, giving a 97-block cube.
        return level.getEntitiesOfClass(type, new AABB(focus).inflate(48));
    }

    void tick(int n) {
        TestWorld.tick(level, n);
    }
}
