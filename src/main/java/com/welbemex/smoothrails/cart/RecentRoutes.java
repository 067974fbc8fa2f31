package com.welbemex.smoothrails.cart;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * The route a cart recently chose at each junction anchor, so the coupled carts behind it take
 * the same turn at that junction. Entries expire after a short time and are cleaned up lazily
 * whenever a new route is remembered.
 */
public final class RecentRoutes {
    /** The route stored for a split taken straight: the non-curve option. */
    public static final int STRAIGHT = -1;
    /**
     * 200 ticks is 10 seconds.
     */
    private static final long MEMORY_TICKS = 200;

    private record Route(int curveId, long time) {}

    /** Chosen route per anchor position. */
    private final Map<BlockPos, Route> routes = new HashMap<>();

    /** Record the route chosen at {@code anchor} — a junction — at {@code now}. */
    void remember(BlockPos anchor, int curveId, long now) {
        // Stale entries are dropped only here; at() checks age itself, so an expired entry is
        // never returned.
        routes.values().removeIf(route -> now - route.time() > MEMORY_TICKS);
        // A later choice at the same anchor replaces the earlier one.
        routes.put(anchor, new Route(curveId, now));
    }

    /** The route remembered for {@code anchor}, or null if there isn't a fresh one. */
    @Nullable Integer at(BlockPos anchor, long now) {
        Route route = routes.get(anchor);
        // An entry exactly 200 ticks old still counts.
        return route == null || now - route.time() > MEMORY_TICKS ? null : route.curveId();
    }
}
