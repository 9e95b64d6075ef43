// Stand-in for Paper's API (no registry here serves it): only what InvizKill calls.
package org.bukkit.command;

public class Command {
}
