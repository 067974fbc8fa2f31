/*
 * Client-only setup: the constructor hooks renderer registration onto the mod event bus, so each
 * anchor block entity is drawn by CurveAnchorRenderer.
 */
package com.welbemex.smoothrails;

import com.welbemex.smoothrails.client.ClientTracks;
import com.welbemex.smoothrails.client.CurveAnchorRenderer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The CLIENT dist means this class loads only on the physical client, keeping renderer classes off
 * dedicated servers.
 */
@Mod(value = SmoothRailsMod.MODID, dist = Dist.CLIENT)
public class SmoothRailsModClient {
    public SmoothRailsModClient(IEventBus modEventBus, ModContainer container) {
        modEventBus.addListener(this::registerRenderers);
        // Wipe cached curves when leaving a world — volatile client state.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e)
                -> ClientTracks.clear());
    }

    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // CurveAnchorRenderer::new serves as the renderer factory for the anchor block entity
        // type.
        event.registerBlockEntityRenderer(SmoothRailsMod.CURVE_ANCHOR_BE.get(), CurveAnchorRenderer::new);
    }
}
