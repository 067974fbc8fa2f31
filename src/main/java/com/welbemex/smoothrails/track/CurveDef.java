/*
 * Stores one curve as plain values: an id, two endpoint block positions with their facings, and a
 * paid amount. The geometry is rebuilt on demand through buildPath. CODEC serves the saved data
 * and STREAM_CODEC serves the network payload.
 */
package com.welbemex.smoothrails.track;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

/**
 * One built curve — plain data, so it syncs to clients and lives in the saved data.
 * Path geometry is derived, never stored.
 */
public record CurveDef(int id, BlockPos a, Direction facingA, BlockPos b, Direction facingB, int paid) {

    /** Height of the rail centre above the block's bottom. */
    public static final double RAIL_Y = 0.0625;

    /**
     * A tag without "paid" decodes with paid set to 0, while the other five fields are required.
     */
    public static final Codec<CurveDef> CODEC =
            RecordCodecBuilder.create(i -> i.group(
                    Codec.INT.fieldOf("id").forGetter(CurveDef::id),
                    BlockPos.CODEC.fieldOf("a").forGetter(CurveDef::a),
                    Direction.CODEC.fieldOf("facing_a").forGetter(CurveDef::facingA),
                    BlockPos.CODEC.fieldOf("b").forGetter(CurveDef::b),
                    Direction.CODEC.fieldOf("facing_b").forGetter(CurveDef::facingB),
                    Codec.INT.optionalFieldOf("paid", 0).forGetter(CurveDef::paid)
            ).apply(i, CurveDef::new));

    /**
     * Fields are written and read in this exact order, so reordering any pair changes the wire
     * format for both sides.
     */
    public static final StreamCodec<ByteBuf, CurveDef> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, CurveDef::id,
                    BlockPos.STREAM_CODEC, CurveDef::a,
                    Direction.STREAM_CODEC, CurveDef::facingA,
                    BlockPos.STREAM_CODEC, CurveDef::b,
                    Direction.STREAM_CODEC, CurveDef::facingB,
                    ByteBufCodecs.VAR_INT, CurveDef::paid,
                    CurveDef::new);

    public BezierPath buildPath() {
        return buildPath(a, facingA, b, facingB);
    }

    public boolean touches(BlockPos pos) {
        // A curve touches a position only at its two endpoints, not at blocks it passes over.
        return a.equals(pos) || b.equals(pos);
    }

    public static Vec3 railCenter(BlockPos pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + RAIL_Y, pos.getZ() + 0.5);
    }

    /** The path between two rail ends, each leaving along its facing. */
    public static BezierPath buildPath(BlockPos a, Direction fa, BlockPos b, Direction fb) {
        Vec3 da = Vec3.atLowerCornerOf(fa.getNormal());
        Vec3 db = Vec3.atLowerCornerOf(fb.getNormal());
        // Each end point sits half a block out from the rail centre along its facing. For example,
        // a=(0,64,0) facing EAST gives railCenter (0.5,64.0625,0.5) and p0 (1.0,64.0625,0.5).
        Vec3 p0 = railCenter(a).add(da.scale(0.5));
        Vec3 p3 = railCenter(b).add(db.scale(0.5));
        double chord = p0.distanceTo(p3);
        // The handle length is 0.42 of the chord, clamped to 1..32 blocks. A chord of 10 gives
        // 4.2, a chord of 2 gives 1, and a chord of 100 gives 32.
        double handle = Math.max(1, Math.min(32, chord * 0.42));
        // p2 lies beyond p3 along fb, so the curve leaves p0 along fa and arrives at p3 travelling
        // against fb.
        return new BezierPath(p0, p0.add(da.scale(handle)), p3.add(db.scale(handle)), p3);
    }
}
