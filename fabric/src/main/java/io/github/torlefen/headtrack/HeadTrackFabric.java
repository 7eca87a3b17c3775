/*
 * Common entry point: on mod initialization it registers the shared head-pose networking first and
 * then the server-side handling, in that order.
 */
package io.github.torlefen.headtrack;

import io.github.torlefen.headtrack.network.fabric.FabricHeadPoseNetworking;

import net.fabricmc.api.ModInitializer;

public class HeadTrackFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        FabricHeadPoseNetworking.initCommon();
        FabricHeadPoseNetworking.initServer();
    }
}
