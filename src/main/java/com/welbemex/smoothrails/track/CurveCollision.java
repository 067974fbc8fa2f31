package com.welbemex.smoothrails.track;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Collision boxes laid along curves. Built once per curve set and spatially
 * hashed, so a query only looks at the cells it overlaps.
 */
public final class CurveCollision {

    public static final CurveCollision EMPTY = new CurveCollision();

    /** Sample spacing along the arc. */
    private static final double STEP = 0.125;
    private static final double THICKNESS = 0.125;
    /** Boxes on each side of the centre line. */
    private static final int LANES = 2;
    private static final double LANE_OFFSET = 0.2;
    private static final double HALF = 0.1;
    /** 4-block cells. */
    private static final int CELL_SHIFT = 2;

    private final Long2ObjectOpenHashMap<List<AABB>> cells = new Long2ObjectOpenHashMap<>();

    private CurveCollision() {}

    public static CurveCollision build(Iterable<BezierPath> paths) {
        CurveCollision c = new CurveCollision();
        for (BezierPath path : paths) {
            double len = path.length();
            // At least one step so a zero-length path still gets boxes at both ends; spacing is at
            // most STEP.
            int n = Math.max(1, (int) Math.ceil(len / STEP));
            for (int i = 0; i <= n; i++) {
                double s = len * i / n;
                Vec3 p = path.pointAt(s);
                Vec3 t = path.tangentAt(s);
                // Horizontal perpendicular to the tangent; a vertical tangent has none, so the x
                // axis is used.
                Vec3 side = new Vec3(-t.z, 0, t.x);
                side = side.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : side.normalize();
                double horizontal = Math.sqrt(t.x * t.x + t.z * t.z);
                // Grade is rise over run; near-vertical tangents count as flat to avoid a huge
                // ratio.
                double grade = horizontal < 1e-3 ? 0 : Math.abs(t.y) / horizontal;
                // Lower the box top on slopes, with the grade capped at 2.
                double top = p.y - HALF * Math.min(grade, 2);
                // Five boxes across the track, from -2 to +2 lanes of 0.2 blocks, spanning 0.8
                // blocks plus box width.
                for (int lane = -LANES; lane <= LANES; lane++) {
                    double x = p.x + side.x * LANE_OFFSET * lane;
                    double z = p.z + side.z * LANE_OFFSET * lane;
                    c.add(new AABB(x - HALF, top - THICKNESS, z - HALF, x + HALF, top, z + HALF));
                }
            }
        }
        return c;
    }

    private void add(AABB box) {
        // A box straddling a cell border is stored in every cell it overlaps, as the same
        // instance.
        for (int cx = cell(box.minX); cx <= cell(box.maxX); cx++)
            for (int cz = cell(box.minZ); cz <= cell(box.maxZ); cz++)
                cells.computeIfAbsent(key(cx, cz), k -> new ArrayList<>()).add(box);
    }

    public boolean isEmpty() {
        return cells.isEmpty();
    }

    public List<VoxelShape> shapesIn(AABB area) {
        // Fast exit for an empty curve set; the list and seen set are only allocated once a box
        // actually hits.
        if (cells.isEmpty()) return Collections.emptyList();
        List<VoxelShape> out = null;
        /*
         * Boxes near a cell edge land in two cells but must yield one shape.
         * Tracked by identity — the cells hold the same box instances.
         */
        Set<AABB> seen = null;
        for (int cx = cell(area.minX); cx <= cell(area.maxX); cx++) {
            for (int cz = cell(area.minZ); cz <= cell(area.maxZ); cz++) {
                List<AABB> boxes = cells.get(key(cx, cz));
                if (boxes == null) continue;
                for (AABB box : boxes) {
                    if (!box.intersects(area)) continue;
                    if (out == null) {
                        out = new ArrayList<>();
                        seen = Collections.newSetFromMap(new IdentityHashMap<>());
                    }
                    if (seen.add(box)) out.add(Shapes.create(box));
                }
            }
        }
        return out == null ? Collections.emptyList() : out;
    }

    private static int cell(double coord) {
        // Floor before shifting so negative coordinates map correctly: -0.5 floors to -1, giving
        // cell -1, not 0.
        return Mth.floor(coord) >> CELL_SHIFT;
    }

    private static long key(int cx, int cz) {
        // Packs both signed cell indices into one long; masking cz keeps its sign bits from
        // overwriting cx.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }
}
