package com.welbemex.smoothrails.cart;

/**
 * A cart's latched steering order: which side the rider wants, and until
 * which game time the request holds.
 */
public record SteerIntent(int dir, long until) {

    public static final SteerIntent NONE = new SteerIntent(0, 0);

    /** The live direction at {@code gameTime}, 0 once the latch has run out. */
    public int activeDir(long gameTime) {
        // Inclusive: the request still holds on the tick equal to until.
        return gameTime <= until ? dir : 0;
    }
}
