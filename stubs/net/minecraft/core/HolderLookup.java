// Stand-in for Minecraft's HolderLookup (host code, not served here).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
