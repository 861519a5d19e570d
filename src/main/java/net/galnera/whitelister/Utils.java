/*
 * Computes SHA-256 hex digests of files and looks up mods and resource packs in the shared
 * Main.modAll list and Main.packs map. Entries in Main.modAll are read as arrays whose index 0
 * holds the mod ID and index 2 its hash; Main.packs maps pack names to hashes. The lookups return
 * a readable message string rather than null when nothing matches. findServerModHash and
 * findResourcePackHash feed hashcode a loaded mod's file or a file from the client's resource pack
 * directory.
 */
package net.galnera.whitelister;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;

public class Utils {
    /**
     * Reads the file in 8 KB chunks so the whole file is never held in memory, rethrows any
     * failure as a RuntimeException, and returns the digest as lowercase hex.
     */
    protected static String hashcode(Path path) throws Exception {
        MessageDigest message = MessageDigest.getInstance("SHA-256");
        byte[] buf = new byte[8192];
        int read;
        try (InputStream stream = Files.newInputStream(path)) {
            while ((read = stream.read(buf)) != -1) {
                message.update(buf, 0, read);
            }
        } catch (Exception exception) {
            throw new RuntimeException("If the client crashed, Whitelister encountered a issue getting the hashcode for the client mods.\nIf the server crashed, the mod encountered a exception a exception after someone ran the /whitelister hashcode command -> the exact command can be find in the debug.log file.\nPlease report the issue in the Whitelister's discord server.", exception);
        }
        return HexFormat.of().formatHex(message.digest());
    }


    protected static boolean findMod(String mod) {
        // Joins indexes 0, 1 and 2 with spaces and normalizes list-style text so the search string
        // can match it, e.g. "[a,b]" becomes "a, b"; any substring counts as a match.
        return Main.modAll.stream().anyMatch(modAll -> (modAll[0] + " " + modAll[1] + " " + modAll[2]).replace(",", ", ").replace("[", "").replace("]", "").replace("  ", " ").contains(mod));
    }

    protected static boolean containsPack(String mod) {
        // Searches the combined "name hash" text, so a partial name or partial hash also matches.
        return Main.packs.entrySet().stream().anyMatch(pack -> (pack.getKey() + " " + pack.getValue()).contains(mod));
    }


    protected static String findModFromHash(String hash) {
        for (String[] modAll : Main.modAll) {
            // The first entry whose hash equals the given one exactly decides the result.
            if (modAll[2].equals(hash)) {
                return modAll[0];
            }
        }
        return "Nothing found while finding the mod. Please report this bug in Whitelister's discord server!";
    }

    protected static String findResourcePackFromHash(String hash) {
        for (Map.Entry<String, String> pack : Main.packs.entrySet()) {
            // Unlike findModFromHash, this uses contains, so a fragment of a stored hash is enough
            // to match.
            if (pack.getValue().contains(hash)) return pack.getKey();
        }
        return "Nothing found while finding the pack. Please report this bug in Whitelister's discord server!";
    }


    protected static String findClientModHash(String mod) {
        // If several entries share the ID, any one of their hashes may be returned.
        return Main.modAll.stream().filter(modAll -> modAll[0].equals(mod)).map(hashMod -> hashMod[2]).findAny().orElse("No such modID found");
    }

    protected static String findServerModHash(String mod) {
        IModFileInfo modFile = ModList.get().getModFileById(mod);
        // The mod file is only hashed when the mod is loaded; otherwise the looked-up file info is
        // not used.
        if (ModList.get().isLoaded(mod)) {
            try {
                return hashcode(modFile.getFile().getFilePath());
            } catch (Exception exception) {
                return "Whitelister encountered a exception with findServerModHash! Please report this bug in the mod's discord server.";
            }
        }
        return "No such Mod ID found";
    }


    // Should only be used in Client side!
    protected static String findResourcePackHash(String packName) {
        Path packs = Minecraft.getInstance().getResourcePackDirectory();
        // File.list() returns null when the path is not a readable directory; otherwise the first
        // name containing packName is hashed, in whatever order the filesystem lists them.
        if (packs.toFile().list() != null) for (String pack : packs.toFile().list()) {
            if (pack.contains(packName)) {
                try {
                    return hashcode(packs.resolve(pack));
                } catch (Exception exception) {
                    return "The hashcode for findResourcePack went into a exception. Please report this issue in Whitelister's discord server";
                }
            }
        }
        return "findResourcePackHash found nothing";
    }


    protected static String findResourcePackHashFromServer(String resource) {
        for (Map.Entry<String, String> pack : Main.packs.entrySet()) {
            // Returns the stored hash of the first pack whose name contains the text, following
            // the map's iteration order.
            if (pack.getKey().contains(resource)) return pack.getValue();
        }
        return "0 Resource Pack with this name found";
    }
}
