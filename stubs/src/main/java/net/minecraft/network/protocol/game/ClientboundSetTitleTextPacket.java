package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for Minecraft's title packet.
 */
public record ClientboundSetTitleTextPacket(Component text) implements Packet {
    @Override
    public String screenLine() {
        return "title: " + text.text();
    }
}
