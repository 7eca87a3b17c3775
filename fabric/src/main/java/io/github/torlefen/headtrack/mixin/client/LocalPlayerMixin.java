/*
 * Sends the local player's tracked head pose to the server each time the client sends its
 * position, and can fold a limited part of that pose into the rotation the vanilla movement packet
 * carries. At the start of `sendPosition` it saves the player's rotation, works out a gaze camera
 * rotation, and splits the tracked yaw and pitch into a synced part and a remainder that goes in
 * the payload. When syncing is on, the synced part is added to the player's rotation for the
 * vanilla send, and the return injection puts the saved rotation back. In independent mode a yaw
 * anchor lasts across sends and is cleared whenever no pose is available.
 */
package io.github.torlefen.headtrack.mixin.client;

import com.mojang.authlib.GameProfile;

import io.github.torlefen.headtrack.config.HeadTrackConfig;
import io.github.torlefen.headtrack.network.HeadPosePayload;
import io.github.torlefen.headtrack.platform.IPlatformHelper;
import io.github.torlefen.headtrack.tracking.client.HeadPose;
import io.github.torlefen.headtrack.tracking.client.HeadTracker;

import java.util.Objects;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public abstract class LocalPlayerMixin extends AbstractClientPlayer {
    /**
     * Limit on head yaw relative to the body for the synced part, in degrees; a view 30° off the
     * body with a tracked yaw of 40° wants 70°, is clamped to 50°, and so syncs only 20°.
     */
    @Unique
    private static final float headtrack$MAX_NETWORK_HEAD_YAW = 50.0f;

    /**
     * Set only when the head injection changed the rotation, so the return injection restores it
     * only in that case.
     */
    @Unique
    private boolean headtrack$appliedNetworkPose;

    /**
     * Rotation saved before any change; the gaze and limit helpers read these fields, so they must
     * be filled before those helpers run.
     */
    @Unique
    private float headtrack$originalYRot;

    @Unique
    private float headtrack$originalXRot;

    /**
     * Anchor state for independent mode: a yaw that follows how far the view turns, not where the
     * view points, seeded from the body yaw.
     */
    @Unique
    private boolean headtrack$hasIndependentViewYawAnchor;

    @Unique
    private float headtrack$independentViewYawAnchor;

    @Unique
    private float headtrack$previousViewYaw;

    protected LocalPlayerMixin(ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    @Shadow
    protected abstract boolean isControlledCamera();

    @Inject(method = "sendPosition", at = @At("HEAD"))
    private void headtrack$applyNetworkedHeadPose(CallbackInfo ci) {
        // When the camera is not this player's, nothing is sent and the anchor state is left as it
        // is.
        if (!this.isControlledCamera()) {
            return;
        }

        HeadPose pose = HeadTracker.INSTANCE.currentPose().orElse(null);
        if (pose == null) {
            // Clearing the anchor makes the next available pose seed it again from the current
            // body yaw.
            this.headtrack$resetIndependentViewYawAnchor();
            return;
        }

        this.headtrack$originalYRot = this.getYRot();
        this.headtrack$originalXRot = this.getXRot();
        CameraRotation gazeRotation = this.headtrack$gazeCameraRotation((float)pose.yaw(), (float)pose.pitch());
        // Other clients draw the payload's pose on top of the rotation sent below, so it carries only what that rotation leaves out.
        float networkYaw = HeadTrackConfig.syncLimitedHeadTrackingToVanilla ? this.headtrack$limitedNetworkYawRelativeToBody((float)pose.yaw()) : 0.0f;
        // Pitch has no body clamp here; its limit comes entirely from the config helpers.
        float networkPitch = HeadTrackConfig.syncLimitedHeadTrackingToVanilla ? this.headtrack$limitedNetworkPitch((float)pose.pitch()) : 0.0f;
        IPlatformHelper.INSTANCE.sendHeadPoseToServer(HeadPosePayload.serverbound(
            (float)pose.yaw() - networkYaw,
            (float)pose.pitch() - networkPitch,
            (float)pose.roll(),
            gazeRotation.yaw(),
            gazeRotation.pitch()
        ));
        // With syncing off, both synced parts are zero, so the payload carries the full pose and
        // the rotation is never changed.
        if (!HeadTrackConfig.syncLimitedHeadTrackingToVanilla) {
            return;
        }
        this.headtrack$appliedNetworkPose = true;

        // Yaw is added but pitch is subtracted, because tracked pitch runs opposite to XRot, as
        // the negations in the pitch helpers also show.
        this.setYRot(Mth.wrapDegrees(this.headtrack$originalYRot + networkYaw));
        this.setXRot(Mth.clamp(this.headtrack$originalXRot - networkPitch, -90.0f, 90.0f));
    }

    @Unique
    private CameraRotation headtrack$gazeCameraRotation(float trackedYaw, float trackedPitch) {
        // In third person the gaze is just the saved rotation.
        if (!Minecraft.getInstance().options.getCameraType().isFirstPerson()) {
            return new CameraRotation(this.headtrack$originalYRot, this.headtrack$originalXRot);
        }

        CameraRotation currentCameraRotation = this.headtrack$currentCameraRotation();
        // With no usable camera, the gaze is rebuilt from the saved rotation plus the
        // config-limited tracked angles.
        return Objects.requireNonNullElseGet(
            currentCameraRotation,
            () -> new CameraRotation(this.headtrack$fallbackGazeCameraYaw(trackedYaw), this.headtrack$fallbackGazeCameraPitch(trackedPitch))
        );
    }

    @Unique
    private CameraRotation headtrack$currentCameraRotation() {
        Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
        // Returns null if the camera is not ready or is following another entity.
        if (!camera.isInitialized() || camera.entity() != this) {
            return null;
        }

        Vector3fc forward = camera.forwardVector();
        // Forward (0,0,1) gives yaw 0 and (-1,0,0) gives yaw 90; forward y = -1 gives pitch 90, so
        // looking down is positive, as XRot is; y is clamped first so asin never gets a value
        // above 1 in size.
        float yaw = Mth.wrapDegrees((float)(-Math.atan2(forward.x(), forward.z()) * (180.0 / Math.PI)));
        float pitch = Mth.clamp((float)(-Math.asin(Mth.clamp(forward.y(), -1.0f, 1.0f)) * (180.0 / Math.PI)), -90.0f, 90.0f);
        return new CameraRotation(yaw, pitch);
    }

    @Unique
    private float headtrack$fallbackGazeCameraYaw(float trackedYaw) {
        if (!Minecraft.getInstance().options.getCameraType().isFirstPerson()) {
            return this.headtrack$originalYRot;
        }
        // In independent mode, yaw builds on the anchor rather than the view, and limits apply
        // relative to the body.
        if (HeadTrackConfig.isHeadTrackingIndependentOfCrosshair()) {
            float baseYaw = this.headtrack$independentBaseYaw();
            float bodyRelativeBaseYaw = Mth.wrapDegrees(baseYaw - this.yBodyRot);
            return Mth.wrapDegrees(baseYaw + HeadTrackConfig.limitedClientYawRelativeToBody(bodyRelativeBaseYaw, trackedYaw));
        }
        return Mth.wrapDegrees(this.headtrack$originalYRot + HeadTrackConfig.limitedClientYaw(trackedYaw));
    }

    @Unique
    private float headtrack$fallbackGazeCameraPitch(float trackedPitch) {
        if (!Minecraft.getInstance().options.getCameraType().isFirstPerson()) {
            return this.headtrack$originalXRot;
        }
        if (HeadTrackConfig.isHeadTrackingIndependentOfCrosshair()) {
            return Mth.clamp(-HeadTrackConfig.limitedClientPitch(trackedPitch), -90.0f, 90.0f);
        }
        // The base pitch is passed in negated to match the tracked pitch sign, and the limited
        // offset is then taken off XRot.
        return Mth.clamp(this.headtrack$originalXRot - HeadTrackConfig.limitedClientPitchRelativeToBase(-this.headtrack$originalXRot, trackedPitch), -90.0f, 90.0f);
    }

    private record CameraRotation(float yaw, float pitch) {
    }

    @Unique
    private float headtrack$limitedNetworkYawRelativeToBody(float trackedYaw) {
        // Offset of the saved view yaw from the body, wrapped to the range -180 to 180.
        float bodyRelativeBaseYaw = Mth.wrapDegrees(this.headtrack$originalYRot - this.yBodyRot);
        if (HeadTrackConfig.isHeadTrackingIndependentOfCrosshair()) {
            float baseYaw = this.headtrack$independentBaseYaw();
            float independentBodyRelativeBaseYaw = Mth.wrapDegrees(baseYaw - this.yBodyRot);
            float limitedTrackedYaw = this.headtrack$limitedNetworkYawRelativeToBase(independentBodyRelativeBaseYaw, trackedYaw);
            // Returned as an offset from the current view yaw, so that adding it to the saved yaw
            // lands at anchor plus limited tracked yaw.
            return Mth.wrapDegrees(independentBodyRelativeBaseYaw + limitedTrackedYaw - bodyRelativeBaseYaw);
        }
        float desiredBodyRelativeYaw = bodyRelativeBaseYaw + trackedYaw;
        float limitedBodyRelativeYaw = Mth.clamp(desiredBodyRelativeYaw, -headtrack$MAX_NETWORK_HEAD_YAW, headtrack$MAX_NETWORK_HEAD_YAW);
        return limitedBodyRelativeYaw - bodyRelativeBaseYaw;
    }

    @Unique
    private float headtrack$independentBaseYaw() {
        // This call changes the anchor state; a second call in the same send sees a view delta of
        // zero, so the result stays the same.
        float bodyYaw = this.yBodyRot;
        float viewYaw = this.headtrack$originalYRot;
        // With body rotation on, the anchor snaps to the body every call.
        if (HeadTrackConfig.doBodyRotationInIndependentMode()) {
            this.headtrack$hasIndependentViewYawAnchor = true;
            this.headtrack$independentViewYawAnchor = bodyYaw;
            this.headtrack$previousViewYaw = viewYaw;
            return bodyYaw;
        }

        if (!this.headtrack$hasIndependentViewYawAnchor) {
            this.headtrack$hasIndependentViewYawAnchor = true;
            this.headtrack$independentViewYawAnchor = bodyYaw;
            this.headtrack$previousViewYaw = viewYaw;
            return this.headtrack$independentViewYawAnchor;
        }

        // Anchor 10, previous view 170, view -170: the delta wraps from -340 to 20, so the anchor
        // becomes 30.
        this.headtrack$independentViewYawAnchor = Mth.wrapDegrees(
            this.headtrack$independentViewYawAnchor + Mth.wrapDegrees(viewYaw - this.headtrack$previousViewYaw)
        );
        this.headtrack$previousViewYaw = viewYaw;
        return this.headtrack$independentViewYawAnchor;
    }

    @Unique
    private void headtrack$resetIndependentViewYawAnchor() {
        this.headtrack$hasIndependentViewYawAnchor = false;
    }

    @Unique
    private float headtrack$limitedNetworkYawRelativeToBase(float bodyRelativeBaseYaw, float trackedYaw) {
        // Same clamp as the non-independent branch, but with the base passed in, which here comes
        // from the anchor.
        float desiredBodyRelativeYaw = bodyRelativeBaseYaw + trackedYaw;
        float limitedBodyRelativeYaw = Mth.clamp(desiredBodyRelativeYaw, -headtrack$MAX_NETWORK_HEAD_YAW, headtrack$MAX_NETWORK_HEAD_YAW);
        return limitedBodyRelativeYaw - bodyRelativeBaseYaw;
    }

    @Unique
    private float headtrack$limitedNetworkPitch(float trackedPitch) {
        if (HeadTrackConfig.isHeadTrackingIndependentOfCrosshair()) {
            return HeadTrackConfig.limitedClientPitch(trackedPitch);
        }
        return HeadTrackConfig.limitedClientPitchRelativeToBase(-this.headtrack$originalXRot, trackedPitch);
    }

    @Inject(method = "sendPosition", at = @At("RETURN"))
    private void headtrack$restoreNetworkedHeadPose(CallbackInfo ci) {
        // The return injection runs after vanilla has sent the altered rotation, so the client
        // keeps its own unaltered rotation.
        if (!this.headtrack$appliedNetworkPose) {
            return;
        }

        this.setYRot(this.headtrack$originalYRot);
        this.setXRot(this.headtrack$originalXRot);
        this.headtrack$appliedNetworkPose = false;
    }
}
