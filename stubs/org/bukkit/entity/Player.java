// Stand-in for Paper's API (no registry here serves it): only what InvizKill calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements Entity, CommandSender {
    /** Server side: every message this player's client received, in order. */
    public final List<Component> received = new ArrayList<>();
    private final String name;
    private final Scoreboard scoreboard;
    private final Set<PotionEffectType> effects = EnumSet.noneOf(PotionEffectType.class);
    private final Set<Entity> hidden = new HashSet<>();
    private final Set<Player> unlisted = new HashSet<>();
    private Player killer;
    private boolean op;

    public Player(String name, Scoreboard scoreboard) {
        this.name = name;
        this.scoreboard = scoreboard;
    }

    public String getName() {
        return name;
    }

    /** The offline-mode id, so it is the same every time the player joins. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Every node InvizKill checks defaults to op in its plugin.yml. */
    @Override
    public boolean hasPermission(String node) {
        return op;
    }

    @Override
    public void sendMessage(Component message) {
        received.add(message);
        System.out.println("[" + name + "] " + Server.plain(message));
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.contains(type);
    }

    public void setPotionEffect(PotionEffectType type, boolean active) {
        if (active) {
            effects.add(type);
        } else {
            effects.remove(type);
        }
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    /**
     * The plug-in argument is ignored and the tab list is left alone here, unlike Bukkit, which
     * also removes a hidden player from the viewer's tab list and keeps him hidden until every
     * plug-in that hid him shows him again.
     */
    public void hidePlayer(JavaPlugin plugin, Player player) {
        hidden.add(player);
    }

    public void showPlayer(JavaPlugin plugin, Player player) {
        hidden.remove(player);
    }

    public void hideEntity(JavaPlugin plugin, Entity entity) {
        hidden.add(entity);
    }

    public void showEntity(JavaPlugin plugin, Entity entity) {
        hidden.remove(entity);
    }

    public boolean canSee(Entity entity) {
        return !hidden.contains(entity);
    }

    public void listPlayer(Player player) {
        unlisted.remove(player);
    }

    public void unlistPlayer(Player player) {
        unlisted.add(player);
    }

    public boolean isListed(Player player) {
        return !unlisted.contains(player);
    }
}
