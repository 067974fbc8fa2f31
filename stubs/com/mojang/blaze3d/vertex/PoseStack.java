// Stand-in for blaze3d's PoseStack (not served here): no transforms are applied, so every pose is
// the identity.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private final Pose pose = new Pose();

    public Pose last() {
        return pose;
    }

    public static final class Pose {
    }
}
