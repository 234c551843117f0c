// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;

    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);

    // Numeric state ids (for network buffers), handed out on first use.
    private static final Map<BlockState, Integer> STATE_IDS = new IdentityHashMap<>();
    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(values -> new BlockState(this, values));
        registerDefaultState(stateDefinition.any());
    }

    /** A codec that makes the block with default properties. */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        return MapCodec.of((block, map) -> {}, map -> factory.apply(BlockBehaviour.Properties.of()));
    }

    protected MapCodec<? extends Block> codec() { return CODEC; }

    /** A shape from pixel coordinates (0..16). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /**
     * Ids depend on the order of first calls, so the first state asked for gets 0, the same id as
     * null; in Minecraft ids are fixed at registration and 0 is air.
     */
    public static synchronized int getId(@Nullable BlockState state) {
        if (state == null) return 0;
        Integer id = STATE_IDS.get(state);
        if (id == null) {
            id = STATES_BY_ID.size();
            STATES_BY_ID.add(state);
            STATE_IDS.put(state, id);
        }
        return id;
    }

    public static synchronized BlockState stateById(int id) {
        return id >= 0 && id < STATES_BY_ID.size() ? STATES_BY_ID.get(id) : Blocks.AIR.defaultBlockState();
    }

    /** Drops the stack as an item entity at the block's centre (server side only). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Unlike Minecraft, the stub ignores the block-drop game rule and adds no random offset or
        // pickup delay to the item.
        if (level.isClientSide || stack.isEmpty()) return;
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    protected final void registerDefaultState(BlockState state) { this.defaultBlockState = state; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {}

    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {}

    @Override
    public String toString() {
        // Minecraft wraps the id as Block{id}; here it is the bare id, or the class name when the
        // block is unregistered.
        return BuiltInRegistries.BLOCK.getResourceKey(this)
                .map(k -> k.location().toString()).orElse(getClass().getSimpleName());
    }
}
