/*
 * Plugin entry point that builds the two loggers, registers the death and visibility listeners and
 * the command executor, then applies visibility to everyone already online on the next server
 * tick. The static instance lets listeners and the command reach config and loggers; it is set
 * first in onEnable and cleared in onDisable, so getInstance returns null outside that window.
 */
package com.ellator.invizkill;

import com.ellator.invizkill.commands.InvizKillCommand;
import com.ellator.invizkill.listeners.DeathListener;
import com.ellator.invizkill.listeners.VisibilityListener;
import com.ellator.invizkill.util.InvisibilityLogger;
import com.ellator.invizkill.util.KillLogger;

import org.bukkit.plugin.java.JavaPlugin;

public final class InvizKill extends JavaPlugin {

    private static InvizKill instance;
    private KillLogger killLogger;
    private InvisibilityLogger invisibilityLogger;
    private VisibilityListener visibilityListener;

    @Override
    public void onEnable() {
        instance = this;

        // Writes the bundled config only when no config file exists yet, before any setting is
        // read.
        saveDefaultConfig();

        killLogger = new KillLogger(this);
        invisibilityLogger = new InvisibilityLogger(this);

        visibilityListener = new VisibilityListener(this);
        getServer().getPluginManager().registerEvents(new DeathListener(), this);
        getServer().getPluginManager().registerEvents(visibilityListener, this);

        getCommand("invizkill").setExecutor(new InvizKillCommand());

        getServer().getScheduler().runTask(this, visibilityListener::updateAllPlayers);
    }

    @Override
    public void onDisable() {
        if (visibilityListener != null) {
            // Shows, relists and untags every player to every other before shutdown, so no one is
            // left hidden.
            visibilityListener.restoreAllPlayers();
        }
        instance = null;
    }

    public static InvizKill getInstance() {
        return instance;
    }

    public KillLogger getKillLogger() {
        return killLogger;
    }

    public InvisibilityLogger getInvisibilityLogger() {
        return invisibilityLogger;
    }
}
