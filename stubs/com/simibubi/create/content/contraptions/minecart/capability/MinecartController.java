// Stand-in for Create's minecart controller (not served here): which carts a cart is coupled to.
package com.simibubi.create.content.contraptions.minecart.capability;

import java.util.UUID;

public class MinecartController {
    final UUID[] coupled = new UUID[2];

    /** The cart this one pulls (asMain) or the cart pulling this one (otherwise); null if none. */
    public UUID getCoupledCart(boolean asMain) {
        return coupled[asMain ? 0 : 1];
    }
}
