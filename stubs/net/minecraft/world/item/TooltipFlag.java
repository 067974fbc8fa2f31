// Stand-in for Minecraft's TooltipFlag (host code, not served here).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
