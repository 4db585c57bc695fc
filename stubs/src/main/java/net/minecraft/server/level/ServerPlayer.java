package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.Team;

/**
 * Stand-in for Minecraft's ServerPlayer: a connected player with a name and a position. It keeps,
 * in order, a "kind: text" line for everything that reaches the player's screen.
 */
public class ServerPlayer extends Entity {
    public final List<String> screenLines = new ArrayList<>();
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(screenLines);
    private final MinecraftServer server;
    private final String name;
    private double x, y, z;

    public ServerPlayer(MinecraftServer server, String name, double x, double y, double z) {
        this.server = server;
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String m_6302_() {
        return name;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public Team m_5647_() {
        return server.m_129896_().getPlayersTeam(name);
    }

    public void m_6021_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        screenLines.add("teleport: " + x + " " + y + " " + z);
    }

    public void m_143403_(GameType gameType) {
        screenLines.add("gamemode: " + gameType.name().toLowerCase());
    }

    /**
     * Shows the message on the action bar when actionBar is set, else in chat.
     */
    public void m_5661_(Component message, boolean actionBar) {
        screenLines.add((actionBar ? "actionbar: " : "chat: ") + message.text());
    }
}
