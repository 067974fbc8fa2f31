package com.welbemex.smoothrails.block;

import com.welbemex.smoothrails.SmoothRailsMod;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity for the curve anchor. Holds no per-curve data — the curves live in the
 * world's {@link com.welbemex.smoothrails.track.TrackSavedData}. The block entity gives the anchor
 * a block entity renderer.
 */
public class CurveAnchorBlockEntity extends BlockEntity {

    /**
     * CURVE_ANCHOR_BE must already be registered when this runs; in practice it only runs after
     * registry setup, when anchors are placed or loaded.
     */
    public CurveAnchorBlockEntity(BlockPos pos, BlockState state) {
        super(SmoothRailsMod.CURVE_ANCHOR_BE.get(), pos, state);
    }
}
