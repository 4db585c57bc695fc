/*
 * Builds each test's world: a fresh MinecraftServer per test, and players created at given
 * coordinates and added to its player list. Commands go through the one DISPATCHER as the console
 * or as a player. Ticks and deaths are posted on the Forge event bus. Screen lines collected on
 * each ServerPlayer are read back with last().
 */
package pl.melsatra.capturemod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.BeforeEach;

/**
 * Drives the mod as its host does. The mod is loaded once per JVM, as the event bus is static; each
 * test gets a new server and starts from reset_all.
 */
abstract class ModHarness {
    /**
     * All tests share this dispatcher. The static block below fills it once by posting
     * RegisterCommandsEvent after the mod object is built, so the mod is listening when the event
     * arrives.
     */
    static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    static {
        new CaptureMod();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    MinecraftServer server;
    ServerPlayer ann;
    ServerPlayer bob;

    @BeforeEach
    void reset() throws CommandSyntaxException {
        // A new server per test gives an empty scoreboard, player list and particle count.
        // CaptureManager's static state is reset by command instead, and team_kills_reset is set
        // again because reset_all keeps that flag.
        server = new MinecraftServer();
        console("CaptureMod reset_all");
        console("CaptureMod team_kills_reset true");
    }

    /**
     * Ann in team red and Bob in team blue, both at 0 64 0.
     */
    void redAnnAndBlueBob() throws CommandSyntaxException {
        ann = join("Ann", 0, 64, 0);
        bob = join("Bob", 0, 64, 0);
        console("CaptureMod create_team red");
        console("CaptureMod create_team blue");
        console("CaptureMod join_team red Ann");
        console("CaptureMod join_team blue Bob");
    }

    int console(String command) throws CommandSyntaxException {
        // The console has no player and level 4; commands that need the typing player throw
        // through m_81375_.
        return DISPATCHER.execute(command, new CommandSourceStack(server, null, 4));
    }

    int as(ServerPlayer player, String command) throws CommandSyntaxException {
        // Level 2 is the lowest level the permission test shows the mod accepting.
        return DISPATCHER.execute(command, new CommandSourceStack(server, player, 2));
    }

    ServerPlayer join(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, name, x, y, z);
        // Being in this list is what makes a player visible to @a, to name selectors and to
        // ServerLevel.m_8795_.
        server.m_6846_().m_11314_().add(player);
        return player;
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Both phases are posted each tick, so a listener on either phase runs once per tick.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        }
    }

    void kill(ServerPlayer victim, ServerPlayer killer) {
        // A null killer gives a death with no killing player.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(victim, new DamageSource(killer)));
    }

    /**
     * The text of the player's last screen line of that kind, or null.
     */
    String last(ServerPlayer player, String kind) {
        String found = null;
        // Each match overwrites found, so the last one wins; kind.length() + 2 skips the colon and
        // space, so "title: X" gives "X".
        for (String line : player.screenLines) if (line.startsWith(kind + ": ")) found = line.substring(kind.length() + 2);
        return found;
    }
}
