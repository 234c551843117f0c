package dev.jonas.arcanecodex.block.coven;

import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.entity.TitheEntity;
import dev.jonas.arcanecodex.particle.BloodOptions;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * The coven's working blocks. {@link CovenDecor} holds the set dressing;
 * this file holds the blocks that act.
 *
 * <ul>
 *   <li><strong>Blood font</strong> — a shallow basin that bubbles and
 *       drips over its rim.</li>
 *   <li><strong>Runnel stairs</strong> — blackstone stairs that drip
 *       blood down their lower side.</li>
 *   <li><strong>Spike trap</strong> — stepped on, it impales whatever
 *       stands above it.</li>
 *   <li><strong>Needle sigil</strong> — a floor sigil that charges when
 *       a player comes near and looses a ring of blood needles.</li>
 *   <li><strong>Leech pod</strong> — a hanging pod that bleeds what is
 *       beneath it and heals nearby cultists.</li>
 * </ul>
 *
 * <p>Every hostile block picks its victims through {@link #prey(Entity)}.</p>
 */
public final class CovenWorks {

    /**
     * Throwing here also blocks creating an instance through reflection.
     */
    private CovenWorks() {
        throw new AssertionError("no instances");
    }

    private static final Vector3f BLOOD = new Vector3f(0.74F, 0.09F, 0.16F);
    private static final Vector3f BRIGHT = new Vector3f(0.95F, 0.30F, 0.34F);

    /**
     * What every trap, sigil, and pod agrees to harm: a living thing
     * that is not one of the coven's own. Creative and spectator players
     * are spared as well.
     */
    static boolean prey(Entity entity) {
        // Dead entities, cultists, tithes, and creative or spectator players are all excluded. The
        // sigil's player searches use this same test, so it also lets those players pass
        // unnoticed.
        return entity instanceof LivingEntity living
                && living.isAlive()
                && !(entity instanceof CultistEntity)
                && !(entity instanceof TitheEntity)
                && !(entity instanceof Player player
                        && (player.isCreative() || player.isSpectator()));
    }

    /**
     * Blackstone stairs that drip blood from their lower side, now and
     * then leaving a splat on the step.
     */
    public static class RunnelStairs extends StairBlock {
        public RunnelStairs(BlockBehaviour.Properties properties) {
            super(Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), properties);
        }

        @Override
        public void animateTick(@NotNull BlockState state, @NotNull Level level,
                                @NotNull BlockPos pos, @NotNull RandomSource random) {
            // Half of all animate ticks make no drop.
            if (random.nextInt(2) != 0) {
                return;
            }
            // The runnel's mouth: on the step's down side.
            Direction down = state.getValue(FACING).getOpposite();
            // The sideways jitter runs only across the stair's width. When the down side lies on
            // the Z axis, x varies by up to ±0.10 and z stays centred, and the reverse holds for
            // the X axis.
            double x = pos.getX() + 0.5
                    + (random.nextDouble() - 0.5) * 0.20 * (down.getAxis() == Direction.Axis.Z ? 1 : 0);
            double z = pos.getZ() + 0.5
                    + (random.nextDouble() - 0.5) * 0.20 * (down.getAxis() == Direction.Axis.X ? 1 : 0);
            // Each drop starts 0.03 past the centre towards the down side and drifts outward at
            // 0.02 while falling at 0.06.
            level.addParticle(new BloodOptions.Drop(BRIGHT, 0.6F + random.nextFloat() * 0.3F, 10),
                    x + down.getStepX() * 0.03, pos.getY() + 1.0, z + down.getStepZ() * 0.03,
                    down.getStepX() * 0.02, -0.06, down.getStepZ() * 0.02);
            // About one drop in three also leaves a splat on the step.
            if (random.nextInt(3) == 0) {
                // The splat sits 0.25 towards the down side at a height of 0.53, just above the
                // lower step's top at half a block.
                level.addParticle(new BloodOptions.Splat(BRIGHT, 0.5F, 0),
                        x + down.getStepX() * 0.25, pos.getY() + 0.53,
                        z + down.getStepZ() * 0.25, 0.0, 0.0, 0.0);
            }
        }
    }

    /**
     * A blood font — a shallow basin of gore that bubbles now and then
     * and drips its brightest over the rim.
     */
    public static class BloodFont extends Block {

        private static final VoxelShape SHAPE = box(0, 0, 0, 16, 5, 16);

        public BloodFont(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                               @NotNull BlockPos pos, @NotNull CollisionContext context) {
            return SHAPE;
        }

        @Override
        public void animateTick(@NotNull BlockState state, @NotNull Level level,
                                @NotNull BlockPos pos, @NotNull RandomSource random) {
            if (random.nextInt(3) == 0) {
                // The basin is 5/16 = 0.3125 tall, so a y offset of 0.325 sets the bubbles just
                // above its surface. The 0.1 + 0.8 spread keeps them away from the rim.
                level.addParticle(new BloodOptions.Bubble(BLOOD, 0.7F + random.nextFloat() * 0.5F, 0),
                        pos.getX() + 0.1 + random.nextDouble() * 0.8, pos.getY() + 0.325,
                        pos.getZ() + 0.1 + random.nextDouble() * 0.8, 0.0, 0.0, 0.0);
            }
            // Occasional drip over the lip, bright red.
            if (random.nextInt(6) == 0) {
                Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                // No drip on a side that borders another font or a blood fall.
                if (!(level.getBlockState(pos.relative(side)).getBlock() instanceof BloodFont)
                        && !(level.getBlockState(pos.relative(side)).getBlock() instanceof CovenDecor.BloodFall)) {
                    // A 0.52 step along the chosen side puts the drop just outside the basin wall.
                    // The other horizontal axis gets a spread of up to ±0.4.
                    level.addParticle(new BloodOptions.Drop(BRIGHT, 0.6F, 16),
                            pos.getX() + 0.5 + side.getStepX() * 0.52
                                    + side.getStepZ() * (random.nextDouble() - 0.5) * 0.8,
                            pos.getY() + 0.30,
                            pos.getZ() + 0.5 + side.getStepZ() * 0.52
                                    + side.getStepX() * (random.nextDouble() - 0.5) * 0.8,
                            side.getStepX() * 0.01, -0.05, side.getStepZ() * 0.01);
                }
            }
        }
    }

    /**
     * A spike trap: stepped on, it clicks, waits a moment, then spears
     * erupt and skewer whatever stands above — they stay up for a second
     * before sinking back.
     */
    public static class SpikeTrap extends Block {

        /** The spears are up. */
        public static final BooleanProperty EXTENDED = BooleanProperty.create("extended");
        /** A click has been made; the spears are coming. */
        public static final BooleanProperty ARMED = BooleanProperty.create("armed");

        public SpikeTrap(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any()
                    .setValue(EXTENDED, false)
                    .setValue(ARMED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
            builder.add(EXTENDED, ARMED);
        }

        @Override
        public void stepOn(@NotNull Level level, @NotNull BlockPos pos,
                           @NotNull BlockState state, @NotNull Entity entity) {
            // The ARMED and EXTENDED checks mean that standing on the trap, or stepping on it
            // again during the 2-tick wind-up or the 20 ticks the spears are up, neither re-arms
            // it nor queues another tick.
            if (!level.isClientSide && !state.getValue(EXTENDED) && !state.getValue(ARMED) && prey(entity)) {
                level.setBlock(pos, state.setValue(ARMED, true), Block.UPDATE_ALL);
                // A two-tick wind-up before the spears strike.
                level.scheduleTick(pos, this, 2);
                level.playSound(null, pos, SoundEvents.TRIPWIRE_CLICK_ON, SoundSource.BLOCKS, 1.0F, 0.6F);
            }
            // The trap logic runs before the usual step-on behaviour, and that behaviour is always
            // kept.
            super.stepOn(level, pos, state, entity);
        }

        @Override
        protected void tick(@NotNull BlockState state, @NotNull ServerLevel level,
                            @NotNull BlockPos pos, @NotNull RandomSource random) {
            // Armed means strike now, and extended means retract. A tick arriving in neither state
            // does nothing.
            if (state.getValue(ARMED)) {
                level.setBlock(pos, state.setValue(ARMED, false).setValue(EXTENDED, true),
                        Block.UPDATE_ALL);
                Vec3 top = Vec3.atBottomCenterOf(pos.above());
                // The box is the block above the trap grown one block upward and 0.2 to each
                // horizontal side. That makes a 1.4 × 2 × 1.4 space, so anything standing up to
                // two blocks above the trap is caught.
                for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                        new net.minecraft.world.phys.AABB(pos.above())
                                .expandTowards(0, 1, 0).inflate(0.2, 0, 0.2),
                        CovenWorks::prey)) {
                    victim.hurt(level.damageSources().magic(), 9.0F);
                    victim.push(0, 0.55, 0);
                    // The push changes velocity on the server. This flag makes the entity's new
                    // motion get sent to clients.
                    victim.hurtMarked = true;
                    // An amplifier of 2 gives Slowness III, and 50 ticks is 2.5 seconds.
                    victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 2));
                }
                BloodFx.burst(level, top, 24, 0.5, BloodFx.FRESH);
                BloodFx.spurt(level, top, new Vec3(0, 1, 0), 10, 0.9, BloodFx.FRESH);
                level.playSound(null, pos, ACSounds.TRAP_SPIKES.get(),
                        SoundSource.BLOCKS, 1.4F, 1.0F);
                // The spears stand for a second before sinking back.
                level.scheduleTick(pos, this, 20);
            } else if (state.getValue(EXTENDED)) {
                level.setBlock(pos, state.setValue(EXTENDED, false), Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 0.4F, 0.5F);
            }
        }

        @Override
        public void animateTick(@NotNull BlockState state, @NotNull Level level,
                                @NotNull BlockPos pos, @NotNull RandomSource random) {
            // The resting bubbles show only while the spears are down, on about one animate tick
            // in eight.
            if (!state.getValue(EXTENDED) && random.nextInt(8) == 0) {
                level.addParticle(new BloodOptions.Bubble(BLOOD, 0.5F, 0),
                        pos.getX() + 0.2 + random.nextDouble() * 0.6, pos.getY() + 0.9,
                        pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0.0, 0.0, 0.0);
            }
        }
    }

    /**
     * A needle sigil set on the floor: when a player comes close it
     * charges, then looses a ring of blood needles bent towards the
     * nearest prey, and recharges.
     */
    public static class NeedleSigil extends Block {

        /** 0 = dormant; 1 = charging; 2 = recharging. */
        public static final net.minecraft.world.level.block.state.properties.IntegerProperty CHARGE =
                net.minecraft.world.level.block.state.properties.IntegerProperty.create("charge", 0, 2);

        /**
         * The sigil is one pixel thick.
         */
        private static final VoxelShape SHAPE = box(0, 0, 0, 16, 1, 16);

        public NeedleSigil(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(CHARGE, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
            builder.add(CHARGE);
        }

        @Override
        protected @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                               @NotNull BlockPos pos, @NotNull CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected boolean canSurvive(@NotNull BlockState state, @NotNull LevelReader level,
                                     @NotNull BlockPos pos) {
            // The sigil needs a sturdy top face on the block below it.
            return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
        }

        @Override
        protected void onPlace(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                               @NotNull BlockState oldState, boolean isMoving) {
            if (!level.isClientSide && !oldState.is(this)) {
                // Only a fresh placement starts the polling loop. The CHARGE changes made in tick
                // also pass through onPlace with this same block as the old state, and they must
                // not start a second loop.
                level.scheduleTick(pos, this, 10);
            }
        }

        @Override
        protected void tick(@NotNull BlockState state, @NotNull ServerLevel level,
                            @NotNull BlockPos pos, @NotNull RandomSource random) {
            Vec3 centre = Vec3.atBottomCenterOf(pos).add(0, 0.15, 0);
            // The cycle runs 0 → 1 → 2 → 0. State 0 polls every 10 ticks, state 1 fires 16 ticks
            // after the warning, and state 2 waits 120 ticks before returning to 0. The default
            // branch covers state 2.
            switch (state.getValue(CHARGE)) {
                case 0 -> {
                    // Only players can start the charge, and only within 3.5 blocks of the sigil's
                    // centre.
                    Player near = level.getNearestPlayer(centre.x, centre.y, centre.z, 3.5, CovenWorks::prey);
                    if (near != null) {
                        level.setBlock(pos, state.setValue(CHARGE, 1), Block.UPDATE_ALL);
                        // Warn, then fire 16 ticks later.
                        level.playSound(null, pos, ACSounds.TRAP_SIGIL.get(), SoundSource.BLOCKS,
                                1.3F, 1.0F);
                        level.scheduleTick(pos, this, 16);
                    } else {
                        level.scheduleTick(pos, this, 10);
                    }
                }
                case 1 -> {
                    fire(level, centre);
                    level.setBlock(pos, state.setValue(CHARGE, 2), Block.UPDATE_ALL);
                    level.scheduleTick(pos, this, 120);  // recharge: 6s
                }
                default -> {
                    level.setBlock(pos, state.setValue(CHARGE, 0), Block.UPDATE_ALL);
                    level.scheduleTick(pos, this, 10);
                }
            }
        }

        private static void fire(ServerLevel level, Vec3 centre) {
            // The target search reaches 8 blocks, against 3.5 for the trigger, so a player who
            // backed off during the 16-tick charge can still be aimed at. If no one is found, the
            // target is null and the ring is left unbent.
            Player target = level.getNearestPlayer(centre.x, centre.y, centre.z, 8.0, CovenWorks::prey);
            BloodFx.burst(level, centre.add(0, 0.3, 0), 18, 0.5, BloodFx.FRESH);
            level.playSound(null, BlockPos.containing(centre), ACSounds.BLOOD_SPLASH.get(),
                    SoundSource.BLOCKS, 1.4F, 0.8F);
            // Needles are owned by a living cultist within forty blocks;
            // without one, the sigil only hurts prey right beside it.
            java.util.List<CultistEntity> coven = level.getEntitiesOfClass(CultistEntity.class,
                    new net.minecraft.world.phys.AABB(BlockPos.containing(centre)).inflate(40.0),
                    LivingEntity::isAlive);
            // With no living cultist in range, no needles are spawned. Instead, prey inside the
            // sigil's block box widened by 2.5 (a 6-block cube) take 7 magic damage.
            if (coven.isEmpty()) {
                for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                        new net.minecraft.world.phys.AABB(BlockPos.containing(centre)).inflate(2.5),
                        CovenWorks::prey)) {
                    victim.hurt(level.damageSources().magic(), 7.0F);
                }
                return;
            }
            int count = 16;
            for (int i = 0; i < count; i++) {
                // The 16 needles are spaced 22.5° apart. The 0.55 upward part lifts each one above
                // flat before normalising.
                double a = (Math.PI * 2.0) * i / count;
                Vec3 dir = new Vec3(Math.cos(a), 0.55, Math.sin(a));
                // Bend each needle of the ring towards the target, if there is one.
                if (target != null) {
                    Vec3 toward = target.position().add(0, target.getBbHeight() * 0.5, 0)
                            .subtract(centre).normalize();
                    // Each unit ring direction gets 0.9 of the unit vector to the target's
                    // mid-height added, then the sum is normalised. For example, a flat needle at
                    // (1,0,0) with the target along (0,0,1) becomes (1,0,0.9), which bends it
                    // about 42° towards the target.
                    dir = dir.normalize().add(toward.scale(0.9));
                }
                dir = dir.normalize();
                // The needle's owner is the first cultist the search returned. The early return
                // above guarantees the list is not empty here.
                var needle = new io.redspace.ironsspellbooks.entity.spells.blood_needle.BloodNeedle(level, coven.getFirst());
                // Each needle starts 0.4 along its own direction so that the ring opens out from
                // the centre.
                needle.setPos(centre.add(dir.scale(0.4)));
                needle.shoot(dir);
                needle.setDamage(6.0F);
                needle.setScale(0.8F);
                level.addFreshEntity(needle);
            }
        }

        @Override
        public void animateTick(@NotNull BlockState state, @NotNull Level level,
                                @NotNull BlockPos pos, @NotNull RandomSource random) {
            // The embers show only during the charge, three per animate tick, on a ring of radius
            // 0.45.
            if (state.getValue(CHARGE) == 1) {
                for (int i = 0; i < 3; i++) {
                    double a = random.nextDouble() * Math.PI * 2.0;
                    level.addParticle(new BloodOptions.Ember(BRIGHT, 0.6F, 18),
                            pos.getX() + 0.5 + Math.cos(a) * 0.45, pos.getY() + 0.08,
                            pos.getZ() + 0.5 + Math.sin(a) * 0.45, 0.0, 0.06, 0.0);
                }
            }
        }
    }

    /**
     * A pod hanging from a sturdy block: it bleeds whatever is beneath
     * it with small magic cuts, slowing and weakening it, and heals every
     * living cultist within twelve blocks while it feeds.
     */
    public static class LeechPod extends Block {

        /** How well fed the pod is, 0 to 2: up a step per feeding pulse, down a step per dry one. */
        public static final net.minecraft.world.level.block.state.properties.IntegerProperty FED =
                net.minecraft.world.level.block.state.properties.IntegerProperty.create("fed", 0, 2);

        /**
         * The shape is 10 × 14 pixels, hanging from the top of the block with a 2-pixel gap below.
         */
        private static final VoxelShape SHAPE = box(3, 2, 3, 13, 16, 13);

        public LeechPod(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(FED, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
            builder.add(FED);
        }

        @Override
        protected @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                               @NotNull BlockPos pos, @NotNull CollisionContext context) {
            return SHAPE;
        }

        // The pod hangs from a sturdy block above.
        @Override
        protected boolean canSurvive(@NotNull BlockState state, @NotNull LevelReader level,
                                     @NotNull BlockPos pos) {
            // The pod needs a sturdy bottom face on the block above it.
            return level.getBlockState(pos.above()).isFaceSturdy(level, pos.above(), Direction.DOWN);
        }

        @Override
        protected void onPlace(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                               @NotNull BlockState oldState, boolean isMoving) {
            if (!level.isClientSide && !oldState.is(this)) {
                level.scheduleTick(pos, this, 10);
            }
        }

        @Override
        protected void tick(@NotNull BlockState state, @NotNull ServerLevel level,
                            @NotNull BlockPos pos, @NotNull RandomSource random) {
            Vec3 mouth = Vec3.atBottomCenterOf(pos).add(0, 0.1, 0);
            // The search box is the pod's block widened by 1.6 on each horizontal side, making it
            // 4.2 blocks across. It runs from 6 blocks below the pod up to the pod's top.
            List<LivingEntity> under = level.getEntitiesOfClass(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(pos).inflate(1.6, 0, 1.6).expandTowards(0, -6, 0),
                    CovenWorks::prey);
            int fed = state.getValue(FED);
            if (!under.isEmpty()) {
                for (LivingEntity victim : under) {
                    // The slow, weakness and blood effects are added only when the hurt call
                    // reports that the damage took. The coven heal below still runs whenever any
                    // prey is under the pod.
                    if (victim.hurt(level.damageSources().magic(), 2.5F)) {
                        Vec3 chest = victim.position().add(0, victim.getBbHeight() * 0.6, 0);
                        BloodFx.burst(level, chest, 5, 0.2, BloodFx.FRESH);
                        BloodFx.rise(level, chest, mouth, 0.2, 8, BloodFx.FRESH);
                        victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
                        victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0));
                    }
                }
                // What it draws, the coven drinks: every living cultist
                // within twelve blocks heals 2 health per pulse.
                for (CultistEntity cultist : level.getEntitiesOfClass(CultistEntity.class,
                        new net.minecraft.world.phys.AABB(pos).inflate(12.0),
                        LivingEntity::isAlive)) {
                    // The heal runs once per pulse per cultist, regardless of how many victims
                    // took damage.
                    cultist.heal(2.0F);
                }
                level.playSound(null, pos, ACSounds.TRAP_LEECH.get(), SoundSource.BLOCKS,
                        1.0F, 0.9F + random.nextFloat() * 0.2F);
                // The pod fills as it feeds.
                fed = Math.min(2, fed + 1);
            } else {
                // A dry pulse lowers FED by one step, never below 0. A feeding pulse raises it by
                // one, never above 2.
                fed = Math.max(0, fed - 1);  // dry pulses thin it back
            }
            // The state is written only when FED actually moves. UPDATE_CLIENTS syncs the new
            // state to clients without notifying neighbours.
            if (fed != state.getValue(FED)) {
                level.setBlock(pos, state.setValue(FED, fed), Block.UPDATE_CLIENTS);
            }
            // Idle pods check every half second; feeding pods pulse once a second.
            level.scheduleTick(pos, this, under.isEmpty() ? 10 : 20);
        }

        @Override
        protected void onRemove(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                                @NotNull BlockState newState, boolean moved) {
            // The effects play only when the block becomes a different block and only on the
            // server. A FED change, which replaces this block with itself, must stay silent.
            if (!state.is(newState.getBlock()) && level instanceof ServerLevel server) {
                Vec3 centre = Vec3.atCenterOf(pos);
                BloodFx.burst(server, centre, 30, 0.5, BloodFx.FRESH);
                BloodFx.clots(server, centre, 6, 0.4, BloodFx.DARK);
                server.playSound(null, pos, ACSounds.FLESH_BREAK.get(), SoundSource.BLOCKS,
                        1.2F, 0.8F);
            }
            super.onRemove(state, level, pos, newState, moved);
        }

        @Override
        public void animateTick(@NotNull BlockState state, @NotNull Level level,
                                @NotNull BlockPos pos, @NotNull RandomSource random) {
            // A fed pod drips on about one animate tick in two, while an empty one drips on about
            // one in six.
            if (random.nextInt(state.getValue(FED) > 0 ? 2 : 6) == 0) {
                level.addParticle(new BloodOptions.Drip(BLOOD, 0.6F, 6 + random.nextInt(8)),
                        pos.getX() + 0.4 + random.nextDouble() * 0.2, pos.getY() + 0.12,
                        pos.getZ() + 0.4 + random.nextDouble() * 0.2, 0.0, 0.0, 0.0);
            }
        }
    }
}
