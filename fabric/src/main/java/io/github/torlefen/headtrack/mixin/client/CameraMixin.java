/*
 * Replaces the camera's orientation and offsets its position using the current head-tracking pose.
 * After vanilla sets the rotation, the pose's yaw and pitch are limited and combined with a base
 * yaw and pitch into a HeadRotation. That HeadRotation drives both the rotation quaternion and the
 * stored xRot/yRot. After the camera aligns with its entity, the pose's translation moves it. In
 * first person with head tracking independent of the crosshair, a yaw anchor kept across frames
 * replaces the view yaw, and it is cleared whenever no pose is available.
 */
package io.github.torlefen.headtrack.mixin.client;

import io.github.torlefen.headtrack.config.HeadTrackConfig;
import io.github.torlefen.headtrack.platform.IPlatformHelper;
import io.github.torlefen.headtrack.tracking.client.HeadPose;
import io.github.torlefen.headtrack.tracking.client.HeadTracker;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow private float xRot;
    @Shadow private float yRot;
    @Shadow @Final private Quaternionf rotation;
    @Shadow @Final private Vector3f forwards;
    @Shadow @Final private Vector3f up;
    @Shadow @Final private Vector3f left;
    @Shadow private int matrixPropertiesDirty;
    @Shadow private boolean detached;
    @Shadow @Final private Minecraft minecraft;
    @Shadow private Entity entity;
    /**
     * These three anchor fields persist between frames. Clearing the flag makes the next
     * independent-mode frame re-seed the anchor from the body yaw.
     */
    @Unique private boolean headtrack$hasIndependentViewYawAnchor;
    @Unique private float headtrack$independentViewYawAnchor;
    @Unique private float headtrack$previousViewYaw;

    @Shadow protected abstract void move(float forwards, float up, float left);

    @Shadow public abstract float getCameraEntityPartialTicks(DeltaTracker deltaTracker);

    @Shadow @Final private static Vector3fc FORWARDS;
    @Shadow @Final private static Vector3fc UP;
    @Shadow @Final private static Vector3fc LEFT;

    /**
     * Override the camera rotation with head-tracking yaw/pitch/roll.
     * <p>
     * Called after the vanilla setRotation so the quaternion, the direction vectors
     * and the camera's xRot/yRot can be replaced for this rendered camera.
     */
    @Inject(method = "setRotation", at = @At("TAIL"))
    private void headtrack$applyOpenTrackPose(float yRot, float xRot, CallbackInfo ci) {
        // When the platform reports its name as NeoForge, this injection returns at once and
        // vanilla's rotation is kept.
        if ("NeoForge".equals(IPlatformHelper.INSTANCE.getPlatformName())) return;

        HeadPose pose = HeadTracker.INSTANCE.currentPose().orElse(null);
        if (pose == null) {
            // Losing the pose drops the yaw anchor, so it restarts from the body yaw instead of an
            // old value.
            headtrack$resetIndependentViewYawAnchor();
            return;
        }

        HeadRotation headRotation = headtrack$resolveHeadRotation(yRot, xRot, pose);
        // Yaw is negated and roll comes straight from the pose. Roll never reaches xRot or yRot,
        // so it only affects the quaternion.
        Quaternionf tracked = new Quaternionf()
            .rotationYXZ(
                -headRotation.trackedYaw() * Mth.DEG_TO_RAD,
                headRotation.trackedPitch() * Mth.DEG_TO_RAD,
                (float)pose.roll() * Mth.DEG_TO_RAD
            );

        // In third person these stay at the base values, so only the quaternion carries the head
        // pose.
        this.xRot = headtrack$cameraXRot(headRotation);
        this.yRot = headtrack$cameraYRot(headRotation);
        // Rebuilds the base orientation from the base angles (PI minus yaw, negated pitch), then
        // post-multiplies the tracked rotation so head movement is relative to that base.
        this.rotation.rotationYXZ(Mth.PI - headRotation.baseYRot() * Mth.DEG_TO_RAD, -headRotation.baseXRot() * Mth.DEG_TO_RAD, 0.0f)
            .mul(tracked);
        // Recompute the directional vectors from the new rotation.
        FORWARDS.rotate(this.rotation, this.forwards);
        UP.rotate(this.rotation, this.up);
        LEFT.rotate(this.rotation, this.left);
        // Sets the two low dirty bits, since the rotation and all three direction vectors have
        // just changed.
        this.matrixPropertiesDirty |= 3;
    }

    /**
     * In first person, the tracked pitch is subtracted from the base and the result is clamped.
     * For example, base 80 and tracked -20 gives 100, which is clamped to 90.
     */
    @Unique
    private float headtrack$cameraXRot(HeadRotation headRotation) {
        if (!this.minecraft.options.getCameraType().isFirstPerson()) {
            return headRotation.baseXRot();
        }
        return Mth.clamp(headRotation.baseXRot() - headRotation.trackedPitch(), -90.0f, 90.0f);
    }

    /**
     * In first person, the tracked yaw is added to the base with no wrapping, e.g. 30 + 15 = 45.
     */
    @Unique
    private float headtrack$cameraYRot(HeadRotation headRotation) {
        if (!this.minecraft.options.getCameraType().isFirstPerson()) {
            return headRotation.baseYRot();
        }
        return headRotation.baseYRot() + headRotation.trackedYaw();
    }

    /**
     * Chooses the base angles and limits the pose. Outside independent mode, or when the camera
     * entity is not living, the base is vanilla's yRot/xRot and pitch is limited relative to
     * -xRot. In independent mode the base pitch is 0, the base yaw comes from the anchor, and yaw
     * is limited relative to the base yaw's offset from the body.
     */
    @Unique
    private HeadRotation headtrack$resolveHeadRotation(float yRot, float xRot, HeadPose pose) {
        float trackedYaw = (float)pose.yaw();
        float trackedPitch = (float)pose.pitch();

        if (!this.headtrack$usesIndependentHeadCamera() || !(this.entity instanceof LivingEntity livingEntity)) {
            return new HeadRotation(
                yRot,
                xRot,
                this.headtrack$limitedClientYawRelativeToBody(trackedYaw),
                HeadTrackConfig.limitedClientPitchRelativeToBase(-xRot, trackedPitch)
            );
        }

        float partialTicks = this.getCameraEntityPartialTicks(this.minecraft.getDeltaTracker());
        float bodyYaw = livingEntity.getPreciseBodyRotation(partialTicks);
        float baseYaw = this.headtrack$independentBaseYaw(livingEntity, bodyYaw, partialTicks);
        // Wrapped to [-180, 180), so a base of 350 and a body of 10 gives -20 rather than 340.
        float bodyRelativeBaseYaw = Mth.wrapDegrees(baseYaw - bodyYaw);

        // In independent mode the tracked yaw is limited relative to the body,
        // starting from the independent base yaw.
        float limitedYaw = HeadTrackConfig.limitedClientYawRelativeToBody(bodyRelativeBaseYaw, trackedYaw);
        return new HeadRotation(baseYaw, 0.0f, limitedYaw, HeadTrackConfig.limitedClientPitch(trackedPitch));
    }

    /**
     * For a living entity, the limit is measured from the view yaw's wrapped offset to the
     * interpolated body yaw. Other entities get the plain yaw limit.
     */
    @Unique
    private float headtrack$limitedClientYawRelativeToBody(float trackedYaw) {
        if (!(this.entity instanceof LivingEntity livingEntity)) {
            return HeadTrackConfig.limitedClientYaw(trackedYaw);
        }

        float partialTicks = this.getCameraEntityPartialTicks(this.minecraft.getDeltaTracker());
        float bodyYaw = livingEntity.getPreciseBodyRotation(partialTicks);
        float viewYaw = this.entity.getViewYRot(partialTicks);
        float bodyRelativeViewYaw = Mth.wrapDegrees(viewYaw - bodyYaw);
        return HeadTrackConfig.limitedClientYawRelativeToBody(bodyRelativeViewYaw, trackedYaw);
    }

    @Unique
    private boolean headtrack$usesIndependentHeadCamera() {
        return HeadTrackConfig.isHeadTrackingIndependentOfCrosshair()
            && this.minecraft.options.getCameraType().isFirstPerson();
    }

    /**
     * Returns the base yaw for independent mode. With body rotation on, the anchor just follows
     * the body yaw. Otherwise the anchor is seeded from the body yaw and then advanced by each
     * frame's wrapped change in view yaw. For example, with anchor 10, previous view 170 and new
     * view -170, the change wraps from -340 to 20, so the anchor becomes 30.
     */
    @Unique
    private float headtrack$independentBaseYaw(LivingEntity livingEntity, float bodyYaw, float partialTicks) {
        float viewYaw = livingEntity.getViewYRot(partialTicks);
        if (HeadTrackConfig.doBodyRotationInIndependentMode()) {
            this.headtrack$hasIndependentViewYawAnchor = true;
            this.headtrack$independentViewYawAnchor = bodyYaw;
            // Keeping the previous view yaw current here means that turning body rotation off
            // later starts from a zero delta.
            this.headtrack$previousViewYaw = viewYaw;
            return bodyYaw;
        }

        if (!this.headtrack$hasIndependentViewYawAnchor) {
            this.headtrack$hasIndependentViewYawAnchor = true;
            this.headtrack$independentViewYawAnchor = bodyYaw;
            this.headtrack$previousViewYaw = viewYaw;
        } else {
            this.headtrack$independentViewYawAnchor = Mth.wrapDegrees(
                this.headtrack$independentViewYawAnchor + Mth.wrapDegrees(viewYaw - this.headtrack$previousViewYaw)
            );
            this.headtrack$previousViewYaw = viewYaw;
        }
        return this.headtrack$independentViewYawAnchor;
    }

    @Unique
    private void headtrack$resetIndependentViewYawAnchor() {
        this.headtrack$hasIndependentViewYawAnchor = false;
    }

    /**
     * Base angles come from vanilla or the anchor, and tracked angles are the limited pose angles,
     * all in degrees.
     */
    private record HeadRotation(float baseYRot, float baseXRot, float trackedYaw, float trackedPitch) {
    }

    /**
     * Apply OpenTrack translation by moving the camera along its forward, up and left axes.
     */
    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void headtrack$applyOpenTrackTranslation(float partialTicks, CallbackInfo ci) {
        // Detached cameras are not shifted.
        if (this.detached) return;
        HeadPose pose = HeadTracker.INSTANCE.currentPose().orElse(null);
        if (pose == null) return;
        // Pose offsets are in centimetres and are divided by 100 into blocks. For example, zCm 5
        // gives -0.05 forwards, which moves the camera 0.05 back.
        move(
            -(float)pose.zCm() / 100.0f,   // forward (OpenTrack +z is back)
             (float)pose.yCm() / 100.0f,   // up
            -(float)pose.xCm() / 100.0f    // left (OpenTrack +x is right)
        );
    }
}
