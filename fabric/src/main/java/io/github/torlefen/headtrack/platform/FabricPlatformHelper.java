/*
 * Fabric implementation of the platform helper: loader questions go to Fabric Loader, and head
 * poses go out through the Fabric networking helper.
 */
package io.github.torlefen.headtrack.platform;

import io.github.torlefen.headtrack.network.HeadPosePayload;
import io.github.torlefen.headtrack.network.fabric.FabricHeadPoseNetworking;

import net.fabricmc.loader.api.FabricLoader;

public class FabricPlatformHelper implements IPlatformHelper {

    @Override
    public String getPlatformName() {
        return "Fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    @Override
    public void sendHeadPoseToServer(HeadPosePayload payload) {
        // When the check fails, for example on a server without the channel, the pose is dropped
        // with no error. Callers therefore need no check of their own.
        if (FabricHeadPoseNetworking.canSendToServer()) {
            FabricHeadPoseNetworking.sendToServer(payload);
        }
    }
}
