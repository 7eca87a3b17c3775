/*
 * NeoForge entry point. It registers the head pose payload handlers on the mod event bus on either
 * side and starts client tracking only on a physical client.
 */
package io.github.torlefen.headtrack;

import io.github.torlefen.headtrack.network.neoforge.NeoForgeHeadPoseNetworking;
import io.github.torlefen.headtrack.tracking.client.HeadTrackClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod(HeadTrack.MOD_ID)
public class HeadTrackNeoForge {

    public HeadTrackNeoForge(IEventBus modEventBus, Dist dist) {
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, NeoForgeHeadPoseNetworking::registerPayloadHandlers);
        // A dedicated server skips the client-only tracking setup.
        if (dist.isClient()) {
            HeadTrackClient.initClient();
        }
    }
}
