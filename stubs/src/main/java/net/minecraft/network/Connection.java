// Stand-in for Minecraft's Connection: the link between one player's client and the integrated server.
// Payloads cross it written to bytes by their codec and read back on the other side.
package net.minecraft.network;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class Connection {
    // Payload types that the modded clients of this game can receive, and that the server can.
    public static final Set<Identifier> CLIENT_CHANNELS = ConcurrentHashMap.newKeySet();
    public static final Set<Identifier> SERVER_CHANNELS = ConcurrentHashMap.newKeySet();

    public final ServerPlayer player;
    // What this player's client can receive; a client without the mod has none.
    public Set<Identifier> channels = CLIENT_CHANNELS;
    public CustomPacketPayload lastSent;

    public Connection(ServerPlayer player) {
        this.player = player;
    }

    public static <T> T carry(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }
}
