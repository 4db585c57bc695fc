package net.minecraft.world.scores;

/**
 * Stand-in for Minecraft's PlayerTeam: a scoreboard team, known by its name.
 */
public class PlayerTeam extends Team {
    private final String name;

    public PlayerTeam(String name) {
        this.name = name;
    }

    @Override
    public String m_5758_() {
        return name;
    }
}
