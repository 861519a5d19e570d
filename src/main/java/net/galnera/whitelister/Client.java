/*
 * Gathers the client's installed mods and resource-pack files with their hashes and sends them to
 * the server as a Packets payload. The mod list is built once when the class loads. The pack map
 * is rebuilt, and the report resent, each time the pack selection screen closes, so the server
 * also sees later pack changes. Both handlers send only when Minecraft reports a current server.
 */
package net.galnera.whitelister;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public class Client {

    /**
     * Each entry is {mod id, version, hash}, and the game's own "minecraft" entry is left out;
     * Packets and Main.CODEC read these three positions by index.
     */
    protected static List<String[]> mods = ModList.get()
            .getMods()
            .stream()
            .filter(mod -> !mod.getModId().equals("minecraft"))
            .map(mod -> new String[]{mod.getModId(), mod.getVersion().toString(), Utils.findServerModHash(mod.getModId())})
            .collect(Collectors.toList());

    /**
     * Keyed by file name in the resource pack folder, so keys cannot collide; null when File.list
     * returns null, which happens when the path is not a readable directory.
     */
    protected static Map<String, String> packs = Minecraft.getInstance().getResourcePackDirectory().toFile().list() != null
            ? Arrays.stream(Minecraft.getInstance()
            .getResourcePackDirectory()
            .toFile()
            .list())
            .collect(Collectors.toMap(
                    pack -> pack,
                    Utils::findResourcePackHash))
            : null;

    @SubscribeEvent
    public static void clientJoin(ClientPlayerNetworkEvent.LoggingIn event) {
        if (Minecraft.getInstance().getCurrentServer() != null)
            PacketDistributor.sendToServer(new Packets(mods, packs));
    }

    @SubscribeEvent
    public static void clientPackChanges(ScreenEvent.Closing event) {
        //The packs may have changed on the screen, list them again
        if (event.getScreen() instanceof PackSelectionScreen) {
            // Listed again here because the player may have added or removed pack files while the
            // screen was open.
            String[] files = Minecraft.getInstance().getResourcePackDirectory().toFile().list();
            packs = files != null ? Arrays.stream(files).collect(Collectors.toMap(pack -> pack, Utils::findResourcePackHash)) : null;
        }
        if (event.getScreen() instanceof PackSelectionScreen && Minecraft.getInstance().getCurrentServer() != null)
            PacketDistributor.sendToServer(new Packets(mods, packs));
    }
}
