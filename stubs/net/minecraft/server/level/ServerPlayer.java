// Stand-in for Minecraft's ServerPlayer (host code, not served here). logIn, changeDimension and
// respawn play the host's part: they move the player and post NeoForge's player events.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    /** Logs a new player into {@code level}. */
    public static ServerPlayer logIn(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level);
        player.connection = new ServerGamePacketListenerImpl();
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Moves the player's connection to a new player in {@code destination}. */
    public ServerPlayer changeDimension(ServerLevel destination) {
        ServerPlayer moved = transfer(destination);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(moved));
        return moved;
    }

    /** Respawns the player in {@code destination}. */
    public ServerPlayer respawn(ServerLevel destination) {
        ServerPlayer respawned = transfer(destination);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned));
        return respawned;
    }

    private ServerPlayer transfer(ServerLevel destination) {
        level().removeEntity(this);
        ServerPlayer next = new ServerPlayer(destination);
        next.connection = connection;
        destination.addFreshEntity(next);
        return next;
    }
}
