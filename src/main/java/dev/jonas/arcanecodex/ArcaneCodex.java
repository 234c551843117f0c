/*
 * Mod entry point. The loader builds it with the mod event bus, and the constructor hands that bus
 * to each of the mod's registry holders, from spells and entities through items, blocks, menus and
 * tabs to structure types and pieces. It then logs the spell count. The class also fixes the mod's
 * namespace and offers a helper that turns a path into an id in that namespace.
 */
package dev.jonas.arcanecodex;

import com.mojang.logging.LogUtils;

import dev.jonas.arcanecodex.registry.ACArmorMaterials;
import dev.jonas.arcanecodex.registry.ACAttachments;
import dev.jonas.arcanecodex.registry.ACBlockEntities;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACCreativeTabs;
import dev.jonas.arcanecodex.registry.ACDataComponents;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACItems;
import dev.jonas.arcanecodex.registry.ACLootModifiers;
import dev.jonas.arcanecodex.registry.ACMenus;
import dev.jonas.arcanecodex.registry.ACParticles;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.registry.ACSpells;
import dev.jonas.arcanecodex.world.ACStructures;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Binds the class to the same constant that id() uses as its namespace, so the two cannot drift
 * apart.
 */
@Mod(ArcaneCodex.MODID)
public class ArcaneCodex {
    public static final String MODID = "arcanecodex";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ArcaneCodex(IEventBus modEventBus) {
        ACSpells.SPELLS.register(modEventBus);
        ACEntities.ENTITIES.register(modEventBus);
        ACParticles.PARTICLE_TYPES.register(modEventBus);
        ACSounds.SOUNDS.register(modEventBus);
        ACEffects.EFFECTS.register(modEventBus);

        ACArmorMaterials.MATERIALS.register(modEventBus);
        ACItems.ITEMS.register(modEventBus);
        ACBlocks.BLOCKS.register(modEventBus);
        ACBlocks.BLOCK_ITEMS.register(modEventBus);
        ACBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ACMenus.MENUS.register(modEventBus);
        ACDataComponents.COMPONENTS.register(modEventBus);
        ACLootModifiers.SERIALIZERS.register(modEventBus);
        ACCreativeTabs.TABS.register(modEventBus);
        ACAttachments.TYPES.register(modEventBus);

        ACStructures.STRUCTURE_TYPES.register(modEventBus);
        ACStructures.STRUCTURE_PIECES.register(modEventBus);

        // Runs after every register call above; the spell count fills the log line's placeholder.
        LOGGER.info("Arcane Codex loaded {} spells", ACSpells.count());
    }

    /**
     * Example: id("codex_stand") yields the location arcanecodex:codex_stand.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
