/*
 * Before each test, builds a new level with three rails: A at the origin running east-west, and B
 * and C twelve blocks east of it, eight blocks south and north, running north-south. JUnit runs
 * this setup before any @BeforeEach in a subclass, so subclasses can build curves between these
 * rails in their own setup.
 */
package com.welbemex.smoothrails;

import static example.SmoothRailsExample.rail;

import example.SmoothRailsExample;

import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.properties.RailShape;
import org.junit.jupiter.api.BeforeEach;

/** A loaded mod and a new level with three straight rails: A east-west, B and C north-south. */
public abstract class ThreeRails {
    public static final BlockPos A = new BlockPos(0, 64, 0);
    public static final BlockPos B = new BlockPos(12, 64, 8);
    public static final BlockPos C = new BlockPos(12, 64, -8);
    protected ServerLevel level;

    @BeforeEach
    void layRails() {
        SmoothRailsExample.loadMod();
        // A new empty map serves as the level's disk, so no track data from an earlier test is
        // loaded.
        level = SmoothRailsExample.newLevel(new HashMap<>());
        rail(level, A, RailShape.EAST_WEST);
        rail(level, B, RailShape.NORTH_SOUTH);
        rail(level, C, RailShape.NORTH_SOUTH);
    }
}
