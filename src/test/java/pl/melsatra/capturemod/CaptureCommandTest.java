/*
 * Checks the CaptureMod command tree through the shared dispatcher: who may run it, how teams are
 * created and joined, what reset_all clears and keeps, and where a new point is placed. Each test
 * types commands as the console or as a player through ModHarness. It then reads the scoreboard,
 * the players' screen lines and CaptureManager's static fields.
 */
package pl.melsatra.capturemod;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.Test;

class CaptureCommandTest extends ModHarness {
    @Test
    void loadedModAnswersOperatorsAndRefusesEveryCommandBelowLevelTwo() throws CommandSyntaxException {
        // Ann types at level 2 through as(). The command returns 1, and its feedback becomes her
        // first screen line because the source sends feedback to the typing player's chat.
        ann = join("Ann", 0, 64, 0);
        assertEquals(1, as(ann, "CaptureMod create_team red"));
        assertEquals("red", server.m_129896_().m_83489_("red").m_5758_());
        assertEquals("chat: Stworzono druzyne: red", ann.screenLines.get(0));

        // Level 1 fails m_6761_(2), and the dispatcher treats a node whose requirement fails as
        // missing. So every subcommand below throws before running, even with valid arguments.
        CommandSourceStack player = new CommandSourceStack(server, ann, 1);
        for (String command : new String[] {"reset_all", "create_team blue", "join_team red Ann", "team_kills_reset false",
                "create_point A 10 10", "activate_point A", "create_defended_point A 10 10 red blue 5 5",
                "create_campaign_point A 10 10 1 red blue 5 5", "create_campaign_respawn A red"}) {
            assertThrows(CommandSyntaxException.class, () -> DISPATCHER.execute("CaptureMod " + command, player));
        }
        // Nothing took effect: there is no blue team, the kills flag is still true from the
        // harness reset, and there are no points.
        assertNull(server.m_129896_().m_83489_("blue"));
        assertTrue(CaptureManager.resetKillsOnCapture);
        assertTrue(CaptureManager.POINTS.isEmpty());
    }

    @Test
    void playersJoinTeamsByAllSelectorOrName() throws CommandSyntaxException {
        ann = join("Ann", 0, 64, 0);
        bob = join("Bob", 0, 64, 0);
        console("CaptureMod create_team red");
        console("CaptureMod create_team blue");
        PlayerTeam red = server.m_129896_().m_83489_("red");
        // Creating a team that already exists keeps the same PlayerTeam object rather than
        // replacing it.
        console("CaptureMod create_team red");
        assertSame(red, server.m_129896_().m_83489_("red"));

        // @a selects both players, and the command returns the number of players selected.
        assertEquals(2, console("CaptureMod join_team red @a"));
        assertEquals(1, console("CaptureMod join_team blue Bob"));
        assertEquals("red", ann.m_5647_().m_5758_());
        assertEquals("blue", bob.m_5647_().m_5758_());

        // An unknown team still returns 2, the count of selected players. Yet it leaves Ann in red
        // and creates no team green.
        assertEquals(2, console("CaptureMod join_team green @a"));
        assertEquals("red", ann.m_5647_().m_5758_());
        assertNull(server.m_129896_().m_83489_("green"));
    }

    @Test
    void resetAllEmptiesTheMatchAndKeepsTheKillsFlag() throws CommandSyntaxException {
        redAnnAndBlueBob();
        // The flag is set false here so the test can show that reset_all leaves it alone.
        console("CaptureMod team_kills_reset false");
        assertFalse(CaptureManager.resetKillsOnCapture);
        as(ann, "CaptureMod create_point A 10 10");
        // A kill fills both tallies, and the campaign fields are set by hand to values that differ
        // from the reset values.
        kill(ann, bob);
        CaptureManager.currentCampaignStep = 3;
        CaptureManager.attackerAttempts = 1;

        // reset_all restores step 1 and 3 attempts, but resetKillsOnCapture is not among the
        // fields it resets.
        console("CaptureMod reset_all");
        assertTrue(CaptureManager.POINTS.isEmpty());
        assertTrue(CaptureManager.TEAM_KILLS.isEmpty());
        assertTrue(CaptureManager.TEAM_DEATHS.isEmpty());
        assertEquals(1, CaptureManager.currentCampaignStep);
        assertEquals(3, CaptureManager.attackerAttempts);
        assertFalse(CaptureManager.resetKillsOnCapture);
    }

    @Test
    void pointStandsAtTheTypingPlayersBlockAndActivatesByName() throws CommandSyntaxException {
        // The point's pos is the player's block: 10.7 floors to 10 and -3.2 floors to -4, not -3.
        ann = join("Ann", 10.7, 64, -3.2);
        as(ann, "CaptureMod create_point A 6 8");
        CapturePoint a = CaptureManager.POINTS.get("A");
        assertEquals(new BlockPos(10, 64, -4), a.pos);
        // The first size argument becomes sizeNS and the second becomes sizeWE; a new point starts
        // inactive.
        assertEquals(6, a.sizeNS);
        assertEquals(8, a.sizeWE);
        assertFalse(a.isActive);

        // An unknown name changes nothing and adds no point.
        as(ann, "CaptureMod activate_point B");
        assertFalse(a.isActive);
        assertEquals(Set.of("A"), CaptureManager.POINTS.keySet());
        as(ann, "CaptureMod activate_point A");
        assertTrue(a.isActive);

        // The console source has no player, so a command placed at the typer's block throws and no
        // B is added.
        assertThrows(CommandSyntaxException.class, () -> console("CaptureMod create_point B 6 8"));
        assertEquals(Set.of("A"), CaptureManager.POINTS.keySet());
    }
}
