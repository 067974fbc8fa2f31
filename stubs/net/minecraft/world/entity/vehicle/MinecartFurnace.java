// Stand-in for Minecraft's MinecartFurnace (host code, not served here). fuel and setHasFuel are
// private in the host; they are protected here so that the class the host makes when it applies
// the mod's accessor mixin can reach them.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.level.Level;

public class MinecartFurnace extends AbstractMinecart {
    protected int fuel;
    private boolean hasFuel;
    public double xPush;
    public double zPush;

    public MinecartFurnace(Level level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected void setHasFuel(boolean hasFuel) {
        this.hasFuel = hasFuel;
    }

    public boolean hasFuel() {
        return hasFuel;
    }
}
