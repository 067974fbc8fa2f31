/*
 * Renders anchors through renderAnchor and inspects the recorded vertices. Solid track and
 * trestles go to the cutout buffer, and the planner preview goes to translucent. setUp lays stone
 * at y = 63 under x -2..14 and z -10..10 and logs in a planner holder. ribbonVertices gives the
 * cutout count a flat curve should produce. layers reduces each vertex to its red shade and its
 * height above the rail, which separates the selected curve from the others.
 */
package com.welbemex.smoothrails;

import static example.SmoothRailsExample.rail;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbemex.smoothrails.item.TrackPlannerItem;
import com.welbemex.smoothrails.track.CurveDef;
import example.SmoothRailsExample;
import example.SmoothRailsExample.RecordingBuffers;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RenderTest extends ThreeRails {
    ServerPlayer player;

    @BeforeEach
    void setUp() {
        player = SmoothRailsExample.logInPlanner(level, 64);
        for (int x = -2; x <= 14; x++) {
            for (int z = -10; z <= 10; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        }
    }

    List<float[]> cutout(BlockPos anchor) {
        return SmoothRailsExample.renderAnchor(Minecraft.getInstance().level, anchor).vertices.getOrDefault(RenderType.cutout(), List.of());
    }

    static int ribbonVertices(CurveDef def) {
        // Eight vertices per 0.25-block step, rounded up. The 1e-6 stops an exact length from
        // gaining a step through rounding: 15.5 / 0.25 = 62 steps, 496 vertices.
        return 8 * (int) Math.ceil(def.buildPath().length() / 0.25 - 1e-6);
    }

    /** "shade@lift" for each vertex, lift measured above the rail centre. */
    static Set<String> layers(List<float[]> vertices) {
        Set<String> out = new TreeSet<>();
        // v[3] is the red channel, used as the shade; the TreeSet keeps each shade and lift pair
        // once, sorted.
        for (float[] v : vertices) out.add(String.format("%.2f@%.3f", v[3], v[1] - CurveDef.RAIL_Y));
        return out;
    }

    @Test
    void eachCurveIsDrawnOnceAtItsFirstAnchorInItsLayer() {
        CurveDef first = TrackPlannerItem.build(level, A, B, 0);
        CurveDef second = TrackPlannerItem.build(level, A, C, 0);
        List<float[]> atA = cutout(A);
        // Both curves are drawn at A, their shared first anchor, and nothing is drawn at B.
        assertEquals(ribbonVertices(first) + ribbonVertices(second), atA.size());
        assertEquals(List.of(), cutout(B));
        // Unpowered, the first curve is selected (lift 0.022, full shade); the second sits in
        // its id's slot (0.002 + 0.004 * 2) at 0.55 shade.
        assertEquals(Set.of("1.00@0.022", "0.55@0.010"), layers(atA));

        level.setBlock(A.relative(Direction.NORTH), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // Powered, the second curve is selected at 0.022 and full shade, and the first drops to
        // its slot, 0.002 + 0.004 * 1 = 0.006, at 0.55.
        assertEquals(Set.of("0.55@0.006", "1.00@0.022"), layers(cutout(A)));
    }

    @Test
    void raisedCurvesStandOnTrestles() {
        BlockPos high = new BlockPos(14, 68, 0);
        BlockPos low = new BlockPos(-2, 64, 0);
        rail(level, high, RailShape.EAST_WEST);
        rail(level, low, RailShape.EAST_WEST);
        CurveDef raised = TrackPlannerItem.build(level, low, high, 0);
        CurveDef flat = TrackPlannerItem.build(level, A, B, 0);
        // Anything beyond the ribbon count is trestle geometry, which comes in groups of 24
        // vertices; the raised curve climbs 4 blocks from low to high.
        int trestles = cutout(raised.a()).size() - ribbonVertices(raised);
        assertTrue(trestles > 0 && trestles % 24 == 0, "trestle vertices: " + trestles);
        // The flat curve over stone adds no trestles.
        assertEquals(ribbonVertices(flat), cutout(A).size());
    }

    @Test
    void plannerPreviewIsGreenWhereACurveFitsAndRedWhereNot() {
        BlockPos far = new BlockPos(70, 64, 0);
        rail(level, far, RailShape.EAST_WEST);
        SmoothRailsExample.useOn(player, A);
        for (BlockPos target : List.of(B, far)) {
            // Aiming at a target with a start set makes the start anchor draw a translucent
            // preview toward it.
            Minecraft.getInstance().hitResult = new BlockHitResult(Vec3.atLowerCornerOf(target), Direction.UP, target, false);
            RecordingBuffers buffers = SmoothRailsExample.renderAnchor(Minecraft.getInstance().level, A);
            List<float[]> preview = buffers.vertices.get(RenderType.translucent());
            // Every preview vertex has the same colour: green with alpha 0.6 for B, red for far,
            // which is over 64 blocks away.
            float[] expected = target == B ? new float[]{0.55f, 1f, 0.55f, 0.6f} : new float[]{1f, 0.35f, 0.35f, 0.6f};
            assertTrue(preview.size() > 0);
            for (float[] v : preview) assertEquals(List.of(expected[0], expected[1], expected[2], expected[3]), List.of(v[3], v[4], v[5], v[6]));
        }
        // Cleared so later tests render without a preview.
        Minecraft.getInstance().hitResult = null;
    }
}
