// Stand-in for NeoForge's NetworkRegistry: the registered payloads, which side has which channel,
// and the handling of a payload that crossed the connection.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<Identifier, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> clientHandler, IPayloadHandler<T> serverHandler) {
        PAYLOADS.put(type.id(), new Registration<>(codec, clientHandler, serverHandler));
        Connection.CLIENT_CHANNELS.add(type.id());
        Connection.SERVER_CHANNELS.add(type.id());
    }

    // Whether the server at the other end of the client's connection has the channel.
    public static boolean hasChannel(Connection connection, ConnectionProtocol protocol, Identifier id) {
        return Connection.SERVER_CHANNELS.contains(id);
    }

    // Whether the player's client at the other end of the server's connection has the channel.
    public static boolean hasChannel(Connection connection, Identifier id) {
        return connection.channels.contains(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(T payload, Avatar player, boolean serverbound) {
        Registration<T> registration = (Registration<T>) PAYLOADS.get(payload.type().id());
        T carried = Connection.carry(registration.codec(), payload);
        (serverbound ? registration.serverHandler() : registration.clientHandler()).handle(carried, () -> player);
    }

    private record Registration<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> clientHandler, IPayloadHandler<T> serverHandler) {
    }

    private NetworkRegistry() {
    }
}
