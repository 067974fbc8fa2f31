// Stand-in for NeoForge's PacketDistributor (not served here): encodes the payload with its
// registered stream codec, decodes it on the "client" and runs the client handler there.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(player, payload);
        for (CustomPacketPayload p : payloads) deliver(player, p);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player, T payload) {
        PayloadRegistrar.Registration<T> reg = (PayloadRegistrar.Registration<T>) PayloadRegistrar.toClient(payload.type());
        if (reg == null) throw new IllegalStateException("Unregistered payload " + payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        ((StreamCodec<RegistryFriendlyByteBuf, T>) reg.codec()).encode(buf, payload);
        T received = ((StreamCodec<RegistryFriendlyByteBuf, T>) reg.codec()).decode(buf);
        player.connection.received.add(received);
        ((IPayloadHandler<T>) reg.handler()).handle(received, task -> {
            // Runs the work at once on the calling thread, where NeoForge queues it for the
            // receiving side's main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        });
    }
}
