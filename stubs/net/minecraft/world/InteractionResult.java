// Stand-in for Minecraft's InteractionResult (host code, not served here).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
