/*
 * NeoForge implementation of the platform helper: loader questions go to ModList and
 * FMLEnvironment, and head poses go out through the NeoForge networking helper.
 */
package io.github.torlefen.headtrack.platform;

import io.github.torlefen.headtrack.network.HeadPosePayload;
import io.github.torlefen.headtrack.network.neoforge.NeoForgeHeadPoseNetworking;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;

public class NeoForgePlatformHelper implements IPlatformHelper {

    @Override
    public String getPlatformName() {
        return "NeoForge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        // production is false when running from a development setup, so the negation gives the
        // same meaning as Fabric's isDevelopmentEnvironment.
        return !FMLEnvironment.production;
    }

    @Override
    public void sendHeadPoseToServer(HeadPosePayload payload) {
        // When the server lacks the channel the pose is dropped with no error.
        if (NeoForgeHeadPoseNetworking.canSendToServer()) {
            NeoForgeHeadPoseNetworking.sendToServer(payload);
        }
    }
}
