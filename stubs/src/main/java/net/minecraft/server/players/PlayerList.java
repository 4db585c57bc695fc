package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's PlayerList: the connected players.
 */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /**
     * Sends a system message to every player: to the action bar when overlay is set, else to chat.
     */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer player : players) player.m_5661_(message, overlay);
    }
}
