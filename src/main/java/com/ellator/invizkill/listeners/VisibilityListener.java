/*
 * Hides who is invisible: each online target with the invisibility effect, while
 * check-invisibility is on, is unlisted from every other viewer's player list, put in a per-viewer
 * scoreboard team with name tags and collision off, and with full-hide-entity on hidden outright.
 * Join, quit and chat text from an invisible player uses the unknown name. Recalculation runs one
 * tick after joins, respawns, world changes and invisibility effect changes.
 */
package com.ellator.invizkill.listeners;

import com.ellator.invizkill.InvizKill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class VisibilityListener implements Listener {

    /**
     * Registered on each viewer's scoreboard; viewers sharing one scoreboard share this team.
     */
    private static final String HIDDEN_TEAM_NAME = "ivk_hidden";

    private final InvizKill plugin;
    /**
     * UUIDs of players last seen invisible; used only to log a player's switch to invisible, and
     * resynced in updateAllPlayers.
     */
    private final Set<UUID> invisiblePlayers = new HashSet<>();

    public VisibilityListener(InvizKill plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // A player who joins already invisible is announced under the unknown name and tracked
        // without a log entry.
        if (isInvisible(player)) {
            event.joinMessage(Component.text(getUnknownName() + " joined the game"));
            invisiblePlayers.add(player.getUniqueId());
        }

        Bukkit.getScheduler().runTask(plugin, this::updateAllPlayers);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        if (isInvisible(player)) {
            event.quitMessage(Component.text(getUnknownName() + " left the game"));
        }

        // Removed regardless of state so a returning player is evaluated fresh.
        invisiblePlayers.remove(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPotionEffectChange(EntityPotionEffectEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (event.getModifiedType() != PotionEffectType.INVISIBILITY) {
            return;
        }

        // Deferred one tick because the event fires before the effect is added or removed, so
        // checking now would see the old state.
        Bukkit.getScheduler().runTask(plugin, () -> handleInvisibilityChange(player));
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Bukkit.getScheduler().runTask(plugin, this::updateAllPlayers);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        Bukkit.getScheduler().runTask(plugin, this::updateAllPlayers);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (!isInvisible(player)) {
            return;
        }

        // %2$s is the message argument of the chat format; the sender's name argument is dropped
        // in favour of the unknown name.
        event.setFormat(getUnknownName() + ": %2$s");
    }

    private boolean isInvisible(Player player) {
        return plugin.getConfig().getBoolean("check-invisibility", true)
                && player.hasPotionEffect(PotionEffectType.INVISIBILITY);
    }

    private String getUnknownName() {
        return plugin.getConfig().getString("unknown-name", "Unknown");
    }

    /**
     * For each other online viewer, an invisible target is unlisted and hidden or left shown per
     * full-hide-entity, a visible one is shown and relisted; the nametag team is updated either
     * way.
     */
    private void updatePlayerVisibility(Player target) {
        boolean invisible = isInvisible(target);

        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.equals(target)) {
                continue;
            }

            if (invisible) {
                applyCombatFriendlyVisibility(viewer, target);
                setPlayerListed(viewer, target, false);
            } else {
                restoreDirectVisibility(viewer, target);
                setPlayerListed(viewer, target, true);
            }

            updateViewerNametagState(viewer, target, invisible);
        }
    }

    private void updateViewerNametagState(Player viewer, Player target, boolean invisible) {
        Scoreboard scoreboard = viewer.getScoreboard();
        Team hiddenTeam = scoreboard.getTeam(HIDDEN_TEAM_NAME);

        // A visible target needs no team work when the viewer's scoreboard never got the team, so
        // it is not created just to stay empty.
        if (!invisible && hiddenTeam == null) {
            return;
        }

        if (hiddenTeam == null) {
            hiddenTeam = scoreboard.registerNewTeam(HIDDEN_TEAM_NAME);
            hiddenTeam.setOption(Team.Option.NAME_TAG_VISIBILITY, Team.OptionStatus.NEVER);
            hiddenTeam.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.NEVER);
        }

        if (invisible) {
            if (!hiddenTeam.hasEntry(target.getName())) {
                hiddenTeam.addEntry(target.getName());
            }
            return;
        }

        if (hiddenTeam.hasEntry(target.getName())) {
            hiddenTeam.removeEntry(target.getName());
        }
    }

    public void updateAllPlayers() {
        // Copying the online list fixes the players for this pass; every pair is then processed,
        // so cost grows with the square of the player count.
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        synchronizeInvisiblePlayers(players);
        for (Player target : players) {
            updatePlayerVisibility(target);
        }
    }

    /**
     * Every ordered pair of online players is shown, listed and removed from the hidden team,
     * which stays registered but empty.
     */
    public void restoreAllPlayers() {
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        for (Player target : players) {
            for (Player viewer : players) {
                if (viewer.equals(target)) {
                    continue;
                }
                restoreDirectVisibility(viewer, target);
                setPlayerListed(viewer, target, true);
                updateViewerNametagState(viewer, target, false);
            }
        }
    }

    private void handleInvisibilityChange(Player player) {
        boolean invisible = isInvisible(player);
        UUID playerUuid = player.getUniqueId();

        // Set.add returns false when the UUID is already present, so repeat effect events while
        // invisible do not log again.
        if (invisible && invisiblePlayers.add(playerUuid)) {
            plugin.getInvisibilityLogger().logBecameInvisible(player.getName());
        }

        if (!invisible) {
            invisiblePlayers.remove(playerUuid);
        }

        updateAllPlayers();
    }

    private void synchronizeInvisiblePlayers(List<Player> players) {
        Set<UUID> currentInvisiblePlayers = new HashSet<>();
        for (Player player : players) {
            if (isInvisible(player)) {
                currentInvisiblePlayers.add(player.getUniqueId());
            }
        }

        // retainAll then addAll makes the set equal to the currently invisible players, dropping
        // stale UUIDs without logging new ones.
        invisiblePlayers.retainAll(currentInvisiblePlayers);
        invisiblePlayers.addAll(currentInvisiblePlayers);
    }

    /**
     * Without full-hide-entity the target stays a normal shown entity for the viewer; only its
     * name tag and list entry are hidden.
     */
    private void applyCombatFriendlyVisibility(Player viewer, Player target) {
        if (shouldFullyHideEntity()) {
            viewer.hidePlayer(plugin, target);
            viewer.hideEntity(plugin, target);
            return;
        }

        restoreDirectVisibility(viewer, target);
    }

    private void restoreDirectVisibility(Player viewer, Player target) {
        viewer.showPlayer(plugin, target);
        viewer.showEntity(plugin, target);
    }

    private boolean shouldFullyHideEntity() {
        return plugin.getConfig().getBoolean("full-hide-entity", false);
    }

    private void setPlayerListed(Player viewer, Player target, boolean listed) {
        // Looked up reflectively; silently skipped when the server lacks these methods
        String methodName = listed ? "listPlayer" : "unlistPlayer";
        try {
            // Exceptions thrown by listPlayer itself arrive wrapped in InvocationTargetException,
            // a ReflectiveOperationException, so they are ignored too.
            viewer.getClass().getMethod(methodName, Player.class).invoke(viewer, target);
        } catch (ReflectiveOperationException ignored) {
        }
    }

}
