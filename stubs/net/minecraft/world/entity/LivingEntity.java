// Stand-in for Minecraft's LivingEntity (host code, not served here): a pushable mob.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    /** Sideways input: positive is left. */
    public float xxa;

    public LivingEntity(Level level) {
        super(level, 0.6f, 1.8f);
    }

    @Override
    public boolean isPushable() {
        return !isPassenger();
    }
}
