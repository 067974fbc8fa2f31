package com.welbemex.smoothrails.client;

import com.welbemex.smoothrails.track.BezierPath;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Draws support trestles under elevated curves: a top crossbeam plus posts
 * dropping to the ground wherever the curve floats more than a short gap
 * above it. Nothing is placed in the world.
 */
final class TrestleRenderer {
    private static final ResourceLocation POST_SPRITE =
            ResourceLocation.withDefaultNamespace("block/stripped_oak_log");
    /** One support every so many blocks of arc length. */
    private static final double SPACING = 2.0;
    /** Minimum drop from post top to ground for a support to be drawn. */
    private static final double MIN_GAP = 0.3;
    private static final double POST_HALF = 0.125;
    private static final double CAP_HALF_WIDTH = 0.55; // across the rail
    private static final double CAP_HALF_DEPTH = 0.15; // along the rail
    private static final double CAP_HALF_HEIGHT = 0.0625;
    /** Terrain sampling cadence, so trestles follow world changes. */
    private static final int RESCAN_TICKS = 20;

    private record Support(Vec3 rail, Vec3 up, Vec3 side, Vec3 forward, double groundY) {}
    private record Cached(BezierPath path, long tick, List<Support> supports) {}

    private static final Map<Integer, Cached> CACHE = new HashMap<>();

    private TrestleRenderer() {}

    /**
     * Emits trestles for one curve; vertices are written relative to
     * {@code origin}.
     */
    static void draw(ClientLevel level, int curveId, BezierPath path, BlockPos origin,
                     PoseStack.Pose pose, VertexConsumer vc) {
        List<Support> supports = supports(level, curveId, path);
        if (supports.isEmpty()) {
            return;
        }
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(POST_SPRITE);
        Vec3 base = Vec3.atLowerCornerOf(origin);
        Vec3 up = new Vec3(0, 1, 0);

        for (Support s : supports) {
            // The crossbeam hangs just under the rail point along the tilted up axis.
            Vec3 capCenter = s.rail.subtract(s.up.scale(0.0675));
            box(vc, pose, capCenter.subtract(base), s.side, s.up,
                    CAP_HALF_WIDTH, CAP_HALF_HEIGHT, CAP_HALF_DEPTH,
                    sprite, 1f, 0.125f, light(level, capCenter));

            // Posts stop at the underside of the crossbeam.
            double top = capCenter.y - CAP_HALF_HEIGHT;
            Vec3 postSide = new Vec3(-s.forward.z, 0, s.forward.x); // horizontal, across the rail
            // Cover the drop in one-block slices so the texture repeats
            // instead of stretching over a tall post.
            for (double y = s.groundY; y < top - 0.001; y += 1.0) {
                // The last slice is trimmed so the post ends exactly at the crossbeam. For
                // example, a drop of 2.4 gives slices of 1, 1 and 0.4.
                double h = Math.min(1.0, top - y);
                Vec3 c = new Vec3(s.rail.x, y + h / 2, s.rail.z);
                box(vc, pose, c.subtract(base), postSide, up,
                        POST_HALF, h / 2, POST_HALF,
                        sprite, 0.25f, (float) h, light(level, c));
            }
        }
    }

    private static List<Support> supports(ClientLevel level, int curveId, BezierPath path) {
        long now = level.getGameTime();
        Cached cached = CACHE.get(curveId);
        // The cache is reused only while the same path object is current and fewer than
        // RESCAN_TICKS ticks have passed; a game time that went backwards also forces a rescan.
        if (cached != null && cached.path == path && now - cached.tick < RESCAN_TICKS
                && now >= cached.tick) {
            return cached.supports;
        }

        List<Support> out = new ArrayList<>();
        final double len = path.length();
        // Mid-span positions.
        final int n = Math.max(1, (int) Math.floor(len / SPACING));
        // Don't scan below the lowest endpoint: ravines are bridged, not filled.
        int floorY = Mth.floor(Math.min(path.start().y, path.end().y));
        for (int i = 0; i < n; i++) {
            final double s = (i + 0.5) * len / n;
            Vec3 p = path.pointAt(s);
            Vec3 t = path.tangentAt(s);
            Vec3 forward = new Vec3(t.x, 0, t.z);
            // A vertical tangent has no horizontal part, so a fixed axis stands in to avoid
            // normalizing a zero vector.
            forward = forward.lengthSqr() < 1.0E-8 ? new Vec3(1, 0, 0) : forward.normalize();
            Vec3 side = new Vec3(-t.z, 0, t.x);
            side = side.lengthSqr() < 1.0E-8 ? new Vec3(0, 0, 1) : side.normalize();
            // This gives the rail's own up, tilted with the grade, which the crossbeam is aligned
            // to.
            Vec3 up = side.cross(t).normalize();

            // A support closer than MIN_GAP to the ground is skipped, so rails lying on terrain
            // get no stubby posts.
            double postTop = p.y - 0.005 - POST_HALF;
            double ground = groundBelow(level, p, floorY);
            if (postTop - ground < MIN_GAP) {
                continue; // at/near the ground: nothing to support here
            }
            out.add(new Support(p, up, side, forward, ground));
        }
        // Empty lists are cached too, so flat curves are not rescanned every frame.
        CACHE.put(curveId, new Cached(path, now, out));
        return out;
    }

    /** Highest solid collision top at or below the rail, bounded by the scan floor. */
    private static double groundBelow(ClientLevel level, Vec3 p, int floorY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Mth.floor(p.x), Mth.floor(p.y - 0.07), Mth.floor(p.z));
        while (pos.getY() >= floorY) {
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
            if (!shape.isEmpty()) {
                // Clamping keeps the ground at or above floorY even when a shape's top lies below
                // the scan floor.
                return Math.max(floorY, pos.getY() + shape.max(Direction.Axis.Y));
            }
            pos.move(Direction.DOWN);
        }
        return floorY;
    }

    private static int light(ClientLevel level, Vec3 p) {
        return LevelRenderer.getLightColor(level, BlockPos.containing(p));
    }

    /**
     * A solid box spanned by {@code ax}, {@code ay} and their cross product;
     * each face maps onto the sprite scaled by {@code texWidth} and
     * {@code texHeight}.
     */
    private static void box(VertexConsumer vc, PoseStack.Pose pose, Vec3 c, Vec3 ax, Vec3 ay,
                            double hx, double hy, double hz, TextureAtlasSprite sprite,
                            float texWidth, float texHeight, int light) {
        Vec3[] axes = {ax, ay, ax.cross(ay)};
        double[] half = {hx, hy, hz};
        int[][] quad = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        for (int i = 0; i < 3; i++) {
            for (int sign = 1; sign >= -1; sign -= 2) {
                int a = (i + 1) % 3;
                int b = (i + 2) % 3;
                // On negative faces the two in-plane axes are swapped so the winding reverses and
                // every face points outward.
                if (sign < 0) {
                    int tmp = a;
                    a = b;
                    b = tmp;
                }
                Vec3 n = axes[i].scale(sign);
                Vec3 faceCenter = c.add(n.scale(half[i]));
                for (int[] q : quad) {
                    Vec3 v = faceCenter
                            .add(axes[a].scale(half[a] * q[0]))
                            .add(axes[b].scale(half[b] * q[1]));
                    float fu;
                    float fv;
                    // Whichever in-plane axis is ay drives V, so the texture grain always runs
                    // along ay.
                    if (a == 1) { // ay maps to the vertical texture axis
                        fu = (q[1] + 1) / 2f;
                        fv = (1 - q[0]) / 2f;
                    } else if (b == 1) {
                        fu = (q[0] + 1) / 2f;
                        fv = (1 - q[1]) / 2f;
                    } else { // end cap: full texture cross-section
                        fu = (q[0] + 1) / 2f;
                        fv = (q[1] + 1) / 2f;
                    }
                    // The U range is centred on the sprite with width texWidth; for example, 0.25
                    // covers 0.375 to 0.625.
                    float u = sprite.getU(0.5f - texWidth / 2 + texWidth * fu);
                    float vv = sprite.getV(fv * texHeight);
                    vc.addVertex(pose, (float) v.x, (float) v.y, (float) v.z)
                            .setColor(1f, 1f, 1f, 1f)
                            .setUv(u, vv)
                            .setLight(light)
                            .setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
                }
            }
        }
    }
}
