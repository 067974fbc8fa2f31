package com.welbemex.smoothrails.client;

import com.welbemex.smoothrails.track.BezierPath;
import com.welbemex.smoothrails.track.CurveCollision;
import com.welbemex.smoothrails.track.CurveDef;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Client-side copy of the track state: curve definitions, the paths built
 * from them locally, and a collision index over those paths.
 */
public final class ClientTracks {

    /**
     * Both maps are guarded by the class lock; only collision is read without it.
     */
    private static final Map<Integer, CurveDef> CURVES = new HashMap<>();
    private static final Map<Integer, BezierPath> PATHS = new HashMap<>();
    private static volatile CurveCollision collision = CurveCollision.EMPTY;

    private ClientTracks() {}

    /**
     * Paths are rebuilt locally from definitions rather than received ready-made.
     */
    public static synchronized void replaceAll(List<CurveDef> curves) {
        CURVES.clear();
        PATHS.clear();
        for (CurveDef def : curves) {
            CURVES.put(def.id(), def);
            PATHS.put(def.id(), def.buildPath());
        }
        // The index is built from a snapshot, then published by one volatile write so readers
        // never see a half-built index.
        collision = CurveCollision.build(List.copyOf(PATHS.values()));
    }

    /**
     * Volatile read without the lock; the index is replaced as a whole, so
     * a returned instance stays consistent.
     */
    public static CurveCollision collision() {
        return collision;
    }

    /**
     * Resets to the shared empty index rather than null, so collision() never returns null.
     */
    public static synchronized void clear() {
        CURVES.clear();
        PATHS.clear();
        collision = CurveCollision.EMPTY;
    }

    /** Curves touching the block at {@code pos}, sorted by id. */
    public static synchronized List<CurveDef> curvesAt(BlockPos pos) {
        // Linear scan of every curve on each call.
        List<CurveDef> out = new ArrayList<>(2);
        for (CurveDef def : CURVES.values()) {
            if (def.touches(pos)) {
                out.add(def);
            }
        }
        // Sorting by id gives a stable order that selection and rendering can depend on.
        out.sort(Comparator.comparingInt(CurveDef::id));
        return out;
    }

    public static synchronized BezierPath path(int id) {
        return PATHS.get(id);
    }
}
