// Stand-in for Minecraft's rideable Minecart (host code, not served here).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.level.Level;

public class Minecart extends AbstractMinecart {
    public Minecart(Level level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Override
    public boolean canBeRidden() {
        return true;
    }
}
