// Stand-in for the host (Minecraft): the client. It joins a server on localhost and prints all that the server sends;
// from standard input, a "/command" line is sent, "packs" opens and closes the resource pack screen, the end disconnects.
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.network.Connection;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

public class Minecraft {
    protected static Minecraft instance;
    protected final Path dir;
    protected Connection connection;
    protected String currentServer;

    public Minecraft(Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(getResourcePackDirectory());
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Path getResourcePackDirectory() {
        return dir.resolve("resourcepacks");
    }

    /**
     * Gives a "localhost:port" string, or null once the server's stream ends, where Minecraft's
     * getCurrentServer returns ServerData.
     */
    public String getCurrentServer() {
        return currentServer;
    }

    /**
     * Gives the raw Connection, where Minecraft's getConnection returns a ClientPacketListener.
     */
    public Connection getConnection() {
        return connection;
    }

    public void run(String name, int port, IEventBus gameBus) throws IOException {
        connection = new Connection(new Socket(InetAddress.getLoopbackAddress(), port));
        connection.send(name);
        currentServer = "localhost:" + port;
        gameBus.post(new ClientPlayerNetworkEvent.LoggingIn());
        Thread input = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                    if (line.startsWith("/")) connection.send(line);
                    if (line.equals("packs")) gameBus.post(new ScreenEvent.Closing(new PackSelectionScreen()));
                }
                connection.socket.close();
            } catch (IOException closed) {
                // the server has gone
            }
        });
        input.setDaemon(true);
        input.start();
        try {
            while (true) System.out.println(connection.in.readUTF());
        } catch (IOException closed) {
            currentServer = null;
        }
    }
}
