/*
 * Checks that the Fabric side brings the mod up through its own registration. It confirms the
 * Fabric helper is chosen, the mod is loaded, the head pose channel can be sent on and is listed
 * among client channels, and render states carry the head-tracked interface.
 */
package io.github.torlefen.headtrack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.torlefen.headtrack.network.HeadPosePayload;
import io.github.torlefen.headtrack.platform.IPlatformHelper;
import io.github.torlefen.headtrack.render.HeadTrackedRenderState;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.Connection;

import org.junit.jupiter.api.Test;

class LoadingTest extends HeadTrackTest {

    @Test
    void fabricLoadsTheModThroughItsOwnFiles() {
        assertEquals("Fabric", IPlatformHelper.INSTANCE.getPlatformName());
        assertTrue(FabricLoader.getInstance().isModLoaded(HeadTrack.MOD_ID));
        assertTrue(ClientPlayNetworking.canSend(HeadPosePayload.TYPE));
        assertTrue(Connection.CLIENT_CHANNELS.contains(HeadPosePayload.TYPE.id()));
        // PlayerModelMixin's cast of the render state depends on this holding.
        assertInstanceOf(HeadTrackedRenderState.class, new AvatarRenderState());
    }
}
