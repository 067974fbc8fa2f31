// Stand-in for Minecraft's CreativeModeTab (host code, not served here): a type for tab keys.
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {}
}
