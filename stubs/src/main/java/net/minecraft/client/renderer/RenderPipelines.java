// Stand-in for Minecraft's RenderPipelines: the crosshair pipeline.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline CROSSHAIR = new RenderPipeline("pipeline/crosshair");

    private RenderPipelines() {
    }
}
