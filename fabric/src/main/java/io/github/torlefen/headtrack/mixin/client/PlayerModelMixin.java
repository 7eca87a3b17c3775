/*
 * Rolls the player model's head around its z axis once setupAnim has posed it, using the degrees
 * that arrive on the avatar render state through the HeadTrackedRenderState interface.
 */
package io.github.torlefen.headtrack.mixin.client;

import io.github.torlefen.headtrack.render.HeadTrackedRenderState;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {

    /**
     * Roll the head part by the roll that AvatarRendererMixin stored in the render state.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("TAIL"))
    private void headtrack$applyTrackedHeadRoll(AvatarRenderState state, CallbackInfo callbackInfo) {
        ((PlayerModel) (Object) this).head.zRot = ((HeadTrackedRenderState) state).headtrack$getHeadRoll() * Mth.DEG_TO_RAD;
    }
}
