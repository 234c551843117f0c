package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.dominion.DominionState;
import dev.jonas.arcanecodex.dominion.DominionTier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side light shed by players holding a Dominion. Each such player becomes an emissive
 * {@code Source} at their eyes. Sections are re-dirtied only when the set of sources changes.
 */
@EventBusSubscriber(modid = "arcanecodex", value = Dist.CLIENT)
public final class DominionLight {

    /**
     * A static holder; reflection-made instances fail too.
     */
    private DominionLight() {
        throw new AssertionError("no instances");
    }

    /** One emitter source: position, 0-15 ceiling brightness, and how fast it falls off. */
    private record Source(int x, int y, int z, int level, float falloff) {
        int reach() {
            // Falloff must be above zero. Level 15 reaches 17 blocks at falloff 0.9 and 24 blocks
            // at 0.65.
            return Mth.ceil(level / falloff);
        }
    }

    /** The last-emitted sources; swapped wholesale so the per-block query never sees a half-built array. */
    private static volatile Source[] sources = new Source[0];

    /** The Dominion light-overlay brightness (0-15) a position draws from the auras, as a pure query. */
    public static int at(BlockPos pos) {
        // Reads the volatile field once, so the whole loop uses one snapshot even if the tick
        // thread swaps it.
        Source[] now = sources;
        int best = 0;
        for (Source s : now) {
            double dx = pos.getX() - s.x;
            double dy = pos.getY() - s.y;
            double dz = pos.getZ() - s.z;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Truncated toward zero. For example, level 12, falloff 0.9 and distance 5 give 7.
            int light = (int) (s.level - d * s.falloff);
            if (light > best) best = Math.min(15, light);
        }
        return best;
    }

    /** Raises the block light of a packed light value to the aura brightness at the position, if brighter. */
    public static int apply(int packed, BlockPos pos) {
        // With no sources there is no per-block distance work at all.
        if (sources.length == 0) return packed;
        int boost = at(pos);
        int block = LightTexture.block(packed);
        // Sky light is preserved and block light is only ever raised, never lowered.
        return boost > block ? LightTexture.pack(boost, LightTexture.sky(packed)) : packed;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Leaving the world clears the sources, writing the field only when it still holds
            // some.
            if (sources.length > 0) sources = new Source[0];
            return;
        }
        List<Source> next = new ArrayList<>();
        for (Player player : mc.level.players()) {
            DominionState state = DominionState.of(player);
            if (state == null) continue;
            // Game time feeds the lightning flicker only.
            int level = brightness(state.school(), mc.level.getGameTime());
            if (level <= 0) continue;
            // The Emperor tier's light falls off slower and so reaches further.
            float falloff = state.tier() == DominionTier.EMPEROR ? 0.65f : 0.9f;
            // Rounded down to the block the eyes are in, so small movements within a block keep
            // the set equal and skip re-dirtying.
            BlockPos head = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
            next.add(new Source(head.getX(), head.getY(), head.getZ(), level, falloff));
        }
        Source[] old = sources;
        Source[] fresh = next.toArray(new Source[0]);
        // Records compare by their fields, so an identical set skips all section dirtying.
        // Lightning beats and block moves count as changes.
        if (Arrays.equals(old, fresh)) return;
        sources = fresh;
        // Dirty the union of old + new reach so each source's glow appears and fades cleanly.
        for (Source s : old) dirty(mc, s);
        for (Source s : fresh) dirty(mc, s);
    }

    /** The emissive ceiling of a school's light (other schools shed none). */
    private static int brightness(String school, long time) {
        int light;
        switch (school) {
            case "fire":
                light = 12;
                break;
            case "holy":
                light = 15;
                break;
            case "lightning":
                // The beat advances every 5 game ticks and cycles through four levels every 20
                // ticks.
                int beat = (int) ((time / 5L) % 4L);
                light = new int[] {15, 11, 14, 9}[beat];
                break;
            default:
                light = 0;
                break;
        }
        return light;
    }

    private static void dirty(Minecraft mc, Source s) {
        int reach = s.reach();
        // These are section coordinates. For example, reach 17 around x = 100 spans blocks 83 to
        // 117, which is sections 5 to 7, up to 27 sections in all.
        int minX = SectionPos.blockToSectionCoord(s.x - reach);
        int maxX = SectionPos.blockToSectionCoord(s.x + reach);
        int minY = SectionPos.blockToSectionCoord(s.y - reach);
        int maxY = SectionPos.blockToSectionCoord(s.y + reach);
        int minZ = SectionPos.blockToSectionCoord(s.z - reach);
        int maxZ = SectionPos.blockToSectionCoord(s.z + reach);
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++)
                    mc.levelRenderer.setSectionDirty(x, y, z);
    }
}
