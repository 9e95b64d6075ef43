/*
 * Appends a timestamped line to a single invisibility log file each time a player becomes
 * invisible, creating the configured log folder first if needed; I/O failures are reported to the
 * plugin logger rather than thrown.
 */
package com.ellator.invizkill.util;

import com.ellator.invizkill.InvizKill;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Manages logging for when players become invisible.
 */
public class InvisibilityLogger {

    private final InvizKill plugin;
    /**
     * 24-hour clock with second precision, formatted from local server time.
     */
    private static final DateTimeFormatter TIMESTAMP_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public InvisibilityLogger(InvizKill plugin) {
        this.plugin = plugin;
    }

    /**
     * Logs that a player has become invisible.
     * @param playerName The name of the player who became invisible.
     */
    public void logBecameInvisible(String playerName) {
        try {
            Path logDirectory = getLogFolderPath();
            if (!Files.exists(logDirectory)) {
                Files.createDirectories(logDirectory);
            }

            File logFile = logDirectory.resolve("invisibility.log").toFile();
            String timestamp = LocalDateTime.now().format(TIMESTAMP_FORMATTER);
            String logEntry = String.format("[%s] %s became invisible.%n", timestamp, playerName);

            // The true flag opens the file in append mode, and closing the writer per call flushes
            // each entry immediately.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
                writer.write(logEntry);
            }

        } catch (IOException e) {
            // The exception is swallowed here, so callers never see logging failures.
            plugin.getLogger().severe("Failed to write to invisibility log file: " + e.getMessage());
        }
    }

    private Path getLogFolderPath() {
        // Reads the "log-folder" setting, falling back to "logs", and resolves it under the
        // plugin's data folder.
        String folderName = plugin.getConfig().getString("log-folder", "logs");
        return plugin.getDataFolder().toPath().resolve(folderName);
    }
}
