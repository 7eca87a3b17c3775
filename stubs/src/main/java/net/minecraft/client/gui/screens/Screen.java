// Stand-in for Minecraft's Screen: a menu; while one is open the game is in a menu.
package net.minecraft.client.gui.screens;

public class Screen {
}
