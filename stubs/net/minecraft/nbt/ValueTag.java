// Stand-in for Minecraft's number and string NBT tags (host code, not served here): one value.
package net.minecraft.nbt;

public record ValueTag(Object value) implements Tag {
}
