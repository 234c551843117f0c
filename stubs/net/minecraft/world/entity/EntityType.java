// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

/** An entity kind: factory, category, box size and flags. Vanilla kinds the mod names are registered under minecraft:. */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = vanilla("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = vanilla("experience_orb", Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = vanilla("lightning_bolt", Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).noSave().sized(0.0F, 0.0F));
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = vanilla("falling_block", Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));
    public static final EntityType<Player> PLAYER = vanilla("player", Builder.<Player>createNothing(MobCategory.MISC).noSave().sized(0.6F, 1.8F).eyeHeight(1.62F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean serialize, summon, fireImmune;
    private final int clientTrackingRange, updateInterval;
    @Nullable private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, boolean serialize, boolean summon, boolean fireImmune,
                      EntityDimensions dimensions, int clientTrackingRange, int updateInterval) {
        this.factory = factory;
        this.category = category;
        this.serialize = serialize;
        this.summon = summon;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
        EntityType<T> type = builder.build(name);
        registry().register(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }

    private static Registry<EntityType<?>> registry() { return BuiltInRegistries.lookup(Registries.ENTITY_TYPE); }

    @Nullable
    public static ResourceLocation getKey(EntityType<?> type) { return registry().getKey(type); }

    @Nullable
    public T create(Level level) { return factory.create(this, level); }

    @Nullable
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType spawnType) { return spawn(level, null, pos, spawnType); }

    /** Creates the entity at pos; a mob goes through FinalizeSpawnEvent (a cancelled spawn returns null) and finalizeSpawn. */
    @Nullable
    public T spawn(ServerLevel level, @Nullable Consumer<T> configure, BlockPos pos, MobSpawnType spawnType) {
        T entity = create(level);
        if (entity == null) return null;
        // Minecraft wraps the random yaw into -180..180 degrees; this stub leaves it in 0..360.
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        // For a mob, Minecraft also sets head and body yaw to the spawn yaw and plays its ambient
        // sound; this stub does neither.
        if (entity instanceof Mob mob) {
            FinalizeSpawnEvent event = new FinalizeSpawnEvent(mob, level, mob.getX(), mob.getY(), mob.getZ(), spawnType);
            NeoForge.EVENT_BUS.post(event);
            if (event.isSpawnCancelled()) return null;
            if (!event.isCanceled()) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), spawnType, null);
        }
        if (configure != null) configure.accept(entity);
        // Minecraft adds the entity together with its passengers here; this stub adds only the
        // entity itself.
        level.addFreshEntity(entity);
        return entity;
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        ResourceLocation id = getKey(this);
        return id != null && registry().getHolder(id).map(h -> h.is(tag)).orElse(false);
    }

    public AABB getSpawnAABB(double x, double y, double z) { return dimensions.makeBoundingBox(x, y, z); }

    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = getKey(this);
            descriptionId = id == null ? "entity.unregistered_sadface" : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() { ResourceLocation id = getKey(this); return id == null ? "EntityType[unregistered]" : id.toString(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true, summon = true, fireImmune;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>((t, l) -> null, category); }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height).withEyeHeight(height * 0.85F);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) { this.dimensions = dimensions.withEyeHeight(eyeHeight); return this; }
        public Builder<T> noSummon() { this.summon = false; return this; }
        public Builder<T> noSave() { this.serialize = false; return this; }
        public Builder<T> fireImmune() { this.fireImmune = true; return this; }
        public Builder<T> clientTrackingRange(int range) { this.clientTrackingRange = range; return this; }
        public Builder<T> updateInterval(int interval) { this.updateInterval = interval; return this; }

        public EntityType<T> build(String id) {
            // The id argument is ignored here; Minecraft uses it to look up a data-fixer type for
            // saved entities.
            return new EntityType<>(factory, category, serialize, summon, fireImmune, dimensions, clientTrackingRange, updateInterval);
        }
    }
}
