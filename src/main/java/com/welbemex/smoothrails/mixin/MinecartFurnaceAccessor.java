package com.welbemex.smoothrails.mixin;

import net.minecraft.world.entity.vehicle.MinecartFurnace;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Access to a minecart furnace's {@code fuel} counter and its
 * {@code setHasFuel} method.
 */
@Mixin(MinecartFurnace.class)
public interface MinecartFurnaceAccessor {
    /**
     * Reads and writes the furnace's private fuel counter directly.
     */
    @Accessor("fuel") int smoothrails$getFuel();
    @Accessor("fuel") void smoothrails$setFuel(int fuel);
    /**
     * Calls the private setHasFuel method.
     */
    @Invoker("setHasFuel") void smoothrails$setHasFuel(boolean hasFuel);
}
