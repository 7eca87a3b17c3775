// Stand-in for NeoForge's PacketDistributor: sends a payload to a player's client.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (NetworkRegistry.hasChannel(player.connection, payload.type().id())) {
            // Unlike NeoForge, hands the payload straight to the local client's handler.
            NetworkRegistry.handle(payload, Minecraft.getInstance().player, false);
        }
    }

    private PacketDistributor() {
    }
}
