/*
 * Keeps the saved list of raid doors as a class_18 subclass; each door holds a position, name,
 * radius, exit time, required player count and a static flag. load rebuilds the list from a tag.
 * It drops entries whose column overlaps an earlier one and keeps at most one static door.
 * method_75 writes every stored entry back under the same keys. addDoor, setDoorStatic, removeDoor
 * and clear edit the list and call method_80 only when something changed. Lookups match a position
 * against a door's column, which is its pos together with pos.method_10084() and
 * pos.method_10074().
 */
package com.ixbefen.raidmod.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;

public class RaidDoorData extends class_18 {
    /**
     * getDoors, getStaticDoor and getDoorAt each keep the first match in this list's order, so
     * insertion order decides which entry wins.
     */
    private final List<DoorEntry> doors = new ArrayList<>();
    
    private static final String DOORS_KEY = "doors";
    private static final String POS_KEY = "pos";
    private static final String NAME_KEY = "name";
    private static final String RADIUS_KEY = "radius";
    private static final String EXIT_TIME_KEY = "exitTime";
    private static final String REQUIRED_PLAYERS_KEY = "requiredPlayers";
    private static final String STATIC_KEY = "static";
    
    private static final String DATA_ID = "raidmod_doors";
    
    /**
     * DoorEntry is immutable, so every change to a door replaces its list element with a new
     * record.
     */
    public record DoorEntry(class_2338 pos, String name, int radius, int exitTime, int requiredPlayers, boolean isStatic) {
        /**
         * Five-argument form for callers that don't set the static flag; the flag defaults to
         * false.
         */
        public DoorEntry(class_2338 pos, String name, int radius, int exitTime, int requiredPlayers) {
            this(pos, name, radius, exitTime, requiredPlayers, false);
        }
    }
    
    public static RaidDoorData load(class_2487 nbt) {
        RaidDoorData data = new RaidDoorData();
        
        // seen holds every position claimed by an accepted door's column. A later entry whose pos,
        // or either neighbour, is already claimed is skipped. For example, an entry at P is
        // dropped when P.method_10084() equals an earlier entry's pos.
        Set<class_2338> seen = new HashSet<>();
        // Only the first static entry in list order keeps its flag; any later static entries load
        // as non-static.
        boolean hasStaticDoor = false;
        
        class_2499 list = nbt.method_10554(DOORS_KEY, 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 tag = list.method_10602(i);
            // An exception while reading one entry skips only that entry, and the rest of the list
            // still loads.
            try {
                class_2338 pos = class_2512.method_10691(tag.method_10562(POS_KEY));
                
                // A door covers its position and the blocks directly above and below; skip overlapping entries
                if (seen.contains(pos) || seen.contains(pos.method_10084()) || seen.contains(pos.method_10074())) {
                    continue;
                }
                
                // The column is claimed before the other fields are read. If a later read in this
                // entry threw, its column would still block later overlapping entries.
                seen.add(pos);
                seen.add(pos.method_10084());
                seen.add(pos.method_10074());

                // A missing name key falls back to the default name before sanitizing.
                String name = sanitizeName(tag.method_10545(NAME_KEY) ? tag.method_10558(NAME_KEY) : "Выход");
                int radius = tag.method_10550(RADIUS_KEY);
                int exitTime = tag.method_10550(EXIT_TIME_KEY);
                // requiredPlayers defaults to 1 only when the key is absent; a stored zero or
                // negative value is kept as is.
                int requiredPlayers = tag.method_10545(REQUIRED_PLAYERS_KEY) ? 
                        tag.method_10550(REQUIRED_PLAYERS_KEY) : 1;
                boolean isStatic = tag.method_10577(STATIC_KEY);

                if (isStatic) {
                    if (hasStaticDoor) {
                        isStatic = false;
                    } else {
                        hasStaticDoor = true;
                    }
                }
                
                // Non-positive values become 4 and 10. addDoor stores values as given, so a door
                // added with radius 0 reloads with radius 4.
                if (radius <= 0) radius = 4;
                if (exitTime <= 0) exitTime = 10;
                // Catches names made only of spaces or other whitespace at or above code 32, which
                // sanitizeName keeps.
                if (name == null || name.isBlank()) name = "Выход";
                
                data.doors.add(new DoorEntry(pos, name, radius, exitTime, requiredPlayers, isStatic));
            } catch (Exception e) {
            }
        }
        
        return data;
    }
    
    @Override
    public class_2487 method_75(class_2487 nbt) {
        class_2499 list = new class_2499();
        
        for (DoorEntry door : doors) {
            class_2487 tag = new class_2487();
            tag.method_10566(POS_KEY, class_2512.method_10692(door.pos));
            tag.method_10582(NAME_KEY, door.name);
            tag.method_10569(RADIUS_KEY, door.radius);
            tag.method_10569(EXIT_TIME_KEY, door.exitTime);
            tag.method_10569(REQUIRED_PLAYERS_KEY, door.requiredPlayers);
            tag.method_10556(STATIC_KEY, door.isStatic);
            list.add(tag);
        }
        
        nbt.method_10566(DOORS_KEY, list);
        return nbt;
    }
    
    /**
     * Adds a non-static door through the six-argument form.
     */
    public boolean addDoor(class_2338 pos, String name, int radius, int exitTime, int requiredPlayers) {
        return addDoor(pos, name, radius, exitTime, requiredPlayers, false);
    }

    /**
     * Returns false and changes nothing when the new door's column (pos and the blocks directly
     * above and below) overlaps an existing door's column. Radius, exit time and required players
     * are stored as given, with no defaults. A static new door first clears the flag on every
     * other door.
     */
    public boolean addDoor(class_2338 pos, String name, int radius, int exitTime, int requiredPlayers, boolean isStatic) {
        if (getDoorAt(pos).isPresent() || getDoorAt(pos.method_10084()).isPresent() || getDoorAt(pos.method_10074()).isPresent()) {
            return false;
        }

        // Null or blank names become the default name. A name made only of stripped characters
        // also ends as the default inside sanitizeName.
        String safeName = sanitizeName(
                (name == null || name.isBlank()) ? "Выход" : name
        );

        // Clearing old static flags before the add keeps at most one static door, the same rule
        // load enforces.
        if (isStatic) {
            for (int i = 0; i < doors.size(); i++) {
                DoorEntry e = doors.get(i);
                if (e.isStatic) doors.set(i, new DoorEntry(e.pos, e.name, e.radius, e.exitTime, e.requiredPlayers, false));
            }
        }

        doors.add(new DoorEntry(pos, safeName, radius, exitTime, requiredPlayers, isStatic));
        method_80();
        return true;
    }

    /**
     * Returns false and changes nothing when no door's column contains pos.
     */
    public boolean setDoorStatic(class_2338 pos, boolean isStatic) {
        if (getDoorAt(pos).isEmpty()) return false;
        boolean found = false;
        boolean changed = false;

        for (int i = 0; i < doors.size(); i++) {
            DoorEntry e = doors.get(i);

            // Uses the same column test as getDoorAt, so a position beside a door's pos selects
            // that door.
            boolean matches =
                    e.pos.equals(pos) ||
                            e.pos.method_10084().equals(pos) ||
                            e.pos.method_10074().equals(pos);

            if (matches) found = true;

            // Setting static gives true to matching doors and false to every other door, which
            // moves the single flag. Example: A is static and the call passes B's pos with true,
            // so A becomes false and B true. Unsetting clears only matching doors and leaves the
            // rest as they were.
            boolean newStatic = isStatic ? matches : (matches ? false : e.isStatic);

            // Only entries whose flag actually flips are replaced, and method_80 runs only if at
            // least one did.
            if (newStatic != e.isStatic) {
                doors.set(i, new DoorEntry(e.pos, e.name, e.radius, e.exitTime, e.requiredPlayers, newStatic));
                changed = true;
            }
        }

        if (changed) method_80();
        // Returns true even when the door already had the requested flag and nothing was saved.
        return found;
    }
    
    public boolean removeDoor(class_2338 pos) {
        // Removes every door whose column contains pos, not just the first one found.
        boolean removed = doors.removeIf(d -> 
            d.pos.equals(pos) || 
            d.pos.method_10084().equals(pos) || 
            d.pos.method_10074().equals(pos)
        );
        
        if (removed) {
            method_80();
        }
        
        return removed;
    }
    
    public Optional<DoorEntry> getDoorAt(class_2338 pos) {
        // Returns the first door in list order whose column contains pos, or empty if none does.
        return doors.stream()
                .filter(d -> d.pos.equals(pos) || 
                           d.pos.method_10084().equals(pos) || 
                           d.pos.method_10074().equals(pos))
                .findFirst();
    }

    public Optional<DoorEntry> getStaticDoor() {
        // Works on the de-duplicated getDoors view and returns the first static door in it.
        return getDoors().stream()
                .filter(d -> d.isStatic)
                .findFirst();
    }

    public List<DoorEntry> getNonStaticDoors() {
        // Stream.toList gives an unmodifiable list, so callers can't add to it.
        return getDoors().stream()
                .filter(d -> !d.isStatic)
                .toList();
    }

    public List<DoorEntry> getDoors() {
        // Builds a fresh list on each call and skips any entry whose column overlaps an earlier
        // one, the same rule load uses. Callers never see two overlapping doors, although the
        // backing list is left as it is.
        List<DoorEntry> result = new ArrayList<>();
        Set<class_2338> seen = new HashSet<>();
        
        for (DoorEntry e : doors) {
            class_2338 key = e.pos;
            
            if (!seen.contains(key) && 
                !seen.contains(key.method_10084()) && 
                !seen.contains(key.method_10074())) {
                seen.add(key);
                seen.add(key.method_10084());
                seen.add(key.method_10074());
                result.add(e);
            }
        }
        
        return result;
    }
    
    // Removes control and zero-width characters
    private static String sanitizeName(String s) {
        // Null or empty input returns the default name at once.
        if (s == null || s.isEmpty()) {
            return "Выход";
        }
        
        StringBuilder sb = new StringBuilder(s.length());
        
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 32) continue;
            if (c == '\u200B' || c == '\u200C' || c == '\u200D' || 
                c == '\uFEFF' || c == '\u2060') continue;
            sb.append(c);
        }
        
        // When every character was stripped, such as a name of only tabs and zero-width spaces,
        // the default name is returned instead of an empty string.
        return sb.length() > 0 ? sb.toString() : "Выход";
    }
    
    public int clear() {
        // Returns how many doors were removed and calls method_80 only when that count is above
        // zero.
        int count = doors.size();
        doors.clear();
        
        if (count > 0) {
            method_80();
        }
        
        return count;
    }
    
    public static String getDataId() {
        return DATA_ID;
    }
}
