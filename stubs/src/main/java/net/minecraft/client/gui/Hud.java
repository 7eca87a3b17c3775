// Stand-in for Minecraft's HUD: draws the crosshair and the attack indicator below it, in first person.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class Hud {
    private static final Identifier CROSSHAIR_SPRITE = Identifier.withDefaultNamespace("hud/crosshair");
    private static final Identifier FULL_SPRITE = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_full");
    private static final Identifier BACKGROUND_SPRITE = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_background");
    private static final Identifier PROGRESS_SPRITE = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_progress");

    private final Minecraft minecraft;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (!minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }
        int x = minecraft.getWindow().getGuiScaledWidth() / 2;
        int y = minecraft.getWindow().getGuiScaledHeight() / 2;
        graphics.blitSprite(RenderPipelines.CROSSHAIR, CROSSHAIR_SPRITE, x - 7, y - 7, 15, 15);
        float strength = minecraft.player.attackStrength;
        // Full strength always draws the full sprite here, whereas Minecraft draws it only when
        // the crosshair is on a living target.
        if (strength >= 1.0F) {
            graphics.blitSprite(RenderPipelines.CROSSHAIR, FULL_SPRITE, x - 8, y + 9, 16, 16);
        } else {
            graphics.blitSprite(RenderPipelines.CROSSHAIR, BACKGROUND_SPRITE, x - 8, y + 9, 16, 4);
            graphics.blitSprite(RenderPipelines.CROSSHAIR, PROGRESS_SPRITE, 16, 4, 0, 0, x - 8, y + 9, (int) (strength * 17.0F), 4);
        }
    }
}
