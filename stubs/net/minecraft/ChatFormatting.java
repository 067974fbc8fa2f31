// Stand-in for Minecraft's ChatFormatting (host code, not served here).
package net.minecraft;

public enum ChatFormatting {
    RED, GREEN, GOLD, GRAY
}
