package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Stand-in for Forge's PlayerEvent: an event about one player.
 */
public class PlayerEvent extends Event {
    private final Entity entity;

    public PlayerEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * Posted after the host has put the respawned player at its own respawn position.
     */
    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(Entity entity) {
            super(entity);
        }
    }
}
