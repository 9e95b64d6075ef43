// Stand-in for a Paper server (none can be had here): it loads InvizKill from plugin.yml, fires
// the events Paper fires, does what Paper does with their results and runs typed console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.translation.GlobalTranslator;
import net.kyori.adventure.translation.TranslationRegistry;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.Scoreboard;

public class Server {
    static {
        // The client's English texts for the death messages this server sends.
        TranslationRegistry english = TranslationRegistry.create(Key.key("standin", "english"));
        english.register("death.attack.player", Locale.US, new MessageFormat("{0} was slain by {1}"));
        english.register("death.attack.generic", Locale.US, new MessageFormat("{0} died"));
        GlobalTranslator.translator().addSource(english);
    }

    public final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String node) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            System.out.println("[Console] " + plain(message));
        }
    };
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Scoreboard mainScoreboard = new Scoreboard();
    /** Saved player data: a player who joins again is the same player, effects included. */
    private final Map<String, Player> players = new HashMap<>();
    private final List<Player> online = new ArrayList<>();
    private JavaPlugin plugin;

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    /** What a client shows of a message, in English. */
    public static String plain(Component message) {
        return PlainTextComponentSerializer.plainText().serialize(GlobalTranslator.render(message, Locale.US));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(online);
    }

    public String getMinecraftVersion() {
        // Always 1.21.4 in this stub, unlike Paper, which reports the Minecraft version it
        // actually runs.
        return "1.21.4";
    }

    public String getVersion() {
        // A fixed text built from the fixed version, where Paper gives its own build string.
        return "stand-in server (MC: " + getMinecraftVersion() + ")";
    }

    public void start() throws ReflectiveOperationException {
        plugin = JavaPlugin.load(this, folder);
        plugin.onEnable();
    }

    public void stop() {
        // Drops every listener and queued task at once, whereas Paper, on disabling a plug-in,
        // removes only that plug-in's own.
        plugin.onDisable();
        pluginManager.clear();
        scheduler.clear();
    }

    /** One tick: runs the tasks queued since the last one. */
    public void tick() {
        scheduler.tick();
    }

    public Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, mainScoreboard));
    }

    public void join(String name) {
        Player player = player(name);
        online.add(player);
        Component message = Component.text(name + " joined the game", NamedTextColor.YELLOW);
        broadcast(pluginManager.callEvent(new PlayerJoinEvent(player, message)).joinMessage());
    }

    public void quit(String name) {
        Player player = player(name);
        Component message = Component.text(name + " left the game", NamedTextColor.YELLOW);
        PlayerQuitEvent event = pluginManager.callEvent(new PlayerQuitEvent(player, message));
        online.remove(player);
        broadcast(event.quitMessage());
    }

    /** The event fires before the effect changes, as on Paper. */
    public void effect(String name, boolean on) {
        Player player = player(name);
        pluginManager.callEvent(new EntityPotionEffectEvent(player, PotionEffectType.INVISIBILITY));
        // The effect is set whatever the handlers did, unlike Paper, where a cancelled
        // potion-effect event leaves the effects unchanged; this stub's event has no cancel flag.
        player.setPotionEffect(PotionEffectType.INVISIBILITY, on);
    }

    public void kill(String victimName, String killerName) {
        Player victim = player(victimName);
        Player killer = killerName == null ? null : player(killerName);
        victim.setKiller(killer);
        Component message = killer == null
                ? Component.translatable("death.attack.generic", nameOf(victim))
                : Component.translatable("death.attack.player", nameOf(victim), nameOf(killer));
        broadcast(pluginManager.callEvent(new PlayerDeathEvent(victim, message)).deathMessage());
    }

    private static Component nameOf(Player player) {
        return Component.text(player.getName())
                .hoverEvent(HoverEvent.showText(Component.text(player.getName())))
                .clickEvent(ClickEvent.suggestCommand("/tell " + player.getName() + " "));
    }

    public void chat(String name, String message) {
        AsyncPlayerChatEvent event = pluginManager.callEvent(new AsyncPlayerChatEvent(player(name), message));
        // Formats with the player's name and sends to everyone online, whereas Bukkit fills the
        // first format argument with the display name and sends only to the event's recipients.
        broadcast(Component.text(String.format(event.getFormat(), name, event.getMessage())));
    }

    public void respawn(String name) {
        pluginManager.callEvent(new PlayerRespawnEvent(player(name)));
    }

    public void changeWorld(String name) {
        pluginManager.callEvent(new PlayerChangedWorldEvent(player(name)));
    }

    /** Runs a typed command line such as "/invizkill log" as the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" +");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help.", NamedTextColor.RED));
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void broadcast(Component message) {
        if (message != null) {
            online.forEach(player -> player.sendMessage(message));
            console.sendMessage(message);
        }
    }

    /** Prints what the viewer's client shows of each other online player. */
    private void see(String name) {
        Player viewer = player(name);
        for (Player other : online) {
            if (other != viewer) {
                System.out.printf("[%s sees] %s: %s, %s, %s%n", name, other.getName(),
                        viewer.isListed(other) ? "in tab list" : "not in tab list",
                        viewer.canSee(other) ? "body shown" : "body hidden",
                        mainScoreboard.isNameTagHidden(other.getName()) ? "name tag hidden" : "name tag shown");
            }
        }
    }

    private void run(String line) throws ReflectiveOperationException {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "quit" -> quit(words[1]);
            case "effect" -> effect(words[1], words[2].equals("on"));
            case "kill" -> kill(words[1], words.length > 2 ? words[2] : null);
            case "chat" -> chat(words[1], line.split(" +", 3)[2]);
            case "respawn" -> respawn(words[1]);
            case "world" -> changeWorld(words[1]);
            case "op" -> player(words[1]).setOp(true);
            case "see" -> see(words[1]);
            case "reload" -> {
                stop();
                start();
            }
            default -> {
                if (line.startsWith("/")) {
                    dispatch(console, line);
                } else if (words.length > 1 && words[1].startsWith("/")) {
                    dispatch(player(words[0]), line.substring(words[0].length()).trim());
                } else {
                    System.out.println("Lines: join|quit|respawn|world|op|see NAME, effect NAME on|off,"
                            + " kill VICTIM [KILLER], chat NAME TEXT, [NAME] /invizkill ARGS, reload, stop");
                }
            }
        }
    }

    /** Starts the server in the folder given (default "run") and reads console lines until "stop". */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "run"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) {
                try {
                    server.run(line.trim());
                } catch (RuntimeException e) {
                    System.out.println("Bad line: " + line + " (" + e + ")");
                }
            }
            server.tick();
        }
        server.stop();
    }
}
