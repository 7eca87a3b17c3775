// Stand-in for Minecraft's AvatarRenderer: extracts a player's render state, then sets up the model from it.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer {
    public final PlayerModel model = new PlayerModel();

    public AvatarRenderState render(Avatar entity, float partialTicks) {
        AvatarRenderState state = new AvatarRenderState();
        extractRenderState(entity, state, partialTicks);
        model.setupAnim(state);
        return state;
    }

    public void extractRenderState(Avatar entity, AvatarRenderState state, float partialTicks) {
        state.bodyRot = entity.getPreciseBodyRotation(partialTicks);
        state.yRot = Mth.wrapDegrees(entity.getViewYRot(partialTicks) - state.bodyRot);
        // Pitch is not interpolated here, unlike Minecraft, which blends it by partialTicks.
        state.xRot = entity.getXRot();
    }
}
