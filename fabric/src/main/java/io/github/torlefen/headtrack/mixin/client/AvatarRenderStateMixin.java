/*
 * Adds a head roll value to each avatar render state through the HeadTrackedRenderState interface.
 * The renderer mixin stores the tracked roll here while it extracts the state, and code that later
 * reads the state can use it.
 */
package io.github.torlefen.headtrack.mixin.client;

import io.github.torlefen.headtrack.render.HeadTrackedRenderState;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(AvatarRenderState.class)
public abstract class AvatarRenderStateMixin implements HeadTrackedRenderState {

    @Unique
    private float headtrack$headRoll;

    @Override
    public void headtrack$setHeadRoll(float headRoll) {
        this.headtrack$headRoll = headRoll;
    }

    @Override
    public float headtrack$getHeadRoll() {
        return this.headtrack$headRoll;
    }
}
