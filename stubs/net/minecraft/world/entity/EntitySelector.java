// Stand-in for Minecraft's EntitySelector (host code, not served here).
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
    private EntitySelector() {}

    /** Entities that {@code entity} can push: pushable ones that do not ride with it. */
    public static Predicate<Entity> pushableBy(Entity entity) {
        return e -> e.isPushable() && !entity.hasPassenger(e) && !e.hasPassenger(entity);
    }
}
