// Stand-in for Paper's API (no registry here serves it): only what InvizKill calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    boolean hasPermission(String name);
}
