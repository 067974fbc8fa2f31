package com.welbemex.smoothrails.client;

import com.welbemex.smoothrails.SmoothRailsMod;
import com.welbemex.smoothrails.block.CurveAnchorBlock;
import com.welbemex.smoothrails.block.CurveAnchorBlockEntity;
import com.welbemex.smoothrails.track.BezierPath;
import com.welbemex.smoothrails.track.CurveDef;
import com.welbemex.smoothrails.track.TrackPlanning;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Renders rail-textured ribbons for the curves anchored at each Curve Anchor,
 * and a ghost preview of the curve while the player aims the planner.
 * <p>
 * The {@code block/rail} sprite is laid along the curve: UV.u spans the ribbon's
 * width and UV.v follows arc length, repeating once per block.
 */
public class CurveAnchorRenderer implements BlockEntityRenderer<CurveAnchorBlockEntity> {

    private static final ResourceLocation RAIL_SPRITE =
        ResourceLocation.withDefaultNamespace("block/rail");
    /** Arc-length spacing of the quads a ribbon is built from. */
    private static final double STEP = 0.25;
    /** Base lift of an unselected ribbon above the curve. */
    private static final double LIFT = 0.002;
    /** Lift separation between ribbons stacked at one anchor. */
    private static final double LAYER_STEP = 0.004;
    /** Number of lift slots unselected ribbons are spread over, keyed by curve id. */
    private static final int LAYERS = 4;
    private static final double ACTIVE_LIFT = 0.02;
    /** Base lift of an unselected ribbon at a split anchor, below the rail. */
    private static final double BELOW_RAIL = -0.008;
    /** The unselected ribbons' brightness. */
    private static final float INACTIVE_SHADE = 0.55f;
    /** Fraction of the curve over which lift and shade blend from one end's values to the other's. */
    private static final double BLEND_START = 0.45;
    private static final double BLEND_END = 0.55;
    private static final double PREVIEW_LIFT = 0.028;

    public CurveAnchorRenderer(BlockEntityRendererProvider.Context ctx) {}

    private record Layer(double lift, float shade) {}

    /** Whether an anchor offers a choice of curves, whether the curve is the selected one there, and whether the anchor is split. */
    private record SwitchEnd(boolean hasChoice, boolean selected, boolean split) {}

    @Override
    public void render(CurveAnchorBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        BlockPos pos = be.getBlockPos();
        TextureAtlasSprite sprite =
            Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(RAIL_SPRITE);

        for (CurveDef def : ClientTracks.curvesAt(pos)) {
            if (!def.a().equals(pos)) continue; // draw each curve once, at its first anchor
            BezierPath path = ClientTracks.path(def.id());
            if (path == null) continue;
            SwitchEnd endA = switchEnd(level, def.a(), def);
            SwitchEnd endB = switchEnd(level, def.b(), def);
            // Cutout discards the rail sprite's transparent pixels.
            VertexConsumer vc = buffers.getBuffer(RenderType.cutout());
            // Each end's layer falls back on the opposite end's selection; the two layers blend
            // midway along the curve.
            drawRibbon(level, pos, path, poseStack, vc, sprite,
                layer(def, endA, endB), layer(def, endB, endA), 1f, 1f, 1f, 1f);
            TrestleRenderer.draw(level, def.id(), path, pos, poseStack.last(), vc);
        }

        // Runs for every anchor, but returns early unless the planner's start is this anchor, so
        // one preview is drawn.
        renderPreview(level, pos, poseStack, buffers, sprite);
    }

    private static SwitchEnd switchEnd(ClientLevel level, BlockPos anchor, CurveDef def) {
        BlockState state = level.getBlockState(anchor);
        if (!(state.getBlock() instanceof CurveAnchorBlock)) {
            // A non-anchor endpoint has no choice, so the other end decides. If neither end has a
            // choice, both report selected and the ribbon draws as selected.
            return new SwitchEnd(false, true, false);
        }
        List<CurveDef> curves = ClientTracks.curvesAt(anchor);
        boolean split = CurveAnchorBlock.isSplit(level, anchor, state.getValue(CurveAnchorBlock.FACING));
        CurveDef selected = CurveAnchorBlock.selectCurve(level, anchor, state, curves);
        // A split anchor counts as a choice even when it holds one curve.
        return new SwitchEnd(split || curves.size() > 1, selected != null && selected.id() == def.id(), split);
    }

    /**
     * The lift and brightness a ribbon draws with at one of its ends. Unselected
     * ribbons get their lift slot from the curve's id.
     */
    private static Layer layer(CurveDef def, SwitchEnd end, SwitchEnd other) {
        // An end with a choice decides by its own selection; otherwise the other end decides.
        boolean selected = end.hasChoice() ? end.selected() : other.selected();
        if (selected) {
            // The selected lift of 0.022 sits above the highest unselected slot (0.014), so the
            // selected ribbon is never hidden.
            return new Layer(0.022, 1f);
        }
        // floorMod keeps the slot in 0..3 even for negative ids, e.g. id -1 gets slot 3. Ids four
        // apart share a slot. Lifts run 0.002 to 0.014, or -0.008 to -0.020 at a split end.
        int layer = Math.floorMod(def.id(), LAYERS);
        return new Layer(end.split() ? BELOW_RAIL - LAYER_STEP * layer
                                     : LIFT + LAYER_STEP * layer, INACTIVE_SHADE);
    }

    /**
     * Ghost preview of the curve being planned from this anchor, while holding a
     * planner whose start is here and aiming at another endpoint: green if it
     * could be built, red otherwise.
     */
    private void renderPreview(ClientLevel level, BlockPos pos, PoseStack poseStack,
                               MultiBufferSource buffers, TextureAtlasSprite sprite) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !(mc.hitResult instanceof BlockHitResult hit)
            || hit.getType() != HitResult.Type.BLOCK) return;

        // The planner may be in either hand.
        GlobalPos start = plannerStart(mc.player.getMainHandItem());
        if (start == null) start = plannerStart(mc.player.getOffhandItem());
        // The stored start must be this anchor and in this dimension.
        if (start == null || !start.pos().equals(pos) || !start.dimension().equals(level.dimension())) return;

        BlockPos target = hit.getBlockPos();
        BlockState targetState = level.getBlockState(target);
        // Aiming at the start itself, or at a block that is not an endpoint, draws nothing.
        if (target.equals(pos) || !TrackPlanning.isEndpoint(targetState)) return;

        List<CurveDef> startCurves = ClientTracks.curvesAt(pos);
        List<CurveDef> endCurves = ClientTracks.curvesAt(target);
        Direction fa = TrackPlanning.resolveFacing(level.getBlockState(pos), pos, target, !startCurves.isEmpty());
        Direction fb = TrackPlanning.resolveFacing(targetState, target, pos, !endCurves.isEmpty());

        BezierPath path = CurveDef.buildPath(pos, fa, target, fb);
        // A null from validate counts as buildable. Both ends also need room for one more curve
        // under the facing just resolved.
        boolean ok = TrackPlanning.validate(pos, target, path) == null
            && startCurves.size() < CurveAnchorBlock.maxCurves(level, pos, fa)
            && endCurves.size() < CurveAnchorBlock.maxCurves(level, target, fb);
        // Translucent, so the preview's 0.6 alpha applies.
        VertexConsumer vc = buffers.getBuffer(RenderType.translucent());
        // One layer at both ends means no blend; 0.030 clears the selected ribbon's 0.022.
        Layer ghost = new Layer(0.030, 1f);
        if (ok) drawRibbon(level, pos, path, poseStack, vc, sprite, ghost, ghost, 0.55f, 1f, 0.55f, 0.6f);
        else drawRibbon(level, pos, path, poseStack, vc, sprite, ghost, ghost, 1f, 0.35f, 0.35f, 0.6f);
    }

    private static GlobalPos plannerStart(ItemStack stack) {
        return stack.is(SmoothRailsMod.TRACK_PLANNER.get())
            ? stack.get(SmoothRailsMod.PLANNER_START.get()) : null;
    }

    /**
     * Draws a double-sided ribbon along the path in quads ending on the
     * {@link #STEP} grid, with positions relative to {@code origin}.
     */
    private static void drawRibbon(ClientLevel level, BlockPos origin, BezierPath path,
                                   PoseStack poseStack, VertexConsumer vc, TextureAtlasSprite sprite,
                                   Layer start, Layer end, float r, float g, float b, float a) {
        PoseStack.Pose pose = poseStack.last();
        Vec3 base = Vec3.atLowerCornerOf(origin);
        double len = path.length();
        Edge prev = edge(level, path, 0.0, base, start, end);

        // The 1e-6 margin keeps a near-zero final quad from being drawn; a zero-length path draws
        // nothing.
        for (double s0 = 0.0; s0 < len - 1e-6;) {
            // Next boundary on the STEP grid, snapped past float noise.
            double s1 = Math.min(len, Math.floor(s0 / STEP + 1e-6) * STEP + STEP);
            Edge next = edge(level, path, s1, base, start, end);
            // V is the position within the current block of arc length.
            double tile = Math.floor(s0 + 1e-6);
            float v0 = sprite.getV((float) (s0 - tile));
            float v1 = sprite.getV((float) (s1 - tile));
            float uL = sprite.getU(0f);
            float uR = sprite.getU(1f);

            // Front face
            Vec3 n = prev.normal;
            vertex(vc, pose, prev.left, uL, v0, prev.light, n, r * prev.shade, g * prev.shade, b * prev.shade, a);
            vertex(vc, pose, prev.right, uR, v0, prev.light, n, r * prev.shade, g * prev.shade, b * prev.shade, a);
            vertex(vc, pose, next.right, uR, v1, next.light, n, r * next.shade, g * next.shade, b * next.shade, a);
            vertex(vc, pose, next.left, uL, v1, next.light, n, r * next.shade, g * next.shade, b * next.shade, a);
            // Back face
            Vec3 m = n.scale(-1.0);
            vertex(vc, pose, next.left, uL, v1, next.light, m, r * next.shade, g * next.shade, b * next.shade, a);
            vertex(vc, pose, next.right, uR, v1, next.light, m, r * next.shade, g * next.shade, b * next.shade, a);
            vertex(vc, pose, prev.right, uR, v0, prev.light, m, r * prev.shade, g * prev.shade, b * prev.shade, a);
            vertex(vc, pose, prev.left, uL, v0, prev.light, m, r * prev.shade, g * prev.shade, b * prev.shade, a);
            prev = next;
            s0 = s1;
        }
    }

    private record Edge(Vec3 left, Vec3 right, Vec3 normal, int light, float shade) {}

    private static Edge edge(ClientLevel level, BezierPath path, double s, Vec3 base,
                             Layer a, Layer b) {
        // Lift and shade blend from the start layer to the end layer between
        // BLEND_START and BLEND_END of the curve's length.
        double blend = Mth.clamp((s / path.length() - BLEND_START)
            / (BLEND_END - BLEND_START), 0.0, 1.0);
        double lift = Mth.lerp(blend, a.lift(), b.lift());
        float shade = Mth.lerp((float) blend, a.shade(), b.shade());
        Vec3 p = path.pointAt(s);
        Vec3 t = path.tangentAt(s);
        // Horizontal perpendicular to the tangent. A vertical tangent makes it zero, so the x axis
        // is used instead.
        Vec3 side = new Vec3(-t.z, 0, t.x);
        side = side.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : side.normalize();
        // The y component of side × t is tx² + tz², never negative, so up never points downward. A
        // flat tangent (1,0,0) gives up (0,1,0).
        Vec3 up = side.cross(t).normalize();
        Vec3 c = p.add(up.scale(lift)).subtract(base);
        // Sampling 0.1 above means a point lying on a block's top face reads the space above that
        // block.
        int light = LevelRenderer.getLightColor(level, BlockPos.containing(p.x, p.y + 0.1, p.z));
        // Half a block on each side makes the ribbon one block wide.
        return new Edge(c.subtract(side.scale(0.5)), c.add(side.scale(0.5)), up, light, shade);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, Vec3 p, float u, float v,
                               int light, Vec3 n, float r, float g, float b, float a) {
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
          .setColor(r, g, b, a)
          .setUv(u, v)
          .setLight(light)
          .setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
    }

    @Override
    public boolean shouldRenderOffScreen(CurveAnchorBlockEntity be) {
        return true; // ribbons reach beyond the anchor's own block
    }

    public int getViewDistance() {
        return 256;
    }

    @Override
    public AABB getRenderBoundingBox(CurveAnchorBlockEntity be) {
        // An infinite box keeps ribbons reaching past the anchor from being culled.
        return AABB.INFINITE;
    }
}
