/*
 * Checks that curve changes on the server reach clients. Each player's connection.received list is
 * read to get the last TrackSyncPayload, and ClientTracks is read as the client's copy. A login, a
 * respawn or a dimension change sends the current level's curves. Each add or remove sends the
 * whole set to every player in that level only.
 */
package com.welbemex.smoothrails;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.welbemex.smoothrails.client.ClientTracks;
import com.welbemex.smoothrails.network.TrackSyncPayload;
import com.welbemex.smoothrails.track.TrackSavedData;
import example.SmoothRailsExample;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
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
        // Cleared so that only the login itself can fill the client copy.
        ClientTracks.clear();

        ServerPlayer.logIn(level);

        // Curves arrive in the order they were added, and the client can also look up a path by
        // id.
        assertEquals(List.of(first, second), ClientTracks.curvesAt(A));
        assertNotNull(ClientTracks.path(second.id()));
    }

    @Test
    void respawnAndDimensionChangeSendTheCurrentLevelsCurves() {
        SmoothRailsExample.loadMod();
        ServerLevel overworld = SmoothRailsExample.newLevel(new HashMap<>());
        ServerLevel nether = new ServerLevel(Level.NETHER, new HashMap<>());
        var inOverworld = TrackSavedData.get(overworld).add(overworld, A, Direction.EAST, new BlockPos(10, 64, 6), Direction.WEST, 0);
        var inNether = TrackSavedData.get(nether).add(nether, A, Direction.WEST, new BlockPos(-10, 64, 6), Direction.EAST, 0);
        ServerPlayer player = ServerPlayer.logIn(overworld);

        // changeDimension returns the player object for the new level; the client copy is replaced
        // by the nether's curves rather than merged.
        player = player.changeDimension(nether);
        assertEquals(List.of(inNether), ClientTracks.curvesAt(A));
        player.respawn(overworld);
        assertEquals(List.of(inOverworld), ClientTracks.curvesAt(A));
    }

    @Test
    void everyChangeSendsTheWholeSetToEveryPlayerInTheLevel() {
        SmoothRailsExample.loadMod();
        ServerLevel level = SmoothRailsExample.newLevel(new HashMap<>());
        ServerLevel elsewhere = new ServerLevel(Level.NETHER, new HashMap<>());
        List<ServerPlayer> players = List.of(ServerPlayer.logIn(level), ServerPlayer.logIn(level));
        ServerPlayer away = ServerPlayer.logIn(elsewhere);
        TrackSavedData data = TrackSavedData.get(level);
        var first = data.add(level, A, Direction.EAST, new BlockPos(10, 64, 6), Direction.WEST, 0);
        var second = data.add(level, new BlockPos(0, 64, 20), Direction.EAST, new BlockPos(10, 64, 26), Direction.WEST, 0);
        for (ServerPlayer p : players) {
            // The latest payload holds the whole set, not just the curve that was added.
            assertEquals(Set.of(first, second), Set.copyOf(((TrackSyncPayload) last(p)).curves()));
        }
        // The player in the other level still has a single packet, so changes here are not sent
        // there.
        assertEquals(1, away.connection.received.size());

        data.removeAllAt(level, A);
        data.removeAllAt(level, new BlockPos(0, 64, 20));
        // After both removals, the last payload is an empty list, and the client copy is empty
        // too.
        for (ServerPlayer p : players) assertEquals(List.of(), ((TrackSyncPayload) last(p)).curves());
        assertEquals(List.of(), ClientTracks.curvesAt(A));
        assertEquals(1, away.connection.received.size());
    }

    static Object last(ServerPlayer player) {
        return player.connection.received.get(player.connection.received.size() - 1);
    }
}
