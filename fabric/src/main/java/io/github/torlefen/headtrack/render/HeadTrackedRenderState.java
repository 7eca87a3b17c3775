/*
 * Lets a render state carry a head roll angle through a setter and getter.
 */
package io.github.torlefen.headtrack.render;

public interface HeadTrackedRenderState {
    void headtrack$setHeadRoll(float headRoll);

    float headtrack$getHeadRoll();
}
