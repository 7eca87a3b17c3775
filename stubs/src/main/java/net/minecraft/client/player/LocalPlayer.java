// Stand-in for Minecraft's LocalPlayer: the client's own player, whose movement send carries its rotation.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public float attackStrength = 1.0F;

    public LocalPlayer(ClientLevel level, GameProfile gameProfile, ClientPacketListener connection) {
        super(level, gameProfile);
        this.connection = connection;
    }

    // The movement packet: the server's player takes the position and rotation that it carries.
    public void sendPosition() {
        ServerPlayer serverPlayer = connection.getConnection().player;
        serverPlayer.setPos(getX(), getY(), getZ());
        serverPlayer.setYRot(getYRot());
        serverPlayer.setXRot(getXRot());
        serverPlayer.yBodyRot = yBodyRot;
    }

    protected boolean isControlledCamera() {
        return Minecraft.getInstance().gameRenderer.mainCamera().entity() == this;
    }
}
