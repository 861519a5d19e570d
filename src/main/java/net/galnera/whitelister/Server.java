/*
 * Checks a joining player's reported mods and resource packs against the server config and
 * enforces the result. playerJoin is the entry point: unless the player is on the exception list,
 * it runs basic for exact-entry lists, then contains for the string lists, then compares the mod's
 * own hash between client and server. Matches either alert operators, ban and disconnect, or
 * disconnect, while operators only get a bypass notice. Static flags shared by basic and contains
 * keep operator messages to one per join, and playerJoin resets them and the cached Main mod data
 * when it finishes.
 */
package net.galnera.whitelister;

import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.IpBanListEntry;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.DEDICATED_SERVER)
public class Server {
    /**
     * Static state shared across all joins; these two flags are only reset at the end of
     * playerJoin.
     */
    protected static boolean basicRun = false;
    protected static boolean containsRun = false;
    /**
     * Set by basic or contains once the bypass notice is shown, so an operator matching both kinds
     * of list sees one notice per join.
     */
    protected static boolean opMessageSent = false;
    /**
     * Set only by basic once the non-empty folder notice is shown, so contains skips its own copy
     * in the same join.
     */
    protected static boolean folderMessageSent = false;

    /**
     * Entry point per join; it depends on Main.mods, Main.modHashs, Main.packs and Main.modAll
     * already holding this player's report, since it clears some of them at the end.
     */
    protected static void playerJoin(Player player, MinecraftServer server){
        // Exact, case-sensitive match of the display name against the configured exception list;
        // an excepted player skips every check, including the hash comparison.
        boolean except = Config.exceptPlayers.get().contains(player.getName().getString());
        if(!except) {
            // Each flag only tests that the config value holders exist, not that the lists have
            // entries; an empty list still runs its loop zero times.
            boolean basic = Config.whitelister != null || Config.blacklister != null || Config.banlister != null || Config.notifyOperators != null;
            boolean contains = Config.containsBlacklister != null || Config.containsBanlister != null || Config.containsNotifier != null;
            // basic runs before contains, so any operator notice it sends sets opMessageSent and
            // suppresses the one in contains.
            if (basic) basic(player, server);

            // contains only runs its checks against Main.mods, unlike basic, which also checks
            // resource packs.
            if (contains) contains(player, server);

            //Compare the hash of this mod on the client with the one on the server
            if(!Utils.findClientModHash("whitelister").equals(Utils.findServerModHash("whitelister"))){
                // Tracks whether at least one permission-level-4 player was online to receive the
                // warning.
                boolean isOperatorOnline = false;
                for(ServerPlayer operator: server.getPlayerList().getPlayers()){
                    // Level 4 is the highest operator permission level, and it is the same test
                    // used for bypassing restrictions below.
                    if(operator.hasPermissions(4)) {
                        operator.displayClientMessage(Component.literal("<§eWhitelister§r>: The Hash File of Whitelister itself provided by " + player.getName().getString() + " doesn't match the hash code in the server side! The mod between the client and server is different, potentially maliciously modified."), false);
                        isOperatorOnline = true;
                    }
                }
                // Falls back to JsonConfig.load with a full report of packs and mods when no
                // operator saw the chat warning, or every time if alwaysOfflineNotifiers is on.
                if(!isOperatorOnline || Config.alwaysOfflineNotifiers.get()) JsonConfig.load(server, player, "The Hash File of whitelister itself doesn't match between the client and the server. It's possible the player modified the mod in a attempt to get pass the restrictions.\n\nResource Packs: " + Main.packs + "\n\nMods: " + Main.modAll.stream().map(Arrays::toString).collect(Collectors.joining(", ")));
            }
        }else{
            // Excepted players only leave a log line; the flags and caches are still reset below.
            Main.LOGGER.info(player.getName().getString() + " is on the exception list");
        }

        //Reset the booleans for the next join
        basicRun = false;
        // The resets run whether or not the player was excepted, so state never leaks into the
        // next join.
        containsRun = false;
        // Clearing these makes the next join's first bypass or folder message show again.
        opMessageSent = false;
        folderMessageSent = false;
        //Reset the cached mod strings, the last report stays for the hashcode commands
        Main.mods = null;
        // Only Main.mods and Main.modHashs are cleared; Main.packs and Main.modAll keep the last
        // report.
        Main.modHashs = null;
    }

    /**
     * Runs four passes in order: notifiers, bans, blacklist, then the whitelist of required
     * entries. An entry matches when Utils.findMod or Utils.containsPack finds it. For an
     * operator, a match only sets isOperator. For anyone else, it alerts operators, bans and
     * disconnects, or disconnects.
     */
    protected static void basic(Player player, MinecraftServer server){
        boolean operatorOnline = false;
        boolean isOperator = false;

        //loop into every notifiers list
        for(String notifiers : Config.notifyOperators.get()){
            // A notifier entry may be a mod name, a mod hash or a pack; the same test is used by
            // the ban and blacklist passes.
            if(Utils.findMod(notifiers) || Utils.containsPack(notifiers)){
                if(player.hasPermissions(4)){
                    isOperator = true;
                }else{
                    // Every online operator is messaged. operatorOnline is declared outside the
                    // entry loop, so once true it stays true for later entries.
                    for(Player operator : player.getServer().getPlayerList().getPlayers()){
                        if(operator.hasPermissions(4)){
                            // The true flag sends this as a short action-bar overlay; the detailed
                            // report follows in chat.
                            operator.displayClientMessage(Component.literal(player.getName().getString() + " §cDETECTED WITH§r " + notifiers), true);
                            // Chooses the detailed form: a hash entry reports its source mod and
                            // pack, and a plain string reports whether a matching mod ID is
                            // loaded.
                            if(Main.modHashs.contains(notifiers) || Utils.containsPack(notifiers)){
                                operator.sendSystemMessage(Component.literal("§cWhitelister Detector§r\nPlayer:" + player.getName().getString() + "\nHash:" + notifiers + "\nHash Source (Mod): " + Utils.findModFromHash(notifiers) + "\nHash Source (Resource Pack): " + Utils.findResourcePackHashFromServer(notifiers) + " Resource Packs: " + Main.packs.keySet()));
                            }else{
                                operator.sendSystemMessage(Component.literal("§cWhitelister Detector§r\nPlayer:" + player.getName().getString() + "\nString:" + notifiers + "\nResource Packs: " + Main.packs.keySet() + "\n " + notifiers + " similar ModID loaded: " + Utils.findMod(notifiers)));
                            }
                            operatorOnline = true;
                        }
                    }
                    // Same offline fallback as the self-hash check, with the matched entry first
                    // in the report.
                    if(!operatorOnline || Config.alwaysOfflineNotifiers.get()) {
                        JsonConfig.load(server, player, notifiers + "\n\nResource Packs: " + Main.packs + "\n\nMods: " + Main.modAll.stream().map(Arrays::toString).collect(Collectors.joining(", ")));
                    }
                }

            }
        }

        //loop into every ban list
        for(String banlist : Config.banlister.get()){
            if(Utils.findMod(banlist) || Utils.containsPack(banlist)){
                if(player.hasPermissions(4)){
                    isOperator = true;
                }else{
                    // The ban expiry is a fixed calendar moment. Fields not set here, such as
                    // milliseconds and the default time zone, come from Calendar.getInstance.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, 2038);
                    calendar.set(Calendar.MONTH, Calendar.JANUARY);
                    calendar.set(Calendar.DAY_OF_MONTH, 19);
                    calendar.set(Calendar.HOUR_OF_DAY, 3);
                    calendar.set(Calendar.MINUTE, 14);
                    calendar.set(Calendar.SECOND, 8);

                    //if this is not a known hash, ban because of the string
                    if(!Main.packs.containsValue(banlist) && !Main.modAll.stream().anyMatch(m -> m[2].contains(banlist))){
                        // Taken when the entry is neither a pack value nor part of any mod's third
                        // array element, so it is treated as a plain name and shown to the player.
                        player.getServer().getPlayerList().getBans().add(new UserBanListEntry(player.getGameProfile(), Date.from(Instant.now()), "Whitelister config", calendar.getTime(),"Usage of " + banlist));
                        //If ban IPs is enabled, ban the users IPs
                        if(Config.banIP.get()){
                            // The IP comes from the ServerPlayer looked up by UUID, because the
                            // Player parameter does not expose the connection address.
                            player.getServer().getPlayerList().getIpBans().add(new IpBanListEntry(player.getServer().getPlayerList().getPlayer(player.getUUID()).getIpAddress(), Date.from(Instant.now()), "Whitelister config", calendar.getTime(),"Your IP is banned for usage of " + banlist));
                        }
                        //Kick the user with a custom ban screen
                        player.getServer().getPlayerList().getPlayer(player.getUUID()).connection.disconnect(Component.literal(Config.banReason.get().replaceAll("<x>", banlist)));
                    }else{
                        //if is a valid hash
                        player.getServer().getPlayerList().getBans().add(new UserBanListEntry(player.getServer().getPlayerList().getPlayer(player.getUUID()).getGameProfile(), Date.from(Instant.now()), "Whitelister Hash config: " + banlist + "is " + Utils.findModFromHash(banlist) + " || " + Utils.findResourcePackFromHash(banlist), calendar.getTime(),"You are banned. Please contact a moderator if you believe this is a mistake"));
                        //If ban IPs is enabled, ban the users IPs
                        if(Config.banIP.get()){
                            // A hash match records the mod and pack sources only in the ban's
                            // source text; the reason shown to the player stays generic.
                            player.getServer().getPlayerList().getIpBans().add(new IpBanListEntry(player.getServer().getPlayerList().getPlayer(player.getUUID()).getIpAddress(), Date.from(Instant.now()), "Whitelister Hash config: " + banlist + " is " + Utils.findModFromHash(banlist) + " || " + Utils.findResourcePackFromHash(banlist), calendar.getTime(),"Your IP is banned. Please contact a moderator if you believe this is a mistake"));
                        }
                        //Kick the user with a generic ban screen
                        player.getServer().getPlayerList().getPlayer(player.getUUID()).connection.disconnect(Component.literal("You are banned. Please contact one of the server moderators if you believe this was a mistake"));
                    }
                }

            }
        }

        //loop into every blacklist and kick disconnect them with a wall of text
        for(String blacklist : Config.blacklister.get()) {
            // Blacklisting only disconnects, with no ban entry, so the player can rejoin after
            // removing the entry.
            if (Utils.findMod(blacklist) || Utils.containsPack(blacklist)) {
                if (player.hasPermissions(4)) {
                    isOperator = true;
                } else {
                    //If this is not a known hash, the user is booted with the string shown
                    if (!Main.packs.containsValue(blacklist) && !Main.modAll.stream().anyMatch(m -> m[2].contains(blacklist))) {
                        // The full whitelist is printed so the player can see which entries are
                        // required.
                        player.getServer().getPlayerList().getPlayer(player.getUUID()).connection.disconnect(Component.literal(blacklist + " is blacklisted\n\nMake sure the following mods/resource packs are also in the modpack:\n\n" + Config.whitelister.get()));
                        //Else show a generic reason
                    } else {
                        // Hash matches use a generic message so the player is not told which hash
                        // triggered the block.
                        player.getServer().getPlayerList().getPlayer(player.getUUID()).connection.disconnect(Component.literal("You are using a blacklisted mod. Please read the server rules, otherwise contact a moderator\n\nMake sure the following mods/resource packs are also in the modpack:\n\n" + Config.whitelister.get()));
                    }
                }
            }
        }

        //loop into every whitelister list and kick disconnect them with a wall of list of what they are missing
        for(String whitelist : Config.whitelister.get()){
            //Check if the required mod or resource pack is missing
            if(!Utils.findMod(whitelist) && !Utils.containsPack(whitelist)){
                // Unlike the earlier passes, this one triggers when an entry is absent from both
                // mods and packs.
                if(player.hasPermissions(4)) {
                    isOperator = true;
                }else {
                    //Disconnect the player with a wall of text
                        player.getServer().getPlayerList().getPlayer(player.getUUID()).connection.disconnect(Component.literal(whitelist + " is missing\n\nThe following/resource packs are required:\n\n" + Config.whitelister.get()));
                }
            }
        }
        //If player is operator and he triggered something, send a message
        if(isOperator && !opMessageSent){
            // Shown in chat at most once per join, even if many entries were bypassed across both
            // methods.
            player.displayClientMessage(Component.literal("<Whitelister>: You triggered but bypassed some restrictions"), false);
            opMessageSent = true;
        }

        //Check if file exist
        if(player.hasPermissions(4) && server.getWorldPath(new LevelResource("serverconfig")).resolve("whitelister").toFile().exists() && !folderMessageSent) {
            //If not empty, send a message
            if(Objects.requireNonNull(server.getWorldPath(new LevelResource("serverconfig")).resolve("whitelister").toFile().list()).length != 0) {
                // Checked only for operators, and only when the directory under the world's
                // serverconfig path exists and lists at least one file.
                player.displayClientMessage(Component.literal("The whitelister folder inside the server config is not empty, it's possible a player joined with a project normally notified while no operator was online to receive the notification at the time. This message will stop appearing once the folder is empty."),false);
                // Set only when the message was sent, so an empty folder lets a later join check
                // again.
                folderMessageSent = true;
            }
        }
    }

    /**
     * Mirrors basic for the contains lists, but each entry is tested only with Main.mods.contains
     * and has no hash branch. It uses the same operator bypass and offline fallback, and the same
     * shared flags.
     */
    protected static void contains(Player player, MinecraftServer server){
        boolean operatorOnline = false;
        boolean isOperator = false;
        //All explanations of what is going on after all basic operation are redundant for what they do, only contains variants exist after this point
        for(String notifiers : Config.containsNotifier.get()) {
            // Main.mods must be populated before this runs, since playerJoin clears it only after
            // both checks.
            if (Main.mods.contains(notifiers)) {
                if (player.hasPermissions(4)) {
                    isOperator = true;
                } else {
                    for (ServerPlayer operator : player.getServer().getPlayerList().getPlayers()) {
                        if (operator.hasPermissions(4)) {
                            operator.displayClientMessage(Component.literal(player.getName().getString() + " §cDETECTED A PROJECT THAT CONTAINS STRING " + notifiers), true);
                            // The chat report repeats the Main.mods.contains result for the entry
                            // that matched.
                            operator.sendSystemMessage(Component.literal("§cWhitelister Detector§r\nPlayer:" + player.getName().getString() + "\nString:" + notifiers + "\nResource Packs: " + Main.packs.keySet() + "\nDoes any modID contains " + notifiers + " : " + Main.mods.contains(notifiers)), false);
                            operatorOnline = true;
                        }
                    }
                    // Operator presence works as in basic; operatorOnline carries over across
                    // entries.
                    if (!operatorOnline || Config.alwaysOfflineNotifiers.get()) {
                        JsonConfig.load(server, player, ("Project that contains string " + notifiers + "\n\nResource Packs: " + Main.packs + "\n\nMods: " + Main.modAll.stream().map(Arrays::toString).collect(Collectors.joining(", "))));
                    }
                }
            }
        }
        for(String banlist : Config.containsBanlister.get()) {
            // A ban here always uses the configured banReason, with the entry substituted,
            // whatever kind of string it is.
            if (Main.mods.contains(banlist)) {
                if (player.hasPermissions(4)) {
                    isOperator = true;
                } else {
                    // Same fixed expiry built as in basic.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, 2038);
                    calendar.set(Calendar.MONTH, Calendar.JANUARY);
                    calendar.set(Calendar.DAY_OF_MONTH, 19);
                    calendar.set(Calendar.HOUR_OF_DAY, 3);
                    calendar.set(Calendar.MINUTE, 14);
                    calendar.set(Calendar.SECOND, 8);
                    //Ban the users with reason being this is a ban
                    player.getServer().getPlayerList().getBans().add(new UserBanListEntry(player.getGameProfile(), Date.from(Instant.now()), "Whitelister config", calendar.getTime(), "Usage of " + banlist));
                    //Check if ban IP is on
                    if(Config.banIP.get()){
                        // The IP ban goes through the same UUID lookup as in basic.
                        player.getServer().getPlayerList().getIpBans().add(new IpBanListEntry(player.getServer().getPlayerList().getPlayer(player.getUUID()).getIpAddress(), Date.from(Instant.now()), "Whitelister config", calendar.getTime(), "Your IP is banned for usage of " + banlist));
                    }

                    //Kick the user with a custom ban screen
                    player.getServer().getPlayerList().getPlayer(player.getUUID()).connection.disconnect(Component.literal(Config.banReason.get().replaceAll("<x>", banlist)));
                }
            }
        }

        for(String blacklist : Config.containsBlacklister.get()) {
            // This disconnects only, with no ban, and lists the full whitelist as in basic.
            if (Main.mods.contains(blacklist)) {
                if (player.hasPermissions(4)) {
                    isOperator = true;
                } else {
                    player.getServer().getPlayerList().getPlayer(player.getUUID()).connection.disconnect(Component.literal("Every mods and resource packs containing " + blacklist + " in their names are blacklisted\n\nMake sure the following mods/resource packs are also in the modpack:\n\n" + Config.whitelister.get()));
                }
            }
        }

        // Skipped if basic already sent its bypass notice during this join.
        if(isOperator && !opMessageSent) {
            player.sendSystemMessage(Component.literal("<§cWhitelister§r>: You triggered some restrictions, thankfully operators bypass them."));
            opMessageSent = true;
        }

        //another file notify
        if(player.hasPermissions(4) && server.getWorldPath(new LevelResource("serverconfig")).resolve("whitelister").toFile().exists() && !folderMessageSent) {
            //If not empty, send a message
            if(Objects.requireNonNull(server.getWorldPath(new LevelResource("serverconfig")).resolve("whitelister").toFile().list()).length != 0) {
                // The folderMessageSent guard above makes this repeat only when basic did not
                // already show its folder notice in this join.
                player.sendSystemMessage(Component.literal("The whitelister folder is not empty, it's possible no operator was online when a player joined in a scenario that should have been notified to the operators. Please read the files inside the folder and empty it to stop this message."));
            }
        }
    }
}
