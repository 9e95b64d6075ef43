package com.ellator.invizkill.util;

import com.ellator.invizkill.InvizKill;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class KillLogger {

    private final InvizKill plugin;
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");

    public KillLogger(InvizKill plugin) {
        this.plugin = plugin;
    }

    /**
     * Logs a kill event to a file if logging is enabled.
     * @param killer The name of the player who made the kill.
     * @param victim The name of the player who was killed.
     */
    public void logKill(String killer, String victim) {
        // When "enable-logging" is absent from the config, getBoolean returns false and no kill is
        // written.
        if (!plugin.getConfig().getBoolean("enable-logging")) {
            return;
        }

        try {
            Path logDirectory = getLogFolderPath();
            if (!Files.exists(logDirectory)) {
                Files.createDirectories(logDirectory);
            }

            // A new file is used for each calendar day, named like "2024-05-01.log", so
            // getRecentLogs only reads entries from today's file.
            File logFile = logDirectory.resolve(LocalDate.now().format(DATE_FORMATTER) + ".log").toFile();
            String time = LocalDateTime.now().format(TIME_FORMATTER);
            // Each entry takes three lines: the time, the kill line, then a blank separator line.
            String logEntry = String.format("[%s]%n%s killed %s while Invisible%n%n", time, killer, victim);

            try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
                writer.write(logEntry);
            }

        } catch (IOException e) {
            plugin.getLogger().severe("Failed to write to log file: " + e.getMessage());
        }
    }

    /**
     * Retrieves the log entries for the current day.
     * @return A list of log lines for today's date.
     */
    public List<String> getRecentLogs() {
        List<String> recentLogs = new ArrayList<>();
        try {
            Path logDirectory = getLogFolderPath();
            if (!Files.exists(logDirectory)) {
                // A missing folder or file gives an empty list rather than null, and so does a
                // read failure.
                return recentLogs; // Return empty list if log folder doesn't exist
            }

            Path todayLogFile = logDirectory.resolve(LocalDate.now().format(DATE_FORMATTER) + ".log");
            if (Files.exists(todayLogFile)) {
                // This reads the whole day's file into memory at once.
                recentLogs = Files.readAllLines(todayLogFile);
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to read log file: " + e.getMessage());
        }
        return recentLogs;
    }

    private Path getLogFolderPath() {
        String folderName = plugin.getConfig().getString("log-folder", "logs");
        return plugin.getDataFolder().toPath().resolve(folderName);
    }
}
