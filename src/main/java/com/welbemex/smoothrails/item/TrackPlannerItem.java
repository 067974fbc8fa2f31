/*
 * Handles the planner's two-click flow on rail endpoints: the first click stores a start in the
 * stack's PLANNER_START component, and the second checks that start, both anchors' capacity, the
 * path and the rail cost before building. All world changes happen on the server; the client side
 * only reports success. beginSelection and clearSelection keep the stored start and its anchor
 * block in step: an anchor that never received a curve is turned back into a rail when the
 * selection is dropped. build converts both ends into facing anchors and then records the curve in
 * TrackSavedData.
 */
package com.welbemex.smoothrails.item;

import com.welbemex.smoothrails.SmoothRailsMod;
import com.welbemex.smoothrails.block.CurveAnchorBlock;
import com.welbemex.smoothrails.track.BezierPath;
import com.welbemex.smoothrails.track.CurveDef;
import com.welbemex.smoothrails.track.TrackPlanning;
import com.welbemex.smoothrails.track.TrackSavedData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Two-click curve creation: right-click a rail to pick the start, right-click a
 * second one to connect them. The start is kept in the stack's
 * {@link SmoothRailsMod#PLANNER_START} component, and building pays rails from
 * the inventory unless in creative mode.
 * Shift-right-click clears a selection or removes an anchor's curves.
 */
public class TrackPlannerItem extends Item {
    public TrackPlannerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player player = ctx.getPlayer();
        // Returning PASS when there is no player or the block is not an endpoint leaves the click
        // to normal handling.
        if (player == null || !TrackPlanning.isEndpoint(state)) {
            return InteractionResult.PASS;
        }
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS; // resolved on the server
        }
        ItemStack stack = ctx.getItemInHand();
        TrackSavedData data = TrackSavedData.get(server);

        // Shift-click removes an anchor's curves, passing whether the player is outside creative,
        // then clears the selection whatever endpoint was clicked.
        if (player.isShiftKeyDown()) {
            if (state.getBlock() instanceof CurveAnchorBlock) {
                int n = CurveAnchorBlock.removeCurvesAt(server, pos, !player.getAbilities().instabuild);
                say(player, Component.translatable("message.smoothrails.removed", n));
            }
            clearSelection(server, stack);
            return InteractionResult.CONSUME;
        }

        // Only a valid selected start progresses; anything else restarts from
        // this rail (first lay, dimension change, or the anchor was broken).
        GlobalPos start = stack.get(SmoothRailsMod.PLANNER_START.get());
        // A stored start counts only if it is in this dimension and its block is still an anchor,
        // so a broken or replaced anchor restarts the selection here.
        boolean startValid = start != null
                && start.dimension().equals(level.dimension())
                && level.getBlockState(start.pos()).getBlock() instanceof CurveAnchorBlock;

        if (!startValid) {
            // Clearing first reverts the previous start to a rail if it never got a curve;
            // otherwise it would remain an orphaned anchor.
            clearSelection(server, stack); // don't strand a stale anchor
            beginSelection(server, pos, level.getBlockState(pos), player, stack);
            return InteractionResult.CONSUME;
        }
        if (start.pos().equals(pos)) {
            say(player, Component.translatable("message.smoothrails.same_rail").withStyle(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }

        BlockPos startPos = start.pos();
        BlockState startState = level.getBlockState(startPos);
        List<CurveDef> startCurves = data.curvesAt(startPos);
        List<CurveDef> endCurves = data.curvesAt(pos);
        // Each facing is resolved toward the other end; the flag tells resolveFacing whether the
        // anchor already carries curves.
        Direction fa = TrackPlanning.resolveFacing(startState, startPos, pos, !startCurves.isEmpty());
        Direction fb = TrackPlanning.resolveFacing(state, pos, startPos, !endCurves.isEmpty());
        // Capacity depends on the position and the resolved facing, so the check must follow
        // facing resolution; either end being full refuses the build before anything is charged.
        if (startCurves.size() >= CurveAnchorBlock.maxCurves(level, startPos, fa)
                || endCurves.size() >= CurveAnchorBlock.maxCurves(level, pos, fb)) {
            say(player, Component.translatable("message.smoothrails.anchor_full").withStyle(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }

        BezierPath path = CurveDef.buildPath(startPos, fa, pos, fb);
        // validate returns a translation key describing the problem, or null when the path is
        // acceptable.
        String problem = TrackPlanning.validate(startPos, pos, path);
        if (problem != null) {
            say(player, Component.translatable(problem).withStyle(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }
        // Creative players pay nothing, which skips the inventory check. For example, a cost of 12
        // with 9 rails held reports 12 and 9 and removes nothing.
        int cost = player.getAbilities().instabuild ? 0 : TrackPlanning.cost(path);
        if (cost > 0) {
            int have = player.getInventory().countItem(Items.RAIL);
            if (have < cost) {
                say(player, Component.translatable("message.smoothrails.need_rails", cost, have).withStyle(ChatFormatting.RED));
                return InteractionResult.CONSUME;
            }
            // Remove exactly the cost in rails from the inventory.
            player.getInventory().clearOrCountMatchingItems(
                    s -> s.is(Items.RAIL), cost, player.inventoryMenu.getCraftSlots());
        }
        // build resolves the facings again from the world; they match fa and fb because only the
        // inventory changed since they were computed.
        build(server, startPos, pos, cost);
        // Removing the component directly is equivalent to clearSelection here, since the start
        // now has a curve and would not be reverted.
        stack.remove(SmoothRailsMod.PLANNER_START.get());
        // The length is shown with one decimal, so a 17.25-block path reads 17.3.
        say(player, Component.translatable("message.smoothrails.built", String.format("%.1f", path.length()), cost)
                .withStyle(ChatFormatting.GREEN));
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Shift-use in the air cancels only when a start is stored; otherwise the use passes
        // through.
        if (player.isShiftKeyDown() && stack.has(SmoothRailsMod.PLANNER_START.get())) {
            if (level instanceof ServerLevel server) {
                clearSelection(server, stack);
                say(player, Component.translatable("message.smoothrails.cancelled"));
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        return InteractionResultHolder.pass(stack);
    }

    /**
     * Turns both ends into anchors facing each other's way and records the
     * curve between them.
     */
    public static CurveDef build(ServerLevel level, BlockPos a, BlockPos b, int paid) {
        TrackSavedData data = TrackSavedData.get(level);
        BlockState stateA = level.getBlockState(a);
        BlockState stateB = level.getBlockState(b);
        Direction fa = TrackPlanning.resolveFacing(stateA, a, b, !data.curvesAt(a).isEmpty());
        Direction fb = TrackPlanning.resolveFacing(stateB, b, a, !data.curvesAt(b).isEmpty());
        // Both anchors are placed before the curve is recorded, so the saved curve never refers to
        // plain rails.
        setAnchor(level, a, stateA, fa);
        setAnchor(level, b, stateB, fb);
        return data.add(level, a, fa, b, fb, paid);
    }

    /** Sets an anchor as the selected start, promoting a plain rail under it. */
    private static void beginSelection(ServerLevel level, BlockPos pos, BlockState state,
                                       Player player, ItemStack stack) {
        if (!(state.getBlock() instanceof CurveAnchorBlock)) {
            // A fresh start faces the block one step along the player's horizontal facing; false
            // because a new anchor has no curves.
            BlockPos ahead = pos.offset(player.getDirection().getNormal());
            setAnchor(level, pos, state, TrackPlanning.resolveFacing(state, pos, ahead, false));
        }
        stack.set(SmoothRailsMod.PLANNER_START.get(), GlobalPos.of(level.dimension(), pos.immutable()));
        say(player, Component.translatable("message.smoothrails.start_set"));
    }

    /**
     * Drops the selection, reverting its anchor to a plain rail if it has no
     * curves.
     */
    private static void clearSelection(ServerLevel level, ItemStack stack) {
        // remove returns the stored start, so the component is cleared even when no revert
        // follows.
        GlobalPos start = stack.remove(SmoothRailsMod.PLANNER_START.get());
        // A start in another dimension cannot be reverted through this level and is just
        // forgotten.
        if (start != null && start.dimension().equals(level.dimension())
                && TrackSavedData.get(level).curvesAt(start.pos()).isEmpty()) {
            CurveAnchorBlock.revertToRail(level, start.pos());
        }
    }

    private static void setAnchor(ServerLevel level, BlockPos pos, BlockState current, Direction facing) {
        // current must carry the WATERLOGGED property, which holds for the endpoint states this
        // class passes in.
        boolean waterlogged = current.getValue(CurveAnchorBlock.WATERLOGGED);
        BlockState next = CurveAnchorBlock.anchorState(
                SmoothRailsMod.CURVE_ANCHOR.get(), facing, waterlogged, level.hasNeighborSignal(pos));
        // Block states are shared instances, so an identity comparison detects no change and skips
        // a redundant update; flag 3 notifies neighbours and sends the change to clients.
        if (next != current) {
            level.setBlock(pos, next, 3);
        }
    }

    private static void say(Player player, Component msg) {
        // true puts the message on the action bar rather than in chat.
        player.displayClientMessage(msg, true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // Only the coordinates of the stored start are shown, not its dimension.
        GlobalPos start = stack.get(SmoothRailsMod.PLANNER_START.get());
        if (start != null) {
            BlockPos p = start.pos();
            tooltip.add(Component.translatable("tooltip.smoothrails.planner.start", p.getX(), p.getY(), p.getZ())
                    .withStyle(ChatFormatting.GOLD));
        }
        tooltip.add(Component.translatable("tooltip.smoothrails.planner.1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.smoothrails.planner.2").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.smoothrails.planner.3").withStyle(ChatFormatting.GRAY));
    }
}
