// Stand-in for Minecraft's Registry (host code, not served here): a type marker for registry keys.
package net.minecraft.core;

public interface Registry<T> {
}
