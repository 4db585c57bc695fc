package net.minecraft.server.network;

import java.util.List;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for Minecraft's player connection: a sent packet adds its screen line, if it has one, to
 * the player's lines.
 */
public class ServerGamePacketListenerImpl {
    private final List<String> screenLines;

    public ServerGamePacketListenerImpl(List<String> screenLines) {
        this.screenLines = screenLines;
    }

    public void m_9829_(Packet packet) {
        String line = packet.screenLine();
        if (line != null) screenLines.add(line);
    }
}
