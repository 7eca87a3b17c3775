// Stand-in for Minecraft's PlayerModel: turns the head part by the render state.
package net.minecraft.client.model.player;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;

public class PlayerModel {
    public final ModelPart head = new ModelPart();

    /**
     * Poses only the head; Minecraft's also poses the body and limbs.
     */
    public void setupAnim(AvatarRenderState state) {
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        head.zRot = 0.0F;
    }
}
