/*
 * Starts the mod under NeoForge with its own game and port and checks the NeoForge wiring. It
 * confirms the NeoForge helper is chosen and the payload channel is registered for play. It also
 * checks that a UDP pose reaches the server and is forwarded only to players whose connection has
 * the channel.
 */
package io.github.torlefen.headtrack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.torlefen.headtrack.config.HeadTrackConfig;
import io.github.torlefen.headtrack.network.HeadPosePayload;
import io.github.torlefen.headtrack.platform.IPlatformHelper;
import io.github.torlefen.headtrack.tracking.client.RemoteHeadPoseTracker;
import io.github.torlefen.headtrack.tracking.server.ServerHeadPoseTracker;

import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.main.Main;
import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.mods.Mods;
import standin.opentrack.OpenTrack;

class NeoForgeTest {
    private static Main game;

    @BeforeAll
    static void startGame() throws Exception {
        // Deleting the saved config keeps an earlier run's settings, such as a saved port, out of
        // this one.
        Files.deleteIfExists(Path.of("config", HeadTrack.MOD_ID + ".json"));
        // The system picks an unused port for a socket given none, and closing the socket frees it
        // before the mod binds.
        try (DatagramSocket socket = new DatagramSocket()) {
            HeadTrackConfig.openTrackUdpPort = socket.getLocalPort();
        }
        Mods.load();
        game = Main.game();
    }

    @Test
    void modClassRegistersThePayloadHandlersWithTheNeoForgeHelper() {
        assertEquals("NeoForge", IPlatformHelper.INSTANCE.getPlatformName());
        assertTrue(ModList.get().isLoaded(HeadTrack.MOD_ID));
        assertTrue(NetworkRegistry.hasChannel(game.serverPlayer.connection, ConnectionProtocol.PLAY, HeadPosePayload.TYPE.id()));
    }

    @Test
    void poseReachesTheServerAndPlayersInRangeThatHaveTheChannel() throws Exception {
        // Sends to the port the getter returns after its range check.
        OpenTrack openTrack = new OpenTrack(HeadTrackConfig.openTrackUdpPort());
        openTrack.start(0, 0, 0, 30, 10, 5);
        // Gives the new stream time to be accepted as a pose before the first frame.
        Thread.sleep(400);
        int id = game.serverPlayer.getId();
        try {
            // Without the channel the second player gets nothing, though the server still holds
            // the pose.
            game.secondPlayer.connection.channels = Set.of();
            game.frame();
            assertTrue(ServerHeadPoseTracker.INSTANCE.currentPose(id).isPresent());
            assertTrue(RemoteHeadPoseTracker.INSTANCE.currentPose(id).isEmpty());

            game.secondPlayer.connection.channels = Connection.CLIENT_CHANNELS;
            game.frame();
            assertEquals(5, RemoteHeadPoseTracker.INSTANCE.currentPose(id).orElseThrow().roll(), 0.01);
        } finally {
            openTrack.stop();
        }
    }
}
