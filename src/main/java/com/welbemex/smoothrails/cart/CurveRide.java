package com.welbemex.smoothrails.cart;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A cart's spline-riding state: the curve it rides, the distance along that
 * curve's path, and the signed speed along it.
 */
public record CurveRide(int curveId, double distance, double speed) {

    /**
     * Field names are the saved keys; renaming one breaks stored ride state.
     */
    public static final Codec<CurveRide> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("curve").forGetter(CurveRide::curveId),
            Codec.DOUBLE.fieldOf("distance").forGetter(CurveRide::distance),
            Codec.DOUBLE.fieldOf("speed").forGetter(CurveRide::speed)
    ).apply(i, CurveRide::new));

    /**
     * An id of -1 marks no curve.
     */
    public static final CurveRide NONE = new CurveRide(-1, 0.0, 0.0);
}
