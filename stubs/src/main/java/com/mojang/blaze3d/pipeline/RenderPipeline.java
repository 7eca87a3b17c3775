// Stand-in for Mojang's RenderPipeline: names the pipeline a sprite is drawn with.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location) {
}
