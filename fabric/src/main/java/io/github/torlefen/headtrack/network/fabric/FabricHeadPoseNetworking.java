/*
 * Sets up the head pose payload for both directions and wires up receivers. Both `initClient` and
 * `initServer` first run `initCommon`, so the codec is registered once whichever runs first.
 * Clients pass incoming poses to the remote tracker. The server records each pose sent by a player
 * and, only when the tracker accepts it, forwards a copy with the sender's id to the other players
 * tracking that sender.
 */
package io.github.torlefen.headtrack.network.fabric;

import io.github.torlefen.headtrack.network.HeadPosePayload;
import io.github.torlefen.headtrack.tracking.client.RemoteHeadPoseTracker;
import io.github.torlefen.headtrack.tracking.server.ServerHeadPoseTracker;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

public final class FabricHeadPoseNetworking {
    /**
     * Each flag makes its init method run once; `compareAndSet` lets only the first caller
     * through, even across threads.
     */
    private static final AtomicBoolean COMMON_INITIALIZED = new AtomicBoolean();
    private static final AtomicBoolean CLIENT_INITIALIZED = new AtomicBoolean();
    private static final AtomicBoolean SERVER_INITIALIZED = new AtomicBoolean();

    public static void initCommon() {
        if (!COMMON_INITIALIZED.compareAndSet(false, true)) {
            return;
        }

        PayloadTypeRegistry.serverboundPlay().register(HeadPosePayload.TYPE, HeadPosePayload.STREAM_CODEC);
        // Registered for both directions, since clients send to the server and the server forwards
        // to other clients.
        PayloadTypeRegistry.clientboundPlay().register(HeadPosePayload.TYPE, HeadPosePayload.STREAM_CODEC);
    }

    public static void initClient() {
        initCommon();
        if (!CLIENT_INITIALIZED.compareAndSet(false, true)) {
            return;
        }

        ClientPlayNetworking.registerGlobalReceiver(HeadPosePayload.TYPE, (payload, context) ->
            RemoteHeadPoseTracker.INSTANCE.update(payload)
        );
    }

    public static void initServer() {
        initCommon();
        if (!SERVER_INITIALIZED.compareAndSet(false, true)) {
            return;
        }

        ServerPlayNetworking.registerGlobalReceiver(HeadPosePayload.TYPE, (payload, context) -> {
            // Forwards only when the tracker's update returns true, so a pose it rejects goes no
            // further.
            if (ServerHeadPoseTracker.INSTANCE.update(context.player(), payload)) {
                forward(context.player(), payload);
            }
        });
    }

    public static boolean canSendToServer() {
        return ClientPlayNetworking.canSend(HeadPosePayload.TYPE);
    }

    public static void sendToServer(HeadPosePayload payload) {
        ClientPlayNetworking.send(payload);
    }

    private static void forward(ServerPlayer sender, HeadPosePayload payload) {
        // Replaces the client's -1 with the sender's real entity id so receivers know whose head
        // to move.
        HeadPosePayload forwarded = payload.withEntityId(sender.getId());
        for (ServerPlayer recipient : PlayerLookup.tracking(sender)) {
            // Skips the sender and any player whose client cannot receive this payload type.
            if (recipient != sender && ServerPlayNetworking.canSend(recipient, HeadPosePayload.TYPE)) {
                ServerPlayNetworking.send(recipient, forwarded);
            }
        }
    }

    private FabricHeadPoseNetworking() {
        // Throws so that even reflective construction of this static-only class fails.
        throw new IllegalStateException("Utility class");
    }
}
