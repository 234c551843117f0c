// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class EntityDataSerializers {
    /**
     * These serializers carry no stream codec, unlike the game's, each of which writes its value
     * to the network.
     */
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.simple();
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.simple();
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Vector3f> VECTOR3 = new EntityDataSerializer<>() {
        @Override public Vector3f copy(Vector3f v) { return new Vector3f(v); }
    };
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() {
        @Override public ItemStack copy(ItemStack v) { return v.copy(); }
    };
}
