// Stand-in for Create's minecart controller lookup (not served here), plus couple(), the host-side
// call that couples two carts.
package com.simibubi.create.content.contraptions.minecart.capability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.Level;

public final class CapabilityMinecartController {
    private static final Map<Level, Map<UUID, MinecartController>> CONTROLLERS = new HashMap<>();

    private CapabilityMinecartController() {}

    public static synchronized MinecartController getIfPresent(Level level, UUID cartId) {
        return CONTROLLERS.getOrDefault(level, Map.of()).get(cartId);
    }

    /** Couples {@code connected} behind {@code main}. */
    public static synchronized void couple(AbstractMinecart main, AbstractMinecart connected) {
        Map<UUID, MinecartController> controllers = CONTROLLERS.computeIfAbsent(main.level(), l -> new HashMap<>());
        controllers.computeIfAbsent(main.getUUID(), id -> new MinecartController()).coupled[0] = connected.getUUID();
        controllers.computeIfAbsent(connected.getUUID(), id -> new MinecartController()).coupled[1] = main.getUUID();
    }
}
