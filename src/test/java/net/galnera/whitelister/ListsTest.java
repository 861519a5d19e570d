/*
 * Writes a config with its lists set before starting one server, then keeps the operator Alice
 * connected so that notices about later players can be read from her connection. TestHost gives
 * every joining player a loopback address of its own, so the IP bans switched on here do not block
 * later joins.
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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.network.Connection;

// The server started with the config's lists set, and the operator Alice online
class ListsTest {
    /**
     * Suffix of the blacklist kick reasons; the toml sets no required list, yet the reason names
     * these two entries.
     */
    static final String REQUIRED = "\n\nMake sure the following mods/resource packs are also in the modpack:\n\n[neoforge, whitelister]";
    @TempDir
    static Path dir;
    static Path jar;
    static int port;
    static Connection alice;

    @BeforeAll
    static void start() throws Exception {
        jar = TestHost.whitelisterJar(dir);
        Files.createDirectories(dir.resolve("world/serverconfig"));
        Files.writeString(dir.resolve("world/serverconfig/whitelister-server.toml"), """
                "blacklisted mods/resource packs" = ["badmod 1.0", "deadbeef"]
                "ban if attempting to join with any of these mods/resource packs" = ["cafebabe"]
                "Contains Blacklister" = ["cheat"]
                "Contains Banlister" = ["evil"]
                "Contains Notifier" = ["spy"]
                "Ban IP when the username is banned, unban using both /pardon and /pardon-ip" = true
                "Show hash in log" = true
                """);
        port = TestHost.startServer(dir);
        alice = TestHost.join(port, "Alice", TestHost.mods(jar), Map.of());
        TestHost.messages(alice);
    }

    /**
     * Reports the honest neoforge and whitelister entries plus the given mods, and returns what
     * the player is told up to the /sync answer.
     */
    static List<String> join(String name, Map<String, String> packs, String[]... mods) throws Exception {
        return TestHost.messages(TestHost.join(port, name, TestHost.mods(jar, mods), packs));
    }

    @Test
    void requiredListKicksWhoLacksAnEntry() throws Exception {
        // subList(0, 1) keeps only neoforge, so whitelister is the entry that is missing.
        List<String> rita = TestHost.messages(TestHost.join(port, "Rita", TestHost.mods(jar).subList(0, 1), Map.of()));
        assertEquals("Disconnected: whitelister is missing\n\nThe following/resource packs are required:\n\n[neoforge, whitelister]", rita.get(0));
    }

    @Test
    void blacklistNamesTheStringButNotTheHash() throws Exception {
        // "badmod 1.0" matches Ben's mod by id and version and is named in the reason, while Hal's
        // pack matches "deadbeef" only by hash and gets the generic text.
        assertEquals("Disconnected: badmod 1.0 is blacklisted" + REQUIRED, join("Ben", Map.of(), new String[]{"badmod", "1.0", "b1"}).get(0));
        assertEquals("Disconnected: You are using a blacklisted mod. Please read the server rules, otherwise contact a moderator" + REQUIRED, join("Hal", Map.of("p.zip", "deadbeef")).get(0));
    }

    @Test
    void containsListsNotifyBanAndKick() throws Exception {
        // spyglass contains spy, which only notifies, so Sam stays connected and is sent nothing
        // before the /sync answer.
        assertEquals(List.of(), join("Sam", Map.of(), new String[]{"spyglass", "1.0", "s1"}));
        List<String> told = TestHost.sync(alice);
        assertTrue(told.contains("[overlay] Sam §cDETECTED A PROJECT THAT CONTAINS STRING spy"));
        assertTrue(told.stream().anyMatch(message -> message.contains("Player:Sam\nString:spy")));
        // Containing evil bans Eve, whereas containing cheat on the next line only kicks Chad.
        assertEquals("Disconnected: You are banned for usage of evil please contact a moderator if you believe this is a mistake", join("Eve", Map.of(), new String[]{"evilmod", "1.0", "e1"}).get(0));
        assertEquals("Disconnected: Every mods and resource packs containing cheat in their names are blacklisted" + REQUIRED, join("Chad", Map.of(), new String[]{"cheatclient", "1.0", "c1"}).get(0));
    }

    @Test
    void exceptedPlayerSkipsEveryCheck() throws Exception {
        // The written config sets no exception list, yet ExamplePlayerOne gets in with a
        // blacklisted mod.
        assertEquals(List.of(), join("ExamplePlayerOne", Map.of(), new String[]{"badmod", "1.0", "b1"}));
        assertTrue(TestHost.LOG.toString().contains("ExamplePlayerOne is on the exception list"));
    }

    @Test
    void selfCheckTellsOperatorsOfAnotherWhitelister() throws Exception {
        List<String[]> mods = TestHost.mods(jar);
        // Entry 1 is the whitelister entry. mods builds a new list and new arrays on every call,
        // so this change stays with Mallory.
        mods.get(1)[2] = "0000";
        TestHost.messages(TestHost.join(port, "Mallory", mods, Map.of()));
        assertTrue(TestHost.sync(alice).stream().anyMatch(message -> message.contains("The Hash File of Whitelister itself provided by Mallory doesn't match")));
    }

    @Test
    void showHashLogsModsWithTheirHash() throws Exception {
        // With Show hash in log on, each pack is logged as its name and then its hash, and the
        // extra mod with its hash. The server-mod line is empty because neoforge and whitelister
        // match.
        join("Lena", Map.of("p.zip", "aa11"), new String[]{"minimap", "2.0", "abc"});
        String log = TestHost.LOG.toString();
        assertTrue(log.contains("Lena is using the following resource packs:\np.zip\naa11\n"));
        assertTrue(log.contains("Lena extra or mismatch client mods:\n[minimap, 2.0, abc]\n"));
        assertTrue(log.contains("Lena missing or mismatch server mods:\n\n"));
    }

    @Test
    void matchingTakesIdVersionHashAndPackNameOrHash() {
        // Sets Main's report state directly, with no player joining, so the matchers are checked
        // on their own.
        Main.modAll = List.<String[]>of(new String[]{"minimap", "2.0", "abc123"});
        Main.packs = Map.of("Faithful.zip", "def456");
        // An entry may be an id, an id plus a version, or a hash. "minimap 2.0" matches but
        // "minimap 3.0" does not, and "Faithful" matches the pack Faithful.zip.
        assertTrue(Utils.findMod("minimap") && Utils.findMod("minimap 2.0") && Utils.findMod("abc123"));
        assertFalse(Utils.findMod("minimap 3.0"));
        assertTrue(Utils.containsPack("Faithful") && Utils.containsPack("def456"));
        assertFalse(Utils.containsPack("Other"));
        assertEquals("minimap", Utils.findModFromHash("abc123"));
        assertEquals("Faithful.zip", Utils.findResourcePackFromHash("def456"));
    }

    @Test
    void banByHashIsGenericAndBansTheIp() throws Exception {
        // cafebabe is on the ban list by hash, so the reason is generic. With IP bans on, Gus's
        // own 127.0.0.N address is banned too.
        assertEquals("Disconnected: You are banned. Please contact one of the server moderators if you believe this was a mistake", join("Gus", Map.of("shady.zip", "cafebabe")).get(0));
        assertTrue(TestHost.LOG.toString().matches("(?s).*Banned: IpBanListEntry\\[ip=127\\.0\\.0\\.\\d+, .*reason=Your IP is banned\\. Please contact a moderator.*"));
    }
}
