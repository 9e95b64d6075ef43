package com.ellator.invizkill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server: Alice and Bob are online, Bob is op. */
class InvizKillTest {

    /**
     * JUnit gives each test a new folder, which the server uses as its root, so config and logs
     * never carry over between tests.
     */
    @TempDir
    Path dir;
    Server server;
    Player alice;
    Player bob;

    @BeforeEach
    void start() throws Exception {
        // Constructing the server also makes it the one that Bukkit's static calls reach, so this
        // must come before start.
        server = new Server(dir.toFile());
        server.start();
        server.join("Alice");
        server.join("Bob");
        // Runs the tasks queued while the plug-in enabled and the two players joined, before any
        // test inspects their state.
        server.tick();
        alice = server.player("Alice");
        bob = server.player("Bob");
        // Only Bob passes permission checks; Alice stays without op for the no-permission cases.
        bob.setOp(true);
    }

    /**
     * The potion event fires before the effect changes, so the tick is needed for any check the
     * plug-in queued to see the new state.
     */
    private void invisible(String name, boolean on) {
        server.effect(name, on);
        server.tick();
    }

    private Path file(String name) {
        return dir.resolve("plugins/InvizKill/" + name);
    }

    private void edit(String key, Object value) throws IOException {
        Path config = file("config.yml");
        // (?m) makes ^ and $ match at each line, so only the line starting with the key is
        // replaced. For example, key unknown-name with value Ghost turns that line into
        // "unknown-name: Ghost". A key absent from the file leaves it unchanged.
        Files.writeString(config, Files.readString(config).replaceAll("(?m)^" + key + ":.*$", key + ": " + value));
    }

    /**
     * edit alone changes only the file; the reload, run as the console (which holds every
     * permission), makes the plug-in read it.
     */
    private void config(String key, Object value) throws IOException {
        edit(key, value);
        server.dispatch(server.console, "/invizkill reload");
    }

    private Path log(String name) {
        return file("logs/" + name);
    }

    private Path killLog() {
        // Kill logs are written to one file per day, named after today's ISO date plus .log.
        return log(LocalDate.now() + ".log");
    }

    private static String last(Player player) {
        // Throws if the player has received nothing, since get(-1) is out of range.
        return Server.plain(player.received.get(player.received.size() - 1));
    }

    private static List<String> since(Player player, int before) {
        // Messages received after the first before of them; for example, before 3 with five
        // received gives the last two.
        return player.received.subList(before, player.received.size()).stream().map(Server::plain).toList();
    }

    private List<String> command(Player sender, String line) {
        // Counting first keeps earlier messages out, so only the replies to this command are
        // returned.
        int before = sender.received.size();
        server.dispatch(sender, line);
        return since(sender, before);
    }

    private boolean nameTagHidden(Player player) {
        return player.getScoreboard().isNameTagHidden(player.getName());
    }

    @Test
    void enableWritesConfigAndHidesPlayersAlreadyInvisibleAndDisableRestoresAll() throws Exception {
        assertTrue(Files.exists(file("config.yml")));
        config("full-hide-entity", true);
        // Stopping drops the listeners, so nothing hears Bob turn invisible, and on start the
        // plug-in must find him already invisible.
        server.stop();
        server.effect("Bob", true);
        server.start();
        // Nothing has run yet right after start: Bob is still listed until the tick runs the
        // plug-in's queued work.
        assertTrue(alice.isListed(bob));
        server.tick();
        assertFalse(alice.isListed(bob) || alice.canSee(bob));
        assertTrue(nameTagHidden(bob));

        // Disabling must undo the tab-list, body and name-tag changes for every player.
        server.stop();
        assertTrue(alice.isListed(bob) && alice.canSee(bob));
        assertFalse(nameTagHidden(bob));
    }

    @Test
    void invisibleVictimIsCensoredWithoutClickOrHoverAndTheKillLogged() throws IOException {
        invisible("Bob", true);
        server.kill("Bob", "Alice");

        assertEquals("Unknown was slain by Alice", last(alice));
        assertEquals("Unknown was slain by Alice", last(bob));
        // Each name argument of the translatable death message must have lost the click and hover
        // events the server put on it.
        for (Component arg : ((TranslatableComponent) alice.received.get(alice.received.size() - 1)).args()) {
            assertNull(arg.clickEvent());
            assertNull(arg.hoverEvent());
        }
        // Skips the first line; the second and third are the kill entry and an empty line.
        assertEquals(List.of("Alice killed Bob while Invisible", ""), Files.readAllLines(killLog()).subList(1, 3));

        // A plain text death message with no translatable arguments, sent straight through the
        // plugin manager, still gets its leading name replaced.
        Component message = Component.text("Bob fell").append(Component.text(" from a high place"));
        assertEquals("Unknown fell from a high place",
                Server.plain(server.getPluginManager().callEvent(new PlayerDeathEvent(bob, message)).deathMessage()));
    }

    @Test
    void hiddenKillerSeesTheOriginalAndOthersOnlyTheCensoredMessage() {
        invisible("Bob", true);
        int aliceBefore = alice.received.size();
        server.kill("Alice", "Bob");

        assertEquals("Alice was slain by Bob", last(bob));
        // Alice gets exactly one message for the kill: the censored one.
        assertEquals(List.of("Alice was slain by Unknown"), since(alice, aliceBefore));
        assertTrue(Files.exists(killLog()));
    }

    @Test
    void deathWithNobodyHiddenIsLeftAloneAndNotLogged() {
        server.kill("Alice", "Bob");

        assertEquals("Alice was slain by Bob", last(alice));
        // With nobody invisible, the victim's name keeps its original click event.
        assertNotNull(((TranslatableComponent) alice.received.get(alice.received.size() - 1)).args().get(0).clickEvent());
        assertFalse(Files.exists(killLog()));
    }

    @Test
    void noKillIsLoggedWithoutAKillerOrWithLoggingOff() throws IOException {
        invisible("Bob", true);
        // No killer gives the generic death message, and the victim's name is still masked.
        server.kill("Bob", null);
        assertEquals("Unknown died", last(alice));

        // With logging off, a kill by hidden Bob is still censored, yet no kill log appears; the
        // killer-less death before it wrote none either.
        config("enable-logging", false);
        server.kill("Alice", "Bob");
        assertEquals("Alice was slain by Unknown", last(alice));
        assertFalse(Files.exists(killLog()));
    }

    @Test
    void logCommandShowsAGoldHeaderAndTodaysLogLines() throws IOException {
        invisible("Bob", true);
        server.kill("Alice", "Bob");
        List<String> lines = command(bob, "/invizkill LOG");

        // Counting lines.size() back from the end lands on the first reply, the header, which must
        // be gold.
        assertEquals(NamedTextColor.GOLD, bob.received.get(bob.received.size() - lines.size()).color());
        assertEquals("===== InvizKill Logs =====", lines.get(0));
        assertEquals(Files.readAllLines(killLog()), lines.subList(1, lines.size()));
    }

    @Test
    void reloadCommandAppliesAChangedUnknownNameAtTheNextEvent() throws IOException {
        // Only the file changes here, so the plug-in keeps its loaded name until the reload below.
        edit("unknown-name", "Ghost");
        invisible("Bob", true);
        server.chat("Bob", "hi");
        assertEquals("Unknown: hi", last(alice));

        assertEquals(List.of("InvizKill config reloaded successfully!"), command(bob, "/invizkill reload"));
        server.chat("Bob", "hi");
        assertEquals("Ghost: hi", last(alice));
    }

    @Test
    void versionCommandPrintsPluginMinecraftServerAndJavaVersions() {
        // The Paper line carries the server's getVersion text, and the Java line the running JVM's
        // java.version property.
        assertEquals(List.of("InvizKill 1.0.0", "Minecraft: 1.21.4", "Paper: " + server.getVersion(),
                "Java: " + System.getProperty("java.version")), command(bob, "/invizkill version"));
    }

    @Test
    void commandErrorsGiveUsageUnknownAndNoPermissionLines() {
        assertEquals(List.of("InvizKill - Usage: /invizkill <log|reload|version>"), command(bob, "/invizkill"));
        assertEquals(List.of("Unknown command! Usage: /invizkill <log|reload|version>"), command(bob, "/invizkill foo"));
        // The last reply, the unknown-command line, is red.
        assertEquals(NamedTextColor.RED, bob.received.get(bob.received.size() - 1).color());
        // Each subcommand is refused for Alice, who is not op.
        for (String sub : List.of("log", "reload", "version")) {
            assertEquals(List.of("You don't have permission to use this command!"), command(alice, "/invizkill " + sub));
        }
    }

    @Test
    void becomingInvisibleUnlistsAndHidesTheNameTagButNotTheBodyUntilVisibleAgain() {
        invisible("Bob", true);
        assertFalse(alice.isListed(bob));
        assertTrue(nameTagHidden(bob));
        // Without full-hide-entity, the body stays visible.
        assertTrue(alice.canSee(bob));
        // A player who joins after Bob turned invisible must also have him unlisted.
        server.join("Carol");
        server.tick();
        assertFalse(server.player("Carol").isListed(bob));

        invisible("Bob", false);
        assertTrue(alice.isListed(bob));
        assertFalse(nameTagHidden(bob));
    }

    @Test
    void fullHideEntityHidesTheBodyToo() throws IOException {
        config("full-hide-entity", true);
        invisible("Bob", true);
        assertFalse(alice.canSee(bob));
        invisible("Bob", false);
        assertTrue(alice.canSee(bob));
    }

    @Test
    void invisibilityLogGetsOneLinePerChangeToInvisible() throws IOException {
        invisible("Bob", true);
        // Turning on again while already invisible must not log, so on, on, off, on gives two
        // lines.
        invisible("Bob", true);
        invisible("Bob", false);
        invisible("Bob", true);

        List<String> lines = Files.readAllLines(log("invisibility.log"));
        assertEquals(2, lines.size());
        // Each line is a bracketed "yyyy-MM-dd HH:mm:ss" timestamp followed by the text.
        assertTrue(lines.get(0).matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] Bob became invisible\\."));
    }

    @Test
    void joinQuitAndChatLinesOfAnInvisiblePlayerAreMasked() {
        invisible("Bob", true);
        server.chat("Bob", "hello there");
        assertEquals("Unknown: hello there", last(alice));
        server.quit("Bob");
        assertEquals("Unknown left the game", last(alice));
        server.join("Bob");
        // Bob rejoins as the same stored player with invisibility still on, so his join message is
        // masked too.
        assertEquals("Unknown joined the game", last(alice));
    }

    @Test
    void checkInvisibilityFalseShowsNamesEverywhere() throws IOException {
        config("check-invisibility", false);
        invisible("Bob", true);
        server.chat("Bob", "hi");
        // With the check off, the default chat format "<%1$s> %2$s" stays.
        assertEquals("<Bob> hi", last(alice));
        server.kill("Alice", "Bob");
        assertEquals("Alice was slain by Bob", last(alice));
        assertTrue(alice.isListed(bob));
        assertFalse(nameTagHidden(bob));
        // With the check off, not even the invisibility log is created.
        assertFalse(Files.exists(log("invisibility.log")));
    }
}
