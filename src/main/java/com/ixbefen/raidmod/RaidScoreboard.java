/*
 * Shows raiders a per-player sidebar that lists the active exits (the static door first, then each
 * variable exit that has a door) and a countdown to the next exit rotation. Each update builds the
 * objective on a throwaway local scoreboard and sends it as packets only to players in the
 * field_25180 level who pass method_5805 and are in a raid. sentHolders and objectiveVisible
 * record what each client already has. That lets stale lines be removed, the objective be created
 * once and then only updated, and players who leave the raid get the objective removed and the
 * server's own sidebar slot restored.
 */
package com.ixbefen.raidmod;

import com.ixbefen.raidmod.command.RaidCommands;
import com.ixbefen.raidmod.config.MessagesConfig;
import com.ixbefen.raidmod.config.RaidConfig;
import com.ixbefen.raidmod.data.RaidDoorData;
import com.ixbefen.raidmod.data.RaidVariableExitsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2736;
import net.minecraft.class_274;
import net.minecraft.class_2751;
import net.minecraft.class_2757;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class RaidScoreboard {

    private static final String OBJECTIVE_ID = "raidmod_exits";
    private static final int SIDEBAR_SLOT = 1;
    /**
     * Caps the exit lines at 14. Scores start at 10 and drop by one per exit, so 14 exits score 10
     * down to -3 and the timer line sits at -4, the lowest and therefore the bottom of the
     * sidebar.
     */
    private static final int MAX_LINES = 14;
    /**
     * Longer lines are cut to 57 characters plus the five-character suffix of a colour code and
     * "...".
     */
    private static final int MAX_HOLDER_LENGTH = 60;

    /**
     * Score holders last sent to each player, so the next update can send removals for lines that
     * are no longer present.
     */
    private static final Map<UUID, Set<String>> sentHolders = new HashMap<>();

    /**
     * Players whose client already has the objective, which decides between sending a create
     * packet and an update packet.
     */
    private static final Set<UUID> objectiveVisible = new HashSet<>();

    public static void tick(MinecraftServer server) {
        var config = RaidConfig.get();
        if (!config.scoreboard_enabled) {
            // Runs on every tick while the sidebar is disabled. After the first pass both sets are
            // empty, so later passes do nothing.
            clearAll(server);
            return;
        }

        // Updates only on ticks that are a multiple of the interval, so
        // scoreboard_update_interval_ticks must be positive for the modulo to work.
        if (server.method_3780() % config.scoreboard_update_interval_ticks != 0) return;

        class_3218 nether = server.method_3847(class_1937.field_25180);
        if (nether == null) return;

        List<class_3222> raidPlayers = server.method_3760().method_14571().stream()
                .filter(p -> p.method_37908().method_27983() == class_1937.field_25180)
                .filter(p -> p.method_5805())
                .filter(p -> RaidTimer.isInRaid(p.method_5667()))
                .toList();

        Set<UUID> currentRaidUuids = new HashSet<>();
        for (class_3222 p : raidPlayers) {
            currentRaidUuids.add(p.method_5667());
        }

        // Iterates over a copy because clearScoreboardForPlayer removes entries from
        // objectiveVisible. Players who are offline cannot be sent packets, so only their tracking
        // is dropped.
        for (UUID uuid : new HashSet<>(objectiveVisible)) {
            if (!currentRaidUuids.contains(uuid)) {
                class_3222 player = server.method_3760().method_14602(uuid);
                if (player != null) {
                    clearScoreboardForPlayer(server, player);
                } else {
                    objectiveVisible.remove(uuid);
                    sentHolders.remove(uuid);
                }
            }
        }

        // Returns only after the cleanup above, so players leaving the raid are still cleared when
        // no raiders remain.
        if (raidPlayers.isEmpty()) return;

        RaidDoorData doorData = RaidCommands.getRaidDoorData(nether);
        RaidVariableExitsData varData = RaidCommands.getRaidVariableExitsData(nether);
        List<RaidDoorData.DoorEntry> activeDoors = buildActiveExits(doorData, varData);

        // Local scoreboard used only to build the objective sent to raid players
        class_269 scoreboard = new class_269();

        class_266 oldObj = scoreboard.method_1170(OBJECTIVE_ID);
        if (oldObj != null) {
            scoreboard.method_1194(oldObj);
        }
        class_266 objective = scoreboard.method_1168(
                OBJECTIVE_ID,
                class_274.field_1468,
                MessagesConfig.msg("scoreboard.title"),
                class_274.class_275.field_1472
        );

        List<ScoreLine> lines = new ArrayList<>();

        if (activeDoors.isEmpty()) {
            // With no active exits, the single placeholder line is shown at score 10 and no
            // rotation timer is added.
            addEntry(scoreboard, objective, lines, MessagesConfig.get().get("scoreboard.no_active"), 10);
        } else {
            int score = 10;

            Set<String> usedNames = new HashSet<>();

            for (int i = 0; i < activeDoors.size() && i < MAX_LINES; i++) {
                RaidDoorData.DoorEntry door = activeDoors.get(i);
                String typeStr = MessagesConfig.get().get(
                        door.requiredPlayers() >= 2 ? "scoreboard.type_paired" : "scoreboard.type_single"
                );
                String staticMark = door.isStatic() ? MessagesConfig.get().get("scoreboard.static_suffix") : "";

                String name = sanitize(door.name());

                String line = MessagesConfig.get().get("scoreboard.exit_line", name, typeStr, staticMark);

                // Score holders must be unique, so duplicates get their index appended
                if (usedNames.contains(line)) {
                    // Example: two single exits that both produce "Gate" give "Gate" and then
                    // "Gate" followed by a dark grey "(2)", using the loop index plus one.
                    line = line + " \u00a78(" + (i + 1) + ")";
                } else {
                    usedNames.add(line);
                }

                if (line.length() > MAX_HOLDER_LENGTH) {
                    line = line.substring(0, MAX_HOLDER_LENGTH - 3) + "\u00a77...";
                }
                addEntry(scoreboard, objective, lines, line, score--);
            }

            long setTime = varData.getSetTimeMs();
            int intervalSec = RaidConfig.get().variable_exits_interval_seconds;
            // A set time of 0 counts as nothing elapsed, so the full interval is shown.
            long elapsedSec = setTime > 0 ? (System.currentTimeMillis() - setTime) / 1000 : 0;
            // Example: a 300 s interval with 125 s elapsed leaves 175 s, which formats as "2:55".
            // Overdue rotations clamp to "0:00".
            int remainingSec = Math.max(0, intervalSec - (int) elapsedSec);
            int min = remainingSec / 60;
            int sec = remainingSec % 60;
            String formattedTime = min + ":" + String.format("%02d", sec);
            String timerLine = MessagesConfig.get().get("scoreboard.rotation_timer", formattedTime);
            addEntry(scoreboard, objective, lines, timerLine, score);
        }

        for (class_3222 player : raidPlayers) {
            sendScoreboardToPlayer(player, objective, lines);
        }
    }

    /**
     * Sends the player removals for old holders first, then creates or updates the objective, then
     * sends every current line, and finally records the lines sent.
     */
    private static void sendScoreboardToPlayer(class_3222 player,
                                               class_266 objective,
                                               List<ScoreLine> lines) {
        UUID playerId = player.method_5667();
        Set<String> currentHolders = new HashSet<>();
        for (ScoreLine line : lines) currentHolders.add(line.holder());

        Set<String> previous = sentHolders.getOrDefault(playerId, Set.of());
        for (String oldHolder : previous) {
            if (!currentHolders.contains(oldHolder)) {
                player.field_13987.method_14364(
                        new class_2757(class_2995.class_2996.field_13430, OBJECTIVE_ID, oldHolder, 0));
            }
        }

        // Set.add returns true only if the player was not already recorded, so the create and
        // display packets go out once per visible period.
        if (objectiveVisible.add(playerId)) {
            // First time: create the objective and show it in the sidebar
            player.field_13987.method_14364(
                    new class_2751(objective, 0));

            player.field_13987.method_14364(
                    new class_2736(SIDEBAR_SLOT, objective));
        } else {
            // Already shown: only update the objective
            player.field_13987.method_14364(
                    new class_2751(objective, 2));
        }

        for (ScoreLine line : lines) {
            player.field_13987.method_14364(
                    new class_2757(
                            class_2995.class_2996.field_13431,
                            OBJECTIVE_ID, line.holder(), line.score()));
        }

        sentHolders.put(playerId, currentHolders);
    }

    private static void clearScoreboardForPlayer(MinecraftServer server, class_3222 player) {
        // A blank objective with only OBJECTIVE_ID and an empty title is enough to build the
        // mode-1 packet for this id.
        class_269 dummyBoard = new class_269();
        class_266 dummyObjective =
                new class_266(
                        dummyBoard, OBJECTIVE_ID,
                        class_274.field_1468,
                        class_2561.method_43470(""),
                        class_274.class_275.field_1472);

        player.field_13987.method_14364(
                new class_2751(dummyObjective, 1));

        // Restore the server's own sidebar objective, if any
        class_266 serverSidebar =
                server.method_3845().method_1189(SIDEBAR_SLOT);
        player.field_13987.method_14364(
                new class_2736(SIDEBAR_SLOT, serverSidebar));

        objectiveVisible.remove(player.method_5667());
        sentHolders.remove(player.method_5667());
    }

    private static void clearAll(MinecraftServer server) {
        for (UUID uuid : new HashSet<>(objectiveVisible)) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null) {
                clearScoreboardForPlayer(server, player);
            }
        }
        // Players who are offline are skipped above, and their tracking is dropped here along with
        // everyone else's.
        objectiveVisible.clear();
        sentHolders.clear();
    }

    private static void addEntry(class_269 scoreboard,
                                 class_266 objective,
                                 List<ScoreLine> lines,
                                 String holder, int scoreValue) {
        // Writes the score into the local board behind the objective and records the same holder
        // and value for the packets sent later.
        var score = scoreboard.method_1180(holder, objective);
        score.method_1128(scoreValue);
        lines.add(new ScoreLine(holder, scoreValue));
    }

    private static List<RaidDoorData.DoorEntry> buildActiveExits(RaidDoorData doorData,
                                                                 RaidVariableExitsData varData) {
        List<RaidDoorData.DoorEntry> result = new ArrayList<>();
        doorData.getStaticDoor().ifPresent(result::add);
        for (class_2338 pos : varData.getVariableExits()) {
            // Variable exit positions that have no door in doorData are skipped, so the list can
            // be shorter than the number of exits.
            doorData.getDoorAt(pos).ifPresent(result::add);
        }
        return result;
    }

    private static String sanitize(String s) {
        // Null, empty, or fully stripped names all become "?", so no exit line ends up with a
        // blank name.
        if (s == null || s.isEmpty()) return "?";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            // Drop control characters and zero-width characters
            if (c < ' ') continue;
            if (c == '\u200B' || c == '\u200C' || c == '\u200D' || c == '\u2060' || c == '\uFEFF') continue;
            sb.append(c);
        }
        return sb.length() > 0 ? sb.toString() : "?";
    }

    /**
     * One sidebar line: the holder text shown and its score, which sets its sort position.
     */
    private record ScoreLine(String holder, int score) {}
}
