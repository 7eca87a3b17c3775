/*
 * Routes head-pose payloads through NeoForge networking in both directions. A client checks
 * canSendToServer before calling sendToServer. The server hands each incoming pose to
 * ServerHeadPoseTracker and, only if update accepts it, rebroadcasts it, stamped with the sender's
 * entity id, to nearby players who have the channel. Clients pass received poses to
 * RemoteHeadPoseTracker.
 */
package io.github.torlefen.headtrack.network.neoforge;

import io.github.torlefen.headtrack.network.HeadPosePayload;
import io.github.torlefen.headtrack.tracking.client.RemoteHeadPoseTracker;
import io.github.torlefen.headtrack.tracking.server.ServerHeadPoseTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NeoForgeHeadPoseNetworking {
    public static void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Marking the channel optional lets players without it still connect, so every send must
        // first check hasChannel.
        PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playBidirectional(
                HeadPosePayload.TYPE,
                HeadPosePayload.STREAM_CODEC,
                NeoForgeHeadPoseNetworking::handleClientbound,
                NeoForgeHeadPoseNetworking::handleServerbound);
    }

    public static boolean canSendToServer() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a play connection there is nothing to ask about the channel, so sending is
        // refused.
        if (minecraft.getConnection() == null) {
            return false;
        }

        return NetworkRegistry.hasChannel(minecraft.getConnection().getConnection(), ConnectionProtocol.PLAY, HeadPosePayload.TYPE.id());
    }

    public static void sendToServer(HeadPosePayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }

    private static void handleServerbound(HeadPosePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }

        // A false result from update drops the pose, so rejected payloads are never forwarded.
        if (!ServerHeadPoseTracker.INSTANCE.update(sender, payload)) {
            return;
        }

        forward(sender, payload);
    }

    private static void handleClientbound(HeadPosePayload payload, IPayloadContext context) {
        RemoteHeadPoseTracker.INSTANCE.update(payload);
    }

    private static void forward(ServerPlayer sender, HeadPosePayload payload) {
        // The entity id is replaced with the sender's server-side id, so receivers attribute the
        // pose by the connection it came from, not by any id the client wrote.
        HeadPosePayload forwarded = payload.withEntityId(sender.getId());
        for (ServerPlayer recipient : sender.level().getChunkSource().chunkMap.getPlayers(sender.chunkPosition(), false)) {
            // The sender already has its own pose, and players without the optional channel cannot
            // receive it.
            if (recipient == sender || !NetworkRegistry.hasChannel(recipient.connection, HeadPosePayload.TYPE.id())) {
                continue;
            }
            PacketDistributor.sendToPlayer(recipient, forwarded);
        }
    }

    private NeoForgeHeadPoseNetworking() {
        throw new IllegalStateException("Utility class");
    }
}
