package net.minecraft.world.level;

/**
 * Stand-in for Minecraft's GameType: the game mode that the mod sets.
 */
public enum GameType {
    SPECTATOR
}
