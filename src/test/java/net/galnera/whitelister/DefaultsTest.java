/*
 * Starts one server with no config file and runs every test against it. The tests therefore share
 * its world folder, its ops list of Alice and Oscar, and the log kept in TestHost.LOG. Only the
 * first test has a fixed place in the run; the others follow it.
 */
package net.galnera.whitelister;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.network.Connection;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// The server started with no config: the defaults are written and used
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DefaultsTest {
    @TempDir
    static Path dir;
    static Path jar;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        jar = TestHost.whitelisterJar(dir);
        port = TestHost.startServer(dir);
    }

    @Test
    @Order(1)
    void notifyWithNoOperatorOnlineWritesNextFreeFile() throws Exception {
        Path files = Files.createDirectories(dir.resolve("world/serverconfig/whitelister"));
        // With Carl_0.txt already present, the report has to take the next index, Carl_1.txt.
        Files.writeString(files.resolve("Carl_0.txt"), "taken");
        TestHost.messages(TestHost.join(port, "Carl", TestHost.mods(jar), Map.of("Xray.zip", "feed")));
        String file = Files.readString(files.resolve("Carl_1.txt"));
        assertTrue(file.startsWith("Player: Carl\nSystemTime: "));
        assertTrue(file.contains("\nDetected: Xray\n\nResource Packs: {Xray.zip=feed}"));
    }

    @Test
    void operatorBypassesAndIsToldOfFiles() throws Exception {
        // The folder is not empty because the ordered first test has already written Carl's files
        // there.
        Connection oscar = TestHost.join(port, "Oscar", TestHost.mods(jar), Map.of("Xray_Ultimate.zip", "feed"));
        List<String> told = TestHost.messages(oscar);
        assertTrue(told.contains("<Whitelister>: You triggered but bypassed some restrictions"));
        assertTrue(told.stream().anyMatch(message -> message.startsWith("The whitelister folder inside the server config is not empty")));
        oscar.socket.close();
    }

    @Test
    void hashcodeCommandsAnswerFromLastReportAndServerFiles() throws Exception {
        Connection oscar = TestHost.join(port, "Oscar", TestHost.mods(jar), Map.of("Xray_Ultimate.zip", "feed"));
        TestHost.messages(oscar);
        String hash = TestHost.sha256(jar);
        // Each row is a command and the expected end of its answer. Client answers come from
        // Oscar's last report, so "client pack Xray" finds Xray_Ultimate.zip by name and gives its
        // hash "feed".
        for (String[] command : new String[][]{
                {"client mod whitelister", hash}, {"client mod nope", "No such modID found"},
                {"client pack Xray", "feed"}, {"client pack nope", "0 Resource Pack with this name found"},
                {"server mod whitelister", hash}, {"server mod nope", "No such Mod ID found"}}) {
            oscar.send("/whitelister hashcode " + command[0]);
            // Word 2 of the command is the name asked for: "server mod nope" must give "The
            // hashcode of nope is No such Mod ID found".
            assertEquals("The hashcode of " + command[0].split(" ")[2] + " is " + command[1], oscar.in.readUTF());
        }
        oscar.socket.close();
        Connection nora = TestHost.join(port, "Nora", TestHost.mods(jar), Map.of());
        TestHost.messages(nora);
        nora.send("/whitelister hashcode server mod whitelister");
        // Nora is not in ops.txt, so the command is answered as if it did not exist.
        assertEquals("Unknown or incomplete command", nora.in.readUTF());
    }

    @Test
    void loadRegistersConfigAndPayload() {
        assertEquals(Config.SPEC, ModList.get().containers.get(0).configs.get(ModConfig.Type.SERVER));
        assertTrue(PayloadRegistrar.PAYLOADS.containsKey("whitelister:0.6"));
    }

    @Test
    void defaultConfigIsWritten() throws Exception {
        String toml = Files.readString(dir.resolve("world/serverconfig/whitelister-server.toml"));
        assertTrue(toml.contains("\"required mods/resource packs\" = [\"neoforge\", \"whitelister\"]"));
        assertTrue(toml.contains("\"Show hash in log\" = false"));
    }

    @Test
    void banListBansNotifiesOperatorAndRefusesRejoin() throws Exception {
        // Alice stays connected as the online operator who is told about Bob.
        Connection alice = TestHost.join(port, "Alice", TestHost.mods(jar), Map.of());
        TestHost.messages(alice);
        // Bob brings an extra minimap mod and an Xray pack. With the default config the pack gets
        // him banned, so he receives the ban reason and then the socket closes.
        List<String> bob = TestHost.messages(TestHost.join(port, "Bob", TestHost.mods(jar, new String[]{"minimap", "2.0", "abc"}), Map.of("Xray_Ultimate.zip", "feed")));
        assertEquals(List.of("Disconnected: You are banned for usage of Xray please contact a moderator if you believe this is a mistake", "(closed)"), bob);
        // The pattern leaves the hour and zone of the expiry open, so the host's time zone does
        // not matter.
        assertTrue(TestHost.LOG.toString().matches("(?s).*Banned: UserBanListEntry\\[user=GameProfile\\[id=\\S+, name=Bob], .*expires=\\w+ Jan 19 \\d\\d:14:08 \\w+ 2038, reason=Usage of Xray].*"));
        List<String> told = TestHost.sync(alice);
        assertEquals("[overlay] Bob §cDETECTED WITH§r Xray", told.get(0));
        assertTrue(told.get(1).contains("Player:Bob"));
        // Show hash in log is false by default, so the extra mod is logged without its hash;
        // ListsTest checks the same line with the hash.
        assertTrue(TestHost.LOG.toString().contains("Bob extra or mismatch client mods:\n[minimap, 2.0]\n"));
        // Joining again with clean mods still fails, now with the ban's own reason.
        assertEquals(List.of("Disconnected: Usage of Xray", "(closed)"), TestHost.messages(TestHost.join(port, "Bob", TestHost.mods(jar), Map.of())));
    }
}
