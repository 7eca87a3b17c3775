// Stand-in for NeoForge's ClientPacketDistributor: sends a payload from the client to the server.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        Connection connection = Minecraft.getInstance().getConnection().getConnection();
        connection.lastSent = payload;
        // The payload is handled at once on this thread, unlike NeoForge, which sends it over the
        // network.
        NetworkRegistry.handle(payload, connection.player, true);
    }

    private ClientPacketDistributor() {
    }
}
