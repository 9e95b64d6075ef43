// Stand-in for Paper's API (no registry here serves it): only what InvizKill calls.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Team {
    public enum Option { NAME_TAG_VISIBILITY, COLLISION_RULE }

    public enum OptionStatus { ALWAYS, NEVER }

    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    private final Set<String> entries = new HashSet<>();

    public void setOption(Option option, OptionStatus status) {
        options.put(option, status);
    }

    public OptionStatus getOption(Option option) {
        return options.getOrDefault(option, OptionStatus.ALWAYS);
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    /**
     * Unlike Paper, this stub leaves the entry in any other team it already joined.
     */
    public void addEntry(String entry) {
        entries.add(entry);
    }

    public boolean removeEntry(String entry) {
        return entries.remove(entry);
    }
}
