// Stand-in for Minecraft's ConnectionProtocol.
package net.minecraft.network;

public enum ConnectionProtocol {
    PLAY
}
