package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.players.PlayerList;

/**
 * Stand-in for Minecraft's ServerLevel: no world, only its players and a count of the particles
 * sent.
 */
public class ServerLevel {
    public int particlesSent = 0;
    private final PlayerList players;

    public ServerLevel(PlayerList players) {
        this.players = players;
    }

    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        return players.m_11314_().stream().filter(filter).toList();
    }

    public void m_8767_(ParticleTypes type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particlesSent += count;
    }
}
