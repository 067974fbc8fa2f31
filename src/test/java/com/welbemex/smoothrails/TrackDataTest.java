/*
 * Tests the saved track data. Curves and the id counter round-trip through an in-memory disk map,
 * loading raises a stale counter and drops a malformed entry, and collision lookups on the server
 * and through ClientTracks follow adds and removals. Each test loads the mod and builds its own
 * level, so nothing carries over between tests. The last test builds a path and its collision
 * directly, with no level.
 */
package com.welbemex.smoothrails;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbemex.smoothrails.client.ClientTracks;
import com.welbemex.smoothrails.item.TrackPlannerItem;
import com.welbemex.smoothrails.track.BezierPath;
import com.welbemex.smoothrails.track.CurveCollision;
import com.welbemex.smoothrails.track.CurveDef;
import com.welbemex.smoothrails.track.TrackSavedData;
import example.SmoothRailsExample;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class TrackDataTest {
    static final BlockPos A = new BlockPos(0, 64, 0);
    static final BlockPos B = new BlockPos(12, 64, 8);

    @Test
    void curvesSurviveSaveAndLoadAndIdsAreNotReused() {
        SmoothRailsExample.loadMod();
        Map<String, CompoundTag> disk = new HashMap<>();
        ServerLevel level = SmoothRailsExample.newLevel(disk);
        SmoothRailsExample.rail(level, A, RailShape.EAST_WEST);
        SmoothRailsExample.rail(level, B, RailShape.NORTH_SOUTH);
        CurveDef built = TrackPlannerItem.build(level, A, B, 16);
        // A second curve is added and deleted at once, so it uses up an id but is not saved.
        CurveDef gone = TrackSavedData.get(level).add(level, new BlockPos(0, 64, 20), Direction.EAST, new BlockPos(9, 64, 20), Direction.WEST, 9);
        TrackSavedData.get(level).removeAllAt(level, gone.a());
        // Saving writes into disk, the same map the reloaded level reads from.
        level.getDataStorage().save();

        ServerLevel reloaded = SmoothRailsExample.newLevel(disk);
        TrackSavedData data = TrackSavedData.get(reloaded);
        assertEquals(List.of(built), List.copyOf(data.all()));
        CurveDef next = data.add(reloaded, A, Direction.EAST, new BlockPos(12, 64, -8), Direction.SOUTH, 0);
        // The next id follows the deleted curve's id, so ids come from the saved counter and a
        // deleted curve's id is not handed out again.
        assertEquals(gone.id() + 1, next.id());
    }

    @Test
    void loadRaisesNextIdPastLoadedIdsAndDropsBrokenEntries() {
        SmoothRailsExample.loadMod();
        Map<String, CompoundTag> disk = new HashMap<>();
        ServerLevel level = SmoothRailsExample.newLevel(disk);
        CurveDef five = new CurveDef(5, A, Direction.EAST, B, Direction.NORTH, 3);
        TrackSavedData.get(level).add(level, A, Direction.EAST, B, Direction.NORTH, 3);
        level.getDataStorage().save();
        // The first disk entry is taken as the track data, so this level must have saved only that
        // one entry.
        CompoundTag tag = disk.values().iterator().next();
        // The counter is set to 1 while the saved curve's id becomes 5, and an empty entry is
        // appended; 10 is the NBT type id for compound tags.
        tag.putInt("next_id", 1);
        ListTag curves = tag.getList("curves", 10);
        ((CompoundTag) curves.get(0)).putInt("id", 5);
        curves.add(new CompoundTag());

        TrackSavedData data = TrackSavedData.get(SmoothRailsExample.newLevel(disk));
        assertEquals(List.of(five), List.copyOf(data.all()));
        // Loading must raise the counter from 1 to one past the highest loaded id, 5, so the next
        // add gets 6.
        assertEquals(6, data.add(level, B, Direction.SOUTH, new BlockPos(20, 64, 8), Direction.WEST, 0).id());
    }

    @Test
    void collisionQueriesSeeBoxesAlongTheCurvesAndFollowChanges() {
        SmoothRailsExample.loadMod();
        ServerLevel level = SmoothRailsExample.newLevel(new HashMap<>());
        ServerPlayer.logIn(level);
        TrackSavedData data = TrackSavedData.get(level);
        // onCurve is a thin box around x 4.05, z 0.5 that spans the path height 64.0625 on the
        // straight curve from A; away lies 5 blocks south of the path.
        AABB onCurve = new AABB(4, 63.9, 0.4, 4.1, 64.1, 0.6);
        AABB away = new AABB(4, 63.9, 5, 5, 64.1, 6);
        assertTrue(data.collision().shapesIn(onCurve).isEmpty());

        data.add(level, A, Direction.EAST, new BlockPos(10, 64, 0), Direction.WEST, 0);

        // Right after add, both the server collision and ClientTracks' collision must see the
        // curve, and after removeAllAt both must drop it.
        for (CurveCollision collision : List.of(data.collision(), ClientTracks.collision())) {
            assertTrue(!collision.shapesIn(onCurve).isEmpty());
            assertTrue(collision.shapesIn(away).isEmpty());
        }
        data.removeAllAt(level, A);
        assertTrue(data.collision().shapesIn(onCurve).isEmpty());
        assertTrue(ClientTracks.collision().shapesIn(onCurve).isEmpty());
    }

    @Test
    void collisionCellsWorkAcrossNegativeCoordinatesAndYieldEachBoxOnce() {
        // This path lies entirely at negative x and z, so the collision cells are checked across
        // negative coordinates.
        BezierPath path = CurveDef.buildPath(new BlockPos(-8, 64, -1), Direction.EAST, new BlockPos(-1, 64, -1), Direction.WEST);
        CurveCollision collision = CurveCollision.build(List.of(path));
        // The path runs straight from x -7 to x -1 at z -0.5, so its length is 6; the test expects
        // five boxes at each 0.125 step with both ends included: 5 * (48 + 1) = 245.
        int boxes = 5 * ((int) Math.ceil(path.length() / 0.125) + 1);
        // One query covers the whole path, so a box counted in more than one cell would push the
        // count above 245.
        assertEquals(boxes, collision.shapesIn(new AABB(-20, 0, -20, 20, 100, 20)).size());
        // This box lies just east of the path's end at x -1, in the cells around zero, and must
        // find nothing.
        assertTrue(collision.shapesIn(new AABB(-0.9, 63, -0.9, -0.1, 65, -0.1)).isEmpty());
        // A sliver at x -4.05 to -4.0 that spans the path's line at z -0.5 must hit a box.
        assertTrue(!collision.shapesIn(new AABB(-4.05, 63.9, -0.55, -4.0, 64.1, -0.45)).isEmpty());
    }
}
