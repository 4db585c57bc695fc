package net.minecraftforge.eventbus.api;

/**
 * Stand-in for Forge's Event: what the event bus posts.
 */
public class Event {
}
