/*
 * An immutable head pose: three rotation angles, a centimetre offset on three axes, and the local
 * time it was received. It can be checked for staleness, scaled by sensitivity multipliers and
 * blended toward another pose.
 */
package io.github.torlefen.headtrack.tracking.client;

public record HeadPose(
    double yaw,
    double pitch,
    double roll,
    double xCm,
    double yCm,
    double zCm,
    long receivedAtMillis
) {
    /**
     * The age check is inclusive: a pose received at 1000 with maxAge 250 is still fresh at
     * exactly 1250.
     */
    public boolean isFresh(long nowMillis, long maxAgeMillis) {
        return nowMillis - receivedAtMillis <= maxAgeMillis;
    }

    public HeadPose scaled(double rotationMultiplier, double translationMultiplier) {
        // When both multipliers are 1.0, the same instance is returned without allocating. The
        // timestamp is never scaled.
        if (rotationMultiplier == 1.0 && translationMultiplier == 1.0) {
            return this;
        }
        return new HeadPose(
            yaw * rotationMultiplier,
            pitch * rotationMultiplier,
            roll * rotationMultiplier,
            xCm * translationMultiplier,
            yCm * translationMultiplier,
            zCm * translationMultiplier,
            receivedAtMillis
        );
    }

    public HeadPose interpolated(HeadPose target, double amount) {
        // The amount is clamped by returning an endpoint, so values outside 0..1 never
        // extrapolate. A blended result takes the target's timestamp. For example, yaw 10 toward
        // 30 at 0.25 gives 15.
        if (amount <= 0.0) {
            return this;
        }
        if (amount >= 1.0) {
            return target;
        }
        return new HeadPose(
            lerp(yaw, target.yaw, amount),
            lerp(pitch, target.pitch, amount),
            lerp(roll, target.roll, amount),
            lerp(xCm, target.xCm, amount),
            lerp(yCm, target.yCm, amount),
            lerp(zCm, target.zCm, amount),
            target.receivedAtMillis
        );
    }

    private static double lerp(double start, double end, double amount) {
        return start + ((end - start) * amount);
    }
}
