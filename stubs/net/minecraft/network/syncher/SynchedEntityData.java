// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/** Keeps one value per accessor; set() tells the holder (onSyncedDataUpdated) when a value changes. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final SyncedDataHolder holder;
    private final Map<Integer, Object> values;
    private final Map<Integer, EntityDataAccessor<?>> accessors;

    private SynchedEntityData(SyncedDataHolder holder, Map<Integer, Object> values, Map<Integer, EntityDataAccessor<?>> accessors) {
        this.holder = holder;
        this.values = values;
        this.accessors = accessors;
    }

    /** Ids count up through the class chain, so a subclass never reuses its parents' ids. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (NEXT_ID.containsKey(owner)) {
            id = NEXT_ID.get(owner);
        } else {
            id = 0;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (NEXT_ID.containsKey(c)) { id = NEXT_ID.get(c); break; }
            }
        }
        // Hands out ids with no upper bound; the game throws IllegalArgumentException once an id
        // passes 254.
        NEXT_ID.put(owner, id + 1);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Data value id not defined: " + key.id());
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) { set(key, value, false); }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Data value id not defined: " + key.id());
        Object old = values.get(key.id());
        if (force || !java.util.Objects.equals(old, value)) {
            values.put(key.id(), key.serializer().copy(value));
            if (holder != null) holder.onSyncedDataUpdated(key);
        }
    }

    public boolean hasItem(EntityDataAccessor<?> key) { return values.containsKey(key.id()); }

    /**
     * Always false here, since set() records no dirty state; the game's version turns true after a
     * value changes.
     */
    public boolean isDirty() { return false; }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

        public Builder(SyncedDataHolder holder) { this.holder = holder; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            values.put(key.id(), key.serializer().copy(value));
            accessors.put(key.id(), key);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(holder, values, accessors); }
    }
}
