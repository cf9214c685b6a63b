/*
 * Registers the /expedition command tree and implements every handler behind it. Admin subcommands
 * edit spawn, door and variable-exit records stored as saved data on the nether level, and change
 * settings held by RaidConfig and RaidAddTimeConfig. Starting a raid takes two steps. First,
 * /expedition or /expedition with picks a random spawn that is neither on cooldown nor reserved,
 * records it as pending in RaidConfirmation, and sends clickable confirm and cancel text. Then
 * /expedition confirm resolves that entry and calls executeSingleRaid or executePairedRaid. These
 * teleport the players, put the spawn on cooldown, start RaidTimer and RaidStatsTracker, and stamp
 * each player's last raid time in RaidPlayerData on the overworld level, which the cooldown checks
 * read back.
 */
package com.ixbefen.raidmod.command;

import com.ixbefen.raidmod.RaidConfirmation;
import com.ixbefen.raidmod.RaidSpawnCooldown;
import com.ixbefen.raidmod.RaidStatsTracker;
import com.ixbefen.raidmod.RaidTimer;
import com.ixbefen.raidmod.RaidVariableExits;
import com.ixbefen.raidmod.config.MessagesConfig;
import com.ixbefen.raidmod.config.RaidAddTimeConfig;
import com.ixbefen.raidmod.config.RaidConfig;
import com.ixbefen.raidmod.data.RaidDoorData;
import com.ixbefen.raidmod.data.RaidPlayerData;
import com.ixbefen.raidmod.data.RaidSpawnData;
import com.ixbefen.raidmod.data.RaidStatsData;
import com.ixbefen.raidmod.data.RaidVariableExitsData;
import com.ixbefen.raidmod.util.PermissionHelper;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static members: one registration entry point, private command handlers, and public
 * accessors for the saved-data objects that other classes may use.
 */
public class RaidCommands {
    /**
     * One shared generator used by raid and raidWith to pick a spawn uniformly from the available
     * list; it is created without a seed, so picks differ between server runs.
     */
    private static final Random RANDOM = new Random();

    /**
     * Builds one chat line from five parts: the caller's prefix, a confirm button, a joining text,
     * a cancel button, and a suffix. Each button is styled and bold, and clicking it runs
     * "/expedition confirm" or "/expedition cancel" for the clicking player, so it has the same
     * effect as typing those subcommands. Button labels come from raw strings via
     * MessagesConfig.get().get, while hover text comes from MessagesConfig.msg. Both raid and
     * raidWith reuse this builder and pass a different prefix.
     */
    private static class_2561 createRaidConfirmMessage(String prefix) {
        return class_2561.method_43470(prefix)
            .method_10852(class_2561.method_43470(MessagesConfig.get().get("confirm.btn_confirm"))
                .method_27694(s -> s.method_10977(class_124.field_1060).method_30938(true)
                    .method_10958(new class_2558(class_2558.class_2559.field_11750, "/expedition confirm"))
                    .method_10949(new class_2568(class_2568.class_5247.field_24342, MessagesConfig.msg("confirm.hover_confirm")))))
            .method_10852(class_2561.method_43470(MessagesConfig.get().get("confirm.or")))
            .method_10852(class_2561.method_43470(MessagesConfig.get().get("confirm.btn_cancel"))
                .method_27694(s -> s.method_10977(class_124.field_1061).method_30938(true)
                    .method_10958(new class_2558(class_2558.class_2559.field_11750, "/expedition cancel"))
                    .method_10949(new class_2568(class_2568.class_5247.field_24342, MessagesConfig.msg("confirm.hover_cancel")))))
            .method_10852(class_2561.method_43470(MessagesConfig.get().get("confirm.suffix")));
    }
    
    /**
     * Offers the current spawn names from the nether level's RaidSpawnData to the spawnremove
     * argument. If the server returns no nether level, it offers nothing. Suggestions do not
     * restrict input, so a typed name that is not listed still reaches spawnRemove, which then
     * reports that the spawn was not found.
     */
    private static final SuggestionProvider<class_2168> SPAWN_NAME_SUGGESTIONS = (context, builder) -> {
        class_3218 nether = context.getSource().method_9211().method_3847(class_1937.field_25180);
        if (nether != null) {
            RaidSpawnData data = getRaidSpawnData(nether);
            for (String name : data.getSpawnNames()) {
                builder.suggest(name);
            }
        }
        return builder.buildFuture();
    };
    
    /**
     * Every admin subcommand carries requires(PermissionHelper::hasAdminPermission), so sources
     * failing that check cannot run it. The bare command and with, confirm, cancel, stat and top
     * have no requires; their open-raids and cooldown checks run inside the handlers. Numeric
     * ranges are enforced by Brigadier before a handler runs, for example radius 1 to 16, exitTime
     * 1 to 120, and servercooldown 0 to 86400.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("expedition")
                // Публичная команда /expedition (игрок проверяется во время выполнения)
                .executes(RaidCommands::raid)
                
                // Админ-команды
                .then(class_2170.method_9247("doorcreate")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("radius", IntegerArgumentType.integer(1, 16))
                        .then(class_2170.method_9244("exitTime", IntegerArgumentType.integer(1, 120))
                            .then(class_2170.method_9244("shared", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Only "true" and "false" are suggested, but any single word
                                    // is accepted. doorCreate treats every word except a
                                    // case-insensitive "true" as not shared, so "yes" creates a
                                    // door that needs one player.
                                    builder.suggest("false");
                                    builder.suggest("true");
                                    return builder.buildFuture();
                                })
                                .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                    .executes(RaidCommands::doorCreate))))))
                .then(class_2170.method_9247("spawncreate")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("x", IntegerArgumentType.integer())
                        .then(class_2170.method_9244("y", IntegerArgumentType.integer())
                            .then(class_2170.method_9244("z", IntegerArgumentType.integer())
                                .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                    .executes(RaidCommands::spawnCreate))))))
                .then(class_2170.method_9247("spawnremove")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                        .suggests(SPAWN_NAME_SUGGESTIONS)
                        .executes(RaidCommands::spawnRemove)))
                .then(class_2170.method_9247("spawnclear")
                    .requires(PermissionHelper::hasAdminPermission)
                    .executes(RaidCommands::spawnClear))
                .then(class_2170.method_9247("spawnlist")
                    .requires(PermissionHelper::hasAdminPermission)
                    .executes(RaidCommands::spawnList))
                .then(class_2170.method_9247("doorstatic")
                    .requires(PermissionHelper::hasAdminPermission)
                    .executes(RaidCommands::doorStatic))
                .then(class_2170.method_9247("doorremove")
                    .requires(PermissionHelper::hasAdminPermission)
                    .executes(RaidCommands::doorRemove))
                .then(class_2170.method_9247("doorclear")
                    .requires(PermissionHelper::hasAdminPermission)
                    .executes(RaidCommands::doorClear))
                .then(class_2170.method_9247("reload")
                    .requires(PermissionHelper::hasAdminPermission)
                    .executes(RaidCommands::reload))
                .then(class_2170.method_9247("timeraid")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 86400))
                        .executes(RaidCommands::timeraid)))
                .then(class_2170.method_9247("servercooldown")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(0, 86400))
                        .executes(RaidCommands::serverCooldown)))
                .then(class_2170.method_9247("spawncooldown")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 86400))
                        .executes(RaidCommands::spawnCooldown)))
                .then(class_2170.method_9247("spawncooldownclear")
                    .requires(PermissionHelper::hasAdminPermission)
                    .executes(RaidCommands::spawnCooldownClear))
                .then(class_2170.method_9247("variableexitsinterval")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(60, 86400))
                        .executes(RaidCommands::variableExitsInterval)))
                .then(class_2170.method_9247("availableexits")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 14))
                        .executes(RaidCommands::availableExits)))
                .then(class_2170.method_9247("variableexitsrefresh")
                    .requires(PermissionHelper::hasAdminPermission)
                    .executes(RaidCommands::variableExitsRefresh))
                .then(class_2170.method_9247("open")
                    .requires(PermissionHelper::hasAdminPermission)
                    .executes(RaidCommands::raidOpen))
                .then(class_2170.method_9247("close")
                    .requires(PermissionHelper::hasAdminPermission)
                    .executes(RaidCommands::raidClose))
                .then(class_2170.method_9247("hidenametags")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("enabled", StringArgumentType.word())
                        .suggests((ctx, builder) -> { builder.suggest("true"); builder.suggest("false"); return builder.buildFuture(); })
                        .executes(RaidCommands::hideNametags)))
                .then(class_2170.method_9247("addtime")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 86400))
                            .executes(RaidCommands::raidAddTime))))
                .then(class_2170.method_9247("addtimeclear")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(RaidCommands::raidAddTimeClear)))

                // Команда обнуления кулдауна для игрока
                .then(class_2170.method_9247("nocd")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(RaidCommands::raidNoCooldown)))
                .then(class_2170.method_9247("nocdremove")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(RaidCommands::raidNoCooldownRemove)))
                .then(class_2170.method_9247("statclear")
                    .requires(PermissionHelper::hasAdminPermission)
                    .then(class_2170.method_9244("target", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Suggests "all" plus the names of players who are online now. A
                            // player who is offline can still be typed, because raidStatClear
                            // falls back to clearing by the stored name.
                            builder.suggest("all");
                            for (class_3222 p : ctx.getSource().method_9211().method_3760().method_14571()) {
                                builder.suggest(p.method_5477().getString());
                            }
                            return builder.buildFuture();
                        })
                        .executes(RaidCommands::raidStatClear)))
            
            // Публичные игровые команды
            .then(class_2170.method_9247("with")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(RaidCommands::raidWith)))
            .then(class_2170.method_9247("confirm")
                .executes(RaidCommands::raidConfirm))
            .then(class_2170.method_9247("cancel")
                .executes(RaidCommands::raidCancel))
            
            // /expedition stat [player] — статистика (общедоступно)
            .then(class_2170.method_9247("stat")
                .executes(RaidCommands::raidStatSelf)
                .then(class_2170.method_9244("player", StringArgumentType.word())
                    .executes(RaidCommands::raidStatOther)))
            
            // /expedition top <expedition/kill> — топ игроков (общедоступно)
            .then(class_2170.method_9247("top")
                .then(class_2170.method_9244("type", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // Only these two words are suggested. raidTop compares against "kill"
                        // alone, so any other word, including a typo, shows the expedition
                        // ranking.
                        builder.suggest("expedition");
                        builder.suggest("kill");
                        return builder.buildFuture();
                    })
                    .executes(RaidCommands::raidTop))));
    }
    
    // /expedition (public) - открывает лист подтверждения (одиночный)
    private static int raid(CommandContext<class_2168> context) {
        // When the command source has no player, the handler returns 0 with a player-only error
        // before it reads any state.
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.player_only"));
            return 0;
        }

        // Проверка открытости рейдов
        if (!RaidConfig.get().raids_open && !PermissionHelper.hasAdminPermission(context.getSource())) {
            context.getSource().method_9213(MessagesConfig.msg("error.raids_closed"));
            return 0;
        }
        
        // Быстрая проверка: не в Нижнем мире
        if (player.method_37908().method_27983() == class_1937.field_25180) {
            context.getSource().method_9213(MessagesConfig.msg("error.no_raid_in_nether"));
            return 0;
        }
        
        // Проверка кулдауна
        int cooldown = RaidConfig.get().raid_cooldown_seconds;
        // Any one of three things skips the cooldown: the source passes method_9259(3), the
        // player's UUID is on RaidConfig's bypass list (added by nocd), or the player holds the
        // RAID_COOLDOWN_BYPASS permission.
        boolean bypassCooldown = context.getSource().method_9259(3) || 
                                RaidConfig.get().canBypassCooldown(player.method_5667()) ||
                                PermissionHelper.hasPermission(player, PermissionHelper.RAID_COOLDOWN_BYPASS);
        
        // A configured cooldown of 0, which servercooldown allows, turns this check off for
        // everyone.
        if (cooldown > 0 && !bypassCooldown) {
            Long last = getLastRaidTime(context.getSource().method_9211(), player.method_5667());
            long now = System.currentTimeMillis();
            // A null timestamp means no raid was recorded or there is no overworld level, and
            // either case lets the player through.
            if (last != null) {
                // Elapsed time is counted in whole seconds, truncated. Example: cooldown 600 and
                // last raid 125.9 s ago gives elapsed 125, so the message reports 475 seconds
                // remaining.
                long elapsed = (now - last) / 1000L;
                if (elapsed < cooldown) {
                    int remaining = (int)(cooldown - elapsed);
                    context.getSource().method_9213(MessagesConfig.msg("error.cooldown", String.valueOf(remaining)));
                    return 0;
                }
            }
        }
        
        // Получение данных спавнов из Нижнего мира
        class_3218 nether = context.getSource().method_9211().method_3847(class_1937.field_25180);
        if (nether == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.nether_unavailable"));
            return 0;
        }
        
        // The saved spawn list is read from the nether level, because spawn positions are stored
        // in that dimension.
        RaidSpawnData spawnData = getRaidSpawnData(nether);
        // This separates the case of no spawns configured at all from the case of spawns that
        // exist but are all busy, which is handled below.
        if (spawnData.isEmpty()) {
            context.getSource().method_9213(MessagesConfig.msg("error.no_spawns"));
            return 0;
        }
        
        // Доступные спавны: не на кулдауне и не зарезервированы
        List<RaidSpawnData.SpawnEntry> available = RaidSpawnCooldown.getAvailableSpawns(spawnData);
        // Spawns already held by another player's pending confirmation are dropped, so two open
        // requests never point at the same spawn. Spawns that passed the cooldown filter can still
        // be removed here.
        available = available.stream().filter(s -> !RaidConfirmation.isReserved(s.name())).toList();
        if (available.isEmpty()) {
            context.getSource().method_9213(MessagesConfig.msg("error.no_available_spawns"));
            context.getSource().method_9213(MessagesConfig.msg("error.no_spawn_consumed"));
            return 0;
        }
        
        // Случайный выбор доступного спавна
        RaidSpawnData.SpawnEntry spawn = available.get(RANDOM.nextInt(available.size()));

        // Nothing is teleported yet. The chosen spawn is held as pending until the player confirms
        // or cancels. A false return means RaidConfirmation refused because the player already has
        // a pending request.
        if (!RaidConfirmation.createSingle(player.method_5667(), spawn)) {
            context.getSource().method_9213(MessagesConfig.msg("error.pending_exists"));
            return 0;
        }

        // The raid is started only later, from raidConfirm, when the player clicks the confirm
        // button or types the command.
        player.method_43496(createRaidConfirmMessage(MessagesConfig.get().get("confirm.single_prefix")));
        return 1;
    }
    
    private static int doorCreate(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.player_only"));
            return 0;
        }
        
        // Проверка что игрок в Нижнем мире
        if (player.method_37908().method_27983() != class_1937.field_25180) {
            context.getSource().method_9213(MessagesConfig.msg("error.nether_only"));
            return 0;
        }

        // Looks for the block the player is aiming at within 5.0 blocks. getTargetedBlock returns
        // null when the ray hits no block, and that case is rejected with an aiming error.
        class_2338 lookingAt = getTargetedBlock(player, 5.0);
        if (lookingAt == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.aim_at_door"));
            return 0;
        }

        // Проверяем тип блока
        class_2680 state = player.method_37908().method_8320(lookingAt);
        // The targeted block must be an instance of class_2323; any other block is refused before
        // any argument is read.
        if (!(state.method_26204() instanceof class_2323)) {
            context.getSource().method_9213(MessagesConfig.msg("error.aim_at_door_block"));
            return 0;
        }

        int radius = IntegerArgumentType.getInteger(context, "radius");
        int exitTime = IntegerArgumentType.getInteger(context, "exitTime");
        boolean shared = "true".equalsIgnoreCase(StringArgumentType.getString(context, "shared"));
        String name = StringArgumentType.getString(context, "name");

        // A shared door stores a requirement of 2 players and any other door stores 1. The value
        // goes straight into addDoor.
        int requiredPlayers = shared ? 2 : 1;

        // The player's level is cast to class_3218 so it can be handed to getRaidDoorData, which
        // reads the saved data of that level.
        class_3218 nether = (class_3218) player.method_37908();
        RaidDoorData data = getRaidDoorData(nether);

        // If the block state's field_10946 property equals field_12607, the targeted position is
        // kept. Otherwise the position from method_10074 is used instead. This way both halves of
        // the door resolve to one stored key.
        class_2338 lowerPos = state.method_11654(class_2323.field_10946) == class_2756.field_12607
            ? lookingAt : lookingAt.method_10074();

        // addDoor returning false is reported as the door already being marked. The radius, exit
        // time and player requirement are stored only when it returns true.
        if (data.addDoor(lowerPos, name, radius, exitTime, requiredPlayers)) {
            // The shared suffix is added only for shared doors. The four placeholders are name,
            // radius, exit time and suffix, in that order.
            context.getSource().method_9226(() -> MessagesConfig.msg("door.created", name, String.valueOf(radius), String.valueOf(exitTime), shared ? MessagesConfig.get().get("door.shared_suffix") : ""), true);
            return 1;
        } else {
            context.getSource().method_9213(MessagesConfig.msg("door.already_marked"));
            return 0;
        }
    }
    
    private static int spawnCreate(CommandContext<class_2168> context) {
        class_3218 nether = context.getSource().method_9211().method_3847(class_1937.field_25180);
        if (nether == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.nether_unavailable"));
            return 0;
        }
        
        // The coordinates are stored exactly as typed. The handler does not check them against the
        // world and does not need a player, so it can also run from a non-player source.
        int x = IntegerArgumentType.getInteger(context, "x");
        int y = IntegerArgumentType.getInteger(context, "y");
        int z = IntegerArgumentType.getInteger(context, "z");
        // The name is a greedy string, so it may contain spaces and takes the rest of the input.
        String name = StringArgumentType.getString(context, "name");
        
        class_2338 pos = new class_2338(x, y, z);
        RaidSpawnData data = getRaidSpawnData(nether);
        
        // When addSpawn refuses the entry, the spawn.exists message is shown and the list stays
        // unchanged.
        if (data.addSpawn(name, pos)) {
            context.getSource().method_9226(() -> MessagesConfig.msg("spawn.added", name, String.valueOf(x), String.valueOf(y), String.valueOf(z)), true);
            return 1;
        } else {
            context.getSource().method_9213(MessagesConfig.msg("spawn.exists"));
            return 0;
        }
    }
    
    private static int spawnRemove(CommandContext<class_2168> context) {
        class_3218 nether = context.getSource().method_9211().method_3847(class_1937.field_25180);
        if (nether == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.nether_unavailable"));
            return 0;
        }
        
        String name = StringArgumentType.getString(context, "name");
        RaidSpawnData data = getRaidSpawnData(nether);
        
        // Removal matches the name given. If no spawn has that name, the spawn.not_found message
        // is shown and 0 is returned.
        if (data.removeSpawn(name)) {
            context.getSource().method_9226(() -> MessagesConfig.msg("spawn.removed", name), true);
            return 1;
        } else {
            context.getSource().method_9213(MessagesConfig.msg("spawn.not_found"));
            return 0;
        }
    }
    
    private static int doorClear(CommandContext<class_2168> context) {
        class_3218 nether = context.getSource().method_9211().method_3847(class_1937.field_25180);
        if (nether == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.nether_unavailable"));
            return 0;
        }
        
        RaidDoorData data = getRaidDoorData(nether);
        // clear() returns the number of door entries it removed, and that number is shown in the
        // reply.
        int count = data.clear();
        context.getSource().method_9226(() -> MessagesConfig.msg("door.cleared", String.valueOf(count)), true);
        return 1;
    }

    private static int doorStatic(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.player_only"));
            return 0;
        }
        if (player.method_37908().method_27983() != class_1937.field_25180) {
            context.getSource().method_9213(MessagesConfig.msg("error.nether_only"));
            return 0;
        }
        // This handler toggles the static flag on the door at the exact block the player is aiming
        // at, using the same 5-block reach as doorCreate.
        class_2338 lookingAt = getTargetedBlock(player, 5.0);
        if (lookingAt == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.aim_at_door"));
            return 0;
        }

        class_3218 nether = (class_3218) player.method_37908();
        RaidDoorData data = getRaidDoorData(nether);
        // The lookup uses the targeted position as it is. An empty result means no marked door at
        // that position, and nothing is changed.
        Optional<RaidDoorData.DoorEntry> entry = data.getDoorAt(lookingAt);
        if (entry.isEmpty()) {
            context.getSource().method_9213(MessagesConfig.msg("door.no_marked"));
            return 0;
        }

        // The flag is inverted, so running the command twice on one door restores its first state.
        boolean newStatic = !entry.get().isStatic();
        // The new flag is written first, so the non-static list read on the next step already
        // reflects this change.
        data.setDoorStatic(lookingAt, newStatic);

        // Обновляем список нестатичных дверей для выхода из рейда
        getRaidVariableExitsData(nether).setVariableExits(data.getNonStaticDoors());

        context.getSource().method_9226(() -> MessagesConfig.msg(newStatic ? "door.static_on" : "door.static_off"), true);
        return 1;
    }

    private static int doorRemove(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.player_only"));
            return 0;
        }

        if (player.method_37908().method_27983() != class_1937.field_25180) {
            context.getSource().method_9213(MessagesConfig.msg("error.nether_only"));
            return 0;
        }

        // A door is removed by aiming at it. The player must be in the nether level and within 5
        // blocks of the block.
        class_2338 lookingAt = getTargetedBlock(player, 5.0);
        if (lookingAt == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.aim_at_door"));
            return 0;
        }
        class_3218 nether = (class_3218) player.method_37908();
        RaidDoorData data = getRaidDoorData(nether);

        // If removeDoor finds no entry at the targeted position, the door.no_marked message is
        // shown and 0 is returned.
        if (data.removeDoor(lookingAt)) {
            context.getSource().method_9226(() -> MessagesConfig.msg("door.removed"), true);
            return 1;
        } else {
            context.getSource().method_9213(MessagesConfig.msg("door.no_marked"));
            return 0;
        }
    }
    
    private static int reload(CommandContext<class_2168> context) {
        // RaidConfig is reloaded first so that cfg below reads the new values. MessagesConfig is
        // reloaded before the reply is built, so the confirmation already uses the new message
        // text.
        RaidConfig.reload();
        MessagesConfig.reload();
        RaidAddTimeConfig.reload();

        RaidConfig cfg = RaidConfig.get();
        // The reply lists raid time, raid cooldown, spawn cooldown and available variable exits as
        // they are after the reload.
        context.getSource().method_9226(() -> MessagesConfig.msg("reload.done", String.valueOf(cfg.raid_time_seconds), String.valueOf(cfg.raid_cooldown_seconds), String.valueOf(cfg.spawn_cooldown_seconds), String.valueOf(cfg.available_variable_exits)), true);
        return 1;
    }
    
    private static int timeraid(CommandContext<class_2168> context) {
        int seconds = IntegerArgumentType.getInteger(context, "seconds");
        
        // The new duration goes into RaidConfig. Brigadier has already limited it to 1 to 86400
        // seconds.
        RaidConfig.get().setRaidTimeSeconds(seconds);
        
        context.getSource().method_9226(() -> MessagesConfig.msg("timeraid.set", String.valueOf(seconds)), true);
        return 1;
    }
    
    private static int serverCooldown(CommandContext<class_2168> context) {
        int seconds = IntegerArgumentType.getInteger(context, "seconds");
        
        // A value of 0 is allowed here. raid and raidWith then skip their cooldown checks, and the
        // execute methods stop stamping last raid times.
        RaidConfig.get().setRaidCooldownSeconds(seconds);
        
        context.getSource().method_9226(() -> MessagesConfig.msg("servercooldown.set", String.valueOf(seconds)), true);
        return 1;
    }
    
    private static int spawnCooldown(CommandContext<class_2168> context) {
        int seconds = IntegerArgumentType.getInteger(context, "seconds");
        
        // Spawn cooldown cannot be set to 0, because the argument's lower bound is 1.
        RaidConfig.get().setSpawnCooldownSeconds(seconds);
        
        context.getSource().method_9226(() -> MessagesConfig.msg("spawncooldown.set", String.valueOf(seconds)), true);
        return 1;
    }
    
    private static int spawnCooldownClear(CommandContext<class_2168> context) {
        // Clears the cooldowns of every spawn through RaidSpawnCooldown, so all spawns become
        // selectable again unless they are reserved.
        RaidSpawnCooldown.clearAllCooldowns(context.getSource().method_9211());
        context.getSource().method_9226(() -> MessagesConfig.msg("spawncooldown.cleared"), true);
        return 1;
    }
    
    private static int variableExitsInterval(CommandContext<class_2168> context) {
        int seconds = IntegerArgumentType.getInteger(context, "seconds");
        
        // The lower bound of 60 seconds keeps the minutes value shown in the reply at 1 or more.
        RaidConfig.get().setVariableExitsIntervalSeconds(seconds);
        
        // Minutes come from integer division, so 150 seconds is reported as 2 minutes.
        context.getSource().method_9226(() -> MessagesConfig.msg("variableexits.set", String.valueOf(seconds), String.valueOf(seconds / 60)), true);
        return 1;
    }
    
    private static int availableExits(CommandContext<class_2168> context) {
        int count = IntegerArgumentType.getInteger(context, "count");
        
        // The count is limited to 1 to 14 by the argument type before it is stored.
        RaidConfig.get().setAvailableVariableExits(count);
        
        // Пересоздать список переменных выходов
        class_3218 nether = context.getSource().method_9211().method_3847(class_1937.field_25180);
        // If the nether level is missing, the new count is still stored and confirmed, but the
        // exit list is not rebuilt.
        if (nether != null) {
            // initialize is called with true, the same argument variableExitsRefresh passes, so
            // the exit list is rebuilt using the new count.
            RaidVariableExits.initialize(context.getSource().method_9211(), nether, true);
        }
        
        context.getSource().method_9226(() -> MessagesConfig.msg("variableexits.count_set", String.valueOf(count)), true);
        return 1;
    }

    private static int raidAddTime(CommandContext<class_2168> context) throws CommandSyntaxException {
        // method_9315 resolves the player argument. It can throw CommandSyntaxException, which
        // Brigadier reports to the sender; that is why the handler declares the exception.
        class_3222 target = class_2186.method_9315(context, "player");
        int seconds = IntegerArgumentType.getInteger(context, "seconds");
        RaidAddTimeConfig.get().addExtraSeconds(target.method_5667(), seconds);
        // The total is read back after the addition. If the player already had 300 extra seconds,
        // adding 120 reports 420.
        int total = RaidAddTimeConfig.get().getExtraSeconds(target.method_5667());
        context.getSource().method_9226(() -> MessagesConfig.msg("addtime.done", target.method_5477().getString(), String.valueOf(seconds), String.valueOf(total)), true);
        return 1;
    }

    private static int raidAddTimeClear(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(context, "player");
        // Removes the player's stored extra seconds.
        RaidAddTimeConfig.get().clearExtraSeconds(target.method_5667());
        context.getSource().method_9226(() -> MessagesConfig.msg("addtime.cleared", target.method_5477().getString()), true);
        return 1;
    }

    private static int raidOpen(CommandContext<class_2168> context) {
        // The open flag is read by raid, raidWith and raidConfirm. Sources passing
        // hasAdminPermission are not blocked by it.
        RaidConfig.get().setRaidsOpen(true);
        class_2561 msg = MessagesConfig.msg("lock.open");
        // The message is built once and sent to every online player, not only to the sender.
        context.getSource().method_9211().method_3760().method_14571().forEach(p -> p.method_43496(msg));
        return 1;
    }

    private static int raidClose(CommandContext<class_2168> context) {
        RaidConfig.get().setRaidsOpen(false);
        class_2561 msg = MessagesConfig.msg("lock.close");
        // Players who already have a pending request are blocked at confirm time, because
        // raidConfirm checks the flag again.
        context.getSource().method_9211().method_3760().method_14571().forEach(p -> p.method_43496(msg));
        return 1;
    }

    private static int hideNametags(CommandContext<class_2168> context) {
        // Every word except a case-insensitive "true" counts as false.
        boolean hide = "true".equalsIgnoreCase(StringArgumentType.getString(context, "enabled"));
        RaidConfig.get().setHideNetherNametags(hide);
        context.getSource().method_9226(() -> MessagesConfig.msg(hide ? "hidenametags.enabled" : "hidenametags.disabled"), true);
        return 1;
    }

    private static int variableExitsRefresh(CommandContext<class_2168> context) {
        class_3218 nether = context.getSource().method_9211().method_3847(class_1937.field_25180);
        if (nether == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.nether_unavailable"));
            return 0;
        }
        
        // Passes true, the same value availableExits uses, to rebuild the exit list immediately.
        RaidVariableExits.initialize(context.getSource().method_9211(), nether, true);
        context.getSource().method_9226(() -> MessagesConfig.msg("variableexits.refreshed"), true);
        return 1;
    }

    private static int raidWith(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 inviter = context.getSource().method_44023();
        if (inviter == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.player_only"));
            return 0;
        }

        // Проверка открытости рейдов
        if (!RaidConfig.get().raids_open && !PermissionHelper.hasAdminPermission(context.getSource())) {
            context.getSource().method_9213(MessagesConfig.msg("error.raids_closed"));
            return 0;
        }

        // Быстрая проверка: не в Нижнем мире
        if (inviter.method_37908().method_27983() == class_1937.field_25180) {
            context.getSource().method_9213(MessagesConfig.msg("error.no_raid_in_nether"));
            return 0;
        }

        // If the selector cannot be resolved, CommandSyntaxException ends the command before any
        // checks on the target run.
        class_3222 target = class_2186.method_9315(context, "player");
        // Players are compared by UUID, so a player cannot invite themselves under a different
        // display name.
        if (target.method_5667().equals(inviter.method_5667())) {
            context.getSource().method_9213(MessagesConfig.msg("with.self"));
            return 0;
        }
        if (target.method_37908().method_27983() == class_1937.field_25180) {
            context.getSource().method_9213(MessagesConfig.msg("with.target_in_nether", target.method_5477().getString()));
            return 0;
        }
        
        int cooldown = RaidConfig.get().raid_cooldown_seconds;
        boolean bypassInviter = context.getSource().method_9259(3) ||
                               RaidConfig.get().canBypassCooldown(inviter.method_5667()) ||
                               PermissionHelper.hasPermission(inviter, PermissionHelper.RAID_COOLDOWN_BYPASS);
        // The target's bypass is checked against the target's own command source and UUID, not the
        // inviter's source, so an admin inviter does not lift a non-admin target's cooldown.
        boolean bypassTarget = target.method_5671().method_9259(3) ||
                              RaidConfig.get().canBypassCooldown(target.method_5667()) ||
                              PermissionHelper.hasPermission(target, PermissionHelper.RAID_COOLDOWN_BYPASS);
        
        // The inviter is checked first. When both players are on cooldown, only the inviter's
        // message is shown, and unlike raid no remaining time is given.
        if (cooldown > 0 && !bypassInviter) {
            Long last = getLastRaidTime(context.getSource().method_9211(), inviter.method_5667());
            if (last != null) {
                long elapsed = (System.currentTimeMillis() - last) / 1000L;
                if (elapsed < cooldown) {
                    context.getSource().method_9213(MessagesConfig.msg("with.cooldown_self"));
                    return 0;
                }
            }
        }
        if (cooldown > 0 && !bypassTarget) {
            Long last = getLastRaidTime(context.getSource().method_9211(), target.method_5667());
            if (last != null) {
                long elapsed = (System.currentTimeMillis() - last) / 1000L;
                if (elapsed < cooldown) {
                    context.getSource().method_9213(MessagesConfig.msg("with.cooldown_target", target.method_5477().getString()));
                    return 0;
                }
            }
        }

        // Выбор спавна
        class_3218 nether = context.getSource().method_9211().method_3847(class_1937.field_25180);
        if (nether == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.nether_unavailable"));
            return 0;
        }
        RaidSpawnData spawnData = getRaidSpawnData(nether);
        List<RaidSpawnData.SpawnEntry> available = RaidSpawnCooldown.getAvailableSpawns(spawnData);
        // The same cooldown and reservation filtering as in raid is applied. There is no separate
        // error for an empty spawn list; it is reported as having no available spawns.
        available = available.stream().filter(s -> !RaidConfirmation.isReserved(s.name())).toList();
        if (available.isEmpty()) {
            context.getSource().method_9213(MessagesConfig.msg("error.no_available_spawns"));
            return 0;
        }
        RaidSpawnData.SpawnEntry spawn = available.get(RANDOM.nextInt(available.size()));

        // false means RaidConfirmation refused the pair, which is reported as one of the two
        // already having a pending request. The chosen spawn is not held.
        if (!RaidConfirmation.createPaired(inviter.method_5667(), target.method_5667(), spawn)) {
            context.getSource().method_9213(MessagesConfig.msg("with.pending_both"));
            return 0;
        }

        // Each player gets a prefix naming the other player. Both messages carry the same confirm
        // and cancel buttons, so either player can answer.
        inviter.method_43496(createRaidConfirmMessage(MessagesConfig.get().get("confirm.paired_inviter", target.method_5477().getString())));
        target.method_43496(createRaidConfirmMessage(MessagesConfig.get().get("confirm.paired_target", inviter.method_5477().getString())));
        return 1;
    }

    private static int raidConfirm(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.player_only"));
            return 0;
        }

        // A player who is already in the nether level cannot confirm, which also stops a second
        // entry while a raid is running.
        if (player.method_37908().method_27983() == class_1937.field_25180) {
            context.getSource().method_9213(MessagesConfig.msg("error.already_in_nether"));
            return 0;
        }

        // confirm is called before the open-raids check, so RaidConfirmation has already processed
        // the call when a closed-raids error is returned.
        RaidConfirmation.ConfirmResult result = RaidConfirmation.confirm(player.method_5667());
        if (result == null) {
            context.getSource().method_9213(MessagesConfig.msg("confirm.no_pending"));
            return 0;
        }

        // Проверка открытости рейдов (после confirm)
        if (!RaidConfig.get().raids_open && !PermissionHelper.hasAdminPermission(context.getSource())) {
            context.getSource().method_9213(MessagesConfig.msg("error.raids_closed"));
            return 0;
        }

        // PENDING covers a request that is recorded but not yet ready to run; it only sends a
        // reply. Only the two execute branches teleport anyone.
        switch (result.type()) {
            case PENDING -> {
                context.getSource().method_9226(() -> MessagesConfig.msg("confirm.pending"), true);
                return 1;
            }
            case EXECUTE_SINGLE -> {
                executeSingleRaid(context.getSource().method_9211(), player, result.spawn());
                return 1;
            }
            case EXECUTE_PAIRED -> {
                // Both players are looked up again by UUID, because either one may have gone
                // offline since the invitation.
                class_3222 playerA = context.getSource().method_9211()
                        .method_3760().method_14602(result.playerA());
                class_3222 playerB = context.getSource().method_9211()
                        .method_3760().method_14602(result.playerB());

                // The paired raid is aborted unless both players are online, both pass
                // method_5805, and neither is in the nether level. When aborted, only the
                // confirming player is told.
                if (playerA == null || playerB == null
                        || !playerA.method_5805() || !playerB.method_5805()
                        || playerA.method_37908().method_27983() == class_1937.field_25180
                        || playerB.method_37908().method_27983() == class_1937.field_25180) {
                    context.getSource().method_9213(MessagesConfig.msg("confirm.other_unavailable"));
                    return 0;
                }

                executePairedRaid(context.getSource().method_9211(), playerA, playerB, result.spawn());
                return 1;
            }
        }
        // Reached only if the result type matches none of the three cases above.
        return 0;
    }

    private static int raidCancel(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.player_only"));
            return 0;
        }

        // The result is used without a null check, and hadPending separates a real cancellation
        // from a call with no pending request.
        RaidConfirmation.CancelResult result = RaidConfirmation.cancel(player.method_5667());
        if (!result.hadPending()) {
            context.getSource().method_9213(MessagesConfig.msg("confirm.no_pending"));
            return 0;
        }

        context.getSource().method_9226(() -> MessagesConfig.msg("cancel.done"), true);

        // For a paired request, the other player is notified by UUID only when online. If that
        // player is offline, they are not told.
        if (result.wasPaired() && result.otherPlayerId() != null) {
            class_3222 other = context.getSource().method_9211()
                    .method_3760().method_14602(result.otherPlayerId());
            if (other != null) {
                other.method_43496(MessagesConfig.msg("cancel.paired", player.method_5477().getString()));
            }
        }
        return 1;
    }

    // /expedition stat — собственная статистика
    private static int raidStatSelf(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.player_only"));
            return 0;
        }
        // Uses the caller's live UUID and current name, so the stats shown always belong to the
        // sender.
        return sendStatMessage(context, player.method_5667(), player.method_5477().getString());
    }

    // /expedition stat <player> — статистика чужого игрока
    private static int raidStatOther(CommandContext<class_2168> context) {
        String nickname = StringArgumentType.getString(context, "player");
        MinecraftServer server = context.getSource().method_9211();
        RaidStatsData data = RaidStatsTracker.getStatsData(server);
        if (data == null) {
            context.getSource().method_9213(MessagesConfig.msg("stat.no_data"));
            return 0;
        }

        // Online-игрок: берём UUID и текущий ник
        class_3222 online = server.method_3760().method_14566(nickname);
        UUID uuid;
        String name;
        if (online != null) {
            uuid = online.method_5667();
            name = online.method_5477().getString();
        } else {
            // Поиск offline-игрока по нику в сохранённой статистике
            Optional<UUID> found = data.getAll().entrySet().stream()
                    .filter(e -> e.getValue().name().equalsIgnoreCase(nickname))
                    .map(Map.Entry::getKey)
                    .findFirst();
            if (found.isEmpty()) {
                context.getSource().method_9213(MessagesConfig.msg("stat.player_not_found", nickname));
                return 0;
            }
            uuid = found.get();
            // The stored name is shown rather than the typed nickname, so the capitalisation
            // matches the saved record.
            name = data.get(uuid).name();
        }
        return sendStatMessage(context, uuid, name);
    }

    private static int sendStatMessage(CommandContext<class_2168> context, UUID uuid, String name) {
        RaidStatsData data = RaidStatsTracker.getStatsData(context.getSource().method_9211());
        if (data == null) {
            context.getSource().method_9213(MessagesConfig.msg("stat.no_data"));
            return 0;
        }
        // getOrCreate also succeeds for a player who has no record yet, and then returns that
        // player's entry instead of an error.
        RaidStatsData.PlayerStats stats = data.getOrCreate(uuid, name);
        // Milliseconds become whole minutes, with the remainder dropped, and are shown as
        // hours:minutes with two-digit minutes. For example, 5,430,000 ms gives 90 minutes, shown
        // as "1:30".
        long totalMin = stats.totalTimeMs() / 60_000L;
        String timeStr = totalMin / 60 + ":" + String.format("%02d", totalMin % 60);
        // Stats lines are sent only to the requester, with false as the second argument, unlike
        // the admin confirmations above, which pass true.
        context.getSource().method_9226(() -> MessagesConfig.msg("stat.header", stats.name()), false);
        context.getSource().method_9226(() -> MessagesConfig.msg("stat.raids", String.valueOf(stats.raids())), false);
        context.getSource().method_9226(() -> MessagesConfig.msg("stat.success", String.valueOf(stats.successExits())), false);
        context.getSource().method_9226(() -> MessagesConfig.msg("stat.time", timeStr), false);
        context.getSource().method_9226(() -> MessagesConfig.msg("stat.kd", String.valueOf(stats.kills()), String.valueOf(stats.deaths())), false);
        return 1;
    }

    private static int raidTop(CommandContext<class_2168> context) {
        String type = StringArgumentType.getString(context, "type");
        RaidStatsData data = RaidStatsTracker.getStatsData(context.getSource().method_9211());
        if (data == null) {
            context.getSource().method_9213(MessagesConfig.msg("stat.no_data"));
            return 0;
        }
        List<RaidStatsData.PlayerStats> sorted;
        // Players with a zero count are left out. The rest are sorted in descending order and cut
        // to ten. Sorting is stable, so players with equal counts keep the order from getAll.
        if ("kill".equalsIgnoreCase(type)) {
            sorted = data.getAll().values().stream()
                    .filter(s -> s.kills() > 0)
                    .sorted(Comparator.comparingInt(RaidStatsData.PlayerStats::kills).reversed())
                    .limit(10).toList();
            context.getSource().method_9226(() -> MessagesConfig.msg("top.header_kill"), false);
        } else {
            sorted = data.getAll().values().stream()
                    .filter(s -> s.raids() > 0)
                    .sorted(Comparator.comparingInt(RaidStatsData.PlayerStats::raids).reversed())
                    .limit(10).toList();
            context.getSource().method_9226(() -> MessagesConfig.msg("top.header_raid"), false);
        }
        for (int i = 0; i < sorted.size(); i++) {
            RaidStatsData.PlayerStats s = sorted.get(i);
            // The type is checked again so that each line shows the same counter that was used for
            // sorting.
            int val = "kill".equalsIgnoreCase(type) ? s.kills() : s.raids();
            int place = i + 1;
            // Places 1 to 3 get a colour code and a medal symbol. Later places get a colour code
            // plus the number and a dot, for example "§f4.".
            String medal = place == 1 ? "§6🥇" : place == 2 ? "§7🥈" : place == 3 ? "§c🥉" : "§f" + place + ".";
            context.getSource().method_9226(() -> MessagesConfig.msg("top.line", medal, s.name(), String.valueOf(val)), false);
        }
        // When no player has a non-zero count, the header is still sent, followed by a no-data
        // line.
        if (sorted.isEmpty()) {
            context.getSource().method_9226(() -> MessagesConfig.msg("top.no_data"), false);
        }
        return 1;
    }

    private static void executeSingleRaid(MinecraftServer server, class_3222 player,
                                          RaidSpawnData.SpawnEntry spawn) {
        class_3218 nether = server.method_3847(class_1937.field_25180);
        // Returns without telling the player if the nether level is missing. The pending request
        // has already been used up by confirm at this point.
        if (nether == null) return;

        // The target vector is built from spawn.pos() with method_24953 and then raised by 0.5 on
        // the y axis.
        class_243 spawnVec = class_243.method_24953(spawn.pos())
                .method_1031(0.0, 0.5, 0.0);

        // The spawn is put on cooldown before the teleport, so another request cannot select it
        // while this raid runs.
        RaidSpawnCooldown.putOnCooldown(nether, spawn.name());

        // Moves the player into the nether level at the computed point, passing the player's
        // current method_36454 and method_36455 values.
        player.method_14251(nether, spawnVec.field_1352, spawnVec.field_1351, spawnVec.field_1350,
                player.method_36454(), player.method_36455());

        player.method_43496(MessagesConfig.msg("raid.teleported_single", spawn.name()));
        // The raid timer and stats are started only after the teleport, so both record the player
        // as being in the raid.
        RaidTimer.enterRaid(player);
        RaidStatsTracker.onRaidEnter(player);

        // Ставим кулдаун сразу — только если нет cooldown-bypass
        int cooldown = RaidConfig.get().raid_cooldown_seconds;
        // Bypass is evaluated again at execution time, so a nocd entry or permission change made
        // since the request takes effect here.
        boolean bypass = player.method_5671().method_9259(3) ||
                RaidConfig.get().canBypassCooldown(player.method_5667()) ||
                PermissionHelper.hasPermission(player, PermissionHelper.RAID_COOLDOWN_BYPASS);
        if (cooldown > 0 && !bypass) {
            // Stamps wall-clock milliseconds, which raid and raidWith compare against using the
            // same clock. Players with a bypass are never stamped, so they have no timestamp that
            // could block them later.
            setLastRaidTime(server, player.method_5667(), System.currentTimeMillis());
        }
    }

    private static void executePairedRaid(MinecraftServer server,
                                          class_3222 inviter, class_3222 acceptor,
                                          RaidSpawnData.SpawnEntry spawn) {
        class_3218 nether = server.method_3847(class_1937.field_25180);
        if (nether == null) return;

        class_243 spawnVec = class_243.method_24953(spawn.pos())
                .method_1031(0.0, 0.5, 0.0);

        // One cooldown covers the shared spawn, set once for the pair before either player moves.
        RaidSpawnCooldown.putOnCooldown(nether, spawn.name());

        // cooldown bypass check — один раз, до телепортации
        int cooldown = RaidConfig.get().raid_cooldown_seconds;
        boolean bypassInviter = inviter.method_5671().method_9259(3) ||
                RaidConfig.get().canBypassCooldown(inviter.method_5667()) ||
                PermissionHelper.hasPermission(inviter, PermissionHelper.RAID_COOLDOWN_BYPASS);
        boolean bypassAcceptor = acceptor.method_5671().method_9259(3) ||
                RaidConfig.get().canBypassCooldown(acceptor.method_5667()) ||
                PermissionHelper.hasPermission(acceptor, PermissionHelper.RAID_COOLDOWN_BYPASS);

        inviter.method_14251(nether, spawnVec.field_1352, spawnVec.field_1351, spawnVec.field_1350,
                inviter.method_36454(), inviter.method_36455());
        // The second player is placed 1.0 further along x, so the two players do not arrive at
        // exactly the same point.
        acceptor.method_14251(nether, spawnVec.field_1352 + 1.0, spawnVec.field_1351, spawnVec.field_1350,
                acceptor.method_36454(), acceptor.method_36455());

        // Both players get the same message key, each with the other player's name and the spawn
        // name.
        inviter.method_43496(MessagesConfig.msg("raid.teleported_paired",
                acceptor.method_5477().getString(), spawn.name()));
        acceptor.method_43496(MessagesConfig.msg("raid.teleported_paired",
                inviter.method_5477().getString(), spawn.name()));

        RaidTimer.enterRaid(inviter);
        RaidTimer.enterRaid(acceptor);
        RaidStatsTracker.onRaidEnter(inviter);
        RaidStatsTracker.onRaidEnter(acceptor);
        // Ставим кулдаун для каждого игрока без bypass
        long now = System.currentTimeMillis();
        if (cooldown > 0 && !bypassInviter) {
            setLastRaidTime(server, inviter.method_5667(), now);
        }
        if (cooldown > 0 && !bypassAcceptor) {
            setLastRaidTime(server, acceptor.method_5667(), now);
        }
    }
    
    private static int spawnClear(CommandContext<class_2168> context) {
        class_3218 nether = context.getSource().method_9211().method_3847(class_1937.field_25180);
        if (nether == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.nether_unavailable"));
            return 0;
        }
        
        RaidSpawnData data = getRaidSpawnData(nether);
        // The count is read before clear() because this clear's return value is not used, unlike
        // the door clear.
        int count = data.getSpawns().size();
        data.clear();
        context.getSource().method_9226(() -> MessagesConfig.msg("spawn.cleared", String.valueOf(count)), true);
        return 1;
    }

    // /expedition nocd <player> — обнулить кулдаун рейда (перманентный bypass)
    private static int raidNoCooldown(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(context, "player");
        // Adds the UUID to the bypass list that canBypassCooldown checks in raid, raidWith and
        // both execute methods. Any stored timestamp stays, but the checks skip it.
        RaidConfig.get().addRaidCooldownBypass(target.method_5667());
        context.getSource().method_9226(() -> MessagesConfig.msg("nocd.added", target.method_5477().getString()), true);
        return 1;
    }

    // /expedition nocdremove <player> — снять перманентный bypass кулдауна
    private static int raidNoCooldownRemove(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(context, "player");
        // Once removed, any timestamp still stored for the player applies again at the next raid
        // request.
        RaidConfig.get().removeRaidCooldownBypass(target.method_5667());
        context.getSource().method_9226(() -> MessagesConfig.msg("nocd.removed", target.method_5477().getString()), true);
        return 1;
    }

    // /expedition statclear <all|nickname> — очистить статистику
    private static int raidStatClear(CommandContext<class_2168> context) {
        MinecraftServer server = context.getSource().method_9211();
        RaidStatsData data = RaidStatsTracker.getStatsData(server);
        // Returns 0 without any message when the stats data cannot be obtained.
        if (data == null) return 0;

        String target = StringArgumentType.getString(context, "target");
        if ("all".equalsIgnoreCase(target)) {
            // Removes every player's stats in one step.
            data.clearAll();
            context.getSource().method_9226(() -> MessagesConfig.msg("statclear.all"), true);
        } else {
            // Сначала пытаемся как онлайн-игрока
            class_3222 player = server.method_3760().method_14566(target);
            if (player != null) {
                data.clear(player.method_5667());
                context.getSource().method_9226(() -> MessagesConfig.msg("statclear.player", player.method_5477().getString()), true);
            } else if (data.clearByName(target)) {
                context.getSource().method_9226(() -> MessagesConfig.msg("statclear.player", target), true);
            } else {
                context.getSource().method_9213(MessagesConfig.msg("stat.player_not_found", target));
                return 0;
            }
        }
        return 1;
    }
    
    private static int spawnList(CommandContext<class_2168> context) {
        class_3218 nether = context.getSource().method_9211().method_3847(class_1937.field_25180);
        if (nether == null) {
            context.getSource().method_9213(MessagesConfig.msg("error.nether_unavailable"));
            return 0;
        }
        
        RaidSpawnData data = getRaidSpawnData(nether);
        List<RaidSpawnData.SpawnEntry> spawns = data.getSpawns();
        
        // An empty list is reported with the same error raid uses when no spawns exist.
        if (spawns.isEmpty()) {
            context.getSource().method_9213(MessagesConfig.msg("error.no_spawns"));
            return 0;
        }
        
        context.getSource().method_9226(() -> MessagesConfig.msg("spawnlist.header", String.valueOf(spawns.size())), false);
        for (int i = 0; i < spawns.size(); i++) {
            // Spawns are numbered from 1 in the order getSpawns returns them. The numbers are for
            // display only; spawnremove takes a name.
            int num = i + 1;
            RaidSpawnData.SpawnEntry entry = spawns.get(i);
            context.getSource().method_9226(() -> MessagesConfig.msg("spawnlist.line", String.valueOf(num), entry.name(), String.valueOf(entry.pos().method_10263()), String.valueOf(entry.pos().method_10264()), String.valueOf(entry.pos().method_10260())), false);
        }
        
        return 1;
    }
    
    private static class_2338 getTargetedBlock(class_3222 player, double range) {
        // Casts a ray of the given range from the player with method_5745(range, 0.0F, false).
        class_239 hitResult = player.method_5745(range, 0.0F, false);
        // A position is returned only when the result is a class_3965 and its type is
        // class_239.class_240.field_1332. Every other outcome gives null, which callers treat as
        // not aiming at anything.
        if (hitResult instanceof class_3965 blockHit
                && hitResult.method_17783() == class_239.class_240.field_1332) {
            return blockHit.method_17777();
        }
        return null;
    }

    
    /**
     * Each of these four accessors looks up its data type on the given level under that type's
     * getDataId. It passes the type's load method for stored data and its constructor when nothing
     * is stored yet. Callers choose the level: spawns, doors and exits are read from the nether
     * level, and player timestamps from the overworld.
     */
    public static RaidDoorData getRaidDoorData(class_3218 level) {
        return level.method_14178().method_17981()
            .method_17924(RaidDoorData::load, RaidDoorData::new, RaidDoorData.getDataId());
    }

    public static RaidSpawnData getRaidSpawnData(class_3218 level) {
        return level.method_14178().method_17981()
            .method_17924(RaidSpawnData::load, RaidSpawnData::new, RaidSpawnData.getDataId());
    }

    public static RaidPlayerData getRaidPlayerData(class_3218 level) {
        return level.method_14178().method_17981()
            .method_17924(RaidPlayerData::load, RaidPlayerData::new, RaidPlayerData.getDataId());
    }

    public static RaidVariableExitsData getRaidVariableExitsData(class_3218 level) {
        return level.method_14178().method_17981()
            .method_17924(RaidVariableExitsData::load, RaidVariableExitsData::new, RaidVariableExitsData.getDataId());
    }
    
    /**
     * Cooldown timestamps are always read from the overworld level, wherever the player is. null
     * means no overworld level or no record, and callers let the player through in that case.
     */
    private static Long getLastRaidTime(MinecraftServer server, UUID playerId) {
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        if (overworld == null) return null;
        RaidPlayerData data = getRaidPlayerData(overworld);
        return data.getLastRaidTime(playerId);
    }
    
    /**
     * If the overworld level is missing, nothing is stored, so the player gets no cooldown from
     * this raid.
     */
    private static void setLastRaidTime(MinecraftServer server, UUID playerId, long timestamp) {
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        if (overworld != null) {
            RaidPlayerData data = getRaidPlayerData(overworld);
            data.setLastRaidTime(playerId, timestamp);
        }
    }
}
