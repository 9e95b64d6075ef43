// Stand-in for Paper's API (no registry here serves it): only what InvizKill calls.
package org.bukkit.command;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Server side: hands a typed command to the plug-in's executor. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Bukkit, there is no permission check and no usage reply.
        return executor.onCommand(sender, this, label, args);
    }
}
