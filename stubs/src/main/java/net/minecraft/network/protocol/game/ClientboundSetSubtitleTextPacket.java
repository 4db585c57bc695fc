package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for Minecraft's subtitle packet.
 */
public record ClientboundSetSubtitleTextPacket(Component text) implements Packet {
    @Override
    public String screenLine() {
        return "subtitle: " + text.text();
    }
}
