/*
 * Models a cubic Bezier curve through four control points and lets callers look it up by distance
 * along the arc instead of by raw parameter. The constructor samples the curve into parallel
 * tables of parameter and cumulative length. pointAt and tangentAt binary-search those tables to
 * turn a distance into a parameter. Distances before the start or past the end extrapolate in a
 * straight line along the end tangents.
 */
package com.welbemex.smoothrails.track;

import net.minecraft.world.phys.Vec3;

/** The path a train follows: immutable, with length-parameterised lookups. */
public final class BezierPath {

    private final Vec3 p0, p1, p2, p3;
    /** Arc-length samples: {@code lutT[i]} ↦ {@code lutS[i]}. */
    private final double[] lutT;
    private final double[] lutS;
    private final double length;

    public BezierPath(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3) {
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        double upper = p0.distanceTo(p1) + p1.distanceTo(p2) + p2.distanceTo(p3);
        // The control polygon's length bounds the arc length from above, and the curve is sampled
        // about 8 times per block of it, clamped to 32..2048. For example, a 10-block polygon
        // gives 80 samples and a 0.5-block one gives 32.
        int samples = Math.max(32, Math.min(2048, (int) Math.ceil(upper * 8)));
        lutT = new double[samples + 1];
        lutS = new double[samples + 1];
        Vec3 prev = p0;
        double acc = 0;
        for (int i = 0; i <= samples; i++) {
            double t = (double) i / samples;
            Vec3 p = pointAtT(t);
            // On the first pass p equals p0, so lutS[0] is 0 and lutS rises monotonically to the
            // total length.
            acc += p.distanceTo(prev);
            prev = p;
            lutT[i] = t;
            lutS[i] = acc;
        }
        length = acc;
    }

    public double length() {
        return length;
    }

    public Vec3 start() {
        return p0;
    }

    public Vec3 end() {
        return p3;
    }

    public Vec3 pointAt(double s) {
        // Negative s has no Bezier parameter, so the point is placed on the straight line leaving
        // p0 backwards along the start tangent.
        if (s < 0) return p0.add(startTangent().scale(s));
        if (s > length) return p3.add(endTangent().scale(s - length));
        return pointAtT(tAt(s));
    }

    public Vec3 tangentAt(double s) {
        if (s <= 0) return startTangent();
        if (s >= length) return endTangent();
        return derivAtT(tAt(s)).normalize();
    }

    /** Direction at the start, also used when overshooting the start. */
    private Vec3 startTangent() {
        Vec3 d = p1.subtract(p0);
        // A zero-length handle gives no direction, so the chord from p0 to p3 is used instead.
        return d.lengthSqr() > 1e-9 ? d.normalize() : p3.subtract(p0).normalize();
    }

    private Vec3 endTangent() {
        Vec3 d = p3.subtract(p2);
        return d.lengthSqr() > 1e-9 ? d.normalize() : p3.subtract(p0).normalize();
    }

    /** Inverts {@code s(t)} by interpolating between the two bracketing samples. */
    private double tAt(double s) {
        int lo = 0, hi = lutS.length - 1;
        // The loop keeps lutS[lo] < s <= lutS[hi] for s inside the table, narrowing to two
        // adjacent samples.
        while (hi - lo > 1) {
            int mid = (lo + hi) >>> 1;
            if (lutS[mid] < s) lo = mid;
            else hi = mid;
        }
        double span = lutS[hi] - lutS[lo];
        // For example, with lutS[lo]=2.0, lutS[hi]=2.5 and s=2.25, f is 0.5, giving t midway
        // between the two samples. Coincident samples make span zero, so f falls back to 0 instead
        // of dividing by it.
        double f = span > 1e-9 ? (s - lutS[lo]) / span : 0;
        return lutT[lo] + (lutT[hi] - lutT[lo]) * f;
    }

    private Vec3 pointAtT(double t) {
        double u = 1 - t;
        // Cubic Bernstein weights; they sum to 1 for any t.
        double a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
        return new Vec3(
                a * p0.x + b * p1.x + c * p2.x + d * p3.x,
                a * p0.y + b * p1.y + c * p2.y + d * p3.y,
                a * p0.z + b * p1.z + c * p2.z + d * p3.z);
    }

    private Vec3 derivAtT(double t) {
        double u = 1 - t;
        double a = 3 * u * u, b = 6 * u * t, c = 3 * t * t;
        return p1.subtract(p0).scale(a).add(p2.subtract(p1).scale(b)).add(p3.subtract(p2).scale(c));
    }
}
