package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's Scoreboard: the teams and who is in each. A player is in one team at
 * most.
 */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamOfPlayer = new HashMap<>();

    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    public PlayerTeam m_83492_(String name) {
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public boolean m_6546_(String playerName, PlayerTeam team) {
        teamOfPlayer.put(playerName, team);
        return true;
    }

    public PlayerTeam getPlayersTeam(String playerName) {
        return teamOfPlayer.get(playerName);
    }
}
