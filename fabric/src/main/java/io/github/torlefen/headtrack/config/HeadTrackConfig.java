/*
 * Declares the mod's user-editable settings as static fields that MidnightConfig shows in four
 * categories, and exposes sanitized getters for them. The getters replace out-of-range values:
 * ports outside 1–65535 fall back to the tracker's default port, and negative sensitivities or
 * delays read as zero. The limit helpers clamp tracked yaw and pitch, either as absolute values or
 * as offsets on top of an existing base angle. initClient must run before the config is used, so
 * that the saved port is recorded. writeChanges then asks the head tracker to reconfigure only
 * when the effective port really changes.
 */
package io.github.torlefen.headtrack.config;

import eu.midnightdust.lib.config.MidnightConfig;

import io.github.torlefen.headtrack.HeadTrack;
import io.github.torlefen.headtrack.tracking.client.HeadTracker;

public class HeadTrackConfig extends MidnightConfig {

    private static final String CATEGORY_CONNECTION = "connection";
    private static final String CATEGORY_BEHAVIOR = "behavior";
    private static final String CATEGORY_SENSITIVITY = "sensitivity";
    private static final String CATEGORY_LIMITS = "limits";

    /**
     * Bounds of a valid UDP port; they serve both as the slider range and as the fallback check in
     * openTrackUdpPort().
     */
    private static final int MIN_PORT = 1;
    private static final int MAX_PORT = 65535;

    /**
     * Default yaw and pitch limits in degrees, applied to each side separately.
     */
    private static final float DEFAULT_MAX_HEAD_YAW = 140;
    private static final float DEFAULT_MAX_HEAD_PITCH = 90;
    private static final float DEFAULT_ROTATION_SENSITIVITY = 1.0F;
    private static final float DEFAULT_TRANSLATION_SENSITIVITY = 0.0F;
    private static final int DEFAULT_MENU_FREEZE_RELEASE_MILLIS = 300;

    @Entry(category = CATEGORY_CONNECTION, min = MIN_PORT, max = MAX_PORT)
    public static int openTrackUdpPort = HeadTracker.DEFAULT_PORT;

    @Entry(category = CATEGORY_BEHAVIOR)
    public static CrosshairHeadTrackingMode crosshairHeadTrackingMode = CrosshairHeadTrackingMode.HYBRID;

    /**
     * Locked unless the crosshair mode is INDEPENDENT, because the getter is only meaningful in
     * that mode.
     */
    @Condition(requiredOption = "crosshairHeadTrackingMode", requiredValue = "INDEPENDENT", visibleButLocked = true)
    @Entry(category = CATEGORY_BEHAVIOR)
    public static boolean doBodyRotationInIndependentMode = false;

    @Entry(category = CATEGORY_BEHAVIOR)
    public static boolean syncLimitedHeadTrackingToVanilla = false;

    @Entry(category = CATEGORY_BEHAVIOR)
    public static boolean freezeHeadTrackingInMenus = false;

    /**
     * Delay slider in milliseconds, editable only while menu freezing is on.
     */
    @Condition(requiredOption = "freezeHeadTrackingInMenus", visibleButLocked = true)
    @Entry(category = CATEGORY_BEHAVIOR, min = 0, max = 1000, isSlider = true)
    public static int menuFreezeReleaseMillis = DEFAULT_MENU_FREEZE_RELEASE_MILLIS;

    @Entry(category = CATEGORY_SENSITIVITY, min = 0.0f, max = 3.0f, precision = 10, isSlider = true)
    public static float rotationSensitivity = DEFAULT_ROTATION_SENSITIVITY;

    @Entry(category = CATEGORY_SENSITIVITY, min = 0.0f, max = 3.0f, precision = 10, isSlider = true)
    public static float translationSensitivity = DEFAULT_TRANSLATION_SENSITIVITY;

    @Entry(category = CATEGORY_LIMITS)
    public static boolean limitClientHeadTrackingRotation = true;

    /**
     * The four limits are magnitudes: left and down bound the negative side, right and up bound
     * the positive side.
     */
    @Condition(requiredOption = "limitClientHeadTrackingRotation", visibleButLocked = true)
    @Entry(category = CATEGORY_LIMITS, min = 0, max = 180, precision = 1, isSlider = true)
    public static float maxClientHeadTrackingYawLeft = DEFAULT_MAX_HEAD_YAW;

    @Condition(requiredOption = "limitClientHeadTrackingRotation", visibleButLocked = true)
    @Entry(category = CATEGORY_LIMITS, min = 0, max = 180, precision = 1, isSlider = true)
    public static float maxClientHeadTrackingYawRight = DEFAULT_MAX_HEAD_YAW;

    @Condition(requiredOption = "limitClientHeadTrackingRotation", visibleButLocked = true)
    @Entry(category = CATEGORY_LIMITS, min = 0, max = 90, precision = 1, isSlider = true)
    public static float maxClientHeadTrackingPitchUp = DEFAULT_MAX_HEAD_PITCH;

    @Condition(requiredOption = "limitClientHeadTrackingRotation", visibleButLocked = true)
    @Entry(category = CATEGORY_LIMITS, min = 0, max = 90, precision = 1, isSlider = true)
    public static float maxClientHeadTrackingPitchDown = DEFAULT_MAX_HEAD_PITCH;

    /**
     * Records the effective port right after loading, so the first writeChanges does not trigger a
     * needless reconfigure.
     */
    public static void initClient() {
        init(HeadTrack.MOD_ID, HeadTrackConfig.class);
        lastSavedOpenTrackUdpPort = openTrackUdpPort();
    }

    /**
     * Guards against a hand-edited config file holding an invalid port; for example, 0 or 70000
     * gives HeadTracker.DEFAULT_PORT.
     */
    public static int openTrackUdpPort() {
        return openTrackUdpPort >= MIN_PORT && openTrackUdpPort <= MAX_PORT ? openTrackUdpPort : HeadTracker.DEFAULT_PORT;
    }

    /**
     * Absolute clamp: with the default limits, a yaw of -170 becomes -140 and a yaw of 90 is kept.
     */
    public static float limitedClientYaw(float yaw) {
        return !limitClientHeadTrackingRotation ? yaw
                : clampSigned(yaw, maxClientHeadTrackingYawLeft, maxClientHeadTrackingYawRight);
    }

    /**
     * Clamps the sum of base and offset and returns the allowed offset. Example with the right
     * limit at 140: base 100 and yaw 60 give a desired 160, clamped to 140, so the method returns
     * 40.
     */
    public static float limitedClientYawRelativeToBody(float bodyRelativeBaseYaw, float yaw) {
        if (!limitClientHeadTrackingRotation) {
            return yaw;
        }

        float desiredBodyRelativeYaw = bodyRelativeBaseYaw + yaw;
        float limitedBodyRelativeYaw = clampSigned(
                desiredBodyRelativeYaw,
                maxClientHeadTrackingYawLeft,
                maxClientHeadTrackingYawRight
        );
        return limitedBodyRelativeYaw - bodyRelativeBaseYaw;
    }

    /**
     * Pitch-down bounds the negative side and pitch-up the positive side, so the sign convention
     * of the caller decides which way is "up".
     */
    public static float limitedClientPitch(float pitch) {
        return !limitClientHeadTrackingRotation ? pitch
                : clampSigned(pitch, maxClientHeadTrackingPitchDown, maxClientHeadTrackingPitchUp);
    }

    /**
     * Same scheme as the yaw version: base 30 and pitch 80 with an up limit of 90 give a desired
     * 110, clamped to 90, so the method returns 60.
     */
    public static float limitedClientPitchRelativeToBase(float basePitch, float pitch) {
        if (!limitClientHeadTrackingRotation) {
            return pitch;
        }

        float desiredPitch = basePitch + pitch;
        float limitedPitch = clampSigned(
                desiredPitch,
                maxClientHeadTrackingPitchDown,
                maxClientHeadTrackingPitchUp
        );
        return limitedPitch - basePitch;
    }

    public static boolean isHeadTrackingIndependentOfCrosshair() {
        return crosshairHeadTrackingMode == CrosshairHeadTrackingMode.INDEPENDENT;
    }

    public static boolean freezeHeadTrackingInMenus() {
        return freezeHeadTrackingInMenus;
    }

    /**
     * A negative value read from the file counts as no delay.
     */
    public static int menuFreezeReleaseMillis() {
        return Math.max(0, menuFreezeReleaseMillis);
    }

    public static boolean doBodyRotationInIndependentMode() {
        return doBodyRotationInIndependentMode;
    }

    public static float rotationSensitivity() {
        return Math.max(0.0f, rotationSensitivity);
    }

    public static float translationSensitivity() {
        return Math.max(0.0f, translationSensitivity);
    }

    /**
     * Negative limits are treated as 0, so the lower bound is never above the upper bound and
     * Math.clamp never throws; a limit of 0 on one side pins that side to zero.
     */
    private static float clampSigned(float value, float negativeLimit, float positiveLimit) {
        return Math.clamp(
                value,
                -Math.max(0.0f, negativeLimit),
                Math.max(0.0f, positiveLimit)
        );
    }

    /**
     * The port last applied to the tracker, compared against the new value on every save.
     */
    private static int lastSavedOpenTrackUdpPort = HeadTracker.DEFAULT_PORT;

    /**
     * Saves first, then restarts the tracker only if the effective port changed; edits to other
     * settings leave the connection untouched.
     */
    @Override
    public void writeChanges() {
        super.writeChanges();

        int savedOpenTrackUdpPort = openTrackUdpPort();
        if (savedOpenTrackUdpPort != lastSavedOpenTrackUdpPort) {
            lastSavedOpenTrackUdpPort = savedOpenTrackUdpPort;
            HeadTracker.INSTANCE.reconfigure();
        }
    }

    /**
     * HYBRID adds the tracked pose on top of the crosshair direction; INDEPENDENT lets the head
     * move apart from it.
     */
    public enum CrosshairHeadTrackingMode {
        HYBRID,
        INDEPENDENT
    }
}
