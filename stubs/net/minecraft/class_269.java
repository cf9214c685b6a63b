// Stand-in for Minecraft's Scoreboard (class_269) in this project's test host: objectives with
// their scores, display slots and teams.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_266> objectives = new HashMap<>();
    private final Map<class_266, Map<String, class_267>> scores = new HashMap<>();
    private final Map<Integer, class_266> slots = new HashMap<>();
    private final Map<String, class_268> teams = new HashMap<>();
    private final Map<String, class_268> playerTeams = new HashMap<>();

    public class_266 method_1170(String name) {
        return objectives.get(name);
    }

    public void method_1194(class_266 objective) {
        objectives.remove(objective.getName());
        scores.remove(objective);
        slots.values().remove(objective);
    }

    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName,
                                 class_274.class_275 renderType) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        class_266 objective = new class_266(this, name, criterion, displayName, renderType);
        objectives.put(name, objective);
        return objective;
    }

    public class_267 method_1180(String holder, class_266 objective) {
        return scores.computeIfAbsent(objective, o -> new HashMap<>()).computeIfAbsent(holder, h -> new class_267());
    }

    /**
     * No method in this stub fills the slots, so this always gives null; in Minecraft, setting a
     * display slot makes this return that objective.
     */
    public class_266 method_1189(int slot) {
        return slots.get(slot);
    }

    public class_268 method_1153(String name) {
        return teams.get(name);
    }

    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    public class_268 method_1164(String holder) {
        return playerTeams.get(holder);
    }

    /**
     * Always true here; Minecraft returns false when the holder is already on that team.
     */
    public boolean method_1172(String holder, class_268 team) {
        class_268 old = playerTeams.put(holder, team);
        if (old != null) {
            old.players.remove(holder);
        }
        team.players.add(holder);
        return true;
    }

    public void method_1157(String holder, class_268 team) {
        if (playerTeams.get(holder) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team.");
        }
        playerTeams.remove(holder);
        team.players.remove(holder);
    }
}
