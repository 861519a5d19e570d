// Stand-in for the host (Minecraft): a dedicated server on localhost. <dir>/ops.txt names the operators, one a line;
// the world is <dir>/world; all game work runs on the one server thread, in arrival order.
package net.minecraft.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class MinecraftServer {
    protected static final Logger LOGGER = LogManager.getLogger("Server");
    protected final Path dir;
    protected final List<String> operators;
    protected final PlayerList playerList = new PlayerList();
    protected final ExecutorService thread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));
    protected final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    // Loads each mod's server config from <world>/serverconfig/<modid>-server.toml, then lets the mods register their commands
    public MinecraftServer(Path dir, IEventBus gameBus) throws IOException {
        this.dir = dir;
        Path ops = dir.resolve("ops.txt");
        // Operators here are a plain list of names, each given level 4; Minecraft reads ops.json
        // instead, where every entry carries its own permission level.
        operators = Files.exists(ops) ? Files.readAllLines(ops).stream().map(String::trim).toList() : List.of();
        for (ModContainer mod : ModList.get().containers) {
            for (var config : mod.configs.entrySet()) {
                config.getValue().load(getWorldPath(new LevelResource("serverconfig")).resolve(mod.modId + "-" + config.getKey().name().toLowerCase() + ".toml"));
            }
        }
        gameBus.post(new RegisterCommandsEvent(dispatcher));
    }

    public Path getWorldPath(LevelResource resource) {
        return dir.resolve("world").resolve(resource.id());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void execute(Runnable task) {
        thread.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException exception) {
                LOGGER.error("Server task failed", exception);
            }
        });
    }

    public void run(int port) throws IOException {
        try (ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            LOGGER.info("Listening on localhost:" + listener.getLocalPort());
            while (true) {
                Connection connection = new Connection(listener.accept());
                new Thread(() -> serve(connection)).start();
            }
        }
    }

    // The player's name first, then commands and payloads until the connection ends
    protected void serve(Connection connection) {
        ServerPlayer player = null;
        try {
            String name = connection.in.readUTF();
            player = CompletableFuture.supplyAsync(() -> login(name, connection), thread).join();
            while (player != null) {
                String frame = connection.in.readUTF();
                ServerPlayer sender = player;
                if (frame.startsWith("/")) {
                    execute(() -> command(sender, frame.substring(1)));
                } else {
                    // The handler runs on this connection's thread here; NeoForge runs payload
                    // handlers on the main server thread by default.
                    PayloadRegistrar.PAYLOADS.get(frame).handle(connection.in.readNBytes(connection.in.readInt()), () -> sender);
                }
            }
        } catch (Exception closed) {
            // the client has gone
        }
        if (player != null) {
            ServerPlayer gone = player;
            execute(() -> {
                playerList.getPlayers().remove(gone);
                LOGGER.info(gone.getName().getString() + " left the game");
            });
        }
    }

    // A banned name or IP is refused with the ban's reason
    protected ServerPlayer login(String name, Connection connection) {
        // The UUID is hashed from the bare name here; an offline-mode Minecraft server hashes
        // "OfflinePlayer:" plus the name, and an online one takes the account's UUID.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(this, profile, operators.contains(name) ? 4 : 0, connection);
        String ban = playerList.banReason(name, player.getIpAddress());
        if (ban != null) {
            LOGGER.info(name + " was refused: " + ban);
            connection.disconnect(Component.literal(ban));
            return null;
        }
        playerList.getPlayers().add(player);
        LOGGER.info(name + " joined the game");
        return player;
    }

    protected void command(ServerPlayer player, String line) {
        try {
            dispatcher.execute(line, new CommandSourceStack(player));
        } catch (Exception exception) {
            player.sendSystemMessage(Component.literal(String.valueOf(exception.getMessage())));
        }
    }
}
