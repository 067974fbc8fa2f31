/*
 * Resolves two of Create's methods once, when the class loads, and holds them as static handles.
 * neighbours asks the cart's controller for the coupled cart on each side and turns the returned
 * UUIDs into loaded minecarts. train walks those links breadth-first to collect the whole group.
 * If either handle is missing, every query returns no neighbours.
 */
package com.welbemex.smoothrails.cart;

import com.welbemex.smoothrails.SmoothRailsMod;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Reads Create's minecart couplings. The lookup is reflective so Smooth Rails still runs without
 * Create; anything missing below means every cart is treated as uncoupled.
 */
final class CreateCouplings {
    /**
     * A null value in either handle disables all coupling lookups.
     */
    @Nullable private static Method getController;
    @Nullable private static Method getCoupledCart;

    static {
        try {
            Class<?> controller = Class.forName("com.simibubi.create.content.contraptions.minecart.capability.MinecartController");
            // getIfPresent is later invoked with a null receiver, so it must be static.
            getController = Class.forName("com.simibubi.create.content.contraptions.minecart.capability.CapabilityMinecartController")
                    .getMethod("getIfPresent", Level.class, UUID.class);
            getCoupledCart = controller.getMethod("getCoupledCart", boolean.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            getController = null;
            getCoupledCart = null;
        }
    }

    private CreateCouplings() {}

    /** The carts directly coupled to {@code cart}. */
    static List<AbstractMinecart> neighbours(AbstractMinecart cart, ServerLevel level) {
        if (getController == null || getCoupledCart == null) return List.of();
        try {
            Object controller = getController.invoke(null, level, cart.getUUID());
            // A cart without a controller counts as uncoupled.
            if (controller == null) return List.of();
            List<AbstractMinecart> found = new ArrayList<>(2);
            // Both sides are queried, so there are at most two neighbours.
            for (boolean asMain : new boolean[]{true, false}) {
                // A null result, or a UUID whose entity isn't loaded or isn't a minecart, is
                // skipped.
                if (getCoupledCart.invoke(controller, asMain) instanceof UUID id
                        && level.getEntity(id) instanceof AbstractMinecart other) {
                    found.add(other);
                }
            }
            return found;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Degrade every cart to uncoupled rather than crash the tick.
            SmoothRailsMod.LOGGER.warn("Couldn't read Create's minecart couplings; treating carts as uncoupled", e);
            // Clearing this one handle is enough for the check above to turn off all later
            // lookups.
            getController = null;
            return List.of();
        }
    }

    /** The connected group containing {@code cart}, including itself. */
    static Set<AbstractMinecart> train(AbstractMinecart cart, ServerLevel level) {
        // Insertion order is breadth-first from cart, so the train's steering check tries the
        // nearest carts first.
        Set<AbstractMinecart> train = new LinkedHashSet<>();
        ArrayDeque<AbstractMinecart> toVisit = new ArrayDeque<>();
        toVisit.add(cart);
        while (!toVisit.isEmpty()) {
            AbstractMinecart next = toVisit.poll();
            // The add fails for carts already seen, which ends the walk on cycles. For example,
            // with A coupled to B: visiting A queues B, visiting B queues A, and A is then
            // skipped.
            if (train.add(next)) toVisit.addAll(neighbours(next, level));
        }
        return train;
    }
}
