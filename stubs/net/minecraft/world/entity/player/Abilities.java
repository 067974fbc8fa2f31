// Stand-in for Minecraft's player Abilities (host code, not served here).
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative building: nothing is used up. */
    public boolean instabuild;
}
