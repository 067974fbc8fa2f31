/*
 * Drives the track planner through useOn as a survival player holding 64 rails and facing east. It
 * checks the blocks, the inventory, the PLANNER_START component on the held stack and the last
 * message shown. TrackPlannerRefusal snapshots A, B, C, the target, the rail count, the curve
 * count and the start, then asserts a refused use changes none of them. The last two tests call
 * TrackPlanning.resolveFacing and validate directly.
 */
package com.welbemex.smoothrails;

import static example.SmoothRailsExample.rail;
import static example.SmoothRailsExample.useOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbemex.smoothrails.block.CurveAnchorBlock;
import com.welbemex.smoothrails.track.CurveDef;
import com.welbemex.smoothrails.track.TrackPlanning;
import com.welbemex.smoothrails.track.TrackSavedData;
import example.SmoothRailsExample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlannerTest extends ThreeRails {
    ServerPlayer player;

    @BeforeEach
    void setUp() {
        player = SmoothRailsExample.logInPlanner(level, 64);
        player.setYRot(-90); // facing east
    }

    String shown() {
        return player.getLastMessage().getString();
    }

    GlobalPos start() {
        return player.getMainHandItem().get(SmoothRailsMod.PLANNER_START.get());
    }

    int rails() {
        return player.getInventory().countItem(Items.RAIL);
    }

    @Test
    void firstUseMakesAnAnchorFacingThePlayersWay() {
        // The first use turns A into an anchor facing east, the way the player looks, and stores A
        // in the overworld as the start.
        assertEquals(InteractionResult.CONSUME, useOn(player, A));
        BlockState state = level.getBlockState(A);
        assertEquals(SmoothRailsMod.CURVE_ANCHOR.get().defaultBlockState().getBlock(), state.getBlock());
        assertEquals(Direction.EAST, state.getValue(CurveAnchorBlock.FACING));
        assertEquals(RailShape.EAST_WEST, state.getValue(CurveAnchorBlock.SHAPE));
        assertEquals(GlobalPos.of(Level.OVERWORLD, A), start());
        assertEquals("Start anchor set. Use the planner on another rail to build a curve.", shown());

        BlockPos corner = new BlockPos(5, 64, 5);
        rail(level, corner, RailShape.SOUTH_EAST);
        // A corner rail is passed over even while a start is set.
        assertEquals(InteractionResult.PASS, useOn(player, corner));
    }

    @Test
    void secondUseBuildsTheCurveAndPaysItsRails() {
        useOn(player, A);
        useOn(player, B);
        CurveDef def = TrackSavedData.get(level).curvesAt(A).get(0);
        // The curve runs from A facing east to B facing north and records 16 paid rails; 64 - 16
        // leaves 48.
        assertEquals(new CurveDef(def.id(), A, Direction.EAST, B, Direction.NORTH, 16), def);
        assertEquals(Direction.NORTH, level.getBlockState(B).getValue(CurveAnchorBlock.FACING));
        assertEquals(48, rails());
        assertNull(start());
        assertEquals("Curve built: 15.5 blocks long, 16 rails used.", shown());

        // In creative, a curve from A to C records 0 paid and leaves the 48 rails untouched.
        player.getAbilities().instabuild = true;
        useOn(player, A);
        useOn(player, C);
        assertEquals(0, TrackSavedData.get(level).curvesAt(C).get(0).paid());
        assertEquals(48, rails());
    }

    @Test
    void refusalsLeaveWorldAndInventoryUnchanged() {
        // far is 70 blocks east, beyond the 64-block limit; steep rises 8 blocks over 4.
        BlockPos far = new BlockPos(70, 64, 0);
        BlockPos steep = new BlockPos(4, 72, 0);
        rail(level, far, RailShape.EAST_WEST);
        rail(level, steep, RailShape.EAST_WEST);
        TrackPlannerRefusal[] cases = {
                new TrackPlannerRefusal(A, "That is the start rail. Pick another rail."),
                new TrackPlannerRefusal(far, "Too far: the ends must be within 64 blocks."),
                new TrackPlannerRefusal(steep, "Too steep for a curve."),
        };
        useOn(player, A);
        // Each refusal keeps the start, so all three are tried against the same start A.
        for (TrackPlannerRefusal refusal : cases) refusal.check(this);

        // Takes 60 of the 64 rails, leaving 4 against the 16 needed for A to B.
        player.getInventory().clearOrCountMatchingItems(s -> s.is(Items.RAIL), 60, player.inventoryMenu.getCraftSlots());
        new TrackPlannerRefusal(B, "Needs 16 rails, you have 4.").check(this);

        player.getAbilities().instabuild = true;
        rail(level, A.relative(Direction.EAST), RailShape.EAST_WEST); // a split anchor holds one curve
        // The start is still A after the refusals, so this builds A to B free in creative. A then
        // holds its one curve as a split anchor, so after setting A as start again, C is refused.
        useOn(player, B);
        useOn(player, A);
        new TrackPlannerRefusal(C, "An anchor has no room for another curve.").check(this);
    }

    record TrackPlannerRefusal(BlockPos target, String message) {
        void check(PlannerTest t) {
            List<BlockPos> watched = List.of(A, B, C, target);
            List<BlockState> before = new ArrayList<>();
            for (BlockPos p : watched) before.add(t.level.getBlockState(p));
            int rails = t.rails();
            int curves = TrackSavedData.get(t.level).all().size();
            GlobalPos start = t.start();

            assertEquals(InteractionResult.CONSUME, useOn(t.player, target));

            assertEquals(message, t.shown());
            // Identity comparison works because Minecraft shares a single BlockState object per
            // property combination, so an unchanged block gives back the same instance.
            for (int i = 0; i < watched.size(); i++) assertTrue(before.get(i) == t.level.getBlockState(watched.get(i)), message);
            assertEquals(rails, t.rails(), message);
            assertEquals(curves, TrackSavedData.get(t.level).all().size(), message);
            assertEquals(start, t.start(), message);
        }
    }

    @Test
    void sneakUseOnAnAnchorRemovesItsCurvesAndRefunds() {
        useOn(player, A);
        useOn(player, B);
        useOn(player, A);
        useOn(player, C);
        // Two curves from A at 16 rails each: 64 - 32 = 32 left.
        assertEquals(32, rails());

        player.setShiftKeyDown(true);
        // Sneak-use on A removes both its curves.
        useOn(player, A);

        assertEquals("Removed 2 curves.", shown());
        assertTrue(TrackSavedData.get(level).all().isEmpty());
        // The 32 paid rails come back as dropped items, not into the inventory.
        assertEquals(32, droppedRails());
        for (BlockPos p : List.of(A, B, C)) assertTrue(level.getBlockState(p).is(Blocks.RAIL), p.toString());
        // Each end goes back to a plain rail along its anchor's axis: east-west at A, north-south
        // at B.
        assertEquals(RailShape.EAST_WEST, level.getBlockState(A).getValue(RailBlock.SHAPE));
        assertEquals(RailShape.NORTH_SOUTH, level.getBlockState(B).getValue(RailBlock.SHAPE));

        player.setShiftKeyDown(false);
        useOn(player, A);
        player.setShiftKeyDown(true);
        // Sneak-use on a plain rail while a start is set clears the start and turns the start
        // anchor back into a rail.
        useOn(player, B);
        assertNull(start());
        assertTrue(level.getBlockState(A).is(Blocks.RAIL));
    }

    int droppedRails() {
        // Sums every item entity in the level, whatever the item.
        return level.getAllEntities().stream().filter(e -> e instanceof net.minecraft.world.entity.item.ItemEntity)
                .mapToInt(e -> ((net.minecraft.world.entity.item.ItemEntity) e).getItem().getCount()).sum();
    }

    @Test
    void sneakUseInTheAirCancelsTheStart() {
        Item planner = player.getMainHandItem().getItem();
        player.setShiftKeyDown(true);
        // With no start set, sneak-use in the air passes; once a start exists, it consumes the use
        // and cancels.
        assertEquals(InteractionResult.PASS, planner.use(level, player, InteractionHand.MAIN_HAND).getResult());
        player.setShiftKeyDown(false);
        useOn(player, A);
        player.setShiftKeyDown(true);

        assertEquals(InteractionResult.CONSUME, planner.use(level, player, InteractionHand.MAIN_HAND).getResult());

        assertNull(start());
        assertEquals("Planning cancelled.", shown());
        assertTrue(level.getBlockState(A).is(Blocks.RAIL));
    }

    @Test
    void tooltipShowsTheStartAndTheHelp() {
        useOn(player, A);
        List<Component> lines = new ArrayList<>();
        ItemStack stack = player.getMainHandItem();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        // The start line comes first, then the three help lines.
        assertEquals(List.of("Start: 0, 64, 0",
                "Use on a rail to set the start, then on another rail to build a curve.",
                "Sneak-use on an anchor to remove its curves.",
                "Sneak-use in the air to cancel the start."), lines.stream().map(Component::getString).toList());
    }

    @Test
    void facingFollowsTheRailTowardTheOtherEndUnlessTheAnchorHasCurves() {
        BlockState eastWest = level.getBlockState(A);
        // On a plain east-west rail, the facing points along the axis toward the other end: x = -5
        // gives WEST, and with dx 0 the result is EAST.
        assertEquals(Direction.WEST, TrackPlanning.resolveFacing(eastWest, A, new BlockPos(-5, 64, 9), false));
        assertEquals(Direction.EAST, TrackPlanning.resolveFacing(eastWest, A, new BlockPos(0, 60, 9), false));
        BlockState anchor = CurveAnchorBlock.anchorState(SmoothRailsMod.CURVE_ANCHOR.get(), Direction.NORTH, false, false);
        // An anchor facing north without curves turns toward the target at z = 5, so it faces
        // SOUTH; with curves it keeps NORTH.
        assertEquals(Direction.SOUTH, TrackPlanning.resolveFacing(anchor, A, new BlockPos(3, 64, 5), false));
        assertEquals(Direction.NORTH, TrackPlanning.resolveFacing(anchor, A, new BlockPos(3, 64, 5), true));
    }

    @Test
    void validateRefusesSameRailDistanceAndSteepness() {
        Map<BlockPos, String> expected = new HashMap<>();
        expected.put(A, "message.smoothrails.same_rail");
        // (64, 64, 1) lies just over 64 blocks away on the diagonal and is refused, while (64, 64,
        // 0) at exactly 64 passes. A rise of 8 over 4 blocks is too steep; over 20 it passes.
        expected.put(new BlockPos(64, 64, 1), "message.smoothrails.too_far");
        expected.put(new BlockPos(64, 64, 0), null);
        expected.put(new BlockPos(4, 72, 0), "message.smoothrails.too_steep");
        expected.put(new BlockPos(20, 72, 0), null);
        expected.forEach((b, problem) -> assertEquals(problem,
                TrackPlanning.validate(A, b, CurveDef.buildPath(A, Direction.EAST, b, Direction.WEST)), b.toString()));
    }
}
