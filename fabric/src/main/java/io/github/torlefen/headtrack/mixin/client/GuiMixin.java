/*
 * Moves the HUD crosshair and attack-indicator sprites to the screen point where the crosshair
 * target projects, whenever a head-tracking pose exists. Each injection calls the projection
 * helper on its own. The helper picks the hit location or a point 64 blocks along the player's
 * view, rejects points behind the camera, and converts the result to GUI-scaled pixels. A null
 * projection leaves vanilla's arguments untouched, and a hidden one shrinks sprites to zero size.
 * In third person, an extra crosshair sprite is drawn at the projected point before the rest of
 * extractCrosshair runs.
 */
package io.github.torlefen.headtrack.mixin.client;

import io.github.torlefen.headtrack.tracking.client.HeadTracker;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(Hud.class)
public abstract class GuiMixin {

    /**
     * Distance in blocks to the fallback target used when nothing is hit.
     */
    @Unique
    private static final double headtrack$CROSSHAIR_PROJECTION_DISTANCE = 64.0;

    @Unique
    private static final Identifier headtrack$CROSSHAIR_SPRITE = Identifier.withDefaultNamespace("hud/crosshair");

    @Shadow @Final private Minecraft minecraft;

    /**
     * In third-person, render our own crosshair at the projected world point.
     * In first-person, leave vanilla alone.
     */
    @Inject(method = "extractCrosshair", at = @At("HEAD"))
    private void headtrack$drawThirdPersonCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        // In first person only vanilla's sprite is used, and the ModifyArgs handlers below move
        // it.
        if (this.minecraft.options.getCameraType().isFirstPerson()) return;
        ProjectedCrosshair crosshair = this.headtrack$projectCrosshair(deltaTracker);
        // Nothing is drawn with no pose, no player, or a target behind the camera.
        if (crosshair == null || crosshair.hidden()) return;
        graphics.nextStratum();
        // Center the 15x15 sprite on the projected point.
        graphics.blitSprite(RenderPipelines.CROSSHAIR, headtrack$CROSSHAIR_SPRITE,
            crosshair.x() - 7, crosshair.y() - 7, 15, 15);
    }

    /**
     * Ordinal 0 is the first six-int blitSprite call in extractCrosshair. Args 2 and 3 are its x
     * and y, and args 4 and 5 are its width and height. Subtracting 7 centres a 15-pixel sprite,
     * so x 240 draws from 233 to 247.
     */
    @ModifyArgs(method = "extractCrosshair",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V",
            ordinal = 0))
    private void headtrack$moveCrosshairSprite(Args args, GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        ProjectedCrosshair crosshair = this.headtrack$projectCrosshair(deltaTracker);
        if (crosshair == null) return;
        if (crosshair.hidden()) {
            this.headtrack$hideSprite(args, 4, 5);
            return;
        }
        // Keep vanilla's width and height and only recenter around the projected point.
        args.set(2, crosshair.x() - 7);
        args.set(3, crosshair.y() - 7);
    }

    /**
     * Ordinals 1 and 2 both get the same move as the indicator placed under the crosshair.
     */
    @ModifyArgs(method = "extractCrosshair",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V",
            ordinal = 1))
    private void headtrack$moveFullAttackIndicator(Args args, GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        this.headtrack$moveAttackIndicator(args, deltaTracker);
    }

    @ModifyArgs(method = "extractCrosshair",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V",
            ordinal = 2))
    private void headtrack$moveBackgroundAttackIndicator(Args args, GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        this.headtrack$moveAttackIndicator(args, deltaTracker);
    }

    /**
     * Targets the ten-int blitSprite overload, where args 6 and 7 are the draw position and args 8
     * and 9 are the drawn size, so hiding zeroes 8 and 9.
     */
    @ModifyArgs(method = "extractCrosshair",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIIIIII)V"))
    private void headtrack$moveProgressAttackIndicator(Args args, GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        ProjectedCrosshair crosshair = this.headtrack$projectCrosshair(deltaTracker);
        if (crosshair == null) return;
        if (crosshair.hidden()) {
            this.headtrack$hideSprite(args, 8, 9);
            return;
        }
        // Same indicator origin as the full/background sprites.
        args.set(6, crosshair.x() - 8);
        args.set(7, crosshair.y() + 9);
    }

    /**
     * Offsets the indicator 8 left and 9 down from the projected point. A crosshair at (240, 135)
     * puts it at (232, 144).
     */
    @Unique
    private void headtrack$moveAttackIndicator(Args args, DeltaTracker deltaTracker) {
        ProjectedCrosshair crosshair = this.headtrack$projectCrosshair(deltaTracker);
        if (crosshair == null) return;
        if (crosshair.hidden()) {
            this.headtrack$hideSprite(args, 4, 5);
            return;
        }
        // Place the attack indicator below the projected crosshair.
        args.set(2, crosshair.x() - 8);
        args.set(3, crosshair.y() + 9);
    }

    /**
     * Hiding works by zeroing the drawn width and height; the draw call itself still runs.
     */
    @Unique
    private void headtrack$hideSprite(Args args, int widthIndex, int heightIndex) {
        args.set(widthIndex, 0);
        args.set(heightIndex, 0);
    }

    /**
     * Each handler calls this separately, so the projection is recomputed for every sprite in a
     * frame.
     */
    @Unique
    private ProjectedCrosshair headtrack$projectCrosshair(DeltaTracker deltaTracker) {
        // Returning null here tells every caller to keep vanilla's arguments.
        if (HeadTracker.INSTANCE.currentPose().isEmpty()) return null;
        LocalPlayer player = this.minecraft.player;
        if (player == null) return null;

        float partialTicks = deltaTracker.getGameTimeDeltaPartialTick(true);
        Vec3 target = this.headtrack$getCrosshairTarget(player, partialTicks);
        Camera camera = this.minecraft.gameRenderer.mainCamera();
        Vec3 toTarget = target.subtract(camera.position());
        // Dot product of the camera-to-target vector with the camera's forward vector. Zero or
        // negative means the target is beside or behind the camera, so it is hidden rather than
        // projected.
        double forwardDot = toTarget.x * camera.forwardVector().x()
            + toTarget.y * camera.forwardVector().y()
            + toTarget.z * camera.forwardVector().z();
        if (forwardDot <= 0.0) return ProjectedCrosshair.hide();

        Vec3 projected = this.minecraft.gameRenderer.projectPointToScreen(target);
        // Maps the projected x and y, taken as -1..1 with y up, to GUI-scaled pixels with y down.
        // For example, y 0.5 on a 270-high GUI gives 0.25 × 270 = 67.5, which rounds to 68.
        int x = (int)Math.round((projected.x + 1.0) * 0.5D * this.minecraft.getWindow().getGuiScaledWidth());
        int y = (int)Math.round((1.0 - projected.y) * 0.5D * this.minecraft.getWindow().getGuiScaledHeight());
        return ProjectedCrosshair.visible(x, y);
    }

    @Unique
    private Vec3 headtrack$getCrosshairTarget(LocalPlayer player, float partialTicks) {
        HitResult hitResult = this.minecraft.hitResult;
        // Any non-miss hit uses its exact location. Otherwise the target is the point 64 blocks
        // out along the interpolated view from the eye.
        if (hitResult != null && hitResult.getType() != HitResult.Type.MISS) return hitResult.getLocation();
        return player.getEyePosition(partialTicks).add(
            player.getViewVector(partialTicks).scale(headtrack$CROSSHAIR_PROJECTION_DISTANCE)
        );
    }

    /**
     * x and y are GUI-scaled pixel coordinates. Hidden entries carry 0, 0 and are never drawn at
     * that position.
     */
    private record ProjectedCrosshair(int x, int y, boolean hidden) {

        private static ProjectedCrosshair visible(int x, int y) {
            return new ProjectedCrosshair(x, y, false);
        }

        private static ProjectedCrosshair hide() {
            return new ProjectedCrosshair(0, 0, true);
        }
    }
}
