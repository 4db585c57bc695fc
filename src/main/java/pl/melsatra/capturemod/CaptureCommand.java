/*
 * Registers one command tree rooted at the literal CaptureMod on a Brigadier dispatcher, whose
 * subcommands configure scoreboard teams and capture points. Each branch parses its arguments in
 * the order they are nested and runs its single executes handler only once all of them are given.
 * A partial command such as create_point A reaches no handler and Brigadier reports it as
 * incomplete. Handlers either act on the server scoreboard or change static state in
 * CaptureManager: the POINTS collection keyed by point name, the resetKillsOnCapture flag, and a
 * full reset.
 */
package pl.melsatra.capturemod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public class CaptureCommand {
    /**
     * The requires predicate sits on the root literal, so it gates every subcommand below it;
     * Brigadier checks a node's requirement before it descends into that node's children.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("CaptureMod")
                .requires(source -> source.m_6761_(2))

                .then(Commands.m_82127_("reset_all")
                        .executes(ctx -> {
                            // The whole reset is delegated to CaptureManager and the handler takes
                            // no arguments; the feedback is sent only after fullReset returns, so
                            // an exception thrown there skips the message.
                            CaptureManager.fullReset();
                            ctx.getSource().m_288197_(() -> Component.m_237113_("§c[CaptureMod] ZRESETOWANO WSZYSTKIE DANE."), true);
                            return 1;
                        }))

                .then(Commands.m_82127_("create_team")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "name");
                                    Scoreboard sb = ctx.getSource().m_81377_().m_129896_();
                                    // m_83492_ runs only when the scoreboard holds no PlayerTeam
                                    // under this name. An existing name skips creation and
                                    // feedback silently, yet the command still returns 1, so the
                                    // result does not distinguish the two outcomes.
                                    if (sb.m_83489_(name) == null) {
                                        sb.m_83492_(name);
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("Stworzono druzyne: " + name), true);
                                    }
                                    return 1;
                                })))

                .then(Commands.m_82127_("join_team")
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                        .executes(ctx -> {
                                            // StringArgumentType.word() limits the team name to a
                                            // single unquoted word, so the name must match the
                                            // team exactly as created.
                                            String tName = StringArgumentType.getString(ctx, "team");
                                            Collection<ServerPlayer> players = EntityArgument.m_91477_(ctx, "players");
                                            Scoreboard sb = ctx.getSource().m_81377_().m_129896_();
                                            
                                            // The scoreboard's PlayerTeam for the name is looked
                                            // up once, then the same team object is used for every
                                            // selected player.
                                            PlayerTeam team = sb.m_83489_(tName);
                                            // An unknown team name skips both the loop and the
                                            // feedback, so nobody is added and nothing is
                                            // reported.
                                            if (team != null) {
                                                for (ServerPlayer p : players) {
                                                    // Each player is handed over as the String from
                                                    // p.m_6302_() rather than as the player object.
                                                    sb.m_6546_(p.m_6302_(), team);
                                                }
                                                ctx.getSource().m_288197_(() -> Component.m_237113_("Dodano graczy do: " + tName), true);
                                            }
                                            // The result counts the selected players, not those
                                            // actually added. With an unknown team and three
                                            // matched players this still returns 3 and sends no
                                            // feedback.
                                            return players.size();
                                        }))))

                .then(Commands.m_82127_("team_kills_reset")
                        .then(Commands.m_82129_("value", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    // The parsed boolean overwrites a static flag that every later
                                    // reader of CaptureManager shares. The message reads the flag
                                    // back, so it echoes the stored value.
                                    CaptureManager.resetKillsOnCapture = BoolArgumentType.getBool(ctx, "value");
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Reset zabojstw: " + CaptureManager.resetKillsOnCapture), true);
                                    return 1;
                                })))

                .then(Commands.m_82127_("create_point")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .then(Commands.m_82129_("sizeNS", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("sizeWE", IntegerArgumentType.integer())
                                                .executes(ctx -> {
                                                    String name = StringArgumentType.getString(ctx, "name");
                                                    // IntegerArgumentType.integer() sets no bounds, so
                                                    // any int, including 0 or a negative, reaches the
                                                    // CapturePoint constructor unchanged.
                                                    int ns = IntegerArgumentType.getInteger(ctx, "sizeNS");
                                                    int we = IntegerArgumentType.getInteger(ctx, "sizeWE");
                                                    // The point's anchor is a BlockPos taken from the
                                                    // command source when the command runs. It is stored
                                                    // in POINTS under the same name it carries, which is
                                                    // the key activate_point and create_campaign_respawn
                                                    // use to find it.
                                                    CaptureManager.POINTS.put(name, new CapturePoint(name, ctx.getSource().m_81375_().m_20183_(), ns, we));
                                                    // With name A, sizeNS 5 and sizeWE 7 the feedback
                                                    // ends in A [5x7], the north-south size first.
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Utworzono punkt: " + name + " [" + ns + "x" + we + "]"), true);
                                                    return 1;
                                                })))))

                .then(Commands.m_82127_("activate_point")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "name");
                                    // Activation only sets isActive on a point that already
                                    // exists. An unknown name does nothing and sends no feedback,
                                    // but the result is still 1.
                                    if (CaptureManager.POINTS.containsKey(name)) {
                                        CaptureManager.POINTS.get(name).isActive = true;
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("Aktywowano punkt: " + name), true);
                                    }
                                    return 1;
                                })))

                .then(Commands.m_82127_("create_defended_point")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .then(Commands.m_82129_("sizeNS", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("sizeWE", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("defender", StringArgumentType.word())
                                                        .then(Commands.m_82129_("attacker", StringArgumentType.word())
                                                                .then(Commands.m_82129_("defLimit", IntegerArgumentType.integer())
                                                                        .then(Commands.m_82129_("atkLimit", IntegerArgumentType.integer())
                                                                                .executes(ctx -> {
                                                                                    String name = StringArgumentType.getString(ctx, "name");
                                                                                    int ns = IntegerArgumentType.getInteger(ctx, "sizeNS");
                                                                                    int we = IntegerArgumentType.getInteger(ctx, "sizeWE");
                                                                                    // The point is built exactly as create_point builds
                                                                                    // it and then flagged as defended. The setters may
                                                                                    // run in any order, because nothing reads the point
                                                                                    // until it is put in POINTS.
                                                                                    CapturePoint p = new CapturePoint(name, ctx.getSource().m_81375_().m_20183_(), ns, we);
                                                                                    p.isDefended = true;
                                                                                    // Defender and attacker are stored as plain strings
                                                                                    // and are not checked against the scoreboard, so a
                                                                                    // point can name teams that create_team never made.
                                                                                    p.defenderTeam = StringArgumentType.getString(ctx, "defender");
                                                                                    p.attackerTeam = StringArgumentType.getString(ctx, "attacker");
                                                                                    // Like the sizes, both death limits are unbounded
                                                                                    // ints copied straight from the arguments.
                                                                                    p.defenderDeathLimit = IntegerArgumentType.getInteger(ctx, "defLimit");
                                                                                    p.attackerDeathLimit = IntegerArgumentType.getInteger(ctx, "atkLimit");
                                                                                    CaptureManager.POINTS.put(name, p);
                                                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Utworzono punkt broniony: " + name), true);
                                                                                    return 1;
                                                                                })))))))))

                .then(Commands.m_82127_("create_campaign_point")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .then(Commands.m_82129_("sizeNS", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("sizeWE", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("order", IntegerArgumentType.integer())
                                                        .then(Commands.m_82129_("defender", StringArgumentType.word())
                                                                .then(Commands.m_82129_("attacker", StringArgumentType.word())
                                                                        .then(Commands.m_82129_("defLimit", IntegerArgumentType.integer())
                                                                                .then(Commands.m_82129_("atkLimit", IntegerArgumentType.integer())
                                                                                        .executes(ctx -> {
                                                                                            String name = StringArgumentType.getString(ctx, "name");
                                                                                            int ns = IntegerArgumentType.getInteger(ctx, "sizeNS");
                                                                                            int we = IntegerArgumentType.getInteger(ctx, "sizeWE");
                                                                                            CapturePoint p = new CapturePoint(name, ctx.getSource().m_81375_().m_20183_(), ns, we);
                                                                                            // Campaign points set isCampaign instead of
                                                                                            // isDefended; apart from that flag and the extra
                                                                                            // order argument, this branch fills the same fields
                                                                                            // as create_defended_point.
                                                                                            p.isCampaign = true;
                                                                                            // order is any int. With order 2 and name A the
                                                                                            // feedback ends in (2): A.
                                                                                            p.order = IntegerArgumentType.getInteger(ctx, "order");
                                                                                            p.defenderTeam = StringArgumentType.getString(ctx, "defender");
                                                                                            p.attackerTeam = StringArgumentType.getString(ctx, "attacker");
                                                                                            p.defenderDeathLimit = IntegerArgumentType.getInteger(ctx, "defLimit");
                                                                                            p.attackerDeathLimit = IntegerArgumentType.getInteger(ctx, "atkLimit");
                                                                                            CaptureManager.POINTS.put(name, p);
                                                                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Utworzono punkt kampanii (" + p.order + "): " + name), true);
                                                                                            return 1;
                                                                                        }))))))))))

                .then(Commands.m_82127_("create_campaign_respawn")
                        .then(Commands.m_82129_("pointName", StringArgumentType.word())
                                .then(Commands.m_82129_("team", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String pName = StringArgumentType.getString(ctx, "pointName");
                                            String team = StringArgumentType.getString(ctx, "team");
                                            // The respawn position is read from the source as a
                                            // BlockPos before the point lookup, whether or not the
                                            // point exists.
                                            BlockPos pos = ctx.getSource().m_81375_().m_20183_();
                                            // A respawn attaches only to a point that already
                                            // exists under pointName, with the team string as the
                                            // entry's key and no check against the scoreboard. An
                                            // unknown point leaves no trace and no message, yet
                                            // the result is 1.
                                            if (CaptureManager.POINTS.containsKey(pName)) {
                                                CaptureManager.POINTS.get(pName).respawns.put(team, pos);
                                                ctx.getSource().m_288197_(() -> Component.m_237113_("Ustawiono respawn dla " + team + " w " + pName), true);
                                            }
                                            return 1;
                                        })))));
    }
}
