// Stand-in for Minecraft's NBT Tag (host code, not served here).
package net.minecraft.nbt;

public interface Tag {
    int TAG_COMPOUND = 10;
}
