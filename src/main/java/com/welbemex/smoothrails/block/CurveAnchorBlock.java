package com.welbemex.smoothrails.block;

import com.welbemex.smoothrails.track.CurveDef;
import com.welbemex.smoothrails.track.TrackSavedData;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The rideable anchor block.
 *
 * It extends {@link BaseRailBlock} so vanilla minecart rail handling still applies.
 * The anchor's orientation is derived from {@link BlockStateProperties#HORIZONTAL_FACING}: facing
 * along the X axis maps to the E-W rail shape, facing along the Z axis to the N-S shape.
 *
 * SHAPE is locked to that straight shape (never a slope); vanilla slope-making is disabled.
 */
public class CurveAnchorBlock extends BaseRailBlock implements EntityBlock {

    /**
     * Reflection-free codec over the properties constructor, as required by codec().
     */
    public static final MapCodec<CurveAnchorBlock> CODEC = simpleCodec(CurveAnchorBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<RailShape> SHAPE = BlockStateProperties.RAIL_SHAPE_STRAIGHT;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public CurveAnchorBlock(BlockBehaviour.Properties properties) {
        // Passing true marks this as a straight-only rail, matching the RAIL_SHAPE_STRAIGHT
        // property used for SHAPE.
        super(true, properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SHAPE, RailShape.NORTH_SOUTH)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<CurveAnchorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SHAPE, POWERED, WATERLOGGED);
    }

    /** The straight RailShape along a facing's axis: X axis = E-W, otherwise N-S. */
    public static RailShape axisShape(Direction facing) {
        return facing.getAxis() == Direction.Axis.X ? RailShape.EAST_WEST : RailShape.NORTH_SOUTH;
    }

    // ---- vanilla rail behaviour ----

    @Override
    public Property<RailShape> getShapeProperty() {
        return SHAPE;
    }

    @Override
    public RailShape getRailDirection(BlockState state, BlockGetter level, BlockPos pos,
                                      @Nullable AbstractMinecart cart) {
        // Always the straight shape along the facing axis, regardless of the stored SHAPE.
        return axisShape(state.getValue(FACING));
    }

    @Override
    public boolean canMakeSlopes(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    @Override
    protected BlockState updateDir(Level level, BlockPos pos, BlockState state, boolean alwaysPlace) {
        // The shape is recomputed from FACING; setting the block only when it differs avoids a
        // block update on every neighbour change.
        RailShape locked = axisShape(state.getValue(FACING));
        // Client-side calls return the corrected state without writing it, so only the server
        // changes the world.
        if (!level.isClientSide && state.getValue(SHAPE) != locked) {
            state = state.setValue(SHAPE, locked);
            level.setBlock(pos, state, 3);
        }
        return state;
    }

    @Override
    protected void updateState(BlockState state, Level level, BlockPos pos, Block neighborBlock) {
        // Updating only when the power level actually flips avoids a setBlock, and its neighbour
        // updates, on every redstone tick.
        boolean powered = level.hasNeighborSignal(pos);
        if (powered != state.getValue(POWERED)) {
            level.setBlock(pos, state.setValue(POWERED, powered), 3);
        }
    }

    // ---- curve selection (used by CartCurveDriver) ----

    /**
     * Pick which curve at this anchor to drive. Two regimes:
     *
     *  - SPLIT ({@code isSplit}): only one curve is used here, at slot 0. By redstone it's either
     *    ON (take the curve) or OFF (no curve).
     *  - FREE: up to two curves; when powered and a second curve exists, slot 1 is taken,
     *    otherwise slot 0.
     *
     * Returns null to mean "take no curve" (split anchor, unpowered, or no curves).
     */
    @Nullable
    public static CurveDef selectCurve(BlockGetter level, BlockPos pos, BlockState state,
                                       List<CurveDef> curves) {
        // An empty list returns null before POWERED is read, so "no curves" and "split and
        // unpowered" look the same to the caller.
        if (curves.isEmpty()) return null;
        boolean powered = state.getValue(POWERED);
        if (isSplit(level, pos, state.getValue(FACING))) {
            return powered ? curves.get(0) : null;
        }
        // Example: free anchor with two curves, powered picks index 1; with one curve, powered
        // still picks index 0.
        return (powered && curves.size() > 1) ? curves.get(1) : curves.get(0);
    }

    /** True if the block directly in front of the anchor (in its facing direction) is a rail. */
    public static boolean isSplit(BlockGetter level, BlockPos pos, Direction facing) {
        // Only the one block directly ahead in FACING is checked; rails on other sides do not make
        // a split.
        return isRail(level.getBlockState(pos.relative(facing)));
    }

    /** At most one curve at a split anchor; two curves otherwise. */
    public static int maxCurves(BlockGetter level, BlockPos pos, Direction facing) {
        return isSplit(level, pos, facing) ? 1 : TrackSavedData.MAX_CURVES_PER_ANCHOR;
    }

    /**
     * When an anchor block is broken (or replaced), erase every curve at it and revert the other
     * end of each line to plain rail, refunding the paid rails as items.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Skip when the anchor is merely being swapped to a different anchor state — its curves
        // must survive the re-place.
        if (!newState.is(this) && level instanceof ServerLevel server) {
            removeCurvesAt(server, pos, true);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    /**
     * Erase every curve touching {@code pos} and revert each end to rail if it has no other
     * curve left. When {@code refund}, the rails paid for the curves are dropped as items.
     * Returns how many curves were erased.
     */
    public static int removeCurvesAt(ServerLevel level, BlockPos pos, boolean refund) {
        TrackSavedData data = TrackSavedData.get(level);
        List<CurveDef> removed = data.removeAllAt(level, pos);
        int refunded = 0;
        for (CurveDef def : removed) {
            refunded += def.paid();
            // Each removed curve joins pos to one other anchor, so its far end is whichever of a
            // or b is not pos.
            BlockPos other = def.a().equals(pos) ? def.b() : def.a();
            // The far end stays an anchor while it still has some other curve.
            if (data.curvesAt(other).isEmpty()) revertToRail(level, other);
        }
        // Checked after the loop, since removeAllAt should have emptied pos; if the block is no
        // longer an anchor, revertToRail does nothing.
        if (data.curvesAt(pos).isEmpty()) revertToRail(level, pos);
        // Example: three curves that paid 40, 40 and 10 drop 90 rails as one stack of 64 and one
        // of 26.
        if (refund && refunded > 0) dropRails(level, pos, refunded);
        return removed.size();
    }

    private static void dropRails(Level level, BlockPos pos, int count) {
        while (count > 0) {
            // Stacks are capped at 64, the rail item's maximum stack size.
            int n = Math.min(count, 64);
            Containers.dropItemStack(level,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    new ItemStack(Items.RAIL, n));
            count -= n;
        }
    }

    // ---- conversion helpers (used by TrackPlannerItem) ----

    /** A plain straight rail our planner lets you convert into an anchor. */
    public static boolean isConvertibleRail(BlockState state) {
        if (!state.is(Blocks.RAIL)) return false;
        // Only the two flat straight shapes qualify; slopes and corners are rejected because the
        // anchor can hold neither.
        RailShape shape = state.getValue(RailBlock.SHAPE);
        return shape == RailShape.NORTH_SOUTH || shape == RailShape.EAST_WEST;
    }

    /** Build the anchor block state for a facing, preserving waterlogging. */
    public static BlockState anchorState(Block anchor, Direction facing, boolean waterlogged, boolean powered) {
        // SHAPE is set from facing, so a state built here already matches what updateDir would
        // lock it to.
        return anchor.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(SHAPE, axisShape(facing))
                .setValue(WATERLOGGED, waterlogged)
                .setValue(POWERED, powered);
    }

    /** Collapse an anchor back to a plain straight rail (when its last curve is removed). */
    public static void revertToRail(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Anything other than an anchor at pos is left alone, so calling this twice, or on a
        // cleared block, is harmless.
        if (state.getBlock() instanceof CurveAnchorBlock) {
            // The rail takes the anchor's axis and waterlogging; POWERED is dropped because a
            // plain rail has no such property.
            level.setBlock(pos, Blocks.RAIL.defaultBlockState()
                    .setValue(RailBlock.SHAPE, axisShape(state.getValue(FACING)))
                    .setValue(WATERLOGGED, state.getValue(WATERLOGGED)), 3);
        }
    }

    /** Pick-block on an anchor gives a plain rail. */
    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level,
                                       BlockPos pos, Player player) {
        // An anchor can only be made by converting a rail, so pick-block returns the rail it came
        // from.
        return new ItemStack(Items.RAIL);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CurveAnchorBlockEntity(pos, state);
    }
}
