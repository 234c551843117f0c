package dev.jonas.arcanecodex.block.coven;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.particle.BloodOptions;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The coven's set dressing: flesh, gore, blood pools and falls, bones, corpses, candles,
 * braziers, banners, the cages and the blood doors. {@link CovenWorks} holds the working blocks.
 * Most of it only looks and sounds alive (animateTick); the doors and cages change state when
 * the summoning basin and the prisoners drive them.
 */
public final class CovenDecor {

    private CovenDecor() {
        throw new AssertionError("no instances");
    }

    private static final Vector3f BLOOD = new Vector3f(0.74F, 0.09F, 0.16F);
    private static final Vector3f BRIGHT = new Vector3f(0.95F, 0.30F, 0.34F);

    /** A decoration with a fixed shape. Also the base of the other shaped decor. */
    public static class Shaped extends Block {
        private final VoxelShape shape;

        public Shaped(BlockBehaviour.Properties properties, VoxelShape shape) {
            super(properties);
            this.shape = shape;
        }

        @Override
        protected @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                               @NotNull BlockPos pos, @NotNull CollisionContext context) {
            return shape;
        }
    }

    /** A living wall of flesh that pulses now and then. */
    public static class Flesh extends Block {
        public Flesh(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public void animateTick(@NotNull BlockState state, @NotNull Level level,
                                @NotNull BlockPos pos, @NotNull RandomSource random) {
            // A pulse about once a minute per block (one animate tick in 1200).
            if (random.nextInt(1200) == 0) {
                level.playLocalSound(pos, ACSounds.FLESH_PULSE.get(), SoundSource.BLOCKS,
                        0.5F, 0.8F + random.nextFloat() * 0.3F, false);
            }
        }
    }

    /** A shallow pool of blood on the floor that bubbles. */
    public static class BloodPool extends Shaped {
        public BloodPool(BlockBehaviour.Properties properties) {
            super(properties, box(0, 0, 0, 16, 1, 16));
        }

        @Override
        public void animateTick(@NotNull BlockState state, @NotNull Level level,
                                @NotNull BlockPos pos, @NotNull RandomSource random) {
            if (random.nextInt(5) == 0) {
                level.addParticle(new BloodOptions.Bubble(BLOOD, 0.5F + random.nextFloat() * 0.4F, 0),
                        pos.getX() + 0.1 + random.nextDouble() * 0.8, pos.getY() + 0.07,
                        pos.getZ() + 0.1 + random.nextDouble() * 0.8, 0.0, 0.0, 0.0);
            }
        }
    }

    /** Gore hanging from the ceiling, dripping into the room below. */
    public static class CeilingGore extends Shaped {
        public CeilingGore(BlockBehaviour.Properties properties) {
            super(properties, box(0, 13, 0, 16, 16, 16));
        }

        @Override
        public void animateTick(@NotNull BlockState state, @NotNull Level level,
                                @NotNull BlockPos pos, @NotNull RandomSource random) {
            if (random.nextInt(4) == 0) {
                level.addParticle(new BloodOptions.Drop(BRIGHT, 0.6F + random.nextFloat() * 0.3F, 30),
                        pos.getX() + 0.15 + random.nextDouble() * 0.7, pos.getY() + 0.78,
                        pos.getZ() + 0.15 + random.nextDouble() * 0.7, 0.0, -0.04, 0.0);
            }
            if (random.nextInt(200) == 0) {
                level.playLocalSound(pos, ACSounds.BLOOD_DRIP.get(), SoundSource.BLOCKS,
                        0.4F, 0.9F + random.nextFloat() * 0.2F, false);
            }
        }
    }

    /** Blood veins creeping over walls, floors and ceilings, one face per set property. */
    public static class Vein extends MultifaceBlock {
        public static final MapCodec<Vein> CODEC = simpleCodec(Vein::new);

        public Vein(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected @NotNull MapCodec<? extends MultifaceBlock> codec() {
            return CODEC;
        }
    }

    /** One to four blood candles; light is 3 per lit candle. */
    public static class BloodCandle extends Block {
        public static final IntegerProperty CANDLES = IntegerProperty.create("candles", 1, 4);
        public static final BooleanProperty LIT = BooleanProperty.create("lit");

        private static final VoxelShape[] SHAPES = {
                box(7, 0, 7, 9, 6, 9),
                box(5, 0, 6, 11, 6, 9),
                box(5, 0, 6, 10, 6, 11),
                box(5, 0, 5, 11, 6, 10)};

        public BloodCandle(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(CANDLES, 1).setValue(LIT, true));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
            builder.add(CANDLES, LIT);
        }

        @Override
        protected @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                               @NotNull BlockPos pos, @NotNull CollisionContext context) {
            return SHAPES[state.getValue(CANDLES) - 1];
        }

        @Override
        public void animateTick(@NotNull BlockState state, @NotNull Level level,
                                @NotNull BlockPos pos, @NotNull RandomSource random) {
            if (!state.getValue(LIT) || random.nextInt(3) != 0) return;
            // One flame above a random wick, in the blood palette.
            level.addParticle(Vfx.ember(Vfx.Colors.BLOOD.core(), 0.4F, 12),
                    pos.getX() + 0.35 + random.nextDouble() * 0.3, pos.getY() + 0.45,
                    pos.getZ() + 0.35 + random.nextDouble() * 0.3, 0.0, 0.01, 0.0);
        }
    }

    /** A heap of bones; SIZE 1 to 3 sets its height (4 pixels a step). */
    public static class BonePile extends Block {
        public static final IntegerProperty SIZE = IntegerProperty.create("size", 1, 3);

        private static final VoxelShape[] SHAPES = {
                box(2, 0, 2, 14, 4, 14),
                box(1, 0, 1, 15, 8, 15),
                box(0, 0, 0, 16, 12, 16)};

        public BonePile(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(SIZE, 1));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
            builder.add(SIZE);
        }

        @Override
        protected @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                               @NotNull BlockPos pos, @NotNull CollisionContext context) {
            return SHAPES[state.getValue(SIZE) - 1];
        }
    }

    /**
     * A decoration that faces one horizontal way (the placing player, or the worldgen's choice),
     * with a fixed shape. Also the base of the other facing decor.
     */
    public static class Facing extends Shaped {
        public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

        public Facing(BlockBehaviour.Properties properties, VoxelShape shape) {
            super(properties, shape);
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }

        @Override
        public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        }

        @Override
        protected @NotNull BlockState rotate(BlockState state, Rotation rotation) {
            return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
        }

        @Override
        protected @NotNull BlockState mirror(BlockState state, Mirror mirror) {
            return state.rotate(mirror.getRotation(state.getValue(FACING)));
        }
    }

    /** A skeleton lying on the floor. */
    public static class SkeletonRemains extends Facing {
        public SkeletonRemains(BlockBehaviour.Properties properties) {
            super(properties, box(0, 0, 0, 16, 4, 16));
        }
    }

    /** A skull on a wooden pike. */
    public static class SkullPike extends Facing {
        public SkullPike(BlockBehaviour.Properties properties) {
            super(properties, box(5, 0, 5, 11, 16, 11));
        }
    }

    /** A blood banner hanging on the wall behind it; passable. */
    public static class Banner extends Facing {
        private static final VoxelShape NORTH = box(0, 0, 14, 16, 16, 16);
        private static final VoxelShape SOUTH = box(0, 0, 0, 16, 16, 2);
        private static final VoxelShape EAST = box(0, 0, 0, 2, 16, 16);
        private static final VoxelShape WEST = box(14, 0, 0, 16, 16, 16);

        public Banner(BlockBehaviour.Properties properties) {
            super(properties, NORTH);
        }

        @Override
        protected @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                               @NotNull BlockPos pos, @NotNull CollisionContext context) {
            // The cloth hangs against the wall opposite the way it faces.
            return switch (state.getValue(FACING)) {
                case SOUTH -> SOUTH;
                case EAST -> EAST;
                case WEST -> WEST;
                default -> NORTH;
            };
        }
    }

    /** A dead cultist; SUNK lays it lower, half in a trench channel. */
    public static class Corpse extends Facing {
        public static final BooleanProperty SUNK = BooleanProperty.create("sunk");

        private static final VoxelShape LYING = box(0, 0, 0, 16, 6, 16);
        private static final VoxelShape SUNKEN = box(0, 0, 0, 16, 2, 16);

        public Corpse(BlockBehaviour.Properties properties) {
            super(properties, LYING);
            registerDefaultState(defaultBlockState().setValue(SUNK, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
            super.createBlockStateDefinition(builder);
            builder.add(SUNK);
        }

        @Override
        protected @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                               @NotNull BlockPos pos, @NotNull CollisionContext context) {
            return state.getValue(SUNK) ? SUNKEN : LYING;
        }
    }

    /** A blackstone brazier of burning blood. */
    public static class Brazier extends Shaped {
        public Brazier(BlockBehaviour.Properties properties) {
            super(properties, box(2, 0, 2, 14, 14, 14));
        }

        @Override
        public void animateTick(@NotNull BlockState state, @NotNull Level level,
                                @NotNull BlockPos pos, @NotNull RandomSource random) {
            for (int i = 0; i < 2; i++) {
                level.addParticle(Vfx.ember(Vfx.Colors.BLOOD.core(), 0.8F + random.nextFloat() * 0.4F, 18),
                        pos.getX() + 0.25 + random.nextDouble() * 0.5, pos.getY() + 0.9,
                        pos.getZ() + 0.25 + random.nextDouble() * 0.5, 0.0, 0.03 + random.nextDouble() * 0.03, 0.0);
            }
            if (random.nextInt(40) == 0) {
                level.playLocalSound(pos, ACSounds.BRAZIER.get(), SoundSource.BLOCKS,
                        0.6F, 0.8F + random.nextFloat() * 0.3F, false);
            }
        }
    }

    /** A rune painted in blood on the floor; passable. */
    public static class RitualRune extends Shaped {
        public RitualRune(BlockBehaviour.Properties properties) {
            super(properties, box(0, 0, 0, 16, 1, 16));
        }

        @Override
        public void animateTick(@NotNull BlockState state, @NotNull Level level,
                                @NotNull BlockPos pos, @NotNull RandomSource random) {
            if (random.nextInt(12) == 0) {
                level.addParticle(Vfx.rune(Vfx.Colors.BLOOD.body(), 0.6F, 30, random.nextInt(16)),
                        pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5, 0.0, 0.02, 0.0);
            }
        }
    }

    /** A small flesh growth on the floor; passable. */
    public static class FleshGrowth extends Shaped {
        public FleshGrowth(BlockBehaviour.Properties properties) {
            super(properties, box(3, 0, 3, 13, 8, 13));
        }
    }

    /**
     * One cell of a room's blood door. The basin raises FILL 0..3 as the room's fallen members'
     * blood arrives and 4 as the door starts to open, then {@link #dissolve}s every cell.
     * PART_X (along the door) and PART_Y (upward), each 0..2, pick the cell's part of the door art.
     */
    public static class BloodDoor extends Facing {
        public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 4);
        public static final IntegerProperty PART_X = IntegerProperty.create("part_x", 0, 2);
        public static final IntegerProperty PART_Y = IntegerProperty.create("part_y", 0, 2);

        public BloodDoor(BlockBehaviour.Properties properties) {
            super(properties, box(0, 0, 0, 16, 16, 16));
            registerDefaultState(defaultBlockState().setValue(FILL, 0).setValue(PART_X, 0).setValue(PART_Y, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
            super.createBlockStateDefinition(builder);
            builder.add(FILL, PART_X, PART_Y);
        }

        /** Melts one door cell away: the block becomes air in a burst of blood. Other blocks are left alone. */
        public static void dissolve(Level level, BlockPos pos) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof BloodDoor)) return;
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            if (level instanceof ServerLevel server) {
                Vec3 at = Vec3.atCenterOf(pos);
                BloodFx.burst(server, at, 8, 0.25, BloodFx.FRESH);
                BloodFx.drip(server, at.add(0, -0.4, 0), BloodFx.DARK);
            }
        }

        @Override
        public void animateTick(@NotNull BlockState state, @NotNull Level level,
                                @NotNull BlockPos pos, @NotNull RandomSource random) {
            // Fuller doors bubble more.
            int fill = state.getValue(FILL);
            if (fill > 0 && random.nextInt(8 - fill) == 0) {
                level.addParticle(new BloodOptions.Bubble(BLOOD, 0.5F, 0),
                        pos.getX() + random.nextDouble(), pos.getY() + random.nextDouble(),
                        pos.getZ() + random.nextDouble(), 0.0, 0.0, 0.0);
            }
        }
    }

    /** A column of falling blood; TOP and BOTTOM mark the ends (the bottom splashes). */
    public static class BloodFall extends Shaped {
        public static final BooleanProperty TOP = BooleanProperty.create("top");
        public static final BooleanProperty BOTTOM = BooleanProperty.create("bottom");

        public BloodFall(BlockBehaviour.Properties properties) {
            super(properties, box(4, 0, 4, 12, 16, 12));
            registerDefaultState(stateDefinition.any().setValue(TOP, false).setValue(BOTTOM, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
            builder.add(TOP, BOTTOM);
        }

        @Override
        public void animateTick(@NotNull BlockState state, @NotNull Level level,
                                @NotNull BlockPos pos, @NotNull RandomSource random) {
            if (random.nextInt(3) == 0) {
                level.addParticle(new BloodOptions.Drop(BRIGHT, 0.7F, 12),
                        pos.getX() + 0.35 + random.nextDouble() * 0.3, pos.getY() + random.nextDouble(),
                        pos.getZ() + 0.35 + random.nextDouble() * 0.3, 0.0, -0.3, 0.0);
            }
            if (state.getValue(BOTTOM)) {
                if (random.nextInt(2) == 0) {
                    level.addParticle(new BloodOptions.Splat(BLOOD, 0.6F, 0),
                            pos.getX() + 0.2 + random.nextDouble() * 0.6, pos.getY() + 0.02,
                            pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0.0, 0.0, 0.0);
                }
                if (random.nextInt(30) == 0) {
                    level.playLocalSound(pos, ACSounds.BLOOD_FALL_RUSH.get(), SoundSource.BLOCKS,
                            0.8F, 0.9F + random.nextFloat() * 0.2F, false);
                }
            }
        }
    }

    /** The hanging core of a prisoner cage, with the chain above it. */
    public static class CageCore extends Shaped {
        public CageCore(BlockBehaviour.Properties properties) {
            super(properties, box(2, 8, 2, 14, 16, 14));
        }
    }

    /**
     * One cell of bars of a 3x3x3 cage around a {@link CageCore}. X, Y and Z (0..2) are the cell's
     * place in the cage (1 is the core's row), so the shape puts the bars on the cage's outside.
     */
    public static class CageBars extends Block {
        public static final IntegerProperty X = IntegerProperty.create("x", 0, 2);
        public static final IntegerProperty Y = IntegerProperty.create("y", 0, 2);
        public static final IntegerProperty Z = IntegerProperty.create("z", 0, 2);

        private static final VoxelShape WEST = box(0, 0, 0, 2, 16, 16);
        private static final VoxelShape EAST = box(14, 0, 0, 16, 16, 16);
        private static final VoxelShape NORTH = box(0, 0, 0, 16, 16, 2);
        private static final VoxelShape SOUTH = box(0, 0, 14, 16, 16, 16);
        private static final VoxelShape ROOF = box(0, 14, 0, 16, 16, 16);
        private static final VoxelShape CORNER = box(0, 0, 0, 16, 16, 16);

        public CageBars(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(X, 1).setValue(Y, 1).setValue(Z, 1));
        }

        /** The bars for the cell at (dx, dy, dz) from the core, each in -1..1. */
        public static BlockState at(int dx, int dy, int dz) {
            return ACBlocks.COVEN_CAGE_BARS.get().defaultBlockState()
                    .setValue(X, dx + 1).setValue(Y, dy + 1).setValue(Z, dz + 1);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
            builder.add(X, Y, Z);
        }

        @Override
        protected @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                               @NotNull BlockPos pos, @NotNull CollisionContext context) {
            int x = state.getValue(X), z = state.getValue(Z);
            boolean sideX = x != 1, sideZ = z != 1;
            if (sideX && sideZ) return CORNER;
            if (sideX) return x == 0 ? WEST : EAST;
            if (sideZ) return z == 0 ? NORTH : SOUTH;
            return ROOF;
        }
    }

    /**
     * The cage as a whole. Its door is the middle of the north side (-Z from the core), in the two
     * lower tiers; a freed prisoner walks out through it.
     */
    public static final class Cage {
        private Cage() {
            throw new AssertionError("no instances");
        }

        /**
         * Opens the cage whose core is at {@code core}: removes the door bars. Cells holding
         * anything but bars are left alone.
         */
        public static void setOpen(ServerLevel level, BlockPos core, boolean open) {
            boolean changed = false;
            for (int dy = -1; dy <= 0; dy++) {
                BlockPos cell = core.offset(0, dy, -1);
                if (open && level.getBlockState(cell).getBlock() instanceof CageBars) {
                    level.setBlock(cell, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    changed = true;
                }
            }
            if (changed) {
                level.playSound(null, core, ACSounds.CAGE_OPEN.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }
    }
}
