package com.welbemex.smoothrails.cart;

import com.welbemex.smoothrails.SmoothRailsMod;
import com.welbemex.smoothrails.block.CurveAnchorBlock;
import com.welbemex.smoothrails.mixin.MinecartFurnaceAccessor;
import com.welbemex.smoothrails.track.BezierPath;
import com.welbemex.smoothrails.track.CurveDef;
import com.welbemex.smoothrails.track.TrackSavedData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.MinecartFurnace;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The ride/handoff engine. Carts enter a curve by riding onto its anchor, travel it as a smooth
 * Bézier spline, and get handed back to vanilla track when they reach the other anchor.
 *
 * <p>This is a <b>server-authoritative tick takeover</b>: at {@link EventPriority#LOWEST} we move
 * any curve-riding cart ourselves and cancel vanilla's tick so it can't double-move the cart.
 * Curve-free carts never match the attachment, so they run untouched.
 */
public final class CartCurveDriver {
    /** Gravity pull along the track at full slope, in blocks/tick². */
    private static final double SLOPE_ACCEL = 0.0078125 / Math.sqrt(0.5);
    /**
     * Top speed along a curve, in blocks per tick: 0.4 is 8 blocks per second.
     */
    private static final double MAX_SPEED = 0.4;
    /**
     * Below this speed, a cart on an anchor's half-block outside the spline is handed back to
     * vanilla.
     */
    private static final double STALL_SPEED = 0.002;

    /** Most distance a furnace cart moves along the curve per tick. */
    private static final double FURNACE_MAX_STEP = 0.2;
    /** Cap on a furnace cart's stored speed along the curve. */
    private static final double FURNACE_MAX_MOMENTUM = 2;

    /** Ticks an A/D press stays live. */
    private static final int STEER_LATCH_TICKS = 60;
    /** How far along each curve the steering check looks, measured from the anchor. */
    private static final double STEER_LOOKAHEAD = 6;

    private CartCurveDriver() {}

    /**
     * Runs for every minecart on every tick, including carts that are not on a curve. Cancelling
     * here stops vanilla's own movement for carts this handler moves.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityTick(EntityTickEvent.Pre event) {
        // Only the server moves carts on curves; clients just receive the resulting position and
        // motion.
        if (!(event.getEntity() instanceof AbstractMinecart cart) || !(cart.level() instanceof ServerLevel level)) return;
        // Steering is read before attaching, so a press in the same tick can already pick the
        // branch.
        readSteering(cart, level);
        // Fast path: already riding, or about to start, a curve.
        if (!cart.hasData(SmoothRailsMod.CURVE_RIDE) && !tryAttach(cart, level)) return;

        // Cancels vanilla's AbstractMinecart pre-tick, regardless of which subclass it is.
        if (ride(cart, level)) {
            tickVanillaTimers(cart);
            event.setCanceled(true);
        }
    }

    /** Starts a curve ride when the cart rolls forward onto an anchor that has a curve to take. */
    private static boolean tryAttach(AbstractMinecart cart, ServerLevel level) {
        BlockPos pos = railPos(cart);
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof CurveAnchorBlock)) return false;
        Direction facing = state.getValue(CurveAnchorBlock.FACING);
        Vec3 motion = cart.getDeltaMovement();
        // Only carts moving the way the anchor faces enter its curves.
        double along = motion.x * facing.getStepX() + motion.z * facing.getStepZ();
        // Stationary carts and carts moving against the anchor never attach.
        if (along <= 1.0e-4) return false;
        Vec3 center = CurveDef.railCenter(pos);
        double offset = (cart.getX() - center.x) * facing.getStepX() + (cart.getZ() - center.z) * facing.getStepZ();
        // Attach once the cart has reached the anchor's centre, but not past its far edge.
        if (offset < 0 || offset > 0.5) return false;

        TrackSavedData data = TrackSavedData.get(level);
        List<CurveDef> curves = data.curvesAt(pos);
        CurveDef curve = chooseRoute(cart, level, pos, state, facing, curves, data);
        BezierPath path = curve == null ? null : data.path(curve.id());
        // No chosen curve, or a curve with no path, leaves the cart on vanilla track.
        if (path == null) return false;
        // Only horizontal speed carries over; vertical motion at entry is dropped.
        double speed = motion.horizontalDistance();
        // Entering at end A rides the spline forward; entering at end B rides it backwards.
        CurveRide ride = curve.a().equals(pos)
                ? new CurveRide(curve.id(), offset - 0.5, speed)
                : new CurveRide(curve.id(), path.length() + 0.5 - offset, -speed);
        cart.setData(SmoothRailsMod.CURVE_RIDE, ride);
        return true;
    }

    /** The curve to take at {@code pos}, or {@code null} to stay on the straight track. Coupled
     *  carts follow the route a neighbour recently took here; otherwise steering or the anchor
     *  decides, and the choice is remembered for the rest of the train. */
    @Nullable
    private static CurveDef chooseRoute(AbstractMinecart cart, ServerLevel level, BlockPos pos, BlockState state,
                                        Direction facing, List<CurveDef> curves, TrackSavedData data) {
        long now = level.getGameTime();
        List<AbstractMinecart> neighbours = CreateCouplings.neighbours(cart, level);
        // An uncoupled cart records no route, since no other cart would read it.
        if (neighbours.isEmpty()) {
            int steer = activeSteer(cart, now);
            return steer != 0 ? steerCurve(level, pos, facing, curves, data, steer)
                    : CurveAnchorBlock.selectCurve(level, pos, state, curves);
        }
        for (AbstractMinecart neighbour : neighbours) {
            Integer route = neighbour.getData(SmoothRailsMod.RECENT_ROUTES).at(pos, now);
            if (route == null) continue;
            // A remembered straight choice is followed only where this anchor is a split;
            // elsewhere the next neighbour is consulted.
            if (route == RecentRoutes.STRAIGHT) {
                if (CurveAnchorBlock.isSplit(level, pos, facing)) {
                    cart.getData(SmoothRailsMod.RECENT_ROUTES).remember(pos, route, now);
                    return null;
                }
                continue;
            }
            // A remembered id that is not among this anchor's curves is skipped.
            for (CurveDef curve : curves) {
                if (curve.id() == route) {
                    cart.getData(SmoothRailsMod.RECENT_ROUTES).remember(pos, route, now);
                    return curve;
                }
            }
        }
        // No neighbour has chosen yet: the first active steering press in the train decides.
        int steer = 0;
        // The train includes this cart and is walked outward from it, so the closest pressing
        // member wins.
        for (AbstractMinecart member : CreateCouplings.train(cart, level)) {
            steer = activeSteer(member, now);
            if (steer != 0) break;
        }
        CurveDef curve = steer != 0 ? steerCurve(level, pos, facing, curves, data, steer)
                : CurveAnchorBlock.selectCurve(level, pos, state, curves);
        // The choice is remembered even when it is to stay straight, so followers do not
        // re-decide.
        cart.getData(SmoothRailsMod.RECENT_ROUTES).remember(pos, curve == null ? RecentRoutes.STRAIGHT : curve.id(), now);
        return curve;
    }

    private static int activeSteer(AbstractMinecart cart, long now) {
        // hasData is checked first so carts without a press don't get a default steering
        // attachment created.
        return cart.hasData(SmoothRailsMod.STEER) ? cart.getData(SmoothRailsMod.STEER).activeDir(now) : 0;
    }

    // --- A/D steering -------------------------------------------------------------------
    //
    // At a split, A and D push the rider's train toward the matching branch.

    /** Latch the rider's latest A/D press onto the cart as pending steering intent. */
    private static void readSteering(AbstractMinecart cart, ServerLevel level) {
        if (!(cart.getFirstPassenger() instanceof ServerPlayer player)) return;
        // xxa is the rider's sideways input: positive is A (left), negative is D (right).
        float xxa = player.xxa;
        // Partial or no sideways input leaves the existing latch alone.
        if (Math.abs(xxa) < 0.5f) return;
        int dir = xxa > 0 ? 1 : -1;
        long now = level.getGameTime();
        int previous = cart.hasData(SmoothRailsMod.STEER)
                ? cart.getData(SmoothRailsMod.STEER).activeDir(now) : 0;
        // The latch is refreshed on every tick the key is held, so it expires 60 ticks (3 s) after
        // the last press.
        cart.setData(SmoothRailsMod.STEER, new SteerIntent(dir, now + STEER_LATCH_TICKS));
        // Only on press, not while held — spamming a key otherwise spams the action bar.
        if (previous != dir) {
            player.displayClientMessage(Component.translatable(
                    dir > 0 ? "message.smoothrails.steer_left" : "message.smoothrails.steer_right"), true);
        }
    }

    /** The curve at {@code centre} that best matches A (left, +1) or D (right, -1), judged by how
     *  far to that side it lies a lookahead distance along. {@code null} when nothing beats the
     *  threshold; at a split, where the straight track is an option, a curve must lean the
     *  requested way to be chosen. */
    @Nullable
    private static CurveDef steerCurve(ServerLevel level, BlockPos centre, Direction facing,
                                       List<CurveDef> curves, TrackSavedData data, int dir) {
        Vec3 anchor = CurveDef.railCenter(centre);
        // Unit vector pointing left of the anchor's facing; positive dot products are to the left.
        Vec3 left = Vec3.atLowerCornerOf(facing.getCounterClockWise().getNormal());
        boolean split = CurveAnchorBlock.isSplit(level, centre, facing);
        CurveDef best = null;
        // At a split the straight track scores 0, so only curves leaning the requested way win.
        double bestScore = split ? 0 : Double.NEGATIVE_INFINITY;
        for (CurveDef curve : curves) {
            BezierPath path = data.path(curve.id());
            if (path == null) continue;
            // Short curves are sampled at their far end instead of past it.
            double look = Math.min(path.length(), STEER_LOOKAHEAD);
            // A curve entered from its B end is measured backwards from that end.
            Vec3 ahead = curve.a().equals(centre) ? path.pointAt(look) : path.pointAt(path.length() - look);
            // Signed sideways offset toward the requested side. For example, D (-1) on a point 3
            // blocks to the left scores -3.
            double score = ahead.subtract(anchor).dot(left) * dir;
            if (score > bestScore) {
                bestScore = score;
                best = curve;
            }
        }
        return best;
    }

    private static boolean ride(AbstractMinecart cart, ServerLevel level) {
        CurveRide ride = cart.getData(SmoothRailsMod.CURVE_RIDE);
        TrackSavedData data = TrackSavedData.get(level);
        CurveDef curve = data.curve(ride.curveId());
        BezierPath path = data.path(ride.curveId());
        // Deleted mid-ride: drop the attachment (vanilla will resume) and leave this tick.
        if (curve == null || path == null) {
            cart.removeData(SmoothRailsMod.CURVE_RIDE);
            return false;
        }

        double s = ride.distance();
        double v = ride.speed();
        Vec3 tangent = path.tangentAt(s);

        // Anything that changed the cart's motion since last tick (pushes, hits) counts along
        // the track.
        Vec3 impulse = cart.getDeltaMovement().subtract(tangent.scale(v));
        // Only the part of the external change along the track counts. Example: tangent (1,0,0), v
        // 0.2, motion (0.3,0,0.1): the impulse is (0.1,0,0.1), so v becomes 0.3.
        v += impulse.dot(tangent);
        // tangent.y is the slope in the direction of increasing distance, so climbing that way
        // slows the cart. SLOPE_ACCEL is about 0.011.
        v -= SLOPE_ACCEL * tangent.y;
        // A riding player can nudge a slow cart along the track.
        if (cart.getFirstPassenger() instanceof Player rider) {
            Vec3 input = rider.getDeltaMovement();
            // Rider input counts only when the cart is slower than MAX_SPEED / 4, which is 0.1.
            if (input.horizontalDistanceSqr() > 1.0e-4 && Math.abs(v) < MAX_SPEED / 4) {
                v += (input.x * tangent.x + input.z * tangent.z) * 0.1;
            }
        }
        MinecartFurnace furnace = cart instanceof MinecartFurnace f ? f : null;
        if (furnace != null) {
            v = applyFurnaceDrive(furnace, tangent, v);
        }
        // Drag: lighter while carrying something.
        v *= cart.isVehicle() ? 0.997 : 0.96;
        if (cart.isInWater()) {
            v *= 0.95;
        }
        if (furnace != null) {
            v = Mth.clamp(v, -FURNACE_MAX_MOMENTUM, FURNACE_MAX_MOMENTUM);
            // A furnace cart may store up to 2 of speed but moves at most 0.2 per tick.
            s += Mth.clamp(v, -FURNACE_MAX_STEP, FURNACE_MAX_STEP);
        } else {
            v = Mth.clamp(v, -MAX_SPEED, MAX_SPEED);
            s += v;
        }

        double len = path.length();
        // Overshoot past the far anchor half carries into the handoff. For example, length 10 and
        // s 10.7 give 0.2.
        if (s > len + 0.5) {
            handOff(cart, curve.b(), curve.facingB(), s - (len + 0.5), Math.abs(v));
            return true;
        }
        if (s < -0.5) {
            handOff(cart, curve.a(), curve.facingA(), -0.5 - s, Math.abs(v));
            return true;
        }

        Vec3 p = path.pointAt(s);
        tangent = path.tangentAt(s);

        // A cart stalled on an anchor, outside the spline itself, is released so vanilla rail
        // logic resumes from there.
        if (Math.abs(v) < STALL_SPEED && (s < 0 || s > len)) {
            cart.setPos(p.x, p.y, p.z);
            cart.setDeltaMovement(Vec3.ZERO);
            cart.removeData(SmoothRailsMod.CURVE_RIDE);
            return true;
        }

        cart.setPos(p.x, p.y, p.z);
        cart.setDeltaMovement(tangent.scale(v));
        orient(cart, tangent);
        cart.resetFallDistance();
        // Distance and speed are stored for the next tick; the impulse there is measured against
        // this speed.
        cart.setData(SmoothRailsMod.CURVE_RIDE, new CurveRide(ride.curveId(), s, v));

        // Keep entity interactions (seating, pushing) that we would otherwise lose by taking
        // over the tick from vanilla.
        collide(cart, level);
        return true;
    }

    /** Burns a tick of the furnace's fuel and, while it has fuel, aligns its push with the
     *  track and drives it along; without fuel the cart just slows down. */
    private static double applyFurnaceDrive(MinecartFurnace furnace, Vec3 tangent, double v) {
        MinecartFurnaceAccessor access = (MinecartFurnaceAccessor) furnace;
        // Fuel never goes below 0; the cart counts as fuelled only while it stays above 0.
        int fuel = Math.max(0, access.smoothrails$getFuel() - 1);
        access.smoothrails$setFuel(fuel);
        access.smoothrails$setHasFuel(fuel > 0);
        if (fuel == 0) {
            furnace.xPush = 0; // the push ends with the fuel
            furnace.zPush = 0;
        }

        double pushSqr = furnace.xPush * furnace.xPush + furnace.zPush * furnace.zPush;
        double horizontal = Math.sqrt(tangent.x * tangent.x + tangent.z * tangent.z);
        // No push, or a near-vertical section whose horizontal direction can't be normalized.
        if (pushSqr <= 1.0e-7 || horizontal < 1.0e-6) {
            return v * 0.98;
        }
        double along = furnace.xPush * tangent.x + furnace.zPush * tangent.z;
        // A moving cart keeps its direction once v² exceeds 0.001, meaning |v| is above about
        // 0.032. Otherwise the old push decides the direction, and a sideways push counts as
        // forward.
        double dir = v * v > 0.001 ? Math.signum(v) : along < 0 ? -1 : 1;
        furnace.xPush = tangent.x / horizontal * dir;
        furnace.zPush = tangent.z / horizontal * dir;
        // Adds one unit per tick toward the drive direction. From rest v becomes 1; the later
        // clamp holds it to 2.
        v = v * 0.8 + dir;
        return furnace.isInWater() ? v * 0.1 : v;
    }

    private static void collide(AbstractMinecart cart, ServerLevel level) {
        // Mirrors vanilla's minecart entity collision: a moving rideable cart picks up mobs it
        // bumps into and pushes everything else; otherwise it only pushes other carts.
        AABB box = cart.getBoundingBox().inflate(0.2, 0, 0.2);
        // Squared speed 0.01 means horizontal speed above 0.1 blocks per tick.
        if (cart.canBeRidden() && cart.getDeltaMovement().horizontalDistanceSqr() > 0.01) {
            for (Entity e : level.getEntities(cart, box, EntitySelector.pushableBy(cart))) {
                if (e instanceof Player || e instanceof IronGolem || e instanceof AbstractMinecart || cart.isVehicle() || e.isPassenger()) {
                    e.push(cart);
                } else {
                    e.startRiding(cart); // bumping into a minecart mounts the walking entity
                }
            }
        } else {
            for (Entity e : level.getEntities(cart, box)) {
                if (!cart.hasPassenger(e) && e.isPushable() && e instanceof AbstractMinecart) {
                    e.push(cart);
                }
            }
        }
    }

    /** Place the cart at the destination anchor, keep it moving outward along the real track,
     *  and clear the attachment so vanilla riding resumes from the next tick. The overshoot is
     *  capped so the cart stays on the anchor's block. */
    private static void handOff(AbstractMinecart cart, BlockPos destination, Direction facing, double overshoot, double speed) {
        // Carts enter along the anchor's facing, so they leave the curve's far end opposite to
        // that anchor's facing.
        Vec3 out = Vec3.atLowerCornerOf(facing.getOpposite().getNormal());
        // Kept under 0.5 so the cart stays within the anchor's block.
        cart.setPos(CurveDef.railCenter(destination).add(out.scale(Math.min(overshoot, 0.45))));
        // Speed is stored signed along the spline, but the exit needs a magnitude along the out
        // vector.
        cart.setDeltaMovement(out.scale(speed));
        orient(cart, out);
        cart.removeData(SmoothRailsMod.CURVE_RIDE);
    }

    /** Yaw/pitch from a unit direction vector. When the new yaw would turn the cart more than
     *  90°, it is flipped 180° and the pitch mirrored instead, so the cart doesn't spin around
     *  when travelling backwards along the tangent. */
    private static void orient(AbstractMinecart cart, Vec3 t) {
        // Yaw is atan2(z, x), in the minecart rotation convention rather than a mob's.
        float yaw = (float) Math.toDegrees(Math.atan2(t.z, t.x));
        float pitch = (float) Math.toDegrees(Math.asin(Mth.clamp(t.y, -1, 1)));
        float yawDelta = Mth.wrapDegrees(yaw - cart.getYRot());
        // Turning more than 90° means the tangent points backwards relative to the cart, so the
        // cart is faced the other way instead.
        if (Math.abs(yawDelta) > 90) {
            yawDelta = Mth.wrapDegrees(yawDelta + 180f);
            pitch = -pitch;
        }
        cart.setYRot(cart.getYRot() + yawDelta);
        cart.setXRot(pitch);
    }

    /** We skip vanilla's AbstractMinecart pre-tick, which is what decays the hurt-wobble and
     *  damage timers — so decay them here, once per curve-riding tick, to match vanilla. */
    private static void tickVanillaTimers(AbstractMinecart cart) {
        // Both timers stop at 0.
        if (cart.getHurtTime() > 0) cart.setHurtTime(cart.getHurtTime() - 1);
        if (cart.getDamage() > 0) cart.setDamage(cart.getDamage() - 1f);
    }

    /** The rail block the cart is on: the block at its feet, or the one below when that is a rail. */
    private static BlockPos railPos(AbstractMinecart cart) {
        int x = Mth.floor(cart.getX());
        int y = Mth.floor(cart.getY());
        int z = Mth.floor(cart.getZ());
        // When the cart's feet are inside the rail block's space, that block is used. When the
        // cart sits above the rail, the block below is used.
        return cart.level().getBlockState(new BlockPos(x, y - 1, z)).is(BlockTags.RAILS) ? new BlockPos(x, y - 1, z) : new BlockPos(x, y, z);
    }
}
