/*
 * Holds a level's curves keyed by id in persisted saved data, obtained through get. It caches one
 * BezierPath per curve id and one CurveCollision for the whole set. add and removeAllAt each drop
 * the collision cache, mark the data dirty and push the full curve list to every player in that
 * level. load rebuilds only the definitions, and paths are recomputed lazily on first lookup.
 */
package com.welbemex.smoothrails.track;

import com.welbemex.smoothrails.network.TrackSyncPayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** The server's curve store: persists to NBT and builds paths/collision lazily. */
public class TrackSavedData extends SavedData {

    private static final String NAME = "smoothrails_tracks";
    public static final int MAX_CURVES_PER_ANCHOR = 2;

    private final Map<Integer, CurveDef> curves = new HashMap<>();
    private final Map<Integer, BezierPath> paths = new HashMap<>();
    /**
     * load raises this above the highest stored id, so new curves get ids not already present in
     * the map.
     */
    private int nextId = 1;
    private CurveCollision collision;

    public static TrackSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TrackSavedData::new, TrackSavedData::load), NAME);
    }

    private static TrackSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        TrackSavedData data = new TrackSavedData();
        // NBT returns 0 for a missing key, and the loop below lifts the value past every loaded id
        // anyway.
        data.nextId = tag.getInt("next_id");
        for (Tag t : tag.getList("curves", Tag.TAG_COMPOUND)) {
            // An entry that fails to parse is skipped rather than aborting the load.
            CurveDef.CODEC.parse(NbtOps.INSTANCE, t).result().ifPresent(def -> {
                data.curves.put(def.id(), def);
                data.nextId = Math.max(data.nextId, def.id() + 1);
            });
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (CurveDef def : curves.values()) {
            CurveDef.CODEC.encodeStart(NbtOps.INSTANCE, def).result().ifPresent(list::add);
        }
        tag.put("curves", list);
        tag.putInt("next_id", nextId);
        return tag;
    }

    @Nullable
    public CurveDef curve(int id) {
        return curves.get(id);
    }

    @Nullable
    public BezierPath path(int id) {
        CurveDef def = curves.get(id);
        // The path is built on first request; removeAllAt evicts it together with the definition.
        return def == null ? null : paths.computeIfAbsent(id, k -> def.buildPath());
    }

    /** One spatial hash over the whole set — built lazily, dropped on any change. */
    public CurveCollision collision() {
        if (collision == null) {
            List<BezierPath> all = new ArrayList<>();
            // Every def comes from the map, so path() finds it and never yields null here.
            for (CurveDef def : curves.values()) all.add(path(def.id()));
            collision = CurveCollision.build(all);
        }
        return collision;
    }

    public Collection<CurveDef> all() {
        return curves.values();
    }

    /** Every curve an anchor carries, in id order. */
    public List<CurveDef> curvesAt(BlockPos pos) {
        // The capacity is only a sizing hint; more matching curves still fit.
        List<CurveDef> out = new ArrayList<>(MAX_CURVES_PER_ANCHOR);
        for (CurveDef def : curves.values()) {
            if (def.touches(pos)) out.add(def);
        }
        // HashMap iteration order is unrelated to id, so the sort is what gives callers id order.
        out.sort(Comparator.comparingInt(CurveDef::id));
        return out;
    }

    public CurveDef add(ServerLevel level, BlockPos a, Direction fa, BlockPos b, Direction fb, int paid) {
        // The positions are copied to immutable ones so later changes to a caller's mutable
        // BlockPos can't alter the stored curve.
        CurveDef def = new CurveDef(nextId++, a.immutable(), fa, b.immutable(), fb, paid);
        curves.put(def.id(), def);
        // Clearing the cache makes the next collision() call rebuild with the new curve included.
        collision = null;
        setDirty();
        sync(level);
        return def;
    }

    /** Removes every curve touching the anchor at once and returns them. */
    public List<CurveDef> removeAllAt(ServerLevel level, BlockPos pos) {
        // curvesAt returns a fresh list, so removing from the map while iterating it is fine.
        List<CurveDef> removed = curvesAt(pos);
        if (!removed.isEmpty()) {
            for (CurveDef def : removed) {
                curves.remove(def.id());
                paths.remove(def.id());
            }
            collision = null;
            setDirty();
            sync(level);
        }
        return removed;
    }

    public TrackSyncPayload toPayload() {
        // The list is copied so the payload doesn't reflect later changes to the map.
        return new TrackSyncPayload(List.copyOf(curves.values()));
    }

    public void sync(ServerLevel level) {
        TrackSyncPayload payload = toPayload();
        // Each player in this level receives the entire set, not just the changed curve.
        for (ServerPlayer player : level.players()) sendTo(player, payload);
    }

    public static void sendTo(ServerPlayer player, TrackSyncPayload payload) {
        // Only send to clients that have the channel.
        if (player.connection != null && player.connection.hasChannel(payload)) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
