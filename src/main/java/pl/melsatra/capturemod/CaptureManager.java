/*
 * Runs capture-point matches on the server, driven by Forge events, with the server-tick handler
 * doing most of the work. At the end of each tick it refreshes every player's tab header from the
 * shared kill and death tallies. It then either advances a pending timed title sequence or handles
 * each active point: in campaign mode only the point whose order equals currentCampaignStep, where
 * it draws the border, checks death limits and advances capture progress. Captures, death limits
 * and failed attempts all write to the same static state (POINTS, the tallies, the step, attempts
 * and sequence fields), and point handling pauses while a sequence runs.
 */
package pl.melsatra.capturemod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CaptureManager {

    /**
     * Shared by every handler, which only ever read its values, so iteration follows HashMap order
     * and not campaign order.
     */
    public static final Map<String, CapturePoint> POINTS = new HashMap<>();
    /**
     * Both tallies are keyed by the team string that is also compared to defenderTeam and
     * attackerTeam; a missing key reads as zero through getOrDefault.
     */
    public static final Map<String, Integer> TEAM_KILLS = new HashMap<>();
    public static final Map<String, Integer> TEAM_DEATHS = new HashMap<>();

    /**
     * Matched against CapturePoint.order. Only the campaign point with this order is processed,
     * and the value only grows until fullReset sets it back to 1.
     */
    public static int currentCampaignStep = 1;
    /**
     * Shared by all points. Each death-limit failure decrements it, and at 1 checkDeathLimits adds
     * 10 to attackerDeathLimit.
     */
    public static int attackerAttempts = 3;
    public static boolean resetKillsOnCapture = true;

    // 0 - brak sekwencji, 1 - przejście do następnego punktu, 2 - ogłoszenie ataku
    private static int sequenceState = 0;
    /**
     * Ticks left before handleCinematicSequence acts on sequenceState; 60 ticks is three seconds
     * at the standard 20 ticks per second.
     */
    private static int sequenceTimer = 0;
    /**
     * Point whose role titles go out when state 2 runs out; cleared afterwards.
     */
    private static CapturePoint pendingNextPoint = null;

    public CaptureManager() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Returns all match state to its starting values; resetKillsOnCapture keeps its current value.
     */
    public static void fullReset() {
        POINTS.clear();
        TEAM_KILLS.clear();
        TEAM_DEATHS.clear();
        currentCampaignStep = 1;
        attackerAttempts = 3;
        sequenceState = 0;
        sequenceTimer = 0;
        pendingNextPoint = null;
    }

    /**
     * Uses the active campaign point for the current step and passes its respawns entry for the
     * player's team to m_6021_. It returns after the first such point even when the team has no
     * entry, and does nothing when no campaign point matches.
     */
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            for (CapturePoint p : POINTS.values()) {
                if (p.isCampaign && p.order == currentCampaignStep && p.isActive) {
                    Team team = player.m_5647_();
                    if (team != null && p.respawns.containsKey(team.m_5758_())) {
                        BlockPos resp = p.respawns.get(team.m_5758_());
                        player.m_6021_(resp.m_123341_(), resp.m_123342_(), resp.m_123343_());
                    }
                    return;
                }
            }
        }
    }

    /**
     * The victim's team gains a death even when the killer is not a ServerPlayer; a ServerPlayer
     * killer's team gains a kill, and players without a Team add nothing.
     */
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim) {
            Team vTeam = victim.m_5647_();
            if (vTeam != null) {
                String teamName = vTeam.m_5758_();
                TEAM_DEATHS.put(teamName, TEAM_DEATHS.getOrDefault(teamName, 0) + 1);
            }
            if (event.getSource().m_7639_() instanceof ServerPlayer killer) {
                Team kTeam = killer.m_5647_();
                if (kTeam != null) {
                    String teamName = kTeam.m_5758_();
                    TEAM_KILLS.put(teamName, TEAM_KILLS.getOrDefault(teamName, 0) + 1);
                }
            }
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase keeps the START call from doubling every counter.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // Sent every tick, even during a sequence, so headers follow the tallies as they change.
        updateTabList(server);

        // While a title sequence runs, no point is drawn, checked or captured.
        if (sequenceState > 0) {
            handleCinematicSequence(server);
            return;
        }

        for (CapturePoint point : POINTS.values()) {
            if (!point.isActive) continue;
            // Active campaign points for other steps wait their turn.
            if (point.isCampaign && point.order != currentCampaignStep) continue;

            ServerLevel level = server.m_129783_();
            spawnParticles(level, point);

            boolean limitReached = checkDeathLimits(point, server);
            // A point that hit a death limit this tick makes no capture progress.
            if (limitReached) continue;

            List<ServerPlayer> playersInRange = getPlayersInZone(level, point);
            handleCaptureLogic(point, playersInRange, server);
        }
    }

    /**
     * Waits out sequenceTimer, then runs one state. State 1 advances the campaign and hands on to
     * state 2 with a fresh 60-tick wait; state 2 sends team-specific titles and ends the sequence.
     */
    private void handleCinematicSequence(MinecraftServer server) {
        if (sequenceTimer > 0) {
            sequenceTimer--;
            return;
        }

        if (sequenceState == 1) {
            resetMatchStats(server);
            // The step advances before the lookup, so finding no point with the new order means
            // the campaign is over; the step is then left one past the last point.
            currentCampaignStep++;
            CapturePoint nextPoint = findPointByOrder(currentCampaignStep);

            if (nextPoint == null) {
                broadcastTitle(server, "§l§aZAJELISMY WSZYSTKIE PUNKTY!", "Czas sie przegrupowac i obmyslec nowa taktyke.");
                setSpectatorAll(server);
                sequenceState = 0;
                return;
            }

            nextPoint.isActive = true;
            pendingNextPoint = nextPoint;

            // Placed before the titles, so players are already moved when the point name appears.
            teleportTeamsToRespawns(server, nextPoint);
            
            // Najpierw wysyłamy nazwę
            broadcastTitle(server, "§l§e" + nextPoint.name.toUpperCase(), "");
            
            // A second 60-tick wait keeps the name title on screen before the role titles replace
            // it.
            sequenceState = 2;
            sequenceTimer = 60; 
        } else if (sequenceState == 2) {
            if (pendingNextPoint != null) {
                int pointsLeft = countRemainingPoints();

                // At attackerAttempts 1 the subtitle shows attackerDeathLimit plus 10, matching
                // the raised limit in checkDeathLimits; a limit of 30 shows 40.
                String atkTitle = attackerAttempts == 1 ? "§cTo nasza ostatnia szansa!" : "§cRozpoczac natarcie!";
                String atkSub = attackerAttempts == 1 
                    ? "Limit smierci: §c" + (pendingNextPoint.attackerDeathLimit + 10)
                    : "Pozostale proby: §c" + attackerAttempts + " §7| Limit smierci: §c" + pendingNextPoint.attackerDeathLimit;
                
                String defTitle = attackerAttempts == 1 ? "§9Wrog rozpoczyna ostateczne natarcie!" : "§9Wrog rozpoczal atak!";
                String defSub = "Limit smierci: §c" + pendingNextPoint.defenderDeathLimit + " §7| Pozostalo punktow: §e" + pointsLeft;

                // Players on attackerTeam get the first pair and players on any other team get the
                // defender pair; players with no Team get neither.
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    Team team = player.m_5647_();
                    if (team != null) {
                        if (team.m_5758_().equals(pendingNextPoint.attackerTeam)) {
                            sendTitleToPlayer(player, atkTitle, atkSub);
                        } else {
                            sendTitleToPlayer(player, defTitle, defSub);
                        }
                    }
                }
            }
            sequenceState = 0;
            pendingNextPoint = null;
        }
    }

    /**
     * Counts campaign points from the current step up, including the current one whether active or
     * not; with orders 1 to 4 and step 2 this gives 3.
     */
    private int countRemainingPoints() {
        int count = 0;
        for (CapturePoint p : POINTS.values()) {
            if (p.isCampaign && p.order >= currentCampaignStep) count++;
        }
        return count;
    }

    /**
     * Campaign points go inactive and start sequence state 1, which moves play on after 60 ticks.
     * Other points reset their progress, go inactive and clear the tallies at once with a
     * broadcast title.
     */
    private void completeCapture(CapturePoint point, String teamName, MinecraftServer server) {
        if (point.isCampaign) {
            point.isActive = false;
            
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                Team team = player.m_5647_();
                if (team != null) {
                    if (team.m_5758_().equals(point.attackerTeam)) {
                        sendTitleToPlayer(player, "§aWyparlismy wroga z " + point.name, "Przygotowac sie do nastepnego ataku!");
                    } else {
                        sendTitleToPlayer(player, "§cStracilismy punkt " + point.name, "Wycofac sie na dalsze pozycje i przegrupowac!");
                    }
                }
            }
            
            sequenceState = 1;
            sequenceTimer = 60;
        } else {
            broadcastTitle(server, "§l§6PUNKT PRZEJETY", teamName + " zajmuje " + point.name);
            point.progressTicks = 0; 
            point.capturingTeam = null;
            point.isActive = false;
            resetMatchStats(server);
        }
    }

    /**
     * Applies only to defended or campaign points and returns true when a limit ended play there
     * this tick. The defender limit is checked first, so if both limits are reached in the same
     * tick the point is captured. A defenderDeathLimit of 0 is met by zero deaths, so the point
     * ends on its first check.
     */
    private boolean checkDeathLimits(CapturePoint point, MinecraftServer server) {
        if (!point.isDefended && !point.isCampaign) return false;
        int defDeaths = TEAM_DEATHS.getOrDefault(point.defenderTeam, 0);
        int atkDeaths = TEAM_DEATHS.getOrDefault(point.attackerTeam, 0);

        // Ostatnia próba atakujących dostaje większy limit śmierci
        int currentLimit = point.attackerDeathLimit;
        if (point.isCampaign && attackerAttempts == 1) {
            currentLimit += 10;
        }

        if (defDeaths >= point.defenderDeathLimit) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                Team team = player.m_5647_();
                if (team != null) {
                    if (team.m_5758_().equals(point.defenderTeam)) {
                        sendTitleToPlayer(player, "§cMusimy sie wycofac i przegrupowac", "Limit smierci przekroczony");
                    } else {
                        sendTitleToPlayer(player, "§aUtrzymalismy punkt strategiczny", "Limit smierci wroga przekroczony");
                    }
                }
            }
            // Hands the point to attackerTeam through the same path as a timed capture.
            completeCapture(point, point.attackerTeam, server);
            return true;
        }

        if (atkDeaths >= currentLimit) {
            handleAttackerFailure(point, server);
            return true;
        }

        return false;
    }

    /**
     * attackerAttempts is shared, so a failure on any checked point uses up one attempt. While
     * attempts remain, the same point is replayed: stats are reset, players are sent to its
     * respawns, and the sequence jumps to state 2. Starting from 3, the third failure reaches 0
     * and ends play.
     */
    private void handleAttackerFailure(CapturePoint point, MinecraftServer server) {
        attackerAttempts--;
        if (attackerAttempts > 0) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                Team team = player.m_5647_();
                if (team != null) {
                    if (team.m_5758_().equals(point.defenderTeam)) {
                        sendTitleToPlayer(player, "§aUtrzymalismy punkt strategiczny", "Wrog zostal odparty");
                    } else {
                        sendTitleToPlayer(player, "§cMusimy sie wycofac i przegrupowac", "Przygotowac sie do nastepnego ataku!");
                    }
                }
            }

            resetMatchStats(server);
            teleportTeamsToRespawns(server, point);
            
            pendingNextPoint = point;
            // Wysyłamy nazwę punktu
            broadcastTitle(server, "§l§e" + point.name.toUpperCase(), "");
            
            // Skipping state 1 keeps currentCampaignStep on this point.
            sequenceState = 2;
            sequenceTimer = 60; 
        } else {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                Team team = player.m_5647_();
                if (team != null) {
                    if (team.m_5758_().equals(point.attackerTeam)) {
                        sendTitleToPlayer(player, "§l§cPRZEGRALISMY!", "Musimy wycofac sie na nasze poprzednie pozycje.");
                    } else {
                        sendTitleToPlayer(player, "§l§aWROG ODPARTY!", "Obronilismy wszystkie punkty!");
                    }
                }
            }
            // Every online player goes to spectator, and the point stays in POINTS but inactive,
            // so it is no longer processed.
            setSpectatorAll(server);
            point.isActive = false;
        }
    }

    /**
     * Returns the first campaign point with this order in HashMap iteration order; with duplicate
     * orders the result depends on that order.
     */
    private CapturePoint findPointByOrder(int order) {
        for (CapturePoint p : POINTS.values()) {
            if (p.isCampaign && p.order == order) return p;
        }
        return null;
    }

    private void teleportTeamsToRespawns(MinecraftServer server, CapturePoint targetPoint) {
        // Players whose team has no entry in respawns are left where they are.
        if (targetPoint == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Team team = player.m_5647_();
            if (team != null && targetPoint.respawns.containsKey(team.m_5758_())) {
                BlockPos resp = targetPoint.respawns.get(team.m_5758_());
                player.m_6021_(resp.m_123341_(), resp.m_123342_(), resp.m_123343_());
            }
        }
    }

    /**
     * Deaths are always cleared because the limits count from zero for each attempt; kills are
     * kept only when resetKillsOnCapture is false.
     */
    private void resetMatchStats(MinecraftServer server) {
        TEAM_DEATHS.clear();
        if (resetKillsOnCapture) TEAM_KILLS.clear();
    }

    /**
     * Each player's header shows only their own team's tallies, such as 4 kills and 2 deaths as
     * "4/2"; players without a Team get no packet.
     */
    private void updateTabList(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Team team = player.m_5647_();
            if (team != null) {
                String name = team.m_5758_();
                int kills = TEAM_KILLS.getOrDefault(name, 0);
                int deaths = TEAM_DEATHS.getOrDefault(name, 0);
                Component header = Component.m_237113_("§l" + name + " §r- §a" + kills + "§7/§c" + deaths);
                player.f_8906_.m_9829_(new ClientboundTabListPacket(header, Component.m_237113_("")));
            }
        }
    }

    private void setSpectatorAll(MinecraftServer server) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            p.m_143403_(GameType.SPECTATOR);
        }
    }

    /**
     * Outlines the zone at the point's height around the block centre, one particle every 0.5
     * blocks along each edge. With sizeWE 10, x runs from -5 to 5, giving 21 positions on each
     * edge at cz plus and minus halfNS.
     */
    private void spawnParticles(ServerLevel level, CapturePoint point) {
        double halfNS = point.sizeNS / 2.0;
        double halfWE = point.sizeWE / 2.0;
        double cx = point.pos.m_123341_() + 0.5;
        double cy = point.pos.m_123342_();
        double cz = point.pos.m_123343_() + 0.5;
        for (double x = -halfWE; x <= halfWE; x += 0.5) {
            level.m_8767_(ParticleTypes.f_123744_, cx + x, cy, cz + halfNS, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123744_, cx + x, cy, cz - halfNS, 1, 0, 0, 0, 0);
        }
        for (double z = -halfNS; z <= halfNS; z += 0.5) {
            level.m_8767_(ParticleTypes.f_123744_, cx + halfWE, cy, cz + z, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123744_, cx - halfWE, cy, cz + z, 1, 0, 0, 0, 0);
        }
    }

    private void broadcastTitle(MinecraftServer server, String title, String subtitle) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            sendTitleToPlayer(p, title, subtitle);
        }
    }

    private void sendTitleToPlayer(ServerPlayer p, String title, String subtitle) {
        // Fade-in, stay and fade-out of 10, 70 and 20 ticks, sent before the text so they apply to
        // this title.
        p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
        p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_(title)));
        p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_(subtitle)));
    }

    private void broadcastToChat(MinecraftServer server, String msg) {
        server.m_6846_().m_240416_(Component.m_237113_(msg), false);
    }

    /**
     * The zone is a box around the block centre of pos, inclusive at its edges: within halfWE and
     * halfNS horizontally and from 2 below to 10 above pos's y. A sizeNS of 6 allows 3.0 blocks
     * either way.
     */
    private List<ServerPlayer> getPlayersInZone(ServerLevel level, CapturePoint point) {
        double halfNS = point.sizeNS / 2.0;
        double halfWE = point.sizeWE / 2.0;
        return level.m_8795_(p -> Math.abs(p.m_20185_() - (point.pos.m_123341_() + 0.5)) <= halfWE &&
                                     Math.abs(p.m_20189_() - (point.pos.m_123343_() + 0.5)) <= halfNS &&
                                     (p.m_20186_() - point.pos.m_123342_() <= 10.0) && (p.m_20186_() - point.pos.m_123342_() >= -2.0));
    }

    /**
     * Players without a Team are dropped, so a zone holding only such players counts as empty.
     */
    private Map<String, List<ServerPlayer>> groupPlayersByTeam(List<ServerPlayer> players) {
        Map<String, List<ServerPlayer>> groups = new HashMap<>();
        for (ServerPlayer p : players) {
            Team team = p.m_5647_();
            if (team != null) groups.computeIfAbsent(team.m_5758_(), k -> new ArrayList<>()).add(p);
        }
        return groups;
    }

    /**
     * With one team present, progress continues unless it is the defenderTeam of a defended or
     * campaign point, which leaves progress untouched. With two or more teams, everyone present is
     * shown a contested message and progress stays frozen. With none, progress and the capturing
     * team reset.
     */
    private void handleCaptureLogic(CapturePoint point, List<ServerPlayer> players, MinecraftServer server) {
        Map<String, List<ServerPlayer>> teams = groupPlayersByTeam(players);
        if (teams.size() == 1) {
            String tName = teams.keySet().iterator().next();
            if ((point.isDefended || point.isCampaign) && tName.equals(point.defenderTeam)) return;
            handleSingleTeamCapture(point, tName, players, server);
        } else if (teams.size() > 1) {
            for (ServerPlayer p : players) p.m_5661_(Component.m_237113_("§c⚠️ STREFA SPORNA"), true);
        } else {
            point.progressTicks = 0;
            point.capturingTeam = null;
        }
    }

    /**
     * A different team taking over restarts progress from 0. Because percent is an integer, each
     * of the milestones 25, 50, 75 and 90 falls on exactly one multiple of 20; 25% first appears
     * at tick 500, so each is announced once.
     */
    private void handleSingleTeamCapture(CapturePoint point, String teamName, List<ServerPlayer> players, MinecraftServer server) {
        if (!teamName.equals(point.capturingTeam)) {
            point.capturingTeam = teamName;
            point.progressTicks = 0;
        }
        point.progressTicks++;
        int percent = (point.progressTicks * 100) / CapturePoint.CAPTURE_TIME;
        if (point.progressTicks % 20 == 0) {
            String bar = generateProgressBar(percent);
            for (ServerPlayer p : players) p.m_5661_(Component.m_237113_("§6Przejmowanie: " + bar + " §e" + percent + "%"), true);
        }
        if (point.progressTicks % 20 == 0 && (percent == 25 || percent == 50 || percent == 75 || percent == 90)) {
            broadcastToChat(server, "§ePunkt " + point.name + " zajmowany przez " + teamName + " (" + percent + "%)");
        }
        if (point.progressTicks >= CapturePoint.CAPTURE_TIME) completeCapture(point, teamName, server);
    }

    /**
     * Fills one of ten cells per full 10 percent: 37 gives 3 filled cells and 100 gives all 10.
     */
    private String generateProgressBar(int percent) {
        int filledCount = percent / 10;
        StringBuilder bar = new StringBuilder("§8[");
        for (int i = 0; i < 10; i++) bar.append(i < filledCount ? "§a■" : "§7.");
        bar.append("§8]");
        return bar.toString();
    }
}
