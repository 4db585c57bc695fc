package standin;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import pl.melsatra.capturemod.CaptureMod;

/**
 * Stand-in for the Forge server host: loads the mod as Forge does, then plays the server from the
 * console lines on standard input (join, as, tick, kill, respawn, or a console command) and prints
 * what each player got on screen.
 */
public class ConsoleServer {
    public static void main(String[] args) throws IOException {
        MinecraftServer server = new MinecraftServer();
        // Builds the mod by a direct call, where Forge finds @Mod classes and constructs them
        // itself.
        new CaptureMod();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        Map<String, Integer> permissionLevels = new HashMap<>();
        Map<String, String> lastShown = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" +");
            try {
                switch (words[0]) {
                    case "" -> { }
                    case "join" -> {
                        double x = Double.parseDouble(words[2]), y = Double.parseDouble(words[3]), z = Double.parseDouble(words[4]);
                        ServerPlayer known = find(server, words[1]);
                        if (known == null) server.m_6846_().m_11314_().add(new ServerPlayer(server, words[1], x, y, z));
                        else known.m_6021_(x, y, z);
                        permissionLevels.put(words[1], words.length > 5 ? Integer.parseInt(words[5]) : permissionLevels.getOrDefault(words[1], 0));
                    }
                    case "as" -> dispatcher.execute(line.trim().split(" +", 3)[2],
                            new CommandSourceStack(server, player(server, words[1]), permissionLevels.get(words[1])));
                    case "tick" -> {
                        for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                            // Nothing runs between the two phases, whereas a real server ticks its
                            // levels between START and END.
                            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
                            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
                        }
                    }
                    case "kill" -> MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player(server, words[1]),
                            new DamageSource(words.length > 2 ? player(server, words[2]) : null)));
                    // Posts the event with the same player object left where it was, whereas a
                    // real server creates a new player at the respawn point before posting.
                    case "respawn" -> MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player(server, words[1])));
                    default -> dispatcher.execute(line.trim(), new CommandSourceStack(server, null, 4));
                }
            } catch (Exception e) {
                System.out.println("error: " + e.getMessage());
            }

            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                for (String shown : p.screenLines) {
                    String kind = shown.substring(0, shown.indexOf(':'));
                    boolean repeated = (kind.equals("tab") || kind.equals("actionbar"))
                            && shown.equals(lastShown.put(p.m_6302_() + " " + kind, shown));
                    if (!repeated) System.out.println(p.m_6302_() + " " + shown);
                }
                p.screenLines.clear();
            }
            ServerLevel level = server.m_129783_();
            if (level.particlesSent > 0) System.out.println("particles: " + level.particlesSent);
            level.particlesSent = 0;
        }
    }

    private static ServerPlayer find(MinecraftServer server, String name) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_6302_().equals(name)) return p;
        }
        return null;
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer p = find(server, name);
        if (p == null) throw new IllegalArgumentException("No player named " + name);
        return p;
    }
}
