// Stand-in for Minecraft's AvatarRenderState: a player's rotations as drawn this frame
// (yRot is the head's yaw relative to the body, xRot its pitch).
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState {
    public float yRot;
    public float xRot;
    public float bodyRot;
}
