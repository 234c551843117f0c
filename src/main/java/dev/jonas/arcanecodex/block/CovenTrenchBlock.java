package dev.jonas.arcanecodex.block;

import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.entity.TitheEntity;
import dev.jonas.arcanecodex.particle.BloodOptions;
import dev.jonas.arcanecodex.registry.ACSounds;

import java.util.Locale;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A blood trench leading towards a summoning basin. Wet trenches show blood
 * running along their flow direction (or towards the nearest basin when no
 * flow is stored), spill over their open end onto a trench below, and slow
 * entities other than cultists and tithes walking on them.
 */
public class CovenTrenchBlock extends Block {

	/** Whether the trench holds blood. */
	public static final BooleanProperty WET = BooleanProperty.create("wet");

	/** Where the wet blood is going: the horizontal neighbour it runs into,
	 *  or {@code NONE} when no direction is stored. */
	public static final EnumProperty<Flow> FLOW = EnumProperty.create("flow", Flow.class);

	/**
	 * The lowercase names are the stored "flow" state values, so renaming a constant changes saved
	 * block states.
	 */
	public enum Flow implements StringRepresentable {
		NONE, NORTH, EAST, SOUTH, WEST;

		@Override
		public @NotNull String getSerializedName() {
			return this.name().toLowerCase(Locale.ROOT);
		}

		/** The neighbour the flow descends into, if any. */
		public @Nullable Direction direction() {
			return switch (this) {
				case NORTH -> Direction.NORTH;
				case EAST -> Direction.EAST;
				case SOUTH -> Direction.SOUTH;
				case WEST -> Direction.WEST;
				case NONE -> null;
			};
		}
	}

	/**
	 * Flow for a trench cell at {@code (x, z)} relative to a basin at the
	 * origin: the trench neighbour strictly closer to the origin, or, when
	 * none is, a step along the dominant axis towards the origin. Cells
	 * within one block of the origin get {@code NONE}.
	 */
	public static Flow downhill(BiPredicate<Integer, Integer> trench, int x, int z) {
		double here = Math.hypot(x, z);
		Flow best = Flow.NONE;
		double bestD = here;
		int[][] steps = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
		Flow[] flows = {Flow.NORTH, Flow.EAST, Flow.SOUTH, Flow.WEST};
		for (int i = 0; i < 4; i++) {
			int nx = x + steps[i][0];
			int nz = z + steps[i][1];
			double d = Math.hypot(nx, nz);
			// The 1.0E-3 margin means a neighbour wins only if it is strictly closer, so on a tie
			// the first in N, E, S, W order is kept. From (1, 1), north (1, 0) and west (0, 1) are
			// both at distance 1, and NORTH wins.
			if (trench.test(nx, nz) && d < bestD - 1.0E-3) {
				best = flows[i];
				bestD = d;
			}
		}
		// With no closer trench neighbour, the flow steps along the larger axis, and along x when
		// |x| == |z|. For example, (2, 2) with no trench neighbours gives WEST.
		if (best == Flow.NONE && here >= 1.0D) {
			best = Math.abs(x) >= Math.abs(z)
				? (x > 0 ? Flow.WEST : Flow.EAST)
				: (z > 0 ? Flow.NORTH : Flow.SOUTH);
		}
		return best;
	}

	/** Whether the flow runs off this trench's end onto a trench below. */
	public static final BooleanProperty SPILL = BooleanProperty.create("spill");

	private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 11, 16);

	public CovenTrenchBlock(BlockBehaviour.Properties properties) {
		super(properties);
		this.registerDefaultState(this.stateDefinition.any()
			.setValue(WET, true)
			.setValue(FLOW, Flow.NONE)
			.setValue(SPILL, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
		builder.add(WET, FLOW, SPILL);
	}

	/** Does this trench's flow leap off an edge? True when the block the
	 *  flow points at is not a trench but the block below it is. */
	public static boolean spills(LevelReader level, BlockPos pos, BlockState state) {
		Direction dir = state.getValue(FLOW).direction();
		if (dir == null) {
			return false;
		}
		BlockPos next = pos.relative(dir);
		return !(level.getBlockState(next).getBlock() instanceof CovenTrenchBlock)
			&& level.getBlockState(next.below()).getBlock() instanceof CovenTrenchBlock;
	}

	@Override
	protected @NotNull BlockState updateShape(@NotNull BlockState state, @NotNull Direction direction,
											   @NotNull BlockState neighbourState, @NotNull LevelAccessor level,
											   @NotNull BlockPos pos, @NotNull BlockPos neighbourPos) {
		// Recomputed on every neighbour update, not only from the flow side. The unchanged state
		// is returned as-is when SPILL already matches.
		boolean spill = spills(level, pos, state);
		return spill == state.getValue(SPILL) ? state : state.setValue(SPILL, spill);
	}

	@Override
	protected @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
										   @NotNull BlockPos pos, @NotNull CollisionContext context) {
		return SHAPE;
	}

	@Override
	public void animateTick(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull RandomSource random) {
		// Spill effects need all three: wet, spilling and a stored direction.
		if (state.getValue(WET) && state.getValue(SPILL) && state.getValue(FLOW).direction() != null) {
			Direction dir = state.getValue(FLOW).direction();
			// Pour point: the block's open end over the rim, jittered across
			// the stream so the spill fans rather than lines up.
			double px = pos.getX() + 0.5 + dir.getStepX() * 0.53 + dir.getStepZ() * (random.nextDouble() - 0.5) * 0.8;
			double pz = pos.getZ() + 0.5 + dir.getStepZ() * 0.53 + dir.getStepX() * (random.nextDouble() - 0.5) * 0.8;

			// Drops falling off the open end.
			level.addParticle(new BloodOptions.Drop(GLINT, 0.7f + random.nextFloat() * 0.4f, 14),
				px, pos.getY() + 0.66, pz, dir.getStepX() * 0.03, -0.05, dir.getStepZ() * 0.03);
			if (random.nextInt(3) == 0) {
				// Splat on the trench below the pour point.
				level.addParticle(new BloodOptions.Splat(GLINT, 0.6f + random.nextFloat() * 0.4f, 0),
					px + dir.getStepX() * 0.3, pos.getY() - 0.3 + 0.012, pz + dir.getStepZ() * 0.3,
					0.0, 0.0, 0.0);
			}
			if (random.nextInt(60) == 0) {
				level.playLocalSound(pos, ACSounds.BLOOD_FLOW.get(), SoundSource.BLOCKS,
					0.4f, 0.9f + random.nextFloat() * 0.3f, false);
			}
		}

		// Wet trench: a stain of blood runs along the surface in the flow
		// direction, or bubbles in place where there is no way downhill.
		if (state.getValue(WET) && random.nextInt(3) == 0) {
			BlockPos basin = state.getValue(FLOW) == Flow.NONE
				? SummoningBasinBlockEntity.clientNearestBasin(pos, 128) : null;
			if (basin == null && state.getValue(FLOW) == Flow.NONE) {
				return; // a trench with no stored flow and no basin nearby has nowhere to drain
			}
			// 11/16 is the top of SHAPE, and the 0.012 lift keeps particles just above that face.
			double surface = pos.getY() + 11.0 / 16.0 + 0.012;
			// A stored flow always wins. Only NONE falls back to a direction worked out from the
			// world.
			Direction flow = state.getValue(FLOW) != Flow.NONE
				? state.getValue(FLOW).direction()
				: downhill(level, pos, basin); // no stored flow: derive it from the nearest basin

			if (flow == null) {
				// No downhill neighbour: blood pools here.
				if (random.nextInt(4) == 0) {
					level.addParticle(new BloodOptions.Bubble(GLINT, 0.8f + random.nextFloat() * 0.5f, 0),
						pos.getX() + 0.2 + random.nextDouble() * 0.6, surface,
						pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0.0, 0.0, 0.0);
				}
				return;
			}

			// The lifetime covers the distance left to run: to the end of this
			// trench, or on into the next one when the flow continues.
			double along = -0.5 + random.nextDouble() * 0.3; // spawn just behind center
			double across = (random.nextDouble() - 0.5) * 0.7; // stream-width jitter
			double x = pos.getX() + 0.5 + flow.getStepX() * along + flow.getStepZ() * across;
			double z = pos.getZ() + 0.5 + flow.getStepZ() * along + flow.getStepX() * across;
			double speed = 0.03 + random.nextDouble() * 0.02;
			BlockPos next = pos.relative(flow);
			boolean runsOn = level.getBlockState(next).getBlock() instanceof CovenTrenchBlock;
			// along + 0.5 is the distance already covered. With along = -0.4 and speed 0.04, a
			// continuing trench leaves 1.4, which is 35 ticks, capped to 22. A dead end leaves
			// 0.85, which is 21 ticks.
			double room = (runsOn ? 1.5 : 0.95) - (along + 0.5);
			int life = Math.max(4, Math.min(22, (int) (room / speed)));
			level.addParticle(new BloodOptions.Stain(GLINT, 0.35f + random.nextFloat() * 0.25f, life),
				x, surface, z, flow.getStepX() * speed, 0.0, flow.getStepZ() * speed);
		}
	}

	/** Red tint of the blood particles. */
	private static final Vector3f GLINT = new Vector3f(0.95f, 0.32f, 0.36f);

	/**
	 * The neighbour the blood flows into: among the horizontal neighbours that
	 * are a trench (level with this one or one below), the one strictly
	 * closest to the basin column. Returns null at the basin column itself or
	 * when no neighbour is closer.
	 */
	@Nullable
	private static Direction downhill(LevelReader level, BlockPos pos, BlockPos basin) {
		double here = columnDistance(pos, basin);
		if (here < 1.0D) {
			return null; // at the basin column
		}
		Direction best = null;
		double bestD = here;
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			BlockPos nb = pos.relative(dir);
			// A neighbour one block lower also counts, so blood can step down onto a lower trench.
			boolean flows = level.getBlockState(nb).getBlock() instanceof CovenTrenchBlock
				|| level.getBlockState(nb.below()).getBlock() instanceof CovenTrenchBlock;
			double d = columnDistance(nb, basin);
			if (flows && d < bestD - 1.0E-3) {
				best = dir;
				bestD = d;
			}
		}
		return best;
	}

	private static double columnDistance(BlockPos pos, BlockPos basin) {
		double dx = pos.getX() - basin.getX();
		double dz = pos.getZ() - basin.getZ();
		return Math.sqrt(dx * dx + dz * dz);
	}

	@Override
	public void stepOn(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull Entity entity) {
		// Applied on every stepOn call, so speed keeps dropping by 18% while the entity stands in
		// the trench. Vertical motion is untouched.
		if (state.getValue(WET) && !(entity instanceof CultistEntity) && !(entity instanceof TitheEntity)) {
			// Wading through blood slows horizontal movement.
			entity.setDeltaMovement(entity.getDeltaMovement().multiply(0.82, 1.0, 0.82));
		}
		super.stepOn(level, pos, state, entity);
	}
}
