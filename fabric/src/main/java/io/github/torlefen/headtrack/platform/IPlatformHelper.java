/*
 * Declares the platform-specific services: platform name, mod and development-environment checks,
 * and sending a head pose to the server, through one shared instance from ImplLoader.load.
 */
package io.github.torlefen.headtrack.platform;

import io.github.torlefen.headtrack.network.HeadPosePayload;

public interface IPlatformHelper {
    IPlatformHelper INSTANCE = ImplLoader.load(IPlatformHelper.class);

    String getPlatformName();

    boolean isModLoaded(String modId);

    boolean isDevelopmentEnvironment();

    void sendHeadPoseToServer(HeadPosePayload payload);
}
