/*
 * Declares the server config that drives the mod and pack checks: string lists matched against mod
 * ids, versions, hashes and pack names, plus switches for banning, notices and logging. Every
 * entry is defined on one shared builder inside the static block. SPEC is built only after the
 * last definition, so an entry defined after that build would not be part of the spec. Main
 * registers SPEC as a SERVER config.
 */
package net.galnera.whitelister;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {

    /**
     * Each comment call on this builder is attached to the entry defined after it, so these
     * strings become the header text of the entries that follow them in the generated config file.
     */
    protected static ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    protected static ModConfigSpec SPEC;

    protected static ModConfigSpec.ConfigValue<List<? extends String>> whitelister;
    protected static ModConfigSpec.ConfigValue<List<? extends String>> blacklister;
    protected static ModConfigSpec.ConfigValue<List<? extends String>> banlister;
    protected static ModConfigSpec.ConfigValue<List<? extends String>> notifyOperators;

    protected static ModConfigSpec.ConfigValue<List<? extends String>> containsBlacklister;
    protected static ModConfigSpec.ConfigValue<List<? extends String>> containsBanlister;
    protected static ModConfigSpec.ConfigValue<List<? extends String>> containsNotifier;
    protected static ModConfigSpec.ConfigValue<List<? extends String>> exceptPlayers;
    /**
     * Unlike the list fields, this and the two booleans below are BooleanValue, read with get()
     * the way Packets reads showHash.
     */
    protected static ModConfigSpec.BooleanValue alwaysOfflineNotifiers;

    public static ModConfigSpec.BooleanValue banIP;
    public static ModConfigSpec.ConfigValue<String> banReason;
    public static ModConfigSpec.BooleanValue showHash;


    static {

        BUILDER.comment("""
                Warnings ->
                This mod is not perfect and people with good enough knowledge can find ways to trick it
                Change this config only when the server is offline, otherwise forge will cancel the modifications

                Information ->
                Operators will automatically bypass every restrictions
                This is a string detector and support mod id, version, and even hashcode
                You can use the /whitelister hashcode command to get the hashcode

                Examples ->
                "whitelister 0.6 b3848a197addc3e81108837323319bf7256ddc919b0a4ef38c7ca015156531bf" (everything)
                "whitelister" (mod id only)
                "whitelister 0.6" (mod id with version)
                "b3848a197addc3e81108837323319bf7256ddc919b0a4ef38c7ca015156531bf" (hash only)

                "Xray_Ultimate a1fbf4832436a1a7a322b571155a4b709229d60638756d4baeff6b350d1e499e" (everything)
                "Xray_Ultimate" (pack name only)
                "a1fbf4832436a1a7a322b571155a4b709229d60638756d4baeff6b350d1e499e" (hash only)""");

        BUILDER.comment("\n\nBasic");

        // defineListAllowEmpty lets an operator clear the list completely, and every element is
        // still passed to Config::config for validation.
        whitelister = BUILDER.defineListAllowEmpty(
                "required mods/resource packs",
                List.of("neoforge", "whitelister"),
                Config::config);

        blacklister = BUILDER.defineListAllowEmpty(
                "blacklisted mods/resource packs",
                List.of(),
                Config::config);

        banlister = BUILDER.defineListAllowEmpty(
                "ban if attempting to join with any of these mods/resource packs",
                List.of("xray", "cheatutils", "Xray"),
                Config::config);

        notifyOperators = BUILDER.defineListAllowEmpty(
                "notify operators if the player join with any of these mods/resource packs",
                List.of("xray", "cheatutils", "Xray", "X-Ray", "x_ray"),
                Config::config);

        BUILDER.comment(
                "\n\n" +
                "Mod Only. The below trigger if the mod name and/or version contains the specified string, excluding the hashcode.");

        containsBlacklister = BUILDER.defineListAllowEmpty(
                "Contains Blacklister",
                List.of(),
                Config::config);

        containsBanlister = BUILDER.defineListAllowEmpty(
                "Contains Banlister",
                List.of(),
                Config::config);

        containsNotifier = BUILDER.defineListAllowEmpty(
                "Contains Notifier",
                List.of("Xray", "xray", "X-Ray", "X-ray", "x-ray", "X_Ray", "X_ray"),
                Config::config);

        BUILDER.comment("\n\nPreferences");

        alwaysOfflineNotifiers = BUILDER.define(
                "Always write a file in the whitelister folder",
                false);

        exceptPlayers = BUILDER.defineListAllowEmpty(
                "allow the following usernames from bypassing the restrictions",
                List.of(":P ->", "ExamplePlayerOne", "ExamplePlayerTwo", "<- :P"),
                Config::config);

        banIP = BUILDER.define(
                "Ban IP when the username is banned, unban using both /pardon and /pardon-ip",
                false);

        // Stored as plain text; nothing in this class replaces the <x> marker.
        banReason = BUILDER.define(
                "Ban reason displayed in the player screen, <x> is replaced by banned string",
                "You are banned for usage of <x> please contact a moderator if you believe this is a mistake");

        // Besides logging, Packets reads this flag to decide whether mod comparisons include the
        // hash, so with it off a client whose mod hash differs still matches on id and version.
        showHash = BUILDER.define(
                "Show hash in log",
                false);

        SPEC = BUILDER.build();
    }

    /**
     * Element validator shared by every list entry; it returns true for any object, so validation
     * never rejects a list element.
     */
    protected static boolean config(Object object) { return true; }
}
