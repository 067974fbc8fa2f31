// Stand-in for Minecraft's Shapes (host code, not served here).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(null);
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    private Shapes() {}

    /**
     * Unlike Minecraft, a flat box stays non-empty here.
     */
    public static VoxelShape create(AABB box) {
        return new VoxelShape(box);
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }
}
