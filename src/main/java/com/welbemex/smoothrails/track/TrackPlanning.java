package com.welbemex.smoothrails.track;

import com.welbemex.smoothrails.block.CurveAnchorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;

import org.jetbrains.annotations.Nullable;

/** The build rules: endpoints, facings, validation and cost. */
public final class TrackPlanning {

    public static final double MAX_SPAN = 64;

    /**
     * Limit on the vertical component of the unit tangent, not rise over run.
     */
    public static final double MAX_GRADE = 0.77;
    public static final double RAILS_PER_BLOCK = 1;

    private TrackPlanning() {}

    public static boolean isEndpoint(BlockState state) {
        return state.getBlock() instanceof CurveAnchorBlock || CurveAnchorBlock.isConvertibleRail(state);
    }

    /**
     * Which way a rail end leaves: an anchor that already has curves keeps its facing,
     * otherwise the direction along the rail's axis toward the other end.
     */
    public static Direction resolveFacing(BlockState state, BlockPos pos, BlockPos other, boolean hasCurves) {
        RailShape axis;
        if (state.getBlock() instanceof CurveAnchorBlock) {
            if (hasCurves) return state.getValue(CurveAnchorBlock.FACING);
            axis = CurveAnchorBlock.axisShape(state.getValue(CurveAnchorBlock.FACING));
        } else {
            axis = state.getValue(RailBlock.SHAPE);
        }
        Direction positive = axis == RailShape.EAST_WEST ? Direction.EAST : Direction.SOUTH;
        // Sign of the offset to the other end along the rail's horizontal axis picks which way the
        // end leaves; zero offset picks the positive direction.
        int delta = positive.getAxis().choose(
                other.getX() - pos.getX(),
                other.getY() - pos.getY(),
                other.getZ() - pos.getZ());
        return delta >= 0 ? positive : positive.getOpposite();
    }

    /** A reason the pair can't be bridged, as a lang key, or {@code null} when it can. */
    @Nullable
    public static String validate(BlockPos a, BlockPos b, BezierPath path) {
        if (a.equals(b)) return "message.smoothrails.same_rail";
        // Span is measured between block positions, not along the curve.
        if (Math.sqrt(a.distSqr(b)) > MAX_SPAN) return "message.smoothrails.too_far";
        // Sample along the whole path, not just the ends.
        for (double s = 0; s <= path.length(); s += 0.5) {
            if (Math.abs(path.tangentAt(s).y) > MAX_GRADE) return "message.smoothrails.too_steep";
        }
        return null;
    }

    public static int cost(BezierPath path) {
        // Rounds up, so any non-zero length costs at least one.
        return (int) Math.ceil(path.length() * RAILS_PER_BLOCK);
    }
}
