package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for Minecraft's tab-list header and footer packet. Its line is the header.
 */
public record ClientboundTabListPacket(Component header, Component footer) implements Packet {
    @Override
    public String screenLine() {
        return "tab: " + header.text();
    }
}
