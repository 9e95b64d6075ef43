// Stand-in for Paper's API (no registry here serves it): only what InvizKill calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Runnable> queue = new ArrayList<>();

    /**
     * Ignores plugin; Bukkit rejects a disabled plug-in's task.
     */
    public void runTask(JavaPlugin plugin, Runnable task) {
        queue.add(task);
    }

    /** Server side: one tick runs the tasks queued before it; those they queue wait for the next. */
    public void tick() {
        List<Runnable> due = new ArrayList<>(queue);
        queue.clear();
        due.forEach(Runnable::run);
    }

    /** Server side: a disabled plug-in's tasks are dropped. */
    public void clear() {
        queue.clear();
    }
}
