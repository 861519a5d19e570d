package net.galnera.whitelister;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Carries one client's mod list and pack map. On receipt, handle compares that list with the
 * locally loaded mods, stores the report in Main's static fields, logs it, and then hands the
 * player to Server.playerJoin. The payload is tied to Main.TYPE and encoded by Main.CODEC.
 */
public record Packets(List<String[]> mods, Map<String, String> packs) implements CustomPacketPayload {

    public void handle(IPayloadContext ctx) {
        // enqueueWork runs the body on the main thread instead of the network thread.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();

            List<String[]> missingMods;
            List<String[]> wrongMods;

            // With showHash on, a mod matches only if id, version and hash are all equal. For
            // example, client {examplemod, 1.0, abc} against server {examplemod, 1.0, def} lands
            // in both missingMods and wrongMods. With it off, only the first two fields are
            // compared, so that pair matches and goes into neither list.
            if (Config.showHash.get()) {
                List<String[]> allMods = ModList.get()
                        .getMods()
                        .stream()
                        .filter(mod -> !mod.getModId().equals("minecraft"))
                        .map(mod -> new String[] {mod.getModId(), mod.getVersion().toString(), Utils.findServerModHash(mod.getModId())})
                        .toList();
                // missingMods holds server mods with no equal client entry, and wrongMods holds
                // client entries with no equal server mod.
                missingMods = allMods.stream()
                        .filter(server -> mods().stream().noneMatch(client -> Arrays.equals(server, client)))
                        .toList();
                wrongMods = mods().stream()
                        .filter(client -> allMods.stream().noneMatch(server -> Arrays.equals(client, server)))
                        .toList();

            } else {
                // Compare id and version only, ignoring the hash
                List<String[]> allMods = ModList.get()
                        .getMods()
                        .stream()
                        .filter(mod -> !mod.getModId().equals("minecraft"))
                        .map(mod -> new String[] {mod.getModId(), mod.getVersion().toString()})
                        .toList();
                missingMods = allMods.stream()
                        .filter(server -> mods().stream().noneMatch(client -> Arrays.equals(server, 0, 2, client, 0, 2)))
                        .toList();
                // Entries are cut to id and version, so the log omits the hash in this mode.
                wrongMods = mods().stream()
                        .filter(client -> allMods.stream().noneMatch(server -> Arrays.equals(client, 0, 2, server, 0, 2)))
                        .map(mod -> Arrays.copyOf(mod, 2))
                        .toList();
            }

            // Collectors.toMap throws IllegalStateException if two reported mods share an id; what
            // is stored is the map's toString form.
            Main.mods = mods()
                    .stream()
                    .collect(Collectors.toMap(
                            mod -> mod[0],
                            version -> version[1])).toString();

            Main.modHashs = mods()
                    .stream()
                    .map(hash -> hash[2])
                    .collect(Collectors.joining(" "));

            // Main keeps references to the payload's own list and map, not copies.
            Main.modAll = mods();

            Main.packs = packs();
            Main.LOGGER.info(player.getName().getString() + " is using the following resource packs:\n" + packs.entrySet().stream()
                    .map(pack -> pack.getKey() + "\n" + pack.getValue())
                    .collect(Collectors.joining("\n")) + "\n");

            Main.LOGGER.info(player.getName().getString() + " missing or mismatch server mods:\n" + missingMods.stream()
                    .map(mod -> Arrays.toString(mod))
                    .collect(Collectors.joining("\n")) + "\n");

            Main.LOGGER.info(player.getName().getString() + " extra or mismatch client mods:\n" + wrongMods.stream()
                    .map(mod -> Arrays.toString(mod))
                    .collect(Collectors.joining("\n")) + "\n");

            // The Main fields are assigned before this call, so they hold this player's report
            // when playerJoin runs.
            Server.playerJoin(ctx.player(), ctx.player().getServer());
        });
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return Main.TYPE;
    }
}
