/*
 * Base class for the client tests. One game and one UDP pose sender live in static fields for the
 * whole run, and each test starts from the same settings, camera, screen and player state. Tests
 * set a pose, wait for the tracker to take it up, and then draw frames to check the result.
 */
package io.github.torlefen.headtrack;

import io.github.torlefen.headtrack.config.HeadTrackConfig;
import io.github.torlefen.headtrack.tracking.client.HeadPose;
import io.github.torlefen.headtrack.tracking.client.HeadTracker;

import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.CameraType;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import standin.mods.Mods;
import standin.opentrack.OpenTrack;

// Starts the mod in the stand-in game once, as its loader does, and feeds it poses over UDP as OpenTrack does.
abstract class HeadTrackTest {
    /**
     * Tolerance for the degree, block and centimetre assertions.
     */
    static final double EPS = 0.01;
    /**
     * Chosen once when the class loads, so every test class shares the port that the mod is set to
     * listen on.
     */
    static final int PORT = freePort();
    static Main game;
    static OpenTrack openTrack;

    @BeforeAll
    static void startGame() throws Exception {
        // JUnit runs @BeforeAll once per test class, and game is static, so this check starts the
        // game only once for all subclasses.
        if (game == null) {
            // Deleting the saved config stops an earlier run's settings, such as a saved port,
            // from leaking into this one.
            Files.deleteIfExists(Path.of("config", HeadTrack.MOD_ID + ".json"));
            // The port is set before Mods.load so the mod sees it when it starts.
            HeadTrackConfig.openTrackUdpPort = PORT;
            Mods.load();
            game = Main.game();
            openTrack = new OpenTrack(PORT);
        }
    }

    @BeforeEach
    void defaults() {
        HeadTrackConfig.crosshairHeadTrackingMode = HeadTrackConfig.CrosshairHeadTrackingMode.HYBRID;
        HeadTrackConfig.doBodyRotationInIndependentMode = false;
        HeadTrackConfig.syncLimitedHeadTrackingToVanilla = false;
        HeadTrackConfig.freezeHeadTrackingInMenus = false;
        HeadTrackConfig.menuFreezeReleaseMillis = 300;
        HeadTrackConfig.rotationSensitivity = 1.0F;
        HeadTrackConfig.translationSensitivity = 0.0F;
        HeadTrackConfig.limitClientHeadTrackingRotation = true;
        HeadTrackConfig.maxClientHeadTrackingYawLeft = 140;
        HeadTrackConfig.maxClientHeadTrackingYawRight = 140;
        HeadTrackConfig.maxClientHeadTrackingPitchUp = 90;
        HeadTrackConfig.maxClientHeadTrackingPitchDown = 90;
        game.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        game.minecraft.gui.setScreen(null);
        LocalPlayer player = game.minecraft.player;
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        player.yBodyRot = 0.0F;
        player.attackStrength = 1.0F;
        // Restores the channels that MultiplayerTest empties to block forwarding to the second
        // player.
        game.secondPlayer.connection.channels = Connection.CLIENT_CHANNELS;
    }

    static void pose(double x, double y, double z, double yaw, double pitch, double roll) throws InterruptedException {
        openTrack.start(x, y, z, yaw, pitch, roll);
        // 400 ms is longer than the 300 ms a new stream needs before the tracker reports a pose.
        Thread.sleep(400);
    }

    // Stops the stream and waits until every pose, the client's and those the server and other clients hold, is stale.
    static void noPose() throws InterruptedException {
        openTrack.stop();
        // 550 ms is past both the 300 ms after which the client drops a silent stream and the 500
        // ms after which held poses expire.
        Thread.sleep(550);
    }

    static HeadPose currentPose() {
        // Gives null when there is no usable pose, so tests can use assertNull.
        return HeadTracker.INSTANCE.currentPose().orElse(null);
    }

    static int freePort() {
        // A socket built with no port binds to one the system picks as unused. Closing it frees
        // that port for the mod.
        try (DatagramSocket socket = new DatagramSocket()) {
            return socket.getLocalPort();
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
