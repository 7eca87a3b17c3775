// Stand-in for Minecraft's GuiGraphicsExtractor: remembers each sprite drawn, where and how large.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    public final List<Blit> drawn = new ArrayList<>();
    private int stratum;

    public void nextStratum() {
        stratum++;
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        drawn.add(new Blit(sprite, x, y, width, height, stratum));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight,
            int u, int v, int x, int y, int width, int height) {
        // The texture size and u, v offsets are ignored here; Minecraft draws only that part of
        // the sprite.
        drawn.add(new Blit(sprite, x, y, width, height, stratum));
    }

    public record Blit(Identifier sprite, int x, int y, int width, int height, int stratum) {
    }
}
