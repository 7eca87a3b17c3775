// Stand-in for Minecraft's Avatar: the base of every player entity.
package net.minecraft.world.entity;

public class Avatar extends LivingEntity {
}
