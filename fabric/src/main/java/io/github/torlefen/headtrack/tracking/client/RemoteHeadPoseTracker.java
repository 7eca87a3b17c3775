/*
 * Keeps the last received rotation for each entity id in a concurrent map. update inserts or
 * removes entries from network payloads, and currentPose returns only entries younger than 500 ms,
 * evicting stale ones as it finds them.
 */
package io.github.torlefen.headtrack.tracking.client;

import io.github.torlefen.headtrack.network.HeadPosePayload;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class RemoteHeadPoseTracker {
    public static final RemoteHeadPoseTracker INSTANCE = new RemoteHeadPoseTracker();

    private static final long MAX_POSE_AGE_MILLIS = 500L;

    private final Map<Integer, TrackedPose> poses = new ConcurrentHashMap<>();

    private RemoteHeadPoseTracker() {
    }

    public void update(HeadPosePayload payload) {
        // A payload with non-finite rotations removes the entity's entry instead of storing
        // unusable angles.
        if (!payload.hasFiniteRotations()) {
            this.poses.remove(payload.entityId());
            return;
        }

        // Entries are stamped with local receipt time, so freshness does not depend on the
        // sender's clock.
        this.poses.put(
            payload.entityId(),
            new TrackedPose(payload.yaw(), payload.pitch(), payload.roll(), System.currentTimeMillis())
        );
    }

    public Optional<TrackedPose> currentPose(int entityId) {
        TrackedPose pose = this.poses.get(entityId);
        if (pose == null) {
            return Optional.empty();
        }

        if (!pose.isFresh(System.currentTimeMillis(), MAX_POSE_AGE_MILLIS)) {
            // The two-argument remove only drops this exact entry, so a newer pose stored
            // concurrently by update is kept.
            this.poses.remove(entityId, pose);
            return Optional.empty();
        }

        return Optional.of(pose);
    }

    public record TrackedPose(float yaw, float pitch, float roll, long receivedAtMillis) {
        private boolean isFresh(long nowMillis, long maxAgeMillis) {
            return nowMillis - this.receivedAtMillis <= maxAgeMillis;
        }
    }
}
