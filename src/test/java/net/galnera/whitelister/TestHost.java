package net.galnera.whitelister;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;

import net.minecraft.network.Connection;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// Runs the mod in the stand-in host as a user would: its jar in mods/, the server started, players joining
class TestHost {
    static final StringWriter LOG = new StringWriter();
    static int players;

    // A jar in mods/ with the mod's own neoforge.mods.toml, and its classes when given
    static Path modJar(Path dir, String name, String toml, boolean classes) throws Exception {
        Files.createDirectories(dir.resolve("mods"));
        Path jar = dir.resolve("mods").resolve(name + ".jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("META-INF/neoforge.mods.toml"));
            out.write(toml.getBytes());
            for (Path file : classes ? Files.list(Path.of("target/classes/net/galnera/whitelister")).toList() : List.<Path>of()) {
                out.putNextEntry(new JarEntry("net/galnera/whitelister/" + file.getFileName()));
                Files.copy(file, out);
            }
        }
        return jar;
    }

    static Path whitelisterJar(Path dir) throws Exception {
        return modJar(dir, "whitelister-0.6", Files.readString(Path.of("target/classes/META-INF/neoforge.mods.toml")), true);
    }

    static String sha256(Path file) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
    }

    // Starts the server of <dir> (Alice and Oscar are its operators) on a free port, its log kept in LOG
    static int startServer(Path dir) throws Exception {
        Files.writeString(dir.resolve("ops.txt"), "Alice\nOscar\n");
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Appender appender = WriterAppender.createAppender(null, null, LOG, "test", false, true);
        appender.start();
        LoggerContext.getContext(false).getConfiguration().getRootLogger().addAppender(appender, null, null);
        String[] args = {"server", dir.toString(), String.valueOf(port)};
        Thread server = new Thread(() -> {
            try {
                FMLLoader.main(args);
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }
        });
        server.setDaemon(true);
        server.start();
        for (int tries = 0; ; tries++) {
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return port;
            } catch (ConnectException notYet) {
                if (tries > 100) throw notYet;
                Thread.sleep(100);
            }
        }
    }

    // Joins as the client does, each player from an address of its own: the name, the report through the registered
    // codec, then "/sync"
    static Connection join(int port, String name, List<String[]> mods, Map<String, String> packs) throws Exception {
        Connection connection = new Connection(new Socket(InetAddress.getLoopbackAddress(), port, InetAddress.getByName("127.0.0." + ++players), 0));
        connection.socket.setSoTimeout(10000);
        connection.send(name);
        String id = Main.TYPE.id().toString();
        connection.sendPayload(id, PayloadRegistrar.PAYLOADS.get(id).encode(new Packets(mods, packs)));
        connection.send("/sync");
        return connection;
    }

    // What the player is sent until the answer to "/sync", or until it is disconnected
    static List<String> messages(Connection connection) throws IOException {
        List<String> messages = new ArrayList<>();
        try {
            for (String message = connection.in.readUTF(); !message.equals("Unknown or incomplete command"); message = connection.in.readUTF()) {
                messages.add(message);
            }
        } catch (EOFException disconnected) {
            messages.add("(closed)");
        }
        return messages;
    }

    // The operator's messages since its last read
    static List<String> sync(Connection connection) throws IOException {
        connection.send("/sync");
        return messages(connection);
    }

    // This server's own mods, as an honest client reports them, then the others given
    static List<String[]> mods(Path jar, String[]... others) throws Exception {
        List<String[]> mods = new ArrayList<>(List.of(
                new String[]{"neoforge", "21.1.0", Utils.findServerModHash("neoforge")},
                new String[]{"whitelister", "0.6", sha256(jar)}));
        mods.addAll(List.of(others));
        return mods;
    }
}
