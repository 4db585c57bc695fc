/*
 * Plays whole matches through ModHarness: points are made by command, players are moved with
 * m_6021_, kills are posted as death events and time advances with tick(). The tests then read
 * CapturePoint and CaptureManager state and the players' screen lines. Together they pin down
 * capture timing, zone bounds, contested zones, kill/death tallies in the tab header, defended
 * points with death limits and attempts, and campaign steps with their respawns.
 */
package pl.melsatra.capturemod;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collections;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class CaptureManagerTest extends ModHarness {
    @Test
    void oneTeamAloneCapturesAPlainPointAfterCaptureTime() throws CommandSyntaxException {
        redAnnAndBlueBob();
        // Bob is moved far out so that red is the only team in the zone.
        bob.m_6021_(50, 64, 50);
        as(ann, "CaptureMod create_point A 10 10");
        as(ann, "CaptureMod activate_point A");
        CapturePoint a = CaptureManager.POINTS.get("A");
        // With team_kills_reset set true by the harness, the capture should wipe this kill.
        kill(ann, bob);

        // One tick short of CAPTURE_TIME, the point is still running.
        tick(CapturePoint.CAPTURE_TIME - 1);
        assertTrue(a.isActive);
        // An active point adds 84 particles to ServerLevel.particlesSent on each tick.
        assertEquals(84 * (CapturePoint.CAPTURE_TIME - 1), server.m_129783_().particlesSent);
        // The 25% bar reached Ann's actionbar along the way, and the matching chat notice reached
        // Bob of the other team exactly once, not on every tick.
        assertTrue(ann.screenLines.contains("actionbar: §6Przejmowanie: §8[§a■§a■§7.§7.§7.§7.§7.§7.§7.§7.§8] §e25%"));
        assertEquals(1, Collections.frequency(bob.screenLines, "chat: §ePunkt A zajmowany przez red (25%)"));
        assertNull(last(ann, "title"));

        // The CAPTURE_TIME-th tick finishes the capture: the point turns inactive and the title
        // and subtitle appear.
        tick(1);
        assertFalse(a.isActive);
        assertEquals("§l§6PUNKT PRZEJETY", last(ann, "title"));
        assertEquals("red zajmuje A", last(ann, "subtitle"));
        // A capture under team_kills_reset true empties both the kill map and the death map.
        assertTrue(CaptureManager.TEAM_KILLS.isEmpty());
        assertTrue(CaptureManager.TEAM_DEATHS.isEmpty());
    }

    @Test
    void zoneMatchesXToSizeWEAndZToSizeNSAndOnlyOneTeamAdvances() throws CommandSyntaxException {
        redAnnAndBlueBob();
        bob.m_6021_(50, 64, 50);
        // Sizes 4 and 10 become sizeNS and sizeWE, so the 4 bounds z and the 10 bounds x.
        as(ann, "CaptureMod create_point A 4 10");
        as(ann, "CaptureMod activate_point A");
        CapturePoint a = CaptureManager.POINTS.get("A");

        // The zone is centred on 0.5 64 0.5: x within 5, z within 2, height from 62 to 74.
        for (double[] at : new double[][] {{5.5, 74, 2.5}, {-4.5, 62, -1.5}}) {
            ann.m_6021_(at[0], at[1], at[2]);
            tick(1);
        }
        assertEquals(2, a.progressTicks);
        // Each position lies just past one bound: x 5.6 is 5.1 from the centre, z 2.6 is 2.1 from
        // it, and y 74.1 and 61.9 fall outside 62 to 74. One tick outside drops progress from its
        // value inside to 0.
        for (double[] at : new double[][] {{5.6, 64, 0.5}, {0.5, 64, 2.6}, {0.5, 74.1, 0.5}, {0.5, 61.9, 0.5}}) {
            ann.m_6021_(0.5, 64, 0.5);
            tick(1);
            ann.m_6021_(at[0], at[1], at[2]);
            tick(1);
            assertEquals(0, a.progressTicks);
        }

        ann.m_6021_(0.5, 64, 0.5);
        // Cid has no team, so his presence does not stop red's progress, which reaches 3.
        join("Cid", 0.5, 64, 0.5);
        tick(3);
        // With blue also inside, five ticks add nothing and the actionbar shows the contested
        // message.
        bob.m_6021_(0.5, 64, 0.5);
        tick(5);
        assertEquals(3, a.progressTicks);
        assertEquals("§c⚠️ STREFA SPORNA", last(ann, "actionbar"));

        // Once red leaves, blue takes over and starts at 1, not at red's 3.
        ann.m_6021_(50, 64, 50);
        tick(1);
        assertEquals("blue", a.capturingTeam);
        assertEquals(1, a.progressTicks);
    }

    @Test
    void deathsCountForTheVictimsTeamAndKillsOnlyForAPlayerKillersTeam() throws CommandSyntaxException {
        redAnnAndBlueBob();
        ServerPlayer cid = join("Cid", 0, 64, 0);
        console("CaptureMod join_team red Cid");
        ServerPlayer dan = join("Dan", 0, 64, 0);

        // Ann's death counts for red and gives blue a kill. Bob's death with no killer counts only
        // a blue death. Cid, killed by his teammate Ann, gives red both a death and a kill. Dan
        // has no team, so only Bob's kill counts for blue. As kills/deaths, red ends at 1/2 and
        // blue at 2/1.
        kill(ann, bob);
        kill(bob, null);
        kill(ann, cid);
        kill(dan, bob);
        // The tab header is sent on a tick and only to team members; Dan has no team and gets
        // none.
        tick(1);
        assertEquals("§lred §r- §a1§7/§c2", last(ann, "tab"));
        assertEquals("§lred §r- §a1§7/§c2", last(cid, "tab"));
        assertEquals("§lblue §r- §a2§7/§c1", last(bob, "tab"));
        assertNull(last(dan, "tab"));
    }

    @Test
    void captureWithoutKillsResetClearsDeathsAndKeepsKills() throws CommandSyntaxException {
        redAnnAndBlueBob();
        bob.m_6021_(50, 64, 50);
        console("CaptureMod team_kills_reset false");
        as(ann, "CaptureMod create_point A 10 10");
        as(ann, "CaptureMod activate_point A");
        kill(ann, bob);
        // Ann's death and Bob's kill were counted; the capture zeroes deaths but keeps kills,
        // giving red 0/0 and blue 1/0.
        tick(CapturePoint.CAPTURE_TIME + 1);
        assertFalse(CaptureManager.POINTS.get("A").isActive);
        assertEquals("§lred §r- §a0§7/§c0", last(ann, "tab"));
        assertEquals("§lblue §r- §a1§7/§c0", last(bob, "tab"));
    }

    @Test
    void defendedPointKeepsProgressForLoneDefendersAndEndsAtEitherDeathLimit() throws CommandSyntaxException {
        redAnnAndBlueBob();
        // Red defends and blue attacks: blue alone builds progress, while red alone keeps that
        // progress rather than erasing it.
        as(ann, "CaptureMod create_defended_point D 10 10 red blue 2 2");
        as(ann, "CaptureMod activate_point D");
        CapturePoint d = CaptureManager.POINTS.get("D");
        ann.m_6021_(50, 64, 50);
        // Bob alone for 10 ticks gives blue 10 progress; Ann alone for the next 5 ticks keeps both
        // the team and the 10.
        tick(10);
        bob.m_6021_(50, 64, 50);
        ann.m_6021_(0.5, 64, 0.5);
        tick(5);
        assertEquals("blue", d.capturingTeam);
        assertEquals(10, d.progressTicks);

        // Two red deaths reach the defenders' limit of 2, so blue takes the point on the next tick
        // although its progress was only 10.
        kill(ann, bob);
        kill(ann, bob);
        tick(1);
        assertFalse(d.isActive);
        assertEquals("§l§6PUNKT PRZEJETY", last(bob, "title"));
        assertEquals("blue zajmuje D", last(bob, "subtitle"));

        as(ann, "CaptureMod create_defended_point E 10 10 red blue 2 2");
        as(ann, "CaptureMod activate_point E");
        // Two blue deaths reach the attackers' limit. An attempt is used (3 from reset_all down to
        // 2), deaths are cleared and E stays active, with its name as Bob's title.
        kill(bob, ann);
        kill(bob, ann);
        tick(1);
        assertEquals(2, CaptureManager.attackerAttempts);
        assertTrue(CaptureManager.TEAM_DEATHS.isEmpty());
        assertTrue(CaptureManager.POINTS.get("E").isActive);
        assertEquals("§l§eE", last(bob, "title"));

        // The lines are cleared so last() sees only new titles: none comes in the next 60 ticks,
        // then the attack-start pair arrives on the 61st, showing 2 attempts and the limit of 2.
        bob.screenLines.clear();
        tick(60);
        assertNull(last(bob, "title"));
        tick(1);
        assertEquals("§cRozpoczac natarcie!", last(bob, "title"));
        assertEquals("Pozostale proby: §c2 §7| Limit smierci: §c2", last(bob, "subtitle"));
        assertEquals("§9Wrog rozpoczal atak!", last(ann, "title"));
    }

    @Test
    void campaignMovesToTheNextPointAndEndsWhenTheLastIsTaken() throws CommandSyntaxException {
        redAnnAndBlueBob();
        // C1 is step 1 at 0 64 0 and C2 is step 2 at 100 64 0. The two respawns for C2 are
        // recorded at Ann's block, 110 64 0 for red and 90 64 0 for blue.
        as(ann, "CaptureMod create_campaign_point C1 10 10 1 red blue 5 3");
        ann.m_6021_(100, 64, 0);
        as(ann, "CaptureMod create_campaign_point C2 10 10 2 red blue 5 3");
        ann.m_6021_(110, 64, 0);
        as(ann, "CaptureMod create_campaign_respawn C2 red");
        ann.m_6021_(90, 64, 0);
        as(ann, "CaptureMod create_campaign_respawn C2 blue");
        ann.m_6021_(50, 64, 50);
        // Ann is out of the zone, so Bob alone takes C1 in CAPTURE_TIME ticks and each side gets
        // its own title.
        as(ann, "CaptureMod activate_point C1");
        CapturePoint c2 = CaptureManager.POINTS.get("C2");

        tick(CapturePoint.CAPTURE_TIME);
        assertFalse(CaptureManager.POINTS.get("C1").isActive);
        assertEquals("§aWyparlismy wroga z C1", last(bob, "title"));
        assertEquals("§cStracilismy punkt C1", last(ann, "title"));
        // The next step's point switches on 61 ticks after the capture, moving the step to 2 and
        // each player to their team's C2 respawn.
        tick(60);
        assertFalse(c2.isActive);
        tick(1);
        assertTrue(c2.isActive);
        assertEquals(2, CaptureManager.currentCampaignStep);
        assertEquals(new BlockPos(110, 64, 0), ann.m_20183_());
        assertEquals(new BlockPos(90, 64, 0), bob.m_20183_());

        // C2 repeats the name-then-attack sequence. The subtitles show the attackers' limit 3 and
        // the defenders' 5, the last two creation arguments, with 3 attempts.
        tick(60);
        assertEquals("§l§eC2", last(ann, "title"));
        tick(1);
        assertEquals("§cRozpoczac natarcie!", last(bob, "title"));
        assertEquals("Pozostale proby: §c3 §7| Limit smierci: §c3", last(bob, "subtitle"));
        assertEquals("§9Wrog rozpoczal atak!", last(ann, "title"));
        assertEquals("Limit smierci: §c5 §7| Pozostalo punktow: §e1", last(ann, "subtitle"));

        // Five red deaths reach the defenders' limit on the last point. Within 62 ticks the
        // campaign ends: both players go to spectator and Ann's last title is the ending one.
        for (int i = 0; i < 5; i++) kill(ann, bob);
        tick(62);
        assertEquals("§l§aZAJELISMY WSZYSTKIE PUNKTY!", last(ann, "title"));
        assertEquals("spectator", last(ann, "gamemode"));
        assertEquals("spectator", last(bob, "gamemode"));
    }

    @Test
    void campaignPointOutsideTheCurrentStepIsSkippedEvenWhenActive() throws CommandSyntaxException {
        redAnnAndBlueBob();
        ann.m_6021_(50, 64, 50);
        as(bob, "CaptureMod create_campaign_point C2 10 10 2 red blue 5 3");
        as(bob, "CaptureMod activate_point C2");
        // currentCampaignStep is 1 after reset_all, so C2 at step 2 gets no progress and sends no
        // particles. This holds even though C2 is active and Bob stands alone inside for
        // CAPTURE_TIME ticks.
        tick(CapturePoint.CAPTURE_TIME);
        assertTrue(CaptureManager.POINTS.get("C2").isActive);
        assertEquals(0, CaptureManager.POINTS.get("C2").progressTicks);
        assertEquals(0, server.m_129783_().particlesSent);
    }

    @Test
    void lastCampaignAttemptHasTenMoreDeathsAndLosingItEndsTheCampaign() throws CommandSyntaxException {
        redAnnAndBlueBob();
        as(ann, "CaptureMod create_campaign_point C1 10 10 1 red blue 5 1");
        as(ann, "CaptureMod activate_point C1");
        // The attackers' limit is 1, so each of Bob's deaths costs an attempt, taking 3 down to 1;
        // the 62 ticks let the announcements pass.
        for (int attempt = 0; attempt < 2; attempt++) {
            kill(bob, ann);
            tick(62);
        }
        assertEquals(1, CaptureManager.attackerAttempts);
        // The last attempt gets a limit of 1 + 10 = 11.
        assertEquals("§cTo nasza ostatnia szansa!", last(bob, "title"));
        assertEquals("Limit smierci: §c11", last(bob, "subtitle"));
        assertEquals("§9Wrog rozpoczyna ostateczne natarcie!", last(ann, "title"));

        // Ten deaths stay below 11, so nothing ends; the eleventh ends the campaign with a loss
        // title for blue and a win title for red.
        for (int i = 0; i < 10; i++) kill(bob, ann);
        tick(1);
        assertNull(last(bob, "gamemode"));
        kill(bob, ann);
        tick(1);
        assertEquals("§l§cPRZEGRALISMY!", last(bob, "title"));
        assertEquals("§l§aWROG ODPARTY!", last(ann, "title"));
        assertEquals("spectator", last(ann, "gamemode"));
        assertEquals("spectator", last(bob, "gamemode"));
        // Attempts read 0 one tick after the loss.
        tick(1);
        assertEquals(0, CaptureManager.attackerAttempts);
    }

    @Test
    void respawnGoesToTheTeamsRespawnOnlyAtTheCurrentCampaignPoint() throws CommandSyntaxException {
        redAnnAndBlueBob();
        as(ann, "CaptureMod create_campaign_point C1 10 10 1 red blue 5 3");
        ann.m_6021_(20, 64, 20);
        as(ann, "CaptureMod create_campaign_respawn C1 red");
        ann.m_6021_(30, 64, 30);
        // C1 is not active yet, so the respawn leaves Ann where she is.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(ann));
        assertEquals(new BlockPos(30, 64, 30), ann.m_20183_());

        as(ann, "CaptureMod activate_point C1");
        // Once C1 is active, red respawns at its recorded 20 64 20; blue has no respawn for C1, so
        // Bob stays put.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(ann));
        assertEquals(new BlockPos(20, 64, 20), ann.m_20183_());
        bob.m_6021_(40, 64, 40);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(bob));
        assertEquals(new BlockPos(40, 64, 40), bob.m_20183_());
    }
}
