/*
 * Carries one head pose in either direction as a custom play payload: an entity id and five float
 * angles. Clients build it with `serverbound` and an id of -1, and the server stamps the sender's
 * id with `withEntityId` before forwarding it.
 */
package io.github.torlefen.headtrack.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;

public record HeadPosePayload(int entityId, float yaw, float pitch, float roll, float cameraYaw, float cameraPitch) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HeadPosePayload> TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("headtrack", "head_pose"));

    /**
     * Field order on the wire: a var-int id, then yaw, pitch, roll, camera yaw and camera pitch as
     * floats, read back in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HeadPosePayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, HeadPosePayload::entityId,
        ByteBufCodecs.FLOAT, HeadPosePayload::yaw,
        ByteBufCodecs.FLOAT, HeadPosePayload::pitch,
        ByteBufCodecs.FLOAT, HeadPosePayload::roll,
        ByteBufCodecs.FLOAT, HeadPosePayload::cameraYaw,
        ByteBufCodecs.FLOAT, HeadPosePayload::cameraPitch,
        HeadPosePayload::new
    );

    public static HeadPosePayload serverbound(float yaw, float pitch, float roll, float cameraYaw, float cameraPitch) {
        return new HeadPosePayload(-1, yaw, pitch, roll, cameraYaw, cameraPitch);
    }

    public HeadPosePayload withEntityId(int entityId) {
        return new HeadPosePayload(entityId, this.yaw, this.pitch, this.roll, this.cameraYaw, this.cameraPitch);
    }

    /**
     * Checks only the five angles; the entity id is not checked.
     */
    public boolean hasFiniteRotations() {
        return Float.isFinite(this.yaw)
            && Float.isFinite(this.pitch)
            && Float.isFinite(this.roll)
            && Float.isFinite(this.cameraYaw)
            && Float.isFinite(this.cameraPitch);
    }

    public @NonNull Type<HeadPosePayload> type() {
        return TYPE;
    }
}
