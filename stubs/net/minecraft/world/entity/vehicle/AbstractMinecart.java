// Stand-in for Minecraft's AbstractMinecart (host code, not served here). Its own tick is plain:
// position += motion.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class AbstractMinecart extends Entity {
    private int hurtTime;
    private float damage;

    protected AbstractMinecart(Level level, double x, double y, double z) {
        super(level, 0.98f, 0.7f);
        setPos(x, y, z);
    }

    @Override
    public void tick() {
        // No rail following, gravity, friction or collision here, unlike Minecraft's minecart
        // tick.
        setPos(position().add(getDeltaMovement()));
    }

    @Override
    public boolean isPushable() {
        return true;
    }

    public boolean canBeRidden() {
        return false;
    }

    public int getHurtTime() { return hurtTime; }
    public void setHurtTime(int hurtTime) { this.hurtTime = hurtTime; }
    public float getDamage() { return damage; }
    public void setDamage(float damage) { this.damage = damage; }
}
