package net.minecraft.network.protocol;

/**
 * Stand-in for Minecraft's Packet: what is sent to a player's client.
 */
public interface Packet {
    /**
     * The "kind: text" line that this packet puts on the player's screen, or null.
     */
    String screenLine();
}
