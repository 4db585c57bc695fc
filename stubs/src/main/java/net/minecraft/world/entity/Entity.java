package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's Entity: what an event or a damage source names.
 */
public abstract class Entity {
}
