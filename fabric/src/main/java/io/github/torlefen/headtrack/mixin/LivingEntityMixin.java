/*
 * On the server it takes over the isLookingAtMe gaze check whenever the target entity has a
 * tracked head pose. The look vector then comes from the tracked camera pitch and yaw instead of
 * the entity's own rotation. Each gaze height is tested with a view cone and a line-of-sight
 * check, and the method returns true on the first match. With no tracked pose, the injection
 * returns without cancelling and the vanilla check runs.
 */
package io.github.torlefen.headtrack.mixin;

import io.github.torlefen.headtrack.tracking.server.ServerHeadPoseTracker;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    @Inject(
        method = "isLookingAtMe",
        at = @At("HEAD"),
        cancellable = true
    )
    private void headtrack$useTrackedCameraForGazeChecks(
            LivingEntity target,
            double coneSize,
            boolean adjustForDistance,
            boolean seeThroughTransparentBlocks,
            double[] gazeHeights,
            CallbackInfoReturnable<Boolean> callbackInfo
    ) {
        Optional<ServerHeadPoseTracker.TrackedPose> trackedPose = ServerHeadPoseTracker.INSTANCE.currentPose(target.getId());
        // No pose for this target means the normal game logic decides.
        if (trackedPose.isEmpty()) {
            return;
        }

        LivingEntity entity = (LivingEntity) (Object) this;
        ServerHeadPoseTracker.TrackedPose pose = trackedPose.get();
        // Direction the target is actually looking, built from the tracked camera angles.
        Vec3 look = target.calculateViewVector(pose.cameraPitch(), pose.cameraYaw()).normalize();

        for (double gazeHeight : gazeHeights) {
            Vec3 direction = new Vec3(
                    entity.getX() - target.getX(),
                    gazeHeight - target.getEyeY(),
                    entity.getZ() - target.getZ()
            );
            double distance = direction.length();
            direction = direction.normalize();
            // Cone test: a dot product near 1 means the entity is near the centre of the view.
            // Example: coneSize 0.025 with distance adjustment at distance 5 gives a threshold of
            // 0.995, so farther entities get a tighter cone.
            if (look.dot(direction) > 1.0 - coneSize / (adjustForDistance ? distance : 1.0)
                    && target.hasLineOfSight(
                            entity,
                            seeThroughTransparentBlocks ? ClipContext.Block.VISUAL : ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE,
                            gazeHeight
                    )) {
                callbackInfo.setReturnValue(true);
                return;
            }
        }

        // Reached when no gaze height passes, including when the array is empty; the vanilla logic
        // is skipped in that case too.
        callbackInfo.setReturnValue(false);
    }
}
