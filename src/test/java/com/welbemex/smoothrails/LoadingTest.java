/*
 * Checks what loading leaves behind: the names under which blocks, items, data components and
 * attachments are registered, and which tabs receive the planner. On the client side, it checks
 * that the anchor's block entity type gets the anchor renderer. It also checks that a curve added
 * on the server shows up in ClientTracks and that a logging-out event clears both curves and
 * collision data.
 */
package com.welbemex.smoothrails;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbemex.smoothrails.client.ClientTracks;
import com.welbemex.smoothrails.client.CurveAnchorRenderer;
import com.welbemex.smoothrails.track.TrackSavedData;
import example.SmoothRailsExample;

import java.util.HashMap;
import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class LoadingTest {
    @Test
    void loadingRegistersEveryEntryAndTheTwoTabs() {
        // loadMod runs only once per JVM, so this passes whichever test runs first.
        SmoothRailsExample.loadMod();
        assertEquals("smoothrails:curve_anchor", BuiltInRegistries.getKey(SmoothRailsMod.CURVE_ANCHOR.get()).location().toString());
        assertTrue(SmoothRailsMod.CURVE_ANCHOR_BE.get().isValid(SmoothRailsMod.CURVE_ANCHOR.get().defaultBlockState()));
        assertEquals("smoothrails:track_planner", BuiltInRegistries.getKey(SmoothRailsMod.TRACK_PLANNER.get()).location().toString());
        assertEquals("smoothrails:planner_start", BuiltInRegistries.getKey(SmoothRailsMod.PLANNER_START.get()).location().toString());
        for (var attachment : List.of(SmoothRailsMod.CURVE_RIDE, SmoothRailsMod.STEER, SmoothRailsMod.RECENT_ROUTES)) {
            assertEquals("smoothrails", BuiltInRegistries.getKey(attachment.get()).location().namespace());
        }
        // Exactly the tools and redstone tabs list the planner, alone; every other tab was given
        // an empty list.
        SmoothRailsExample.TABS.forEach((tab, items) -> assertEquals(
                tab == CreativeModeTabs.TOOLS_AND_UTILITIES || tab == CreativeModeTabs.REDSTONE_BLOCKS
                        ? List.of(SmoothRailsMod.TRACK_PLANNER.get()) : List.of(), items, tab.toString()));
    }

    @Test
    void clientRegistersTheAnchorRendererAndLoggingOutClearsCurves() {
        SmoothRailsExample.loadMod();
        var provider = SmoothRailsExample.renderers.getBlockEntityRenderers().get(SmoothRailsMod.CURVE_ANCHOR_BE.get());
        assertInstanceOf(CurveAnchorRenderer.class, provider.create(new BlockEntityRendererProvider.Context()));

        ServerLevel level = SmoothRailsExample.newLevel(new HashMap<>());
        ServerPlayer.logIn(level);
        // No explicit sync call: adding the curve with a player logged in is enough for the client
        // copy to have it.
        TrackSavedData.get(level).add(level, new BlockPos(0, 64, 0), Direction.EAST, new BlockPos(8, 64, 4), Direction.WEST, 0);
        assertEquals(1, ClientTracks.curvesAt(new BlockPos(0, 64, 0)).size());
        // Posting the logging-out event on the game bus empties the client's curves and collision
        // data.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertTrue(ClientTracks.curvesAt(new BlockPos(0, 64, 0)).isEmpty());
        assertTrue(ClientTracks.collision().isEmpty());
    }
}
