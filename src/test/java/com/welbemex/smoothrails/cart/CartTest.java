/*
 * Tests carts riding curves on the ThreeRails layout, where toB joins A to B before each test.
 * Helpers add a minecart moving east along z 0.5, seat a logged-in player in it, and tick the
 * level until the cart has CURVE_RIDE data. Tests then check that data (curve id, distance, speed)
 * against the cart's position and motion. Covered are attaching and hand-back, release on deletion
 * or stall, saving, entity contact, furnace fuel, rider steering, coupled carts, and the
 * SteerIntent, RecentRoutes and BezierPath helpers.
 */
package com.welbemex.smoothrails.cart;

import static example.SmoothRailsExample.rail;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbemex.smoothrails.SmoothRailsMod;
import com.welbemex.smoothrails.ThreeRails;
import com.welbemex.smoothrails.block.CurveAnchorBlock;
import com.welbemex.smoothrails.item.TrackPlannerItem;
import com.welbemex.smoothrails.track.BezierPath;
import com.welbemex.smoothrails.track.CurveDef;
import com.simibubi.create.content.contraptions.minecart.capability.CapabilityMinecartController;
import example.SmoothRailsExample;


import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CartTest extends ThreeRails {
    CurveDef toB;

    @BeforeEach
    void setUp() {
        // This runs after ThreeRails has laid the rails, so A and B exist when the curve is built.
        toB = TrackPlannerItem.build(level, A, B, 0);
    }

    <T extends AbstractMinecart> T cart(T cart, double speed) {
        // Motion is along x only, so speed is eastward speed toward A and its curves; a negative
        // speed sends the cart west.
        cart.setDeltaMovement(new Vec3(speed, 0, 0));
        level.addFreshEntity(cart);
        return cart;
    }

    Minecart cart(double x, double speed) {
        // y 64 and z 0.5 put the cart on the row of A's rail, in the middle of block z 0.
        return cart(new Minecart(level, x, 64, 0.5), speed);
    }

    ServerPlayer rider(AbstractMinecart cart) {
        ServerPlayer player = ServerPlayer.logIn(level);
        player.startRiding(cart);
        return player;
    }

    /** Ticks until the cart rides a curve, or 40 ticks. */
    CurveRide attach(AbstractMinecart cart) {
        for (int i = 0; i < 40 && !cart.hasData(SmoothRailsMod.CURVE_RIDE); i++) level.tick();
        return cart.getData(SmoothRailsMod.CURVE_RIDE);
    }

    @Test
    void cartRidesTheCurveAndIsHandedBackMovingOutward() {
        Minecart cart = cart(-1.5, 0.3);
        rider(cart);
        assertEquals(toB.id(), attach(cart).curveId());
        CurveRide last = null;
        for (int i = 0; i < 200 && cart.hasData(SmoothRailsMod.CURVE_RIDE); i++) {
            last = cart.getData(SmoothRailsMod.CURVE_RIDE);
            Vec3 onPath = toB.buildPath().pointAt(last.distance());
            // On every riding tick the cart must sit on the path point at the ride's distance to
            // within 1e-9.
            assertTrue(onPath.distanceTo(cart.position()) < 1e-9);
            level.tick();
        }
        assertFalse(cart.hasData(SmoothRailsMod.CURVE_RIDE));
        // After hand-back the cart must be on B's column at x 12.5 and at the path height 64.0625.
        // It must move only along +z, south, at the last riding speed times 0.997.
        assertEquals(12.5, cart.getX(), 1e-9);
        assertEquals(64.0625, cart.getY(), 1e-9);
        assertTrue(cart.getZ() > 8.5 && cart.getZ() <= 8.95, "on B's block, past its centre: " + cart.getZ());
        Vec3 motion = cart.getDeltaMovement();
        assertEquals(0, motion.x, 1e-9);
        assertEquals(last.speed() * 0.997, motion.z, 1e-9);
    }

    @Test
    void cartsAttachOnlyMovingForwardFromTheCentreOntoACurve() {
        // None of these three carts may attach. One is at 0.7 moving west. One moves east from 0.2
        // but is still 0.29 short of A's centre at x 0.5 after a tick. The third sits on an anchor
        // that no curve uses.
        Minecart backwards = cart(0.7, -0.3);
        Minecart beforeCentre = cart(0.2, 0.01);
        rail(level, new BlockPos(30, 64, 0), RailShape.EAST_WEST);
        level.setBlock(new BlockPos(30, 64, 0), CurveAnchorBlock.anchorState(SmoothRailsMod.CURVE_ANCHOR.get(), Direction.EAST, false, false), 3);
        Minecart noCurve = cart(30.6, 0.1);
        level.tick();
        for (AbstractMinecart c : new AbstractMinecart[]{backwards, beforeCentre, noCurve}) {
            assertFalse(c.hasData(SmoothRailsMod.CURVE_RIDE), c.position().toString());
        }
        Minecart onCentre = cart(0.55, 0.01);
        level.tick();
        // Attached at 0.05 past the centre, then one tick of drag: 0.01 * 0.96.
        CurveRide ride = onCentre.getData(SmoothRailsMod.CURVE_RIDE);
        assertEquals(toB.id(), ride.curveId());
        // Path distance 0 is half a block east of A's centre, so a cart just past the centre
        // starts at a negative distance: 0.05 - 0.5 = -0.45, which becomes -0.4404 after the step.
        assertEquals(0.05 - 0.5 + 0.0096, ride.distance(), 1e-9);
    }

    @Test
    void deletedCurveOrStalledCartIsReleased() {
        Minecart moving = cart(-1.5, 0.3);
        attach(moving);
        moving.setHurtTime(5);
        level.tick();
        // The curves at A are deleted between ticks, and the next tick must release the riding
        // cart.
        CurveAnchorBlock.removeCurvesAt(level, A, false);
        level.tick();
        assertFalse(moving.hasData(SmoothRailsMod.CURVE_RIDE));
        // Decayed once by the riding tick; the release tick leaves the timers to vanilla's own
        // tick, which in the stand-in keeps them.
        assertEquals(4, moving.getHurtTime());

        toB = TrackPlannerItem.build(level, A, B, 0);
        // This cart starts just past A's centre at 0.001 a tick. It must end up unattached, with
        // zero motion and x still 0.6 to within 1e-3.
        Minecart slow = cart(0.6, 0.001);
        level.tick();
        assertFalse(slow.hasData(SmoothRailsMod.CURVE_RIDE));
        assertEquals(Vec3.ZERO, slow.getDeltaMovement());
        assertEquals(0.6, slow.getX(), 1e-3);
    }

    @Test
    void rideStateSurvivesSaveAndLoad() {
        Minecart cart = cart(-1.5, 0.3);
        attach(cart);
        level.tick();
        Minecart loaded = new Minecart(level, 0, 0, 0);
        // The copy gets its ride data and position from the saved tag; comparing position strings
        // requires the doubles to match exactly.
        loaded.load(cart.save());
        assertEquals(cart.getData(SmoothRailsMod.CURVE_RIDE), loaded.getData(SmoothRailsMod.CURVE_RIDE));
        assertEquals(cart.position().toString(), loaded.position().toString());
    }

    @Test
    void ridingCartPicksUpAMobThenPushesAPlayer() {
        Minecart cart = cart(-1.5, 0.4);
        attach(cart);
        BezierPath path = toB.buildPath();
        LivingEntity mob = new LivingEntity(level);
        // The mob is placed 2 blocks along the path and the player 5, both ahead of the cart.
        // After 20 ticks the mob must ride the cart, while the player is pushed but not seated.
        mob.setPos(path.pointAt(2));
        level.addFreshEntity(mob);
        ServerPlayer player = ServerPlayer.logIn(level);
        player.setPos(path.pointAt(5));
        for (int i = 0; i < 20; i++) level.tick();
        assertSame(cart, mob.getVehicle());
        assertTrue(player.getDeltaMovement().length() > 0);
        assertFalse(player.isPassenger());
    }

    @Test
    void fuelledFurnaceCartBurnsFuelAndDrives() {
        SmoothRailsExample.MixedMinecartFurnace fuelled = cart(new SmoothRailsExample.MixedMinecartFurnace(level, -1.5, 64, 0.5), 0.3);
        fuelled.smoothrails$setFuel(100);
        fuelled.xPush = 1;
        double start = attach(fuelled).distance();
        int fuel = fuelled.smoothrails$getFuel();
        // Over 10 ticks the fuel must drop by one a tick, and the ride must advance exactly 2.0, a
        // steady 0.2 a tick.
        for (int i = 0; i < 10; i++) level.tick();
        assertEquals(fuel - 10, fuelled.smoothrails$getFuel());
        assertTrue(fuelled.hasFuel());
        assertEquals(start + 2.0, fuelled.getData(SmoothRailsMod.CURVE_RIDE).distance(), 1e-9);

        level.removeEntity(fuelled);
        SmoothRailsExample.MixedMinecartFurnace empty = cart(new SmoothRailsExample.MixedMinecartFurnace(level, -1.5, 64, 0.5), 0.3);
        // With no fuel, the furnace cart must lose speed within a single riding tick.
        double speed = attach(empty).speed();
        level.tick();
        assertFalse(empty.hasFuel());
        assertTrue(empty.getData(SmoothRailsMod.CURVE_RIDE).speed() < speed);
    }

    @Test
    void riderSteeringLatchesAndPicksTheCurveLeaningThatWay() {
        CurveDef toC = TrackPlannerItem.build(level, A, C, 0);
        // At x -3.5 the cart is still west of A after the steering tick (-3.5 + 0.3 = -3.2).
        Minecart cart = cart(-3.5, 0.3);
        ServerPlayer player = rider(cart);
        // xxa is the player's sideways input. For a cart heading east, left is north, toward C at
        // z -8.
        player.xxa = 1;
        level.tick();
        assertEquals("Steering left", player.getLastMessage().getString());
        assertEquals(1, cart.getData(SmoothRailsMod.STEER).dir());
        // The input is released before the cart attaches, so only the latched direction can steer
        // it onto toC.
        player.xxa = 0;
        assertEquals(toC.id(), attach(cart).curveId());

        Minecart plain = cart(-1.5, 0.3);
        rider(plain);
        // With both curves leaving A and no steering, a plain cart takes toB.
        assertEquals(toB.id(), attach(plain).curveId());
    }

    @Test
    void coupledCartFollowsTheRouteTheFirstCartTook() {
        CurveDef toC = TrackPlannerItem.build(level, A, C, 0);
        Minecart first = cart(-1.5, 0.3);
        Minecart second = cart(-3.5, 0.3);
        CapabilityMinecartController.couple(first, second);
        assertEquals(toB.id(), attach(first).curveId());
        // This redstone block north of A is placed once first is on toB. It sends a lone cart to
        // toC, as alone shows, but the coupled second cart must still follow first onto toB.
        level.setBlock(A.relative(Direction.NORTH), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertEquals(toB.id(), attach(second).curveId());

        Minecart alone = cart(-1.5, 0.3);
        assertEquals(toC.id(), attach(alone).curveId());
    }

    @Test
    void steeringLatchAndRouteMemoryExpire() {
        // A latch with direction -1 and tick 60 is still active at tick 60 and cleared at 61.
        SteerIntent latch = new SteerIntent(-1, 60);
        assertEquals(-1, latch.activeDir(60));
        assertEquals(0, latch.activeDir(61));
        RecentRoutes routes = new RecentRoutes();
        // Route 7, remembered at A on tick 0, is returned through tick 200 and gone at 201; a
        // position never remembered gives null.
        routes.remember(A, 7, 0);
        assertEquals(7, routes.at(A, 200));
        assertNull(routes.at(A, 201));
        assertNull(routes.at(B, 0));
    }

    @Test
    void bezierPathMeasuresArcLengthAndExtendsPastItsEnds() {
        BezierPath straight = CurveDef.buildPath(A, Direction.EAST, new BlockPos(10, 64, 0), Direction.WEST);
        // The path starts half a block east of A's centre, at x 1, and ends half a block west of
        // (10,64,0)'s centre, at x 10, so its length is 9. Beyond 0..9, pointAt keeps going
        // straight: x 0 at -1 and x 11 at 10.
        assertEquals(9.0, straight.length(), 1e-9);
        assertEquals(CurveDef.railCenter(A).add(new Vec3(0.5, 0, 0)).toString(), straight.pointAt(0).toString());
        assertEquals(straight.end().toString(), straight.pointAt(9).toString());
        assertEquals(new Vec3(0, 64.0625, 0.5).toString(), straight.pointAt(-1).toString());
        assertEquals(new Vec3(11, 64.0625, 0.5).toString(), straight.pointAt(10).toString());
        assertEquals(new Vec3(5.5, 64.0625, 0.5).toString(), straight.pointAt(4.5).toString());

        BezierPath curve = toB.buildPath();
        double chord = curve.start().distanceTo(curve.end());
        // The arc must be longer than the chord but by less than 20 percent, and the tangent turns
        // from east (+x) at A to south (+z) at B.
        assertTrue(curve.length() > chord && curve.length() < chord * 1.2, "arc " + curve.length() + " chord " + chord);
        assertEquals(new Vec3(1, 0, 0).toString(), curve.tangentAt(0).toString());
        assertEquals(new Vec3(0, 0, 1).toString(), curve.tangentAt(curve.length()).toString());
    }
}
