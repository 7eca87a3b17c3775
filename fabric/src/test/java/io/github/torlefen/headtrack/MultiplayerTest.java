/*
 * Follows the head pose from client to server and on to other clients. It checks what is sent when
 * rotation is synced to vanilla, whom the server forwards to, how non-finite or old poses are
 * dropped, and that the codec keeps every field.
 */
package io.github.torlefen.headtrack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.torlefen.headtrack.config.HeadTrackConfig;
import io.github.torlefen.headtrack.network.HeadPosePayload;
import io.github.torlefen.headtrack.platform.IPlatformHelper;
import io.github.torlefen.headtrack.tracking.client.RemoteHeadPoseTracker;
import io.github.torlefen.headtrack.tracking.server.ServerHeadPoseTracker;

import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;

import org.junit.jupiter.api.Test;

class MultiplayerTest extends HeadTrackTest {

    @Test
    void movementSendCarriesTheHeadPoseAndTheLimitedRotation() throws Exception {
        HeadTrackConfig.syncLimitedHeadTrackingToVanilla = true;
        pose(0, 0, 0, 70, 10, 5);
        game.frame();
        LocalPlayer player = game.minecraft.player;
        HeadPosePayload sent = (HeadPosePayload) player.connection.getConnection().lastSent;
        // The tracked yaw of 70 splits into 50 carried by the server player's rotation and 20 left
        // for the head. The pitch of 10 goes wholly into the rotation as -10, leaving 0. The local
        // player stays at 0, 0.
        assertEquals(20, sent.yaw(), EPS);
        assertEquals(0, sent.pitch(), EPS);
        assertEquals(5, sent.roll(), EPS);
        assertEquals(70, sent.cameraYaw(), EPS);
        assertEquals(-10, sent.cameraPitch(), EPS);
        assertEquals(50, game.serverPlayer.getYRot(), EPS);
        assertEquals(-10, game.serverPlayer.getXRot(), EPS);
        assertEquals(0, player.getYRot());
        assertEquals(0, player.getXRot());
    }

    @Test
    void serverKeepsThePoseAndForwardsItOnlyToTrackingPlayersThatCanReceiveIt() throws Exception {
        // Waits out poses left by earlier tests so the remote tracker starts empty.
        noPose();
        // With an empty channel set, the second player cannot receive the payload, so the server
        // keeps the pose but forwards none.
        game.secondPlayer.connection.channels = Set.of();
        pose(0, 0, 0, 30, 10, 5);
        game.frame();
        int id = game.serverPlayer.getId();
        assertEquals(30, ServerHeadPoseTracker.INSTANCE.currentPose(id).orElseThrow().cameraYaw(), EPS);
        assertTrue(RemoteHeadPoseTracker.INSTANCE.currentPose(id).isEmpty());

        game.secondPlayer.connection.channels = Connection.CLIENT_CHANNELS;
        game.frame();
        RemoteHeadPoseTracker.TrackedPose forwarded = RemoteHeadPoseTracker.INSTANCE.currentPose(id).orElseThrow();
        assertEquals(30, forwarded.yaw(), EPS);
        assertEquals(5, forwarded.roll(), EPS);
    }

    @Test
    void gazeChecksFollowTheTrackedCameraAndTheGameDecidesWithoutOne() throws Exception {
        noPose();
        game.frame();
        // With no pose the game's own rotation passes the watcher's look check. Turning the
        // tracked head 30 degrees away makes the check fail.
        assertTrue(game.watcherLookedAt);
        pose(0, 0, 0, 30, 0, 0);
        game.frame();
        assertFalse(game.watcherLookedAt);
    }

    @Test
    void nonFiniteRotationRemovesThePoseWithoutForwardingAndPosesExpireAfter500ms() throws Exception {
        noPose();
        int id = game.serverPlayer.getId();
        // Sending through the platform helper skips the UDP tracker, so only these payloads
        // arrive. The first reaches both trackers. The NaN one removes it on the server and is not
        // forwarded, so the other side keeps yaw 10.
        IPlatformHelper.INSTANCE.sendHeadPoseToServer(HeadPosePayload.serverbound(10, 0, 0, 10, 0));
        IPlatformHelper.INSTANCE.sendHeadPoseToServer(HeadPosePayload.serverbound(Float.NaN, 0, 0, 10, 0));
        assertTrue(ServerHeadPoseTracker.INSTANCE.currentPose(id).isEmpty());
        assertEquals(10, RemoteHeadPoseTracker.INSTANCE.currentPose(id).orElseThrow().yaw());

        IPlatformHelper.INSTANCE.sendHeadPoseToServer(HeadPosePayload.serverbound(10, 0, 0, 10, 0));
        // 550 ms outlasts the 500 ms expiry on both sides.
        Thread.sleep(550);
        assertTrue(ServerHeadPoseTracker.INSTANCE.currentPose(id).isEmpty());
        assertTrue(RemoteHeadPoseTracker.INSTANCE.currentPose(id).isEmpty());
    }

    @Test
    void codecCarriesAllSixFields() {
        // Six distinct values make a swapped or dropped field fail the equality after the round
        // trip.
        HeadPosePayload payload = new HeadPosePayload(-1, 1, 2, 3, 4, 5);
        assertEquals(payload, Connection.carry(HeadPosePayload.STREAM_CODEC, payload));
    }
}
