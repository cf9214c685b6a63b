/*
 * Each server tick, puts players who are in the field_25180 level and in a raid according to
 * RaidTimer into the raidmod_hide team, and takes them out again once either condition stops
 * holding. Team membership is checked and changed by the player's name string. A player already on
 * some other team is never moved into the hide team. When hide_nether_nametags is off, the team is
 * emptied on every tick instead, and onPlayerDisconnect also drops a leaving player from it.
 */
package com.ixbefen.raidmod;

import com.ixbefen.raidmod.config.RaidConfig;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_270;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Hides the nametags of players taking part in a Nether raid by adding them to a
 * dedicated scoreboard team with a restricted nametag visibility rule.
 *
 * Players are removed from the team once they are no longer in a Nether raid.
 */
public class NetherNametagHider {

    /**
     * The team is looked up by this id on each call rather than held in a field.
     */
    private static final String TEAM_ID = "raidmod_hide";
    // Players this class has added to the hide team
    private static final Set<UUID> playersInHideTeam = new HashSet<>();

    public static void tick(MinecraftServer server) {
        // This check comes first, so turning the setting off releases players on the next tick,
        // and getOrCreateTeam is never reached, so no team is created while the setting is off.
        if (!RaidConfig.get().hide_nether_nametags) {
            removeAllFromTeam(server);
            return;
        }

        class_269 scoreboard = server.method_3845();
        class_268 team = getOrCreateTeam(scoreboard);

        for (class_3222 player : server.method_3760().method_14571()) {
            String playerName = player.method_5477().getString();
            boolean isOnNether = player.method_37908().method_27983() == class_1937.field_25180;
            boolean isActuallyInRaid = isOnNether
                    && RaidTimer.isInRaid(player.method_5667());
            // Membership is tested by name, matching how the scoreboard calls below add and remove
            // entries.
            boolean inTeam = team.method_1204().contains(playerName);

            if (isActuallyInRaid && !inTeam) {
                // Only hide if they're not already in another team
                class_268 currentTeam = scoreboard.method_1164(playerName);
                // A player on another team keeps that team and stays out of the hide team; the
                // check is repeated on every tick while they remain in the raid.
                if (currentTeam == null) {
                    scoreboard.method_1172(playerName, team);
                    playersInHideTeam.add(player.method_5667());
                }
            } else if (!isActuallyInRaid && inTeam) {
                scoreboard.method_1157(playerName, team);
                playersInHideTeam.remove(player.method_5667());
            }
        }
    }

    private static class_268 getOrCreateTeam(class_269 scoreboard) {
        class_268 team = scoreboard.method_1153(TEAM_ID);
        // The rule and text are set only when the team is first created; an existing team keeps
        // whatever settings it already has.
        if (team == null) {
            team = scoreboard.method_1171(TEAM_ID);
            team.method_1137(class_2561.method_43470(""));
            team.method_1149(class_270.class_272.field_1443);
        }
        return team;
    }

    private static void removeAllFromTeam(MinecraftServer server) {
        class_269 scoreboard = server.method_3845();
        class_268 team = scoreboard.method_1153(TEAM_ID);
        if (team != null) {
            // The loop walks a copied list, so removing names does not change the collection being
            // iterated.
            for (String name : team.method_1204().stream().toList()) {
                scoreboard.method_1157(name, team);
            }
            playersInHideTeam.clear();
        }
    }

    public static void onPlayerDisconnect(class_3222 player) {
        class_269 scoreboard = player.method_5682().method_3845();
        class_268 team = scoreboard.method_1153(TEAM_ID);
        if (team != null && team.method_1204().contains(player.method_5477().getString())) {
            scoreboard.method_1157(player.method_5477().getString(), team);
        }
        // The UUID is dropped from the tracked set even when no team exists.
        playersInHideTeam.remove(player.method_5667());
    }
}
