// Stand-in for Minecraft's LivingEntity: body rotation and the gaze check that the mod hooks.
package net.minecraft.world.entity;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    public float yBodyRot;

    public float getPreciseBodyRotation(float partialTicks) {
        return yBodyRot;
    }

    // The stand-in world holds no blocks, so nothing blocks the line of sight.
    public boolean hasLineOfSight(Entity entity, ClipContext.Block block, ClipContext.Fluid fluid, double eyeY) {
        return true;
    }

    // Whether the looker's view vector points at one of this entity's gaze heights, within the cone.
    public boolean isLookingAtMe(LivingEntity looker, double coneSize, boolean adjustForDistance,
            boolean seeThroughTransparentBlocks, double... gazeHeights) {
        Vec3 look = looker.getViewVector(1.0F).normalize();
        for (double gazeHeight : gazeHeights) {
            Vec3 toMe = new Vec3(getX() - looker.getX(), gazeHeight - looker.getEyeY(), getZ() - looker.getZ());
            double distance = toMe.length();
            if (look.dot(toMe.normalize()) > 1.0 - coneSize / (adjustForDistance ? distance : 1.0)) {
                return true;
            }
        }
        return false;
    }
}
