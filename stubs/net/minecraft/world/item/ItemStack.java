// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

/** An item, a count and a map of data components. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    /** Count, then (if not empty) the item id and the network-synced components. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(ItemStack::write, ItemStack::read);

    /** As OPTIONAL_STREAM_CODEC, but refuses empty stacks. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
        write(buf, stack);
    }, buf -> {
        ItemStack stack = read(buf);
        if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
        return stack;
    });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    private ItemStack(Void unused) {
        this.item = null;
        this.components = new LinkedHashMap<>();
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        return new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(n);
        return copy;
    }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.getHolder(BuiltInRegistries.ITEM.getKey(getItem())).map(h -> h.is(tag)).orElse(false);
    }

    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    /**
     * Only the item's default here; Minecraft reads the stack's max-stack-size component, which
     * can differ per stack.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public boolean isStackable() { return getMaxStackSize() > 1 && !isDamageableItem(); }

    public boolean isDamageableItem() { return getMaxDamage() > 0; }

    /**
     * Likewise from the item alone, where Minecraft reads the stack's max-damage component.
     */
    public int getMaxDamage() { return getItem().getMaxDamage(); }

    /** Stand-in: damage lives in a plain field-like component entry keyed by this class. */
    public int getDamageValue() {
        // Nothing in this class stores a value under the private DAMAGE key, so this yields 0 and
        // isDamaged is false, whereas Minecraft keeps damage in the registered damage component.
        Object d = damage();
        return d instanceof Integer i ? Math.max(0, Math.min(i, getMaxDamage())) : 0;
    }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    private Object damage() { return components.get(DAMAGE); }

    /** Component key for damage; not registered, so not saved by id. */
    private static final DataComponentType<Integer> DAMAGE = DataComponentType.<Integer>builder().build();

    public Rarity getRarity() { return getItem().getRarity(); }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        Component name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public Component getDisplayName() {
        // Plain brackets only; Minecraft also colours the name by rarity, italicises custom names
        // and attaches a hover showing the item.
        return Component.literal("[").append(getHoverName()).append("]");
    }

    public String getDescriptionId() { return getItem().getDescriptionId(this); }

    // ------------------------------------------------------------ components

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : (T) components.remove(type);
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> op) {
        return set(type, op.apply(getOrDefault(type, fallback)));
    }

    // ------------------------------------------------------------ comparing

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.components.equals(b.components);
    }

    // ------------------------------------------------------------ saving

    /** id, count and the components (kept as live values: the stand-in has no component codecs for NBT). */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        if (!components.isEmpty()) tag.put("components", new ComponentsTag(new LinkedHashMap<>(components)));
        return tag;
    }

    public Tag save(HolderLookup.Provider registries, Tag into) {
        if (!(into instanceof CompoundTag target)) return save(registries);
        target.merge((CompoundTag) save(registries));
        return target;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag c) || !c.contains("id", Tag.TAG_STRING)) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(c.getString("id"));
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
        if (item.isEmpty()) return Optional.empty();
        int count = c.contains("count") ? c.getInt("count") : 1;
        Map<DataComponentType<?>, Object> comps = new LinkedHashMap<>();
        // A components entry written by Minecraft, a plain compound, is dropped here; only the
        // live map from this class's save carries over.
        if (c.get("components") instanceof ComponentsTag ct) comps.putAll(ct.components);
        return Optional.of(new ItemStack(item.get(), count, comps));
    }

    /** The component map inside a saved stack's tag. */
    private record ComponentsTag(Map<DataComponentType<?>, Object> components) implements Tag {
        @Override
        public byte getId() { return TAG_COMPOUND; }

        @Override
        public Tag copy() { return new ComponentsTag(new LinkedHashMap<>(components)); }
    }

    // ------------------------------------------------------------ network

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void write(RegistryFriendlyByteBuf buf, ItemStack stack) {
        if (stack.isEmpty()) {
            buf.writeVarInt(0);
            return;
        }
        buf.writeVarInt(stack.count);
        // The item and each component type go out as id strings, whereas Minecraft writes registry
        // ids as varints and a patch with removed entries, so the bytes differ.
        buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString());
        Map<ResourceLocation, Object> synced = new LinkedHashMap<>();
        stack.components.forEach((type, value) -> {
            ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getResourceKey(type).map(k -> k.location()).orElse(null);
            if (id != null && type.streamCodec() != null) synced.put(id, value);
        });
        buf.writeVarInt(synced.size());
        synced.forEach((id, value) -> {
            buf.writeUtf(id.toString());
            ((StreamCodec) BuiltInRegistries.DATA_COMPONENT_TYPE.get(id).streamCodec()).encode(buf, value);
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ResourceLocation itemId = ResourceLocation.parse(buf.readUtf());
        Item item = BuiltInRegistries.ITEM.getOptional(itemId)
                .orElseThrow(() -> new IllegalStateException("Unknown item id " + itemId));
        Map<DataComponentType<?>, Object> comps = new LinkedHashMap<>();
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) {
            ResourceLocation id = ResourceLocation.parse(buf.readUtf());
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getOptional(id)
                    .orElseThrow(() -> new IllegalStateException("Unknown data component " + id));
            comps.put(type, ((StreamCodec) type.streamCodec()).decode(buf));
        }
        return new ItemStack(item, count, comps);
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
