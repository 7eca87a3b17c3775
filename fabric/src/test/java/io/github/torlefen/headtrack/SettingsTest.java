/*
 * Tests the client settings against live poses. It covers freezing the pose while a menu is open
 * and blending back afterwards, rebinding, saving and range-checking the UDP port, and scaling by
 * the rotation and translation sensitivities.
 */
package io.github.torlefen.headtrack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.torlefen.headtrack.config.HeadTrackConfig;
import io.github.torlefen.headtrack.tracking.client.HeadPose;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

import standin.opentrack.OpenTrack;

class SettingsTest extends HeadTrackTest {

    @Test
    void poseFreezesWhileAMenuIsOpenAndBlendsBackAfter() throws Exception {
        HeadTrackConfig.freezeHeadTrackingInMenus = true;
        HeadTrackConfig.menuFreezeReleaseMillis = 400;
        pose(0, 0, 0, 20, 0, 0);
        menu(true);
        pose(0, 0, 0, 40, 0, 0);
        assertEquals(20, currentPose().yaw(), EPS);
        menu(false);
        Thread.sleep(200);
        double blended = currentPose().yaw();
        // 200 ms into the 400 ms release, the yaw lies between the frozen 20 and the live 40. The
        // wide margins allow for timing slack.
        assertTrue(blended > 22 && blended < 38, "blended yaw " + blended);
        Thread.sleep(250);
        // 450 ms after the menu closes, the 400 ms blend is over.
        assertEquals(40, currentPose().yaw(), EPS);
    }

    @Test
    void savedPortRebindsTheReceiverAndSurvivesAClientRestart() throws Exception {
        int port = freePort();
        OpenTrack other = new OpenTrack(port);
        try {
            // The saved port must take effect with no restart: the stream on the new port is
            // expected to be picked up.
            game.saveSetting("openTrackUdpPort", String.valueOf(port));
            other.start(0, 0, 0, 25, 0, 0);
            Thread.sleep(400);
            assertEquals(25, currentPose().yaw(), EPS);
            // Resetting the field and running initClient again shows the port comes back from the
            // saved file, as after a restart.
            HeadTrackConfig.openTrackUdpPort = PORT;
            HeadTrackConfig.initClient();
            assertEquals(port, HeadTrackConfig.openTrackUdpPort);
        } finally {
            other.stop();
            // Saves PORT back so later tests, and later runs, listen where the shared sender
            // sends.
            game.saveSetting("openTrackUdpPort", String.valueOf(PORT));
        }
    }

    @Test
    void portOutOfRangeFallsBackTo4242() {
        // 70000 is above the largest UDP port, 65535, so the getter falls back to 4242.
        HeadTrackConfig.openTrackUdpPort = 70000;
        try {
            assertEquals(4242, HeadTrackConfig.openTrackUdpPort());
        } finally {
            HeadTrackConfig.openTrackUdpPort = PORT;
        }
    }

    @Test
    void withFreezingOffMenusKeepTheLivePose() throws Exception {
        pose(0, 0, 0, 20, 0, 0);
        menu(true);
        pose(0, 0, 0, 40, 0, 0);
        assertEquals(40, currentPose().yaw(), EPS);
    }

    @Test
    void releaseTimeZeroGoesStraightToTheLivePose() throws Exception {
        HeadTrackConfig.freezeHeadTrackingInMenus = true;
        HeadTrackConfig.menuFreezeReleaseMillis = 0;
        pose(0, 0, 0, 20, 0, 0);
        menu(true);
        pose(0, 0, 0, 40, 0, 0);
        menu(false);
        assertEquals(40, currentPose().yaw(), EPS);
    }

    @Test
    void sensitivitiesScaleRotationAndTranslation() throws Exception {
        HeadTrackConfig.rotationSensitivity = 2.0F;
        HeadTrackConfig.translationSensitivity = 0.5F;
        pose(4, 0, 0, 10, 0, 0);
        HeadPose pose = currentPose();
        assertEquals(20, pose.yaw(), EPS);
        assertEquals(2, pose.xCm(), EPS);
    }

    // Opens or shuts a menu, then draws a frame as the game does.
    private static void menu(boolean open) {
        game.minecraft.gui.setScreen(open ? new Screen() : null);
        game.frame();
    }
}
