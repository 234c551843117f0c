// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The static registries; lookup()/all() are the stand-in's way to reach any registry by key. */
public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    private BuiltInRegistries() {}

    public static final Registry<SoundEvent> SOUND_EVENT = lookup(Registries.SOUND_EVENT);
    public static final Registry<MobEffect> MOB_EFFECT = lookup(Registries.MOB_EFFECT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = lookup(Registries.PARTICLE_TYPE);
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = lookup(Registries.ARMOR_MATERIAL);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = lookup(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<Attribute> ATTRIBUTE = lookup(Registries.ATTRIBUTE);
    public static final Registry<Block> BLOCK = defaulted(Registries.BLOCK, "air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = defaulted(Registries.ENTITY_TYPE, "pig");
    public static final Registry<Item> ITEM = defaulted(Registries.ITEM, "air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = lookup(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = lookup(Registries.MENU);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = lookup(Registries.CREATIVE_MODE_TAB);
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = lookup(Registries.STRUCTURE_TYPE);
    public static final Registry<StructurePieceType> STRUCTURE_PIECE = lookup(Registries.STRUCTURE_PIECE);

    private static <T> Registry<T> defaulted(ResourceKey<? extends Registry<T>> key, String defaultPath) {
        Registry<T> registry = new Registry<>(key, ResourceLocation.withDefaultNamespace(defaultPath));
        REGISTRIES.put(key, registry);
        return registry;
    }

    /** Stand-in: the registry for a key, created empty (and remembered) on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> lookup(ResourceKey<? extends Registry<T>> key) {
        // Only in this stub, any key gets a new empty registry, so an unknown or mistyped key
        // never fails here; the game exposes fixed registry fields and freezes them after startup.
        return (Registry<T>) REGISTRIES.computeIfAbsent(key, k -> new Registry<>(key));
    }

    /** Stand-in: every registry made so far, in creation order. */
    public static synchronized Map<ResourceKey<?>, Registry<?>> all() {
        // Only in this stub; the map is a copy, so registries created later do not appear in a map
        // already returned.
        return Collections.unmodifiableMap(new LinkedHashMap<>(REGISTRIES));
    }
}
