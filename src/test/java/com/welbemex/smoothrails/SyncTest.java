package com.welbemex.smoothrails;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.welbemex.smoothrails.client.ClientTracks;
import com.welbemex.smoothrails.track.TrackSavedData;
import example.SmoothRailsExample;

import java.util.HashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class SyncTest {
    static final BlockPos A = new BlockPos(0, 64, 0);

    @Test
    void loginSendsTheLevelsCurves() {
        SmoothRailsExample.loadMod();
        ServerLevel level = SmoothRailsExample.newLevel(new HashMap<>());
        TrackSavedData data = TrackSavedData.get(level);
        var first = data.add(level, A, Direction.EAST, new BlockPos(10, 64, 6), Direction.WEST, 11);
        var second = data.add(level, A, Direction.EAST, new BlockPos(10, 64, -6), Direction.WEST, 11);
        ClientTracks.clear();

        ServerPlayer.logIn(level);

        assertEquals(List.of(first, second), ClientTracks.curvesAt(A));
        assertNotNull(ClientTracks.path(second.id()));
    }
}
