/*
 * Client entry point: it sets up the client-side head-pose networking first, then starts the
 * client head tracking through HeadTrackClient.initClient.
 */
package io.github.torlefen.headtrack.client;

import io.github.torlefen.headtrack.network.fabric.FabricHeadPoseNetworking;
import io.github.torlefen.headtrack.tracking.client.HeadTrackClient;

import net.fabricmc.api.ClientModInitializer;

public class HeadTrackClientFabric implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        FabricHeadPoseNetworking.initClient();
        HeadTrackClient.initClient();
    }
}
