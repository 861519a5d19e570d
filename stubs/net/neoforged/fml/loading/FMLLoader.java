// Stand-in for the host (NeoForge's loader): starts the stand-in server or client with the mods of <dir>/mods.
//   server <dir> [port]
//   client <dir> <player name> [port]
package net.neoforged.fml.loading;

import java.nio.file.Path;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;

public class FMLLoader {
    /**
     * The runtime ModList is returned here; NeoForge returns a separate LoadingModList built
     * before the mods are constructed.
     */
    public static ModList getLoadingModList() {
        return ModList.get();
    }

    public static void main(String[] args) throws Exception {
        Configurator.setRootLevel(Level.INFO);
        boolean client = args[0].equals("client");
        Path dir = Path.of(args[1]);
        int port = args.length > (client ? 3 : 2) ? Integer.parseInt(args[args.length - 1]) : 25565;
        IEventBus gameBus = BusBuilder.builder().build();
        if (client) {
            Minecraft minecraft = new Minecraft(dir);
            ModList.load(dir.resolve("mods"), Dist.CLIENT, gameBus);
            minecraft.run(args[2], port, gameBus);
        } else {
            ModList.load(dir.resolve("mods"), Dist.DEDICATED_SERVER, gameBus);
            new MinecraftServer(dir, gameBus).run(port);
        }
    }
}
