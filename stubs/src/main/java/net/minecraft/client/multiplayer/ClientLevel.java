// Stand-in for Minecraft's ClientLevel: the client's world, which holds nothing the mod reads.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
