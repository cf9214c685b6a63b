/*
 * Holds every user-facing text by key as a lazily created shared instance backed by a JSON file in
 * the Fabric config directory. get() loads it once and reload() swaps in a fresh load. load()
 * reads the file with Gson, lays its texts over the defaults through fillDefaults and writes the
 * completed map back. A missing, empty or unparseable file yields the defaults, which are then
 * saved. Lookup replaces numbered placeholders in one regex pass, and msg wraps the result with
 * class_2561.method_43470.
 */
package com.ixbefen.raidmod.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixbefen.raidmod.RaidMod;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

/**
 * Every text the mod shows, by key. Loaded on first use; keys missing from the file are filled in
 * from the defaults and written back. In a text, {0}, {1}, ... stand for the arguments in order.
 */
public class MessagesConfig {
    /**
     * Pretty printing keeps the written file readable and hand-editable; the same instance serves
     * both reading and writing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first get(); afterwards it is replaced only by reload().
     */
    private static MessagesConfig INSTANCE;

    /** {0} to {999999999}; longer numbers are left as they are rather than overflowing. */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d{1,9})\\}");

    /** Key -> text. */
    public Map<String, String> messages = defaultMessages();

    // ========== Persistence ==========

    public static Path getConfigPath() {
        // load and save both resolve this same path, so the file written back is the one read next
        // time.
        return FabricLoader.getInstance().getConfigDir().resolve("raidmod_messages.json");
    }

    /**
     * Later calls return the same object without touching the disk, so edits to the file take
     * effect only through reload().
     */
    public static MessagesConfig get() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    /**
     * Builds and returns a new instance without assigning INSTANCE; get() and reload() store the
     * result.
     */
    public static MessagesConfig load() {
        Path path = getConfigPath();
        // A missing file skips straight to writing the defaults below.
        if (Files.exists(path)) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8)) {
                MessagesConfig config = GSON.fromJson(reader, MessagesConfig.class);
                // Gson returns null for an empty file, which falls through to the defaults like a
                // missing one.
                if (config != null) {
                    // Missing keys (or a missing map) get their default texts, and the completed
                    // file is written back. A failed write-back keeps the loaded texts.
                    config.fillDefaults();
                    try {
                        config.save();
                    } catch (RuntimeException e) {
                        RaidMod.LOGGER.error("Failed to save RaidMod messages config {}", path, e);
                    }
                    return config;
                }
            } catch (Exception e) {
                // An unreadable file is replaced on disk by the defaults.
                RaidMod.LOGGER.error("Failed to read RaidMod messages config {}", path, e);
            }
        }

        // Reached for a missing, empty or unreadable file. This save is not wrapped, so a write
        // failure leaves load() as the RuntimeException thrown by save().
        MessagesConfig config = new MessagesConfig();
        config.save();
        return config;
    }

    /**
     * Serialises this instance; Gson skips static fields, so only the messages map reaches the
     * file.
     */
    public void save() {
        Path path = getConfigPath();
        // Written to a temp file first, so an interrupted save leaves the previous file whole.
        Path temp = path.resolveSibling(path.getFileName() + ".tmp");
        try {
            // Creates the config directory if it does not exist yet, so the first save also works
            // on a fresh install.
            Files.createDirectories(path.getParent());
            try (Writer writer = new OutputStreamWriter(Files.newOutputStream(temp), StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
            // The finished temp file takes the real file's place through the helper shared with
            // RaidConfig.
            RaidConfig.moveAtomically(temp, path);
        } catch (IOException e) {
            try {
                // Removes a partly written temp file. A failure here is swallowed so that the
                // original IOException is the one reported.
                Files.deleteIfExists(temp);
            } catch (IOException ignored) {
            }
            throw new RuntimeException("Failed to save RaidMod messages config", e);
        }
    }

    /**
     * Anyone still holding the old instance keeps its texts; msg() always reads the current one.
     */
    public static void reload() {
        INSTANCE = load();
    }

    /**
     * Rebuilds the map in default order: texts from the file win, null or missing ones take the
     * default, and keys the mod does not know are kept at the end.
     */
    private void fillDefaults() {
        // A LinkedHashMap keeps an existing key in its slot when put again and appends new keys.
        // For a file holding {"top.no_data":"X","custom":"Y"}, top.no_data keeps its default
        // position with "X", and custom comes last.
        Map<String, String> merged = defaultMessages();
        if (messages != null) {
            for (Map.Entry<String, String> e : messages.entrySet()) {
                // A JSON null value is skipped, so writing "key": null in the file restores that
                // key's default text.
                if (e.getKey() != null && e.getValue() != null) {
                    merged.put(e.getKey(), e.getValue());
                }
            }
        }
        // The merged map replaces the loaded one, so the next save writes every key in default
        // order.
        messages = merged;
    }

    // ========== Lookup ==========

    /**
     * The text for key (the key itself when unknown), with {0}, {1}, ... replaced by args in
     * order. Placeholders without a matching argument are left as they are.
     */
    public String get(String key, String... args) {
        // The null check covers an instance whose public map was set to null after loading.
        String text = messages != null ? messages.get(key) : null;
        if (text == null) {
            // An unknown key is shown as the key itself, so a missing text remains visible and
            // searchable.
            text = key;
        }
        // With no arguments, the text is returned untouched, placeholders included.
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        // One pass, so an argument that itself contains "{1}" is not substituted again.
        Matcher m = PLACEHOLDER.matcher(text);
        // Worked example: "scoreboard.exit_line" is "§f{0} {1}{2}". With args ("A", "B"), {0} and
        // {1} are replaced and {2} has no argument, which gives "§fA B{2}".
        return m.replaceAll(r -> {
            // At most nine digits fit below Integer.MAX_VALUE, so parseInt cannot overflow here.
            int index = Integer.parseInt(r.group(1));
            // String.valueOf turns a null argument into the text "null" instead of failing.
            String value = index < args.length ? String.valueOf(args[index]) : r.group();
            // Quoting keeps any $ or \ in an argument literal instead of reading it as a group
            // reference.
            return Matcher.quoteReplacement(value);
        });
    }

    /**
     * Goes through get(), so the first call anywhere triggers loading the file.
     */
    public static class_2561 msg(String key, String... args) {
        return class_2561.method_43470(get().get(key, args));
    }

    // ========== Defaults ==========

    private static Map<String, String> defaultMessages() {
        // Insertion order here sets the key order of the saved file and of the map fillDefaults
        // builds.
        Map<String, String> m = new LinkedHashMap<>();

        // === Errors ===
        m.put("error.player_only", "§cЭту команду может выполнить только игрок.");
        m.put("error.raids_closed", "§cЭкспедиции сейчас закрыты.");
        m.put("error.no_raid_in_nether", "§cНельзя начать экспедицию из Нижнего мира.");
        m.put("error.already_in_nether", "§cВы уже в Нижнем мире.");
        m.put("error.cooldown", "§cСледующая экспедиция будет доступна через {0} с.");
        m.put("error.nether_unavailable", "§cНижний мир недоступен.");
        m.put("error.nether_only", "§cЭта команда работает только в Нижнем мире.");
        m.put("error.no_spawns", "§cТочки появления не заданы.");
        m.put("error.no_available_spawns", "§cВсе точки появления заняты или на перезарядке.");
        m.put("error.no_spawn_consumed", "§7Экспедиция не начата, ничего не потрачено. Попробуйте позже.");
        m.put("error.pending_exists", "§cУ вас уже есть неподтверждённый запрос.");
        m.put("error.aim_at_door", "§cНаведите прицел на дверь.");
        m.put("error.aim_at_door_block", "§cЭтот блок не дверь.");

        // === Confirmation ===
        m.put("confirm.single_prefix", "§eНачать экспедицию в Нижний мир? ");
        m.put("confirm.paired_inviter", "§eЭкспедиция вместе с {0}. Начать? ");
        m.put("confirm.paired_target", "§e{0} зовёт вас в экспедицию. Начать? ");
        m.put("confirm.btn_confirm", "[Подтвердить]");
        m.put("confirm.hover_confirm", "Начать экспедицию");
        m.put("confirm.or", " §7или ");
        m.put("confirm.btn_cancel", "[Отменить]");
        m.put("confirm.hover_cancel", "Отменить запрос");
        m.put("confirm.suffix", " §8(/expedition confirm | cancel)");
        m.put("confirm.no_pending", "§cУ вас нет запроса на экспедицию.");
        m.put("confirm.pending", "§eВы подтвердили. Ждём напарника...");
        m.put("confirm.other_unavailable", "§cНапарник недоступен, экспедиция не начата.");
        m.put("confirm.expired_single", "§cВремя на подтверждение истекло.");
        m.put("confirm.expired_paired", "§cВремя на подтверждение совместной экспедиции истекло.");
        m.put("cancel.done", "§eЗапрос на экспедицию отменён.");
        m.put("cancel.paired", "§e{0} отменил совместную экспедицию.");
        m.put("paired.disconnect", "§cНапарник вышел с сервера, запрос отменён.");

        // === Paired requests ===
        m.put("with.self", "§cНельзя позвать самого себя.");
        m.put("with.target_in_nether", "§cИгрок {0} уже в Нижнем мире.");
        m.put("with.cooldown_self", "§cВаша перезарядка экспедиции ещё не прошла.");
        m.put("with.cooldown_target", "§cУ игрока {0} ещё не прошла перезарядка экспедиции.");
        m.put("with.pending_both", "§cУ вас или у напарника уже есть неподтверждённый запрос.");

        // === Raid ===
        m.put("raid.teleported_single", "§aЭкспедиция началась! Точка: {0}. Найдите выход вовремя.");
        m.put("raid.teleported_paired", "§aЭкспедиция с {0} началась! Точка: {1}.");
        m.put("raid.bossbar_title", "§6Экспедиция");
        m.put("raid.bossbar", "§6Осталось: §f{0}");
        m.put("raid.time_expired", "§cВремя экспедиции вышло.");
        m.put("raid.time_expired_offline", "§cВремя экспедиции вышло, пока вас не было.");
        m.put("raid.absent_too_long", "§cВы отсутствовали слишком долго, экспедиция провалена.");

        // === Exits ===
        m.put("exit.countdown", "§aВыход «{0}» через {1} с...");
        m.put("exit.cancelled", "§cВыход прерван.");
        m.put("exit.need_more", "§eДля выхода «{0}» нужны два игрока.");
        m.put("exit.returned", "§aВы вернулись из экспедиции!");

        // === Scoreboard (a sidebar line is cut at 60 characters) ===
        m.put("scoreboard.title", "§6§lВыходы");
        m.put("scoreboard.no_active", "§7Нет активных выходов");
        m.put("scoreboard.exit_line", "§f{0} {1}{2}");
        m.put("scoreboard.type_single", "§b(одиночный)");
        m.put("scoreboard.type_paired", "§d(парный)");
        m.put("scoreboard.static_suffix", " §6★");
        m.put("scoreboard.rotation_timer", "§7Смена через §f{0}");

        // === Doors (admin) ===
        m.put("door.created", "§aВыход «{0}» создан: радиус {1}, время выхода {2} с.{3}");
        m.put("door.shared_suffix", " §e(общий: нужны 2 игрока)");
        m.put("door.already_marked", "§cЭта дверь уже отмечена как выход.");
        m.put("door.no_marked", "§cЭта дверь не отмечена как выход.");
        m.put("door.static_on", "§aДверь теперь постоянный выход.");
        m.put("door.static_off", "§eДверь больше не постоянный выход.");
        m.put("door.removed", "§aВыход удалён.");
        m.put("door.cleared", "§aУдалено выходов: {0}.");

        // === Spawns (admin) ===
        m.put("spawn.added", "§aТочка появления «{0}» добавлена: {1} {2} {3}.");
        m.put("spawn.exists", "§cТочка появления с таким именем уже есть.");
        m.put("spawn.removed", "§aТочка появления «{0}» удалена.");
        m.put("spawn.not_found", "§cТочка появления с таким именем не найдена.");
        m.put("spawn.cleared", "§aУдалено точек появления: {0}.");
        m.put("spawnlist.header", "§eТочки появления ({0}):");
        m.put("spawnlist.line", "§7{0}. §f{1} §7({2}, {3}, {4})");

        // === Settings (admin) ===
        m.put("reload.done", "§aНастройки перезагружены: экспедиция {0} с, перезарядка {1} с, "
            + "перезарядка точек {2} с, выходов {3}.");
        m.put("timeraid.set", "§aВремя экспедиции: {0} с.");
        m.put("servercooldown.set", "§aПерезарядка между экспедициями: {0} с.");
        m.put("spawncooldown.set", "§aПерезарядка точек появления: {0} с.");
        m.put("spawncooldown.cleared", "§aПерезарядка всех точек появления сброшена.");
        m.put("variableexits.set", "§aПеременные выходы меняются каждые {0} с (~{1} мин).");
        m.put("variableexits.count_set", "§aАктивных переменных выходов: {0}.");
        m.put("variableexits.refreshed", "§aПеременные выходы обновлены.");
        m.put("addtime.done", "§aИгроку {0} добавлено {1} с (всего доп. время: {2} с).");
        m.put("addtime.cleared", "§aДополнительное время игрока {0} сброшено.");
        m.put("nocd.added", "§aИгрок {0} теперь без перезарядки экспедиций.");
        m.put("nocd.removed", "§eИгрок {0} снова ждёт перезарядку экспедиций.");
        m.put("lock.open", "§aЭкспедиции открыты!");
        m.put("lock.close", "§cЭкспедиции закрыты.");
        m.put("hidenametags.enabled", "§aНики игроков в Нижнем мире скрыты.");
        m.put("hidenametags.disabled", "§eНики игроков в Нижнем мире видны.");

        // === Stats ===
        m.put("stat.no_data", "§cСтатистика недоступна.");
        m.put("stat.player_not_found", "§cИгрок {0} не найден.");
        m.put("stat.header", "§6Статистика {0}:");
        m.put("stat.raids", "§7Экспедиций: §f{0}");
        m.put("stat.success", "§7Успешных выходов: §f{0}");
        m.put("stat.time", "§7Время в экспедициях (ч:мм): §f{0}");
        m.put("stat.kd", "§7Убийства / смерти: §f{0} / {1}");
        m.put("top.header_raid", "§6Топ по экспедициям:");
        m.put("top.header_kill", "§6Топ по убийствам:");
        m.put("top.line", "{0} §f{1} §7- §e{2}");
        m.put("top.no_data", "§7Пока нет данных.");
        m.put("statclear.all", "§aВся статистика очищена.");
        m.put("statclear.player", "§aСтатистика игрока {0} очищена.");

        // A new map is returned on each call, so the field initializer and fillDefaults never
        // share one map.
        return m;
    }
}
