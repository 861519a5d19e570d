/*
 * Runs the mod's client side against a fake server on a loopback socket and checks what reaches
 * it: the player's name, then one report payload on joining and a second one after the pack screen
 * closes. A background task records every frame until the client closes the socket. Standard input
 * is replaced so that the packs change between the two reports.
 */
package net.galnera.whitelister;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.neoforged.fml.loading.FMLLoader;

// The client side: what the client sends when it joins and when the pack screen closes
class ClientTest {
    @Test
    void reportsModsAndPacksOnJoinAndAfterThePackScreen(@TempDir Path dir) throws Exception {
        Path jar = TestHost.whitelisterJar(dir);
        Path minimap = TestHost.modJar(dir, "minimap", "[[mods]]\nmodId=\"minimap\"\nversion=\"2.0\"\n", false);
        Path packs = Files.createDirectories(dir.resolve("resourcepacks"));
        Files.writeString(packs.resolve("Xray_Ultimate.zip"), "pack");
        Files.writeString(packs.resolve("Faithful.zip"), "other pack");
        // Port 0 takes any free port, which the client is then given as its last argument.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // the client's name, then each payload it sends until it leaves
            Future<List<String>> received = Executors.newSingleThreadExecutor().submit(() -> {
                Connection connection = new Connection(server.accept());
                List<String> frames = new ArrayList<>(List.of(connection.in.readUTF()));
                try {
                    while (true) {
                        String id = connection.in.readUTF();
                        // A payload frame is the type id, an int length and that many bytes,
                        // decoded by the mod's own codec; a TreeMap sorts the packs, so the text
                        // never depends on the report's map order.
                        Packets report = Main.CODEC.decode(new RegistryFriendlyByteBuf(connection.in.readNBytes(connection.in.readInt())));
                        frames.add(id + " " + report.mods().stream().map(Arrays::toString).toList() + " " + new TreeMap<>(report.packs()));
                    }
                } catch (EOFException left) {
                    return frames;
                }
            });
            // Hashed now, because the file is deleted before the second report is sent.
            String faithful = TestHost.sha256(packs.resolve("Faithful.zip"));
            // once joined, the player swaps Faithful for Stone on the pack screen, then closes it
            System.setIn(new ByteArrayInputStream("packs\n".getBytes()) {
                @Override
                public synchronized int read(byte[] bytes, int offset, int length) {
                    try {
                        Files.deleteIfExists(packs.resolve("Faithful.zip"));
                        Files.writeString(packs.resolve("Stone.zip"), "new pack");
                    } catch (IOException exception) {
                        throw new UncheckedIOException(exception);
                    }
                    return super.read(bytes, offset, length);
                }
            });
            FMLLoader.main(new String[]{"client", dir.toString(), "Alice", String.valueOf(server.getLocalPort())});
            String report = "whitelister:0.6 [[neoforge, 21.1.0, " + Utils.findServerModHash("neoforge") + "], [minimap, 2.0, " + TestHost.sha256(minimap)
                    + "], [whitelister, 0.6, " + TestHost.sha256(jar) + "]] ";
            String xray = TestHost.sha256(packs.resolve("Xray_Ultimate.zip"));
            // In TreeMap order the first report's packs read {Faithful.zip=…, Xray_Ultimate.zip=…}
            // and the second's read {Stone.zip=…, Xray_Ultimate.zip=…}.
            assertEquals(List.of("Alice", report + new TreeMap<>(Map.of("Xray_Ultimate.zip", xray, "Faithful.zip", faithful)),
                    report + new TreeMap<>(Map.of("Xray_Ultimate.zip", xray, "Stone.zip", TestHost.sha256(packs.resolve("Stone.zip"))))), received.get(10, TimeUnit.SECONDS));
        }
    }
}
