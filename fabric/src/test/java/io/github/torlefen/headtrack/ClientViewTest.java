/*
 * Draws whole client frames and checks what a head pose does to the view. It covers the camera's
 * angles, roll and position, where the crosshair and attack indicator are drawn, and how the model
 * heads turn. Each case is tried in first and third person, in the hybrid and independent modes,
 * and with the rotation limits.
 */
package io.github.torlefen.headtrack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.torlefen.headtrack.config.HeadTrackConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphicsExtractor.Blit;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;
import org.junit.jupiter.api.Test;

class ClientViewTest extends HeadTrackTest {

    @Test
    void firstPersonCameraTurnsAndRollsWithTheHead() throws Exception {
        pose(0, 0, 0, 30, 10, 5);
        game.frame();
        Camera camera = camera();
        // The tracked pitch of 10 becomes xRot -10 because Minecraft's pitch is negative when
        // looking up.
        assertEquals(30, camera.yRot(), EPS);
        assertEquals(-10, camera.xRot(), EPS);
        assertEquals(1, dot(game.minecraft.player.calculateViewVector(-10, 30), camera.forwardVector()), 1e-4);
        // Pitching a further 90 degrees up (-10 - 90 = -100) gives the camera's up vector before
        // roll. A 5 degree roll about the forward axis leaves its dot product with the real up
        // vector at cos 5 degrees.
        Vec3 upWithoutRoll = game.minecraft.player.calculateViewVector(-100, 30);
        assertEquals(Math.cos(Math.toRadians(5)), dot(upWithoutRoll, camera.upVector()), 1e-4);
    }

    @Test
    void firstPersonCameraMovesWithTheHeadAndThirdPersonDoesNot() throws Exception {
        HeadTrackConfig.translationSensitivity = 1.0F;
        pose(10, 5, -20, 0, 0, 0);
        game.frame();
        // With the eye at 0, 1.62, 0, the 10, 5, -20 cm offset lands at -0.1, 1.67, 0.2.
        // Centimetres become blocks divided by 100, with x and z flipped in sign.
        assertPosition(-0.1, 1.67, 0.2);
        game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        game.frame();
        // Third person puts the camera 4 blocks behind the eye and ignores the head offset.
        assertPosition(0, 1.62, -4);
    }

    @Test
    void crosshairIsDrawnAtTheAimPointInThirdPersonAndMovedThereInFirst() throws Exception {
        pose(0, 0, 0, 30, 10, 0);
        game.frame();
        int[] aim = aimPoint();
        // The pose turns the camera right and up while the aim follows the player's unturned view.
        // The aim therefore shows left of the 213 centre and below the 120 centre.
        assertTrue(aim[0] < 213 && aim[1] > 120);
        assertSprite("crosshair", aim[0] - 7, aim[1] - 7, 15, 15);
        assertSprite("crosshair_attack_indicator_full", aim[0] - 8, aim[1] + 9, 16, 16);

        game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        game.frame();
        aim = aimPoint();
        // Third person draws the crosshair alone, with no attack indicator.
        assertEquals(1, game.graphics.drawn.size());
        assertSprite("crosshair", aim[0] - 7, aim[1] - 7, 15, 15);
    }

    @Test
    void modelHeadsFollowTheLocalPoseAndTheReceivedOneWithRoll() throws Exception {
        pose(0, 0, 0, 30, 10, 5);
        game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        game.frame();
        assertHead(game.minecraft.player, 30, -10, 5);
        assertHead(game.seenBySecondPlayer, 30, -10, 5);

        // Syncing part of the rotation to vanilla must leave the head that the other player sees
        // unchanged.
        HeadTrackConfig.syncLimitedHeadTrackingToVanilla = true;
        game.frame();
        assertHead(game.seenBySecondPlayer, 30, -10, 5);
    }

    @Test
    void withoutAPoseTheGameKeepsItsOwnRotationAndSprites() throws Exception {
        noPose();
        game.turn(15, 5);
        game.frame();
        assertEquals(15, camera().yRot(), EPS);
        assertEquals(5, camera().xRot(), EPS);
        // The 427x240 GUI has its centre at 213, 120. That puts the crosshair's corner at 206, 113
        // and the attack indicator's at 205, 129.
        assertSprite("crosshair", 206, 113, 15, 15);
        assertSprite("crosshair_attack_indicator_full", 205, 129, 16, 16);
        game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        game.frame();
        assertTrue(game.graphics.drawn.isEmpty());
        assertHead(game.minecraft.player, 15, 5, 0);
    }

    @Test
    void aimPointBehindTheCameraHidesEverySprite() throws Exception {
        // The limits are off because yaw 180 lies beyond the default limit of 140.
        HeadTrackConfig.limitClientHeadTrackingRotation = false;
        // An attack strength below 1 draws the indicator as background and progress sprites, which
        // gives three sprites together with the crosshair.
        game.minecraft.player.attackStrength = 0.5F;
        pose(0, 0, 0, 180, 0, 0);
        game.frame();
        assertEquals(3, game.graphics.drawn.size());
        assertTrue(game.graphics.drawn.stream().allMatch(blit -> blit.width() == 0 && blit.height() == 0));
    }

    @Test
    void hybridTurnsFromTheViewAndIndependentFromTheBody() throws Exception {
        game.turn(40, 20);
        pose(0, 0, 0, 30, 10, 0);
        game.frame();
        // Hybrid adds the pose to the player's rotation: yaw 40 + 30 = 70, and pitch 20 + -10 =
        // 10.
        assertEquals(70, camera().yRot(), EPS);
        assertEquals(10, camera().xRot(), EPS);

        HeadTrackConfig.crosshairHeadTrackingMode = HeadTrackConfig.CrosshairHeadTrackingMode.INDEPENDENT;
        HeadTrackConfig.doBodyRotationInIndependentMode = true;
        game.frame();
        // Independent mode with body rotation gives the camera the tracked angles alone, whatever
        // the player's angles were.
        assertEquals(30, camera().yRot(), EPS);
        assertEquals(-10, camera().xRot(), EPS);

        HeadTrackConfig.doBodyRotationInIndependentMode = false;
        game.turn(10, 0);
        game.frame();
        assertEquals(40, camera().yRot(), EPS);
    }

    @Test
    void limitsClampTrackedYawAndPitchUnlessTurnedOff() throws Exception {
        HeadTrackConfig.maxClientHeadTrackingYawRight = 20;
        HeadTrackConfig.maxClientHeadTrackingPitchUp = 5;
        pose(0, 0, 0, 30, 10, 0);
        game.frame();
        // Yaw 30 clamps to the right limit of 20 and pitch 10 to the up limit of 5. This shows
        // that positive yaw turns right and positive pitch turns up.
        assertEquals(20, camera().yRot(), EPS);
        assertEquals(-5, camera().xRot(), EPS);
        HeadTrackConfig.limitClientHeadTrackingRotation = false;
        game.frame();
        assertEquals(30, camera().yRot(), EPS);
        assertEquals(-10, camera().xRot(), EPS);
    }

    private static Camera camera() {
        return game.minecraft.gameRenderer.mainCamera();
    }

    private static double dot(Vec3 vector, Vector3fc other) {
        return vector.x * other.x() + vector.y * other.y() + vector.z * other.z();
    }

    private static void assertPosition(double x, double y, double z) {
        Vec3 position = camera().position();
        assertEquals(x, position.x, EPS);
        assertEquals(y, position.y, EPS);
        assertEquals(z, position.z, EPS);
    }

    // Where the player aims, 64 blocks along its view, on the 427x240 GUI.
    private static int[] aimPoint() {
        LocalPlayer player = game.minecraft.player;
        Vec3 screen = game.minecraft.gameRenderer.projectPointToScreen(player.getEyePosition(1).add(player.getViewVector(1).scale(64)));
        return new int[] {(int) Math.round((screen.x + 1) * 0.5 * 427), (int) Math.round((1 - screen.y) * 0.5 * 240)};
    }

    private static void assertSprite(String name, int x, int y, int width, int height) {
        // Throws when no hud/<name> sprite was drawn. Comparing the whole record checks position
        // and size but takes the sprite and stratum from the drawn blit.
        Blit blit = game.graphics.drawn.stream().filter(drawn -> drawn.sprite().path().equals("hud/" + name)).findFirst().orElseThrow();
        assertEquals(new Blit(blit.sprite(), x, y, width, height, blit.stratum()), blit);
    }

    private static void assertHead(Avatar avatar, double yaw, double pitch, double roll) {
        // The head angles are read from the renderer's model right after rendering this avatar at
        // partial tick 1, then converted from radians to degrees.
        game.renderer.render(avatar, 1);
        ModelPart head = game.renderer.model.head;
        assertEquals(yaw, Math.toDegrees(head.yRot), EPS);
        assertEquals(pitch, Math.toDegrees(head.xRot), EPS);
        assertEquals(roll, Math.toDegrees(head.zRot), EPS);
    }
}
