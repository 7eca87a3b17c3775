/*
 * After the avatar render state is filled, it rewrites the head yaw and pitch and sets the roll
 * from head tracking. Remote players use the pose received for their entity id. The local player
 * gets their own tracker's pose, but only in third person and only within the configured limits.
 * In INDEPENDENT mode a yaw anchor kept on this renderer instance carries over between frames. It
 * is cleared in first person or when there is no pose, and rebuilt from the body rotation on the
 * next use.
 */
package io.github.torlefen.headtrack.mixin.client;

import io.github.torlefen.headtrack.config.HeadTrackConfig;
import io.github.torlefen.headtrack.render.HeadTrackedRenderState;
import io.github.torlefen.headtrack.tracking.client.HeadPose;
import io.github.torlefen.headtrack.tracking.client.HeadTracker;
import io.github.torlefen.headtrack.tracking.client.RemoteHeadPoseTracker;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {

    /**
     * Whether the anchor fields below hold valid values; while false, the next independent-mode
     * frame re-anchors to the body rotation.
     */
    @Unique
    private boolean headtrack$hasIndependentViewRotAnchor;

    @Unique
    private float headtrack$independentViewRotAnchor;

    /**
     * View rotation of the previous independent-mode frame, used to work out how far the view
     * turned since then.
     */
    @Unique
    private float headtrack$previousViewRot;

    @Inject(
            method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;"
                    + "Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
            at = @At("TAIL")
    )
    private void headtrack$applyTrackedHeadPose(
            Avatar entity,
            AvatarRenderState state,
            float partialTicks,
            CallbackInfo callbackInfo
    ) {
        HeadTrackedRenderState trackedState = (HeadTrackedRenderState) state;
        // Roll is cleared on every extraction, so a state left without a pose never keeps a stale
        // roll.
        trackedState.headtrack$setHeadRoll(0.0F);

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }

        // Remote poses are applied as received, with the pitch negated to match the render state's
        // sign; no local limits apply.
        if (entity != player) {
            RemoteHeadPoseTracker.INSTANCE.currentPose(entity.getId())
                    .ifPresent(remotePose -> headtrack$applyTrackedHeadPose(
                            state,
                            trackedState,
                            remotePose.yaw(),
                            -remotePose.pitch(),
                            remotePose.roll()
                    ));
            return;
        }

        CameraType cameraType = minecraft.options.getCameraType();
        // In first person the player's own head is not rotated, and the anchor is dropped so it
        // restarts cleanly when the view leaves first person.
        if (cameraType.isFirstPerson()) {
            headtrack$resetIndependentViewRotAnchor();
            return;
        }

        HeadPose pose = HeadTracker.INSTANCE.currentPose().orElse(null);
        if (pose == null) {
            headtrack$resetIndependentViewRotAnchor();
            return;
        }

        float trackedYaw;
        float trackedPitch;
        if (HeadTrackConfig.isHeadTrackingIndependentOfCrosshair()) {
            float baseRot = headtrack$independentBaseRot(state);
            // Base direction relative to the body, wrapped into the range -180 to 180 so the limit
            // clamp sees the short way round.
            float bodyRelativeBaseYaw = Mth.wrapDegrees(baseRot - state.bodyRot);
            float limitedTrackedYaw = HeadTrackConfig.limitedClientYawRelativeToBody(
                    bodyRelativeBaseYaw,
                    (float) pose.yaw()
            );
            // Written as an offset because the apply step adds it to yRot; the final yRot becomes
            // bodyRelativeBaseYaw plus the limited yaw.
            trackedYaw = Mth.wrapDegrees(
                    bodyRelativeBaseYaw + limitedTrackedYaw - state.yRot
            );
            // Subtracting xRot makes the final pitch equal to the negated limited tracked pitch,
            // so it no longer depends on the crosshair pitch.
            trackedPitch = -HeadTrackConfig.limitedClientPitch((float) pose.pitch()) - state.xRot;
        } else {
            // Hybrid mode: the tracked yaw is an offset on top of the current head yaw. Example:
            // yRot 100, tracked yaw 60 and a right limit of 140 give an offset of 40, so the final
            // yaw is 140.
            trackedYaw = HeadTrackConfig.limitedClientYawRelativeToBody(state.yRot, (float) pose.yaw());
            // The render state's pitch has the opposite sign to the tracked pitch.
            trackedPitch = -HeadTrackConfig.limitedClientPitchRelativeToBase(-state.xRot, (float) pose.pitch());
        }

        headtrack$applyTrackedHeadPose(state, trackedState, trackedYaw, trackedPitch, (float) pose.roll());
    }

    @Unique
    private void headtrack$applyTrackedHeadPose(
            AvatarRenderState state,
            HeadTrackedRenderState trackedState,
            float trackedYaw,
            float trackedPitch,
            float trackedRoll
    ) {
        // Yaw is wrapped and pitch is clamped to plus or minus 90 degrees, so no combination of
        // offsets can flip the head over.
        state.yRot = Mth.wrapDegrees(state.yRot + trackedYaw);
        state.xRot = Mth.clamp(state.xRot + trackedPitch, -90.0F, 90.0F);
        trackedState.headtrack$setHeadRoll(trackedRoll);
    }

    @Unique
    private float headtrack$independentBaseRot(AvatarRenderState state) {
        // Absolute view direction, made up of the body rotation plus the head yaw relative to it.
        float viewRot = Mth.wrapDegrees(state.bodyRot + state.yRot);

        // With body rotation enabled, the base simply follows the body, and the anchor is kept in
        // step so that switching this option off continues from the current position.
        if (HeadTrackConfig.doBodyRotationInIndependentMode()) {
            headtrack$hasIndependentViewRotAnchor = true;
            headtrack$independentViewRotAnchor = state.bodyRot;
            headtrack$previousViewRot = viewRot;
            return state.bodyRot;
        }

        if (!headtrack$hasIndependentViewRotAnchor) {
            headtrack$hasIndependentViewRotAnchor = true;
            headtrack$independentViewRotAnchor = state.bodyRot;
            headtrack$previousViewRot = viewRot;
            return headtrack$independentViewRotAnchor;
        }

        // Moves the anchor by the view's turn since the last frame, wrapped so crossing ±180
        // counts as a small step. Example: anchor 10, previous view 170 and current view -170 give
        // a delta of 20, so the anchor becomes 30.
        headtrack$independentViewRotAnchor = Mth.wrapDegrees(
                headtrack$independentViewRotAnchor
                    + Mth.wrapDegrees(viewRot - headtrack$previousViewRot)
        );
        headtrack$previousViewRot = viewRot;
        return headtrack$independentViewRotAnchor;
    }

    @Unique
    private void headtrack$resetIndependentViewRotAnchor() {
        // Only the flag is cleared; the stale values are overwritten when the next frame
        // re-anchors.
        headtrack$hasIndependentViewRotAnchor = false;
    }
}
