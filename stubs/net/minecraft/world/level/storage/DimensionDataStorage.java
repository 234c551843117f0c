// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;
import org.jetbrains.annotations.Nullable;

/**
 * A level's saved data by name. "Disk" is an in-memory map of saved tags: save() writes the dirty
 * entries there, and a storage built over the same map loads them back through the factory.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> disk;
    @Nullable
    private final HolderLookup.Provider registries;

    public DimensionDataStorage() { this(new HashMap<>(), null); }

    public DimensionDataStorage(Map<String, CompoundTag> disk, @Nullable HolderLookup.Provider registries) {
        this.disk = disk;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && disk.containsKey(name)) {
            data = factory.deserializer().apply(disk.get(name).getCompound("data"), registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty entry to the disk map and clears its dirty flag. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            disk.put(name, root);
            data.setDirty(false);
        });
    }

    public Map<String, CompoundTag> disk() { return disk; }
}
