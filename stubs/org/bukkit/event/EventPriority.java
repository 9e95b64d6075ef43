// Stand-in for Paper's API (no registry here serves it): only what InvizKill calls.
package org.bukkit.event;

/** Handlers run in this order, first to last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
