// Stand-in for Paper's API (no registry here serves it): only what InvizKill calls.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
