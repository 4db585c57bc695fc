package pl.melsatra.capturemod;

import static org.junit.jupiter.api.Assertions.*;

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
import org.junit.jupiter.api.Test;

/**
 * Drives the mod as its host does: the mod is loaded once per JVM, as the bus is static; each test
 * gets a new server and starts from reset_all.
 */
class CaptureModTest {
    static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    static {
        new CaptureMod();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    MinecraftServer server;

    @BeforeEach
    void reset() throws CommandSyntaxException {
        server = new MinecraftServer();
        console("CaptureMod reset_all");
        console("CaptureMod team_kills_reset true");
    }

    int console(String command) throws CommandSyntaxException {
        return DISPATCHER.execute(command, new CommandSourceStack(server, null, 4));
    }

    int as(ServerPlayer player, String command) throws CommandSyntaxException {
        return DISPATCHER.execute(command, new CommandSourceStack(server, player, 2));
    }

    ServerPlayer join(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, name, x, y, z);
        server.m_6846_().m_11314_().add(player);
        return player;
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        }
    }

    void kill(ServerPlayer victim, ServerPlayer killer) {
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(victim, new DamageSource(killer)));
    }

    String last(ServerPlayer player, String kind) {
        String found = null;
        for (String line : player.screenLines) if (line.startsWith(kind + ": ")) found = line.substring(kind.length() + 2);
        return found;
    }

    @Test
    void loadedModAnswersOperatorsAndRefusesOthers() throws CommandSyntaxException {
        ServerPlayer ann = join("Ann", 0, 64, 0);
        assertEquals(1, as(ann, "CaptureMod create_team red"));
        assertEquals("red", server.m_129896_().m_83489_("red").m_5758_());
        assertEquals("chat: Stworzono druzyne: red", ann.screenLines.get(0));

        CommandSourceStack player = new CommandSourceStack(server, ann, 1);
        for (String command : new String[] {"CaptureMod create_team blue", "CaptureMod reset_all", "CaptureMod create_point A 10 10"}) {
            assertThrows(CommandSyntaxException.class, () -> DISPATCHER.execute(command, player));
        }
        assertNull(server.m_129896_().m_83489_("blue"));
    }

    @Test
    void captureWithoutKillsResetClearsDeathsAndKeepsKills() throws CommandSyntaxException {
        ServerPlayer ann = join("Ann", 0, 64, 0);
        ServerPlayer bob = join("Bob", 50, 64, 50);
        console("CaptureMod create_team red");
        console("CaptureMod create_team blue");
        console("CaptureMod join_team red Ann");
        console("CaptureMod join_team blue Bob");
        console("CaptureMod team_kills_reset false");
        as(ann, "CaptureMod create_point A 10 10");
        as(ann, "CaptureMod activate_point A");
        kill(ann, bob);
        tick(CapturePoint.CAPTURE_TIME + 1);
        assertFalse(CaptureManager.POINTS.get("A").isActive);
        assertEquals("§lred §r- §a0§7/§c0", last(ann, "tab"));
        assertEquals("§lblue §r- §a1§7/§c0", last(bob, "tab"));
    }
}
