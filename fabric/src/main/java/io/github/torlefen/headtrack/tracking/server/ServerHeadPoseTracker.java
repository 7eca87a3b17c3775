/*
 * Holds each player's latest camera yaw and pitch by entity id in a concurrent map shared through
 * one instance; update writes or clears entries and currentPose serves them only while at most 500
 * ms old, evicting stale ones on read.
 */
package io.github.torlefen.headtrack.tracking.server;

import io.github.torlefen.headtrack.network.HeadPosePayload;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class ServerHeadPoseTracker {
    public static final ServerHeadPoseTracker INSTANCE = new ServerHeadPoseTracker();

    private static final long MAX_POSE_AGE_MILLIS = 500L;

    private final Map<Integer, TrackedPose> poses = new ConcurrentHashMap<>();

    private ServerHeadPoseTracker() {
    }

    public boolean update(ServerPlayer player, HeadPosePayload payload) {
        // Non-finite rotations clear the old pose, so readers don't keep stale angles.
        if (!payload.hasFiniteRotations()) {
            this.poses.remove(player.getId());
            return false;
        }

        this.poses.put(player.getId(), new TrackedPose(
                payload.cameraYaw(),
                payload.cameraPitch(),
                System.currentTimeMillis()
        ));
        return true;
    }

    public Optional<TrackedPose> currentPose(int entityId) {
        TrackedPose pose = this.poses.get(entityId);
        if (pose == null) {
            return Optional.empty();
        }

        if (!pose.isFresh(System.currentTimeMillis(), MAX_POSE_AGE_MILLIS)) {
            // Removes only if still this pose, keeping a newer one stored concurrently.
            this.poses.remove(entityId, pose);
            return Optional.empty();
        }

        return Optional.of(pose);
    }

    public record TrackedPose(float cameraYaw, float cameraPitch, long receivedAtMillis) {
        private boolean isFresh(long nowMillis, long maxAgeMillis) {
            // Age equal to the limit is fresh: received 1000, read 1500, limit 500 gives 500.
            return nowMillis - this.receivedAtMillis <= maxAgeMillis;
        }
    }
}
