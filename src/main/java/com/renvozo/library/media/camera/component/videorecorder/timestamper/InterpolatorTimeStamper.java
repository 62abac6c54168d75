package com.renvozo.library.media.camera.component.videorecorder.timestamper;

/**
 * Speeds the recording up and down along a time curve: the cubic Bezier from (0, 0) to (1, 1)
 * with two control points maps the share of the maximum duration recorded to the share written.
 * Frames past the maximum duration are dropped.
 */
public class InterpolatorTimeStamper extends AbsTimeStamper {

    private final long maxDurationNs;
    private float x1;
    private float y1 = 0f;
    private float x2 = 1f;
    private float y2 = 1f;

    /** @param maxDurationMs the length of the recording the curve spans, in milliseconds */
    public InterpolatorTimeStamper(long maxDurationMs) {
        this.maxDurationNs = maxDurationMs * 1_000_000L;
    }

    /** The curve's control points, each coordinate 0..1 (x1 = y1, x2 = y2: no change of speed). */
    public void setControlPoints(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public boolean accept(long offsetNs) {
        return maxDurationNs > 0 && offsetNs <= maxDurationNs;
    }

    @Override
    public long convert(long offsetNs) {
        double x = (double) offsetNs / maxDurationNs;
        double u = solveCurveX(x);
        return Math.round(bezier(u, y1, y2) * maxDurationNs);
    }

    /** One coordinate of the curve at parameter u. */
    private static double bezier(double u, double p1, double p2) {
        double v = 1 - u;
        return 3 * v * v * u * p1 + 3 * v * u * u * p2 + u * u * u;
    }

    /** The parameter at which the curve's x is {@code x} (bisection: x rises with u for x1, x2 in 0..1). */
    private double solveCurveX(double x) {
        double lo = 0;
        double hi = 1;
        for (int i = 0; i < 50; i++) {
            double mid = (lo + hi) / 2;
            if (bezier(mid, x1, x2) < x) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return (lo + hi) / 2;
    }
}
