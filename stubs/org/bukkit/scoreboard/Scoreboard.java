// Stand-in for Paper's API (no registry here serves it): only what InvizKill calls.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Team> teams = new HashMap<>();

    public Team getTeam(String name) {
        return teams.get(name);
    }

    /**
     * A null name is accepted here; Bukkit throws.
     */
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team " + name + " already exists");
        }
        Team team = new Team();
        teams.put(name, team);
        return team;
    }

    /** Server side: an entry's name tag is hidden when its team says NEVER. */
    public boolean isNameTagHidden(String entry) {
        return teams.values().stream().anyMatch(team -> team.hasEntry(entry)
                && team.getOption(Team.Option.NAME_TAG_VISIBILITY) == Team.OptionStatus.NEVER);
    }
}
