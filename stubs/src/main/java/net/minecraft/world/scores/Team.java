package net.minecraft.world.scores;

/**
 * Stand-in for Minecraft's Team.
 */
public abstract class Team {
    public abstract String m_5758_();
}
