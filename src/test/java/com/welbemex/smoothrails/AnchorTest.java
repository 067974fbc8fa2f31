/*
 * Tests the curve anchor block on the ThreeRails fixture's level and rails A, B and C. The first
 * test breaks an anchor that starts two curves and checks the drops. The second checks how
 * redstone power and a placed facing drive the anchor's state. The last calls selectCurve and
 * maxCurves directly with hand-made curves.
 */
package com.welbemex.smoothrails;

import static example.SmoothRailsExample.rail;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbemex.smoothrails.block.CurveAnchorBlock;
import com.welbemex.smoothrails.item.TrackPlannerItem;
import com.welbemex.smoothrails.track.CurveDef;
import com.welbemex.smoothrails.track.TrackSavedData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import org.junit.jupiter.api.Test;

class AnchorTest extends ThreeRails {
    @Test
    void breakingAnAnchorRemovesItsCurvesAndDropsThePaidRails() {
        // The two builds record 50 and 40 paid rails.
        TrackPlannerItem.build(level, A, B, 50);
        TrackPlannerItem.build(level, A, C, 40);

        // Both curves start at A, so replacing A with air removes them both.
        level.setBlock(A, Blocks.AIR.defaultBlockState(), 3);

        assertTrue(TrackSavedData.get(level).all().isEmpty());
        // The 90 paid rails drop as a full stack of 64 and then 26, in that order, and every
        // dropped item is a rail.
        assertEquals(List.of(64, 26), level.getAllEntities().stream()
                .map(e -> ((ItemEntity) e).getItem()).peek(s -> assertTrue(s.is(Items.RAIL))).map(s -> s.getCount()).toList());
        // The far ends are left as plain rails.
        assertTrue(level.getBlockState(B).is(Blocks.RAIL));
        assertTrue(level.getBlockState(C).is(Blocks.RAIL));
    }

    @Test
    void redstonePowersTheAnchorWhoseShapeStaysLockedAndPicksARail() {
        TrackPlannerItem.build(level, A, B, 0);
        BlockPos beside = A.relative(Direction.NORTH);

        // A redstone block north of A powers it without changing its east-west shape; removing the
        // block clears the power again.
        level.setBlock(beside, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        BlockState powered = level.getBlockState(A);
        assertTrue(powered.getValue(CurveAnchorBlock.POWERED));
        assertEquals(RailShape.EAST_WEST, powered.getValue(CurveAnchorBlock.SHAPE));
        level.setBlock(beside, Blocks.AIR.defaultBlockState(), 3);
        assertFalse(level.getBlockState(A).getValue(CurveAnchorBlock.POWERED));

        BlockPos placed = new BlockPos(5, 64, 5);
        BlockState facingEast = SmoothRailsMod.CURVE_ANCHOR.get().defaultBlockState().setValue(CurveAnchorBlock.FACING, Direction.EAST);
        // Set straight onto the level, the anchor takes its shape from FACING: east gives
        // EAST_WEST.
        level.setBlock(placed, facingEast, 3);
        assertEquals(RailShape.EAST_WEST, level.getBlockState(placed).getValue(CurveAnchorBlock.SHAPE));
        // Even given an ascending shape, getRailDirection still answers the flat shape from
        // FACING.
        assertEquals(RailShape.EAST_WEST, ((CurveAnchorBlock) facingEast.getBlock()).getRailDirection(
                facingEast.setValue(CurveAnchorBlock.SHAPE, RailShape.ASCENDING_EAST), level, placed, null));
        // Pick-block on an anchor gives a rail item.
        assertTrue(powered.getBlock().getCloneItemStack(powered, null, level, A, null).is(Items.RAIL));
    }

    @Test
    void selectCurveFollowsPowerAtFreeAndSplitAnchors() {
        CurveDef first = new CurveDef(1, A, Direction.EAST, B, Direction.NORTH, 0);
        CurveDef second = new CurveDef(2, A, Direction.EAST, C, Direction.SOUTH, 0);
        List<CurveDef> both = List.of(first, second);
        BlockState off = CurveAnchorBlock.anchorState(SmoothRailsMod.CURVE_ANCHOR.get(), Direction.EAST, false, false);
        BlockState on = off.setValue(CurveAnchorBlock.POWERED, true);

        // With both curves and nothing ahead of A, power picks the second and no power the first.
        // With a single curve power still picks it, and with none the result is null.
        assertSame(first, CurveAnchorBlock.selectCurve(level, A, off, both));
        assertSame(second, CurveAnchorBlock.selectCurve(level, A, on, both));
        assertSame(first, CurveAnchorBlock.selectCurve(level, A, on, List.of(first)));
        assertNull(CurveAnchorBlock.selectCurve(level, A, on, List.of()));

        // A rail east of A, in the facing direction, makes A a split anchor.
        rail(level, A.relative(Direction.EAST), RailShape.EAST_WEST);
        // At a split anchor, power picks the first curve and no power picks none.
        assertSame(first, CurveAnchorBlock.selectCurve(level, A, on, both));
        assertNull(CurveAnchorBlock.selectCurve(level, A, off, List.of(first)));
        // Facing east, where the rail now lies, A has room for one curve; facing west it has room
        // for two.
        assertEquals(1, CurveAnchorBlock.maxCurves(level, A, Direction.EAST));
        assertEquals(2, CurveAnchorBlock.maxCurves(level, A, Direction.WEST));
    }
}
