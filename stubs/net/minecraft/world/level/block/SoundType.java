// Stand-in for Minecraft's SoundType (host code, not served here).
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType METAL = new SoundType();

    private SoundType() {}
}
