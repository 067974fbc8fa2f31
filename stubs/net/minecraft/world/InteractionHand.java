// Stand-in for Minecraft's InteractionHand (host code, not served here).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
