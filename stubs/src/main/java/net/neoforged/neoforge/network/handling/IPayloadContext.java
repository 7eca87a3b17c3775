// Stand-in for NeoForge's IPayloadContext: the player a payload came from or went to.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.Avatar;

@FunctionalInterface
public interface IPayloadContext {
    Avatar player();
}
