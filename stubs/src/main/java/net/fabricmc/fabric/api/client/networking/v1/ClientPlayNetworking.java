// Stand-in for Fabric API's ClientPlayNetworking: the client's payload receivers, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        Connection.CLIENT_CHANNELS.add(type.id());
        // A second registration for the same type replaces the handler here and returns false,
        // whereas Fabric keeps the first handler and returns false.
        return RECEIVERS.put(type.id(), handler) == null;
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().getConnection() != null && Connection.SERVER_CHANNELS.contains(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        Connection connection = Minecraft.getInstance().getConnection().getConnection();
        connection.lastSent = payload;
        ServerPlayNetworking.receive(connection.player, PayloadTypeRegistry.serverboundPlay().carry(payload));
    }

    // A payload that arrived from the server.
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) {
            handler.receive(payload, new Context());
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * The context carries nothing in this stub, while Fabric's gives the client, the player and a
     * response sender.
     */
    public record Context() {
    }
}
