/*
 * Writes a text record of a player's name, the current time and a detection string into a numbered
 * file under the world's serverconfig/whitelister folder. To pick a free name, load counts up a
 * shared static counter and calls itself again until it finds one. Any failure is rethrown as a
 * RuntimeException.
 */
package net.galnera.whitelister;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Date;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;

public class JsonConfig {
    private static final LevelResource SERVERCONFIG = new LevelResource("serverconfig");
    /**
     * Shared by every player and call, and only ever increased, so later calls start from the last
     * number reached; if alice_0.txt and alice_1.txt exist, alice_2.txt is written.
     */
    public static int numberOfConfigs = 0;

    public static void load(MinecraftServer server, Player player, String detected) {
        Path path = server.getWorldPath(SERVERCONFIG).resolve("whitelister");
        File file = new File(path.resolve(player.getName().getString() + "_" + numberOfConfigs + ".txt").toUri());

        try {
            if (!Files.exists(file.toPath())) {
                Files.createDirectories(path);

                try (FileWriter fileWriter = new FileWriter(file)) {
                    fileWriter.write("Player: " + player.getName().getString() + "\nSystemTime: " + Date.from(Instant.now()) + "\nDetected: " + detected);
                } catch (Exception exception) {
                    // The outer handler catches this and wraps it again.
                    throw new RuntimeException("Failed to create " + file.getName() + "Please report the issue in the discord server of Whitelister.", exception);
                }
            } else {
                // the file name is taken, try again with the next number
                ++numberOfConfigs;
                // Each taken name adds one level of recursion.
                load(server, player, detected);
            }

        } catch (Exception exception) {
            throw new RuntimeException("A exception occurred while trying to interact with the whitelister folder. Try to update the mod and delete this folder, otherwise please report the issue in the discord server linked inside the mod page.", exception);
        }
    }
}
