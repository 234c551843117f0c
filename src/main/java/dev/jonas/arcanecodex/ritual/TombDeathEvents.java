package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.SarcophagusEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Where the tomb goes on duty: when a player dies, the nearest tomb that answers for them takes their drops.
 *
 * <p>The drops are {@linkplain SarcophagusEntity#deposit laid into the tomb}, up to what it can hold, and
 * only what it cannot hold is spawned back at the player.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class TombDeathEvents {
    private TombDeathEvents() {
        throw new AssertionError("no instances");
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Only players on the server side are handled, and only when they actually drop something.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (event.getDrops().isEmpty()) {
            return;
        }

        SarcophagusEntity tomb = findTomb(level, player);
        if (tomb == null) {
            return;
        }

        // Collects the stacks inside the drop entities, because the tomb takes stacks rather than
        // the entities.
        List<ItemStack> carried = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            carried.add(drop.getItem());
        }
        List<ItemStack> leftovers = tomb.deposit(carried);

        // The normal drops are cancelled; only what the tomb could not take is spawned again.
        event.setCanceled(true);
        for (ItemStack left : leftovers) {
            player.spawnAtLocation(left);
        }

        // This counts stacks, not items. For example, 10 carried with 3 returned gives 7 kept.
        int kept = carried.size() - leftovers.size();
        player.displayClientMessage(
                leftovers.isEmpty()
                        ? Component.translatable("message.arcanecodex.tomb.caught", kept)
                        : Component.translatable("message.arcanecodex.tomb.partial", kept, leftovers.size()),
                false);
        ArcaneCodex.LOGGER.info(
                "Tomb at {} caught {} stacks for {}", tomb.blockPosition(), kept, player.getName().getString());
    }

    /** The nearest tomb that will actually answer for this player. */
    private static SarcophagusEntity findTomb(ServerLevel level, Player player) {
        SarcophagusEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // Scans every entity in the level. On equal distances the first tomb found wins, because
        // the comparison is strict.
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof SarcophagusEntity tomb) || !tomb.answersFor(player)) {
                continue;
            }
            // Squared distance is enough here, since it only ranks tombs.
            double distance = tomb.position().distanceToSqr(player.position());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = tomb;
            }
        }
        return best;
    }
}
